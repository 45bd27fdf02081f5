/*
 * Sends one Message to the server and tracks its progress in the local database through send
 * status values 0, 1 and 2. The constructor marks the message 1 and saves it. doInBackground sets
 * it to 0 when there is no network, and otherwise enqueues an asynchronous Retrofit call. On
 * success, the callback sets status 2 and replaces the local id with the server's id; on an HTTP
 * error or a transport failure, it sets status 0. The send_message broadcast tells listeners that
 * the stored message changed.
 */
package com.pelviza.gps.adc.activity.task;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.pelviza.gps.adc.activity.MainApplication;
import com.pelviza.gps.adc.activity.model.Message;
import com.pelviza.gps.adc.activity.model.RequestMessageObject;
import com.pelviza.gps.adc.activity.model.ResponseSendMessageObject;
import com.pelviza.gps.adc.activity.util.NetworkUtil;
import com.pelviza.gps.adc.activity.util.PrefUtil;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SendMessageTask extends LoadDataTask {
    public static final String TAG = SendMessageTask.class.getName();

    private Message mMessage;

    private long mFinalMessageId = -1;

    public SendMessageTask(Context context, Message message) {
        // The message must not be null for the task to run: with null, the constructor returns
        // early and leaves mContext and mMessage unset.
        if (message == null) {
            return;
        }
        mContext = context;
        mMessage = message;
        // Status 1 is saved at construction, before execute is called, so the stored message shows
        // as in progress from that moment.
        mMessage.setSendStatus(1);
        MainApplication.getDatabaseHelper().update(mMessage);
    }

    @Override
    protected Throwable doInBackground(Bundle... bundles) {
        if (!NetworkUtil.hasNetworkConnection(mContext)) {
            mMessage.setSendStatus(0);
            MainApplication.getDatabaseHelper().update(mMessage);
            mContext.sendBroadcast(new Intent("com.dvs.tick.action.send_message"));
            // Error 101 becomes the task result. The broadcast just sent has already told
            // listeners that the status went back to 0.
            return new com.pelviza.gps.adc.activity.model.Error(101);
        }
        // enqueue is asynchronous, so doInBackground returns null at once and the outcome is
        // handled later in these callbacks on Retrofit's callback executor.
        MainApplication.getApi()
                .sendMessage(PrefUtil.getString("com.dvs.tick.pref.token", null),
                        new RequestMessageObject(mMessage.getFullMessage()))
                .enqueue(new Callback<ResponseSendMessageObject>() {
                    @Override
                    public void onResponse(Call<ResponseSendMessageObject> call,
                                           Response<ResponseSendMessageObject> response) {
                        if (response.isSuccessful()) {
                            ResponseSendMessageObject responseSendMessageObject = response.body();
                            if (responseSendMessageObject != null) {
                                // A successful response with a null body or a non-positive id
                                // changes nothing: the status stays 1 and no broadcast is sent.
                                if (responseSendMessageObject.getMessageId() > 0) {
                                    mFinalMessageId = responseSendMessageObject.getMessageId();
                                    mMessage.setSendStatus(2);
                                    // updateMessageId rewrites the stored row's id to the server
                                    // id. The in-memory id is switched only if that rewrite
                                    // succeeded, so the next update uses whichever id the row now
                                    // has.
                                    boolean isUpdated = MainApplication.getDatabaseHelper()
                                            .updateMessageId(mMessage.getId(), mFinalMessageId);
                                    if (isUpdated) {
                                        mMessage.setId(mFinalMessageId);
                                    }
                                    MainApplication.getDatabaseHelper().update(mMessage);

                                    mContext.sendBroadcast(new Intent("com.dvs.tick.action.send_message"));
                                }
                            }
                        } else {
                            // An HTTP error puts the status back to 0. Only a 401 sends a
                            // broadcast, and it is the unauthorized one; other error codes send no
                            // send_message broadcast.
                            com.pelviza.gps.adc.activity.model.Error error =
                                    com.pelviza.gps.adc.activity.model.Error.parseError(response);
                            mMessage.setSendStatus(0);
                            MainApplication.getDatabaseHelper().update(mMessage);
                            if (error != null && error.getCode() == 401) {
                                mContext.sendBroadcast(new Intent("com.dvs.tick.action.unauthorized"));
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseSendMessageObject> call, Throwable t) {
                        // A transport failure is handled like the no-connection case: status 0,
                        // then the send_message broadcast.
                        mMessage.setSendStatus(0);
                        MainApplication.getDatabaseHelper().update(mMessage);
                        mContext.sendBroadcast(new Intent("com.dvs.tick.action.send_message"));
                    }
                });
        return null;
    }

    /**
     * Messages that processError would pass here are discarded.
     */
    @Override
    public void onFinish(String message) {
    }
}
