/* Stand-in's own store of the app requests that Facebook holds for users (not part of the real
 * SDK). Tests add requests with add(); GraphRequest lists "me/apprequests" from here and
 * newDeleteObjectRequest removes from here. The store is static: call clear() between tests. */
package com.facebook;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public final class AppRequests {

    /** request id -> {user id, data}, in the order they were added. */
    private static final Map<String, String[]> REQUESTS = new LinkedHashMap<String, String[]>();

    private AppRequests() {
    }

    /** Sends the user an app request with this id and data (an existing id is replaced). */
    public static synchronized void add(String userId, String requestId, String data) {
        REQUESTS.remove(requestId);
        REQUESTS.put(requestId, new String[] {userId, data});
    }

    /** Whether a request with this id is still held (for any user). */
    public static synchronized boolean exists(String requestId) {
        return REQUESTS.containsKey(requestId);
    }

    public static synchronized void clear() {
        REQUESTS.clear();
    }

    /** The user's requests as Graph lists them: [{"id":..,"data":..}, ...], oldest first. */
    static synchronized JSONArray listFor(String userId) throws JSONException {
        JSONArray list = new JSONArray();
        for (Map.Entry<String, String[]> entry : REQUESTS.entrySet()) {
            if (entry.getValue()[0].equals(userId)) {
                JSONObject request = new JSONObject();
                request.put("id", entry.getKey());
                request.putOpt("data", entry.getValue()[1]);
                list.put(request);
            }
        }
        return list;
    }

    /** Removes the user's request; false when the user holds no request with that id. */
    static synchronized boolean remove(String userId, String requestId) {
        Iterator<Map.Entry<String, String[]>> it = REQUESTS.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, String[]> entry = it.next();
            if (entry.getKey().equals(requestId) && entry.getValue()[0].equals(userId)) {
                it.remove();
                return true;
            }
        }
        return false;
    }
}
