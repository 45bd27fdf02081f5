// Stand-in for Glide (com.github.bumptech.glide), which no registry here serves: loads an image Uri
// (file:// and content:// through the ContentResolver, http(s) through HttpURLConnection) on a
// background thread, decodes it no larger than the screen and shows it in an ImageView, with the
// placeholder while it loads and the error drawable if it fails. Nothing is cached; the thumbnail
// size is not used, since the image is shown once it is decoded.
package com.bumptech.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;

public class RequestBuilder {
    // The last load started for each view (main thread only), so a reused list row shows only its own image.
    static final Map<ImageView, RequestBuilder> sLoads = new WeakHashMap<>();

    private final Context mContext;
    private final Uri mUri;
    private boolean mCenterCrop;
    private int mPlaceholder;
    private int mError;

    RequestBuilder(Context context, Uri uri) {
        mContext = context;
        mUri = uri;
    }

    public RequestBuilder diskCacheStrategy(DiskCacheStrategy strategy) {
        return this;
    }

    public RequestBuilder thumbnail(float sizeMultiplier) {
        return this;
    }

    public RequestBuilder centerCrop() {
        mCenterCrop = true;
        return this;
    }

    public RequestBuilder placeholder(int resourceId) {
        mPlaceholder = resourceId;
        return this;
    }

    public RequestBuilder error(int resourceId) {
        mError = resourceId;
        return this;
    }

    public void into(final ImageView view) {
        sLoads.put(view, this);
        if (mCenterCrop) {
            view.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
        if (mPlaceholder != 0) {
            view.setImageResource(mPlaceholder);
        }
        DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
        final int maxSide = Math.max(metrics.widthPixels, metrics.heightPixels);
        final Handler main = new Handler(Looper.getMainLooper());
        AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
            Bitmap bitmap;
            try {
                bitmap = decode(read(), maxSide);
            } catch (IOException | RuntimeException e) {
                bitmap = null;
            }
            final Bitmap result = bitmap;
            main.post(() -> {
                if (sLoads.get(view) != this) {
                    return;
                }
                sLoads.remove(view);
                if (result != null) {
                    view.setImageBitmap(result);
                } else if (mError != 0) {
                    view.setImageResource(mError);
                }
            });
        });
    }

    private byte[] read() throws IOException {
        String scheme = mUri.getScheme();
        HttpURLConnection connection = null;
        InputStream in;
        if ("http".equals(scheme) || "https".equals(scheme)) {
            connection = (HttpURLConnection) new URL(mUri.toString()).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            in = connection.getInputStream();
        } else {
            in = mContext.getContentResolver().openInputStream(mUri);
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static Bitmap decode(byte[] data, int maxSide) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        options.inSampleSize = 1;
        while (options.outWidth / options.inSampleSize > maxSide || options.outHeight / options.inSampleSize > maxSide) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeByteArray(data, 0, data.length, options);
    }
}
