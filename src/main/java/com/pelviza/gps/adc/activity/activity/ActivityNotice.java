/*
 * Shows one stored message, found by the message id extra, and then asks the server for its full
 * text. When a non-empty text comes back, it is saved to the database and the screen is redrawn.
 * refreshUi runs on every resume and again after the server reply, and the first time it shows a
 * message it marks it read and saves it. mMessage is the state that both paths share; if no stored
 * message matches the id, no request is sent and the views stay blank.
 */
package com.pelviza.gps.adc.activity.activity;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import com.pelviza.gps.adc.activity.MainApplication;
import com.pelviza.gps.adc.activity.R;
import com.pelviza.gps.adc.activity.common.Api;
import com.pelviza.gps.adc.activity.model.Message;
import com.pelviza.gps.adc.activity.model.ResponseMessageFullObject;
import com.pelviza.gps.adc.activity.util.DateTimeUtil;
import com.pelviza.gps.adc.activity.util.PrefUtil;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ActivityNotice extends ActivityBase {
    private TextView mTvDate, mTvMessage;
    private Message mMessage = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notice);

        Bundle bundle = getIntent().getExtras();
        // getLong gives 0 when the key is absent.
        long messageId = bundle.getLong("com.dvs.tick.extra.message_id");
        mMessage = MainApplication.getDatabaseHelper().getMessageById(messageId);

        mTvDate = (TextView) findViewById(R.id.tv_date);
        mTvMessage = (TextView) findViewById(R.id.tv_message);
        loadFullMessage();
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshUi();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void refreshUi() {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDefaultDisplayHomeAsUpEnabled(true);
        }

        if (mMessage != null) {
            // A date of 0 means no date and shows as empty text; otherwise it is formatted as
            // day/month hour:minute, for example "05/03 14:07".
            mTvDate.setText(mMessage.getDate() == 0 ? "" :
                    DateTimeUtil.toDateTime(mMessage.getDate(), "dd/MM HH:mm"));
            mTvMessage.setText(mMessage.getFullMessage() != null ? mMessage.getFullMessage() : "");

            // The read flag is written to the database only the first time; later refreshes find
            // it already set and skip the write.
            if (!mMessage.isRead()) {
                mMessage.setRead(true);
                MainApplication.getDatabaseHelper().update(mMessage);
            }
        }
    }

    private void loadFullMessage() {
        if (mMessage == null) return;

        // The JSON body is built by string concatenation; for example, id 42 gives {"id":42}.
        String requestStr = "{\"id\":" + mMessage.getId() + "}";
        Api api = MainApplication.getApi();

        // The stored auth token, or null if none has been saved.
        String token = PrefUtil.getString("com.dvs.tick.pref.token", null);
        api.getFullMessageContent(token, RequestBody.create(Api.JSON_FORMAT, requestStr))
                .enqueue(new Callback<ResponseMessageFullObject>() {
                     @Override
                     public void onResponse(Call<ResponseMessageFullObject> call, Response<ResponseMessageFullObject> response) {
                         if (response != null && response.body() != null) {
                             ResponseMessageFullObject retMsg = response.body();
                             if (retMsg != null) {
                                 // An empty or missing text is ignored, so the stored content is
                                 // never overwritten with nothing.
                                 if (retMsg.getMessage() != null && !retMsg.getMessage().isEmpty()) {
                                     // The text held so far is kept as the short message before
                                     // the server's full text replaces it.
                                     mMessage.setShortMessage(mMessage.getFullMessage());
                                     mMessage.setFullMessage(response.body().getMessage());
                                     // The new text is saved to the database, so later opens
                                     // already show the full message.
                                     MainApplication.getDatabaseHelper().updateMessageContent(mMessage.getId(), response.body().getMessage());

                                     refreshUi();
                                 }
                             }
                         }
                     }

                     // Failures are ignored and the screen keeps showing the stored text.
                     @Override
                     public void onFailure(Call<ResponseMessageFullObject> call, Throwable t) {
                     }
                 });
    }
}
