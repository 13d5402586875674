/* Stand-in for the AppsFlyer SDK's AppsFlyerConversionListener (not the real library): the callbacks
   through which AppsFlyerLib reports the install's attribution. */
package com.appsflyer;

import java.util.Map;

public interface AppsFlyerConversionListener {
    void onConversionDataSuccess(Map<String, Object> conversionData);

    void onConversionDataFail(String error);

    void onAppOpenAttribution(Map<String, String> attributionData);

    void onAttributionFailure(String error);
}
