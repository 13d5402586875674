/* Stand-in for AppLovin's AppLovinSdkConfiguration (not the real library): the project reads
   nothing from it. */
package com.applovin.sdk;

public interface AppLovinSdkConfiguration {
}
