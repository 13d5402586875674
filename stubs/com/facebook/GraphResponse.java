/* Stand-in for the Facebook SDK's GraphResponse (not the real library): the answer to a
 * GraphRequest, with the raw body text, an error (or null) and a connection that only reports
 * the HTTP status code. */
package com.facebook;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public final class GraphResponse {

    private final HttpURLConnection connection;
    private final String rawResponse;
    private final FacebookRequestError error;

    GraphResponse(String graphPath, int statusCode, String rawResponse, FacebookRequestError error) {
        this.connection = new AnsweredConnection(graphUrl(graphPath), statusCode);
        this.rawResponse = rawResponse;
        this.error = error;
    }

    public FacebookRequestError getError() {
        return error;
    }

    public String getRawResponse() {
        return rawResponse;
    }

    public HttpURLConnection getConnection() {
        return connection;
    }

    private static URL graphUrl(String graphPath) {
        try {
            return new URL("https://graph.facebook.com/" + graphPath);
        } catch (MalformedURLException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** A connection that already holds its status code and never touches the network. */
    private static final class AnsweredConnection extends HttpURLConnection {

        private final int code;

        AnsweredConnection(URL url, int code) {
            super(url);
            this.code = code;
            this.responseCode = code;
            this.connected = true;
        }

        @Override
        public int getResponseCode() throws IOException {
            return code;
        }

        @Override
        public void connect() {
        }

        @Override
        public void disconnect() {
        }

        @Override
        public boolean usingProxy() {
            return false;
        }
    }
}
