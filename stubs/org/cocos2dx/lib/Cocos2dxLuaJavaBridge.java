/* Stand-in for the Cocos2d-x engine's Lua bridge (the engine and its Lua state are not rebuilt here):
 * each call to Lua is written as one log line under the tag Cocos2dxLuaJavaBridge, which is how a run
 * and the tests see what Lua got. */
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxLuaJavaBridge {
    public static final String TAG = "Cocos2dxLuaJavaBridge";

    public static int callLuaFunctionWithString(int luaFunctionId, String value) {
        Log.i(TAG, "callLuaFunctionWithString id=" + luaFunctionId + " value=" + value);
        return 0;
    }

    public static int releaseLuaFunction(int luaFunctionId) {
        Log.i(TAG, "releaseLuaFunction id=" + luaFunctionId);
        return 0;
    }
}
