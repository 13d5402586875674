/* Stand-in for the AppsFlyer SDK's CreateOneLinkHttpTask (not the real library): only its nested
   ResponseListener, which LinkGenerator.generateLink answers. */
package com.appsflyer;

public class CreateOneLinkHttpTask {
    private CreateOneLinkHttpTask() {
    }

    public interface ResponseListener {
        void onResponse(String link);

        void onResponseError(String error);
    }
}
