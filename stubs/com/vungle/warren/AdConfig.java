/* Stand-in for Vungle's AdConfig (not the real library): play settings, only logged here. */
package com.vungle.warren;

public class AdConfig {
    private int adOrientation;
    private boolean muted;

    public void setAdOrientation(int adOrientation) {
        this.adOrientation = adOrientation;
    }

    public void setMuted(boolean muted) {
        this.muted = muted;
    }

    @Override
    public String toString() {
        return "AdConfig{adOrientation=" + adOrientation + ", muted=" + muted + "}";
    }
}
