// Stand-in for Glide (com.github.bumptech.glide), which no registry here serves: the entry point
// that starts an image load for a Context.
package com.bumptech.glide;

import android.content.Context;

public final class Glide {
    private Glide() {
    }

    public static RequestManager with(Context context) {
        return new RequestManager(context);
    }
}
