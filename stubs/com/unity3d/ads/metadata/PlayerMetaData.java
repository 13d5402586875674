/* Stand-in for Unity Ads' PlayerMetaData (not the real library): commit keeps the server id in the
   app's SharedPreferences, where the SDK would find it for the next show. */
package com.unity3d.ads.metadata;

import android.content.Context;
import android.util.Log;

public class PlayerMetaData {
    /** SharedPreferences file that commit writes to (tests read the server id from here). */
    public static final String PREFS_NAME = "unity_ads_player_metadata";
    /** Key of the committed server id in {@link #PREFS_NAME}. */
    public static final String KEY_SERVER_ID = "server_id";

    private static final String TAG = "PlayerMetaData";

    private final Context context;
    private String serverId;

    public PlayerMetaData(Context context) {
        this.context = context.getApplicationContext();
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    /** Stores the server id set so far; a null id removes the stored one. */
    public void commit() {
        Log.d(TAG, "commit, serverId=" + serverId);
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putString(KEY_SERVER_ID, serverId)
                .apply();
    }
}
