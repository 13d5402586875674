/* Stand-in for the Facebook SDK's GraphRequestAsyncTask (not the real library): only the handle
 * that GraphRequest.executeAsync returns; the project also preloads it with Class.forName. */
package com.facebook;

public final class GraphRequestAsyncTask {

    GraphRequestAsyncTask() {
    }
}
