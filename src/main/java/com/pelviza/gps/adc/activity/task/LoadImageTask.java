/*
 * Downloads an image from the URL passed as the first execute argument and keeps it as the app's
 * background image. doInBackground returns the decoded bitmap, or null. onPostExecute runs on the
 * UI thread; it saves the bitmap through StorageUtil, writes the file path to preferences and
 * sends the load_image_success broadcast. When download, decoding or saving fails, no preference
 * is written and nothing is broadcast.
 */
package com.pelviza.gps.adc.activity.task;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.pelviza.gps.adc.activity.R;
import com.pelviza.gps.adc.activity.util.PrefUtil;
import com.pelviza.gps.adc.activity.util.StorageUtil;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class LoadImageTask extends AsyncTask<String, Void, Bitmap> {

    private Context mContext;

    public LoadImageTask(Context context) {
        mContext = context;
    }

    @Override
    protected Bitmap doInBackground(String... strings) {
        // Only the first argument is read. A null or empty URL returns null without opening a
        // connection.
        String imageUrl = strings[0];
        if (imageUrl != null && imageUrl.length() > 0) {
            try {
                URL url = new URL(imageUrl);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setDoInput(true);
                connection.connect();
                InputStream inputStream = connection.getInputStream();
                // decodeStream yields null when the bytes are not a decodable image, and that null
                // becomes the task result.
                Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                inputStream.close();
                connection.disconnect();
                return bitmap;
            } catch (FileNotFoundException e) {
                return null;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(Bitmap bmp) {
        if (bmp != null) {
            String filePath = StorageUtil.storeImage(mContext, bmp, "background_images",
                    mContext.getResources().getString(R.string.image_background_name));
            if (filePath != null && filePath.length() > 0) {
                // StorageUtil returns this out-of-space message in place of a path, so the result
                // is compared with it before being stored as a file path.
                if (filePath.equals(mContext.getString(R.string.message_error_not_enough_free_space))) {
                    return;
                }
                PrefUtil.putString("com.dvs.tick.pref.image_background", filePath);
                Intent intent = new Intent();
                intent.setAction("com.dvs.tick.action.load_image_success");
                mContext.sendBroadcast(intent);
            }
        }
    }
}
