/*
 * Helpers for media: short notification sounds, file names and storage paths for saved media,
 * bitmap loading and scaling, and Base64 conversion of images. When external storage is writable,
 * the path builders use the external SD card if one is found and otherwise the primary SD card
 * location. When it is not writable, they use the internal files directory, and they create the
 * folder under the app_folder resource name as a side effect. For upload, encodeTobase64(Context,
 * String) loads a bitmap from a URI string, stretches it to 1024×800 with the three-argument
 * getResizeBitmap, and JPEG-compresses and Base64-encodes it through encodeTobase64(Bitmap). The
 * logo loaders decode a resource or file and scale it to a fraction of the screen width with the
 * Context-taking getResizeBitmap.
 */
package com.pelviza.gps.adc.activity.util;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.CursorLoader;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.MediaPlayer;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;

import com.pelviza.gps.adc.activity.R;
import com.pelviza.gps.adc.activity.common.Constants;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

public class MediaUtil {

    private static final String TAG = MediaUtil.class.getName();
    /**
     * Sound type codes accepted by playSound; any other value plays nothing.
     */
    public static final int SOUND_TYPE_CHAT = 101;
    public static final int SOUND_TYPE_NOTICE = 102;

    public static void playSound(final Context context,final int type) {
        // Each call starts a new thread, so MediaPlayer.create loads the resource without blocking
        // the caller.
        Thread play = new Thread(new Runnable() {

            public void run() {
                MediaPlayer mp = null;
                try {
                    switch (type) {
                        case SOUND_TYPE_CHAT:
                            // MediaPlayer.create returns null when it cannot build a player, and
                            // the null check below covers that case.
                            mp = MediaPlayer
                                    .create(context, R.raw.sound_chat);
                            break;
                    	case SOUND_TYPE_NOTICE:
                    		mp = MediaPlayer
                    		.create(context, R.raw.sound_notice);
                    		break;
                        default:
                            break;
                    }
                    if (mp != null) {
                        // Each player releases itself once playback ends; no reference to it is
                        // kept anywhere else.
                        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            public void onCompletion(MediaPlayer mp) {
                                mp.release();
                            }
                        });
                        mp.start();
                    }
                } catch (Exception e) {
                    Log.e(TAG, "problem: " + e.toString());
                }
            }
        });
        play.start();
    }

    public static String makeMediaName() {
        String userName = PrefUtil
                .getString(
                        PrefUtil.PREF_USER_ACCOUNT, null);
        // The pattern yields digits only, with an underscore between date and time. Any '/' is
        // stripped so the name stays a single path segment.
        String currentTimeStr = DateTimeUtil.toDateTime(
                DateTimeUtil.getTime(),
                "ddMMyyyy_HHmmss")
                .replace("/", "");

        // The result is the account name passed through StringUtil.removeAccent, an underscore,
        // then the timestamp.
        return StringUtil
                .removeAccent(userName) + "_" + currentTimeStr;
    }

    /**
     * Get media file path
     * 
     * @param context
     * @param folderPath
     * @param nameFile
     * @return
     */
    public static String makeMediaPath(Context context,
                                       String folderPath,
                                       String nameFile) {
        String filePath = "";

        // Either storage root may be absent; which one is present, together with writability,
        // decides the branch below.
        Map<String, File> externalLocations = StorageUtil
                .getAllStorageLocations();
        File sdCard = externalLocations
                .get(StorageUtil.SD_CARD);
        File externalSdCard = externalLocations
                .get(StorageUtil.EXTERNAL_SD_CARD);

        boolean isExternalStorageWritable = StorageUtil
                .hasExternalAndWritable(context);
        // Compute the file/directory to save in here

        if (isExternalStorageWritable) {
            // If have external storage and it's writable, will be save files as
            // below:
            // External SD Card
            if (externalSdCard != null) {
                // folderPath is reassigned to sit under the app_folder resource name, so a folder
                // Photos becomes <app_folder>/Photos.
                folderPath = context.getResources().getString(
                        R.string.app_folder)
                        + File.separator + folderPath;
                File viewDirNote = new File(externalSdCard + File.separator
                        + folderPath + File.separator);

                if (!viewDirNote.exists()) {
                    viewDirNote.mkdirs();
                }

                // Final form: <external SD>/<app_folder>/<folderPath>/<nameFile><file_ext>, where
                // file_ext is a string resource appended as is.
                filePath = viewDirNote.toString() + File.separator
                        + nameFile
                        + context.getString(R.string.file_ext);
            } else {
                folderPath = sdCard
                        + File.separator
                        + context.getResources().getString(
                        R.string.app_folder)
                        + File.separator + folderPath;

                File viewDirNote = new File(folderPath);
                viewDirNote.mkdirs();
                filePath = viewDirNote.toString() + File.separator + nameFile
                        + context.getString(R.string.file_ext);
            }

        } else {
            //Save in internal memory
            folderPath = context.getResources().getString(
                    R.string.app_folder)
                    + File.separator + folderPath;

            // When external storage is not writable, the path falls back to the app's private
            // files directory.
            File internalMem = new File(context.getFilesDir().toString());
            File viewDirNote = new File(internalMem, folderPath);

            if (!viewDirNote.exists()) {
                viewDirNote.mkdirs();
            }

            filePath = viewDirNote.toString() + File.separator
                    + nameFile
                    + context.getString(R.string.file_ext);
        }
        return filePath;
    }

    public static String getMediaDir(Context context) {
        String filePath = "";
        Map<String, File> externalLocations = StorageUtil
                .getAllStorageLocations();
        File sdCard = externalLocations
                .get(StorageUtil.SD_CARD);
        File externalSdCard = externalLocations
                .get(StorageUtil.EXTERNAL_SD_CARD);

        boolean isExternalStorageWritable = StorageUtil
                .hasExternalAndWritable(context);

        // Makes the same three-way choice as makeMediaPath, but fixed to the note images folder
        // and with no file name.
        String path = Constants.CONST_NOTE_IMAGES_FOLDER;
        if (isExternalStorageWritable) {
            if (externalSdCard != null) {
                path = context.getResources().getString(
                        R.string.app_folder)
                        + File.separator + path;
                File viewDirNote = new File(externalSdCard + File.separator
                        + path + File.separator);

                if (!viewDirNote.exists()) {
                    viewDirNote.mkdirs();
                }

                // File.toString drops the trailing separator, so this branch returns the directory
                // without one while the other two branches end in a separator. Callers appending a
                // file name must allow for both forms.
                filePath = viewDirNote.toString();
            } else {
                path = sdCard
                        + File.separator
                        + context.getResources().getString(
                        R.string.app_folder)
                        + File.separator + path;

                File viewDirNote = new File(path);
                viewDirNote.mkdirs();
                filePath = viewDirNote.toString() + File.separator;
            }

        } else {
            //Save in internal memory
            path = context.getResources().getString(
                    R.string.app_folder)
                    + File.separator + path;

            File internalMem = new File(context.getFilesDir().toString());
            File viewDirNote = new File(internalMem, path);

            if (!viewDirNote.exists()) {
                viewDirNote.mkdirs();
            }

            filePath = viewDirNote.toString() + File.separator;
        }
        return filePath;
    }

    public static File getFileFromUri(Uri uri,Context context){
        try {
            // Reads the DATA column, which holds a file-system path for rows that have one.
            String[] filePathColumn = { MediaStore.Images.Media.DATA };
            Cursor cursor = context.getContentResolver().query(uri, filePathColumn, null, null, null);

            String filePath = null;
            try {
                // No row leaves filePath null, and new File(null) then throws
                // NullPointerException. A null cursor throws as well, and the outer catch turns
                // either case into a null return.
                if (cursor.moveToFirst()) {
                    int columnIndex = cursor
                            .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                    filePath = cursor.getString(columnIndex);
                }
            } finally {
                cursor.close();
            }

            File file = new File(filePath);
            cursor.close();
            return file;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Get resize logo bitmap
     * 
     * @param context
     * @param resource
     * @return
     */
    public static Bitmap getLogoBitmap(Context context, int resource) {
        // Decodes the raw resource at full size before scaling; a resource that is not an image
        // yields null, which is returned as is.
        InputStream in = context.getResources().openRawResource(resource);
        Bitmap logo = BitmapFactory.decodeStream(in);
        try {
            in.close();
        } catch (IOException e) {
            Log.e(TAG, "problem: " + e.toString());
        }

        if (logo != null) {
            //for get width and height of device.
            logo = getResizeBitmap(context, logo);
        }

        return logo;
    }

    /**
     * get resize logo bitmap
     * @param context
     * @param imagePath
     * @return
     */
    public static Bitmap getLogoBitmap(Context context, String imagePath) {
        // The imagePath argument is used directly as a file path for decoding.
        if(imagePath == null)
            return null;

        // decodeFile returns null for a missing or undecodable file, and resizing is then skipped.
        Bitmap logo = BitmapFactory.decodeFile(imagePath,null);
        if (logo != null) {
            //for get width and height of device.
            logo = getResizeBitmap(context, logo);
        }
        return logo;
    }

    public static Bitmap getResizeBitmap(Context context, Bitmap bmp) {
        try {
            // The context must be an Activity to reach its window. Anything else, or any other
            // failure, yields null instead of the original bitmap.
            Display mDisplay = ((Activity) context).getWindowManager()
                    .getDefaultDisplay();
            DisplayMetrics mMetrics = new DisplayMetrics();
            mDisplay.getMetrics(mMetrics);
            //save device width to int mWidth
            int mWidth = mMetrics.widthPixels;
            // The compound assignment truncates back to int, so a 1080-pixel-wide screen gives
            // 675.
            mWidth *= 0.625f;//For set size logo

            // One factor for both axes keeps the aspect ratio. With 675 and a 300-pixel-wide
            // bitmap it is 2.25, so logos may be enlarged as well as shrunk.
            float mScale = (float) ((mWidth * 1.0) / (bmp.getWidth() * 1.0));

            Log.e(TAG, "width= " + mWidth);
            Log.e(TAG, "scale= " + mScale);

            Matrix mMatrix = new Matrix();
            mMatrix.postScale(mScale, mScale);
            return Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(),
                    bmp.getHeight(), mMatrix, false);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Scale image
     * @param realImage
     * @param maxImageSize
     * @param filter
     * @return
     */
    public static Bitmap getResizeBitmap(Bitmap realImage, float maxImageSize,
                                         boolean filter) {
        // Picks the smaller factor so the result fits inside a square of side maxImageSize. For
        // example, 2000×1000 with 500 gives ratio 0.25 and 500×250, and images smaller than the
        // bound are enlarged.
        float ratio = Math.min(maxImageSize / realImage.getWidth(),
                maxImageSize / realImage.getHeight());
        int width = Math.round(ratio * realImage.getWidth());
        int height = Math.round(ratio * realImage.getHeight());

        return Bitmap.createScaledBitmap(realImage, width, height,
                filter);
    }

    /**
     * getResizeBitmap
     * 
     * @param bm
     * @param newWidth
     * @param newHeight
     * @return
     */
    public static Bitmap getResizeBitmap(Bitmap bm, int newWidth, int newHeight) {
        int width = bm.getWidth();
        int height = bm.getHeight();
        // Width and height scale independently, so the aspect ratio is not kept. 2048×1600 to
        // 1024×800 uses 0.5 on both axes, but 800×800 uses 1.28 and 1.0.
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;

        // The target is always ARGB_8888, whatever the source config.
        Bitmap newBitmap = Bitmap.createBitmap(newWidth, newHeight,
                Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(newBitmap);
        // mMatrix
        Matrix m = new Matrix();
        m.setScale(scaleWidth, scaleHeight);

        Paint paint = new Paint();
        canvas.drawBitmap(bm, m, paint);

        return newBitmap;
    }

    /**
     * encode bitmap to string
     * 
     * @param bitmap
     * @return
     */
    public static String encodeTobase64(Bitmap bitmap) {
        if (bitmap == null) {
            return null;

        }

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Quality 100 keeps the most detail at the largest size; any alpha channel is lost because
        // JPEG has none.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        byte[] imageBytes = baos.toByteArray();
        // Base64.DEFAULT inserts line breaks, so the returned string contains newline characters.
        return Base64.encodeToString(imageBytes, Base64.DEFAULT);
    }

    public static String encodeTobase64(Context context,
                                        String imagePath) {
        if(imagePath != null && !imagePath.equals("")){
            Bitmap bitmap = null;

            ContentResolver contentResolver = context.getContentResolver();
            Uri uri = Uri.parse(imagePath);
            try {
                bitmap = MediaStore.Images.Media.getBitmap(contentResolver,uri);
            } catch (Exception e) {

                // When MediaStore cannot load the image, the raw stream is decoded instead. If
                // that also fails, both errors are logged and null is returned.
                try{
                    InputStream inputStream = contentResolver.openInputStream(uri);
                    bitmap = BitmapFactory.decodeStream(inputStream);
                    if(inputStream!=null){
                        inputStream.close();
                    }
                }catch (Exception e1){
                    Log.e(TAG, "problem: " + e.toString());
                    Log.e(TAG, "problem: " + e1.toString());
                }
            }

            if(bitmap != null){
                // Every image is stretched to exactly 1024×800 before encoding, whatever its
                // original proportions.
                bitmap = getResizeBitmap(bitmap, 1024, 800);
                return encodeTobase64(bitmap);
            }
        }
        return null;
    }

    /**
     * Decodes the inputString into an image.
     * Parameter encodedString the base64 encoded String representation of an image.
     * return the decoded image or null on error.
     */
    public static Bitmap encodedToBitmap(String encodedString) {
        // check parameter is null or not
        if (encodedString == null || encodedString.length() == 0) {
            return null;
        }


        try {
            // base64 decode
            byte[] decodedString = Base64.decode(encodedString, Base64.DEFAULT);

            return BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
        } catch (Exception e) {
            return null;
        }
    }

    public static byte[] decodeBase64(String base64){
        if (base64 == null || base64.isEmpty()){
            return null;
        }
        // Unlike encodedToBitmap, malformed input is not caught here, and IllegalArgumentException
        // reaches the caller.
        return Base64.decode(base64, Base64.DEFAULT);
    }

    public static String getRealPathFromUri(Context context, Uri contentUri)
    {
        String[] proj = { MediaStore.Images.Media.DATA };
        String result = null;

        CursorLoader cursorLoader = new CursorLoader(
                context,
                contentUri, proj, null, null, null);
        // loadInBackground runs the query synchronously on the calling thread and blocks until it
        // completes.
        Cursor cursor = cursorLoader.loadInBackground();

        if(cursor != null){
            // Only the first row is read, and no row or a null cursor returns null. A missing DATA
            // column throws from getColumnIndexOrThrow.
            if (cursor.moveToFirst()) {
                int column_index =
                        cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                result = cursor.getString(column_index);
            }
            cursor.close();
        }
        return result;
    }

    /**
     * Returns the part of the file name after its last dot. Example: "/sd/img.tar.gz" gives "gz",
     * and "/data/com.app/a.jpg" gives "jpg". A name without a dot gives "".
     */
    public static String getMediaType(File f){
        if(f == null){
            return "";
        }
        String name = f.getName();
        int dot = name.lastIndexOf('.');
        // A trailing dot gives "" and a leading-dot name such as .nomedia gives nomedia.
        return dot < 0 ? "" : name.substring(dot + 1);
    }
}
