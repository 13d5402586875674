package org.cocos2dx.lua;

/**
 * Tells whether the game runs in an emulator: a build that looks like one, or a device without a
 * light sensor.
 */
public class SaCheckVirtualFunc {
    public static boolean isRunInVirtualSa() {
        return SaLuaCallManager.isFeaturesSa() || SaLuaCallManager.notHasLightSensorManagerSa();
    }
}
