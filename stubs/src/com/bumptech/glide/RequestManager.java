// Stand-in for Glide (com.github.bumptech.glide), which no registry here serves: starts a
// RequestBuilder for an image Uri, or cancels a view's pending load.
package com.bumptech.glide;

import android.content.Context;
import android.net.Uri;
import android.view.View;

public class RequestManager {
    private final Context mContext;

    RequestManager(Context context) {
        mContext = context;
    }

    public RequestBuilder load(Uri uri) {
        return new RequestBuilder(mContext, uri);
    }

    /** Cancels the load still on its way to the view, so it no longer reaches it. */
    public void clear(View view) {
        RequestBuilder.sLoads.remove(view);
    }
}
