// Stand-in for Glide (com.github.bumptech.glide), which no registry here serves: starts a
// RequestBuilder for an image Uri.
package com.bumptech.glide;

import android.content.Context;
import android.net.Uri;

public class RequestManager {
    private final Context mContext;

    RequestManager(Context context) {
        mContext = context;
    }

    public RequestBuilder load(Uri uri) {
        return new RequestBuilder(mContext, uri);
    }
}
