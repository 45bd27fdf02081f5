/*
 * Uploads a delivery confirmation for one Package, made of a JSON "data" part plus its image
 * files. The package's send status is stored in the database at each step: the constructor sets 2;
 * a confirmed response sets 3; no connection, a build error, an HTTP error, an empty or false
 * body, or a transport failure set 1. Outcomes reach the user through onFinish, which picks an
 * alert or a notification broadcast. A 401 response sends the unauthorized broadcast instead of
 * calling onFinish.
 */
package com.pelviza.gps.adc.activity.task;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.pelviza.gps.adc.activity.MainApplication;
import com.pelviza.gps.adc.activity.R;
import com.pelviza.gps.adc.activity.model.Error;
import com.pelviza.gps.adc.activity.model.Package;
import com.pelviza.gps.adc.activity.model.RequestPackageObject;
import com.pelviza.gps.adc.activity.model.ResponsePackageObject;
import com.pelviza.gps.adc.activity.util.NetworkUtil;
import com.pelviza.gps.adc.activity.util.PrefUtil;
import com.pelviza.gps.adc.activity.util.Util;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SendPackageTask extends LoadDataTask {

    private Package mPackage;

    /**
     * A null package makes the constructor return early, leaving mContext, mPackage and mIsNotify
     * at their defaults.
     */
    public SendPackageTask(Context context, Package aPackage, boolean isNotify) {
        if (aPackage == null) {
            return;
        }
        mContext = context;
        mPackage = aPackage;
        mIsNotify = isNotify;
        // Status 2 is saved at construction, before execute is called.
        mPackage.setSendStatus(2);
        MainApplication.getDatabaseHelper().update(mPackage);
    }

    @Override
    protected Throwable doInBackground(Bundle... bundles) {
        if (!NetworkUtil.hasNetworkConnection(mContext)) {
            mPackage.setSendStatus(1);
            MainApplication.getDatabaseHelper().update(mPackage);
            // This path returns error 101 as the task result without calling onFinish, so no alert
            // or notification is sent.
            return new Error(101);
        }
        ObjectMapper objectMapper = new ObjectMapper();
        // Arguments are passed by position, so their order must match the RequestPackageObject
        // constructor. The object is serialized with Jackson into the "data" form field.
        RequestPackageObject packageObject = new RequestPackageObject(mPackage.getId(), mPackage.getDeliveryNote(), mPackage.getSignature(),
                mPackage.getStatus(), mPackage.getName(), mPackage.getLatitude(), mPackage.getLongitude(), mPackage.getEndTime());
        try {
            MultipartBody.Part part = MultipartBody.Part
                    .createFormData("data", objectMapper.writeValueAsString(packageObject));
            ArrayList<MultipartBody.Part> images = new ArrayList<>();
            // Null or empty paths, and paths whose file does not exist, are skipped without
            // notice. The request can therefore carry fewer images than the package lists, or none
            // at all.
            if (mPackage.getImages() != null && !mPackage.getImages().isEmpty()) {
                for (String imagePath : mPackage.getImages()) {
                    if (imagePath == null || imagePath.isEmpty()) {
                        continue;
                    }
                    File file = new File(Uri.parse(imagePath).getPath());
                    if (!file.exists()) {
                        continue;
                    }
                    // Every image part shares the field name "image_<id>", for example "image_42"
                    // for id 42; the parts differ only by file name. All of them are sent as
                    // image/jpeg, whatever the file's actual type.
                    String name = "image_" + mPackage.getId();
                    MultipartBody.Part image = MultipartBody.Part
                            .createFormData(name, file.getName(), RequestBody.create(MediaType.parse("image/jpeg"), file));
                    images.add(image);
                }
            }
            MainApplication.getApi().confirmPackage(PrefUtil.getString("com.dvs.tick.pref.token", null), part, images)
                    .enqueue(new Callback<ResponsePackageObject>() {
                        @Override
                        public void onResponse(Call<ResponsePackageObject> call,
                                               Response<ResponsePackageObject> response) {
                            if (response.isSuccessful()) {
                                ResponsePackageObject responsePackageObject = response.body();
                                // An empty successful body or a false status is reported as error
                                // 100 and puts the send status back to 1.
                                if (responsePackageObject == null || !responsePackageObject.isStatus()) {
                                    mPackage.setSendStatus(1);
                                    MainApplication.getDatabaseHelper().update(mPackage);
                                    onFinish(Error.getErrorMessage(mContext,
                                            new Error(100)));
                                    return;
                                }
                                // Status 3 marks the package as confirmed by the server. The
                                // success text is then routed through onFinish.
                                mPackage.setSendStatus(3);
                                MainApplication.getDatabaseHelper().update(mPackage);
                                onFinish(mContext.getString(R.string.message_send_package_success));
                            } else {
                                // Status is reset to 1 before the error is parsed. If parseError
                                // returns null, neither a message nor a broadcast is sent.
                                mPackage.setSendStatus(1);
                                MainApplication.getDatabaseHelper().update(mPackage);
                                Error error =
                                        Error.parseError(response);
                                if (error != null) {
                                    if (error.getCode() == 401) {
                                        mContext.sendBroadcast(new Intent("com.dvs.tick.action.unauthorized"));
                                    } else {
                                        onFinish(Error.getErrorMessage(mContext, error));
                                    }
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<ResponsePackageObject> call, Throwable throwable) {
                            // Transport failures such as no response or an I/O error reset status
                            // 1, and the throwable's message is passed to onFinish.
                            mPackage.setSendStatus(1);
                            MainApplication.getDatabaseHelper().update(mPackage);
                            onFinish(Error.getErrorMessage(mContext, throwable));
                        }
                    });
        } catch (Exception e) {
            Log.v("", "");
            // Any exception while serializing or building the parts, before the request is
            // enqueued, resets status 1 and returns error 100 without calling onFinish.
            mPackage.setSendStatus(1);
            MainApplication.getDatabaseHelper().update(mPackage);
            return new Error(100);
        }
        return null;
    }

    @Override
    public void onFinish(String message) {
        // An alert is requested only when the app is in the foreground and mIsNotify is set. Every
        // other case, including foreground with mIsNotify false, gets a notification.
        if (Util.isRunningInForeground(mContext) && mIsNotify) {
            mContext.sendBroadcast(new Intent("com.dvs.tick.action.show_alert")
                    .putExtra("com.dvs.tick.extra.message", message));
        } else {
            mContext.sendBroadcast(new Intent("com.dvs.tick.action.show_notification")
                    .putExtra("com.dvs.tick.extra.message", message));
        }
        // The activity_created broadcast follows every onFinish call, whichever message path was
        // taken.
        mContext.sendBroadcast(new Intent("com.dvs.tick.action.activity_created"));
    }
}
