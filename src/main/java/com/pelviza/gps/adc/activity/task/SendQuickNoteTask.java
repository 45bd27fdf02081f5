/*
 * Uploads one locally stored quick note for a visit and tracks the outcome in the visit's status
 * column. The constructor saves status 5 on the visit before any work runs. doInBackground then
 * checks connectivity and loads the first note of the visit. It packs that note's text, with the
 * visit's time and position, into a JSON "data" part and its media into multipart parts, then
 * enqueues the upload. The Retrofit callback finishes the job later: success sets status 4 and
 * calls onFinish, while failure and cancellation set status 3 and report the error.
 */
package com.pelviza.gps.adc.activity.task;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.pelviza.gps.adc.activity.MainApplication;
import com.pelviza.gps.adc.activity.R;
import com.pelviza.gps.adc.activity.common.Constants;
import com.pelviza.gps.adc.activity.model.Media;
import com.pelviza.gps.adc.activity.model.Note;
import com.pelviza.gps.adc.activity.model.RequestNoteObject;
import com.pelviza.gps.adc.activity.model.ResponseQuickNoteObject;
import com.pelviza.gps.adc.activity.model.Visit;
import com.pelviza.gps.adc.activity.util.NetworkUtil;
import com.pelviza.gps.adc.activity.util.PrefUtil;
import com.pelviza.gps.adc.activity.util.Util;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SendQuickNoteTask extends LoadDataTask {

    private Visit mVisit;

    /**
     * A null visit makes the constructor return before it stores the context, visit or flag and
     * before it writes anything to the database.
     */
    public SendQuickNoteTask(Context context, Visit visit, boolean isNotify) {
        if (visit == null)
            return;

        this.mContext = context;
        this.mVisit = visit;
        this.mIsNotify = isNotify;

        // Status 5 is saved here on the calling thread, so the row has already changed before
        // doInBackground starts.
        mVisit.setStatus(5);
        MainApplication.getDatabaseHelper().update(mVisit);
    }

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected Throwable doInBackground(Bundle... bundles) {
        // Early exits return an Error as the task result: 101 when offline, 100 when no note is
        // found, both with status 3. Once the call is enqueued, the method returns null and the
        // outcome arrives only through the callback.
        if (!NetworkUtil.hasNetworkConnection(mContext)) {
            MainApplication.getDatabaseHelper().updateVisitState(mVisit.getId(), 3);
            return new com.pelviza.gps.adc.activity.model.Error(101);
        }

        ArrayList<Note> notes = null;
        // Notes are queried only when a valid user id is set; otherwise notes stays null and the
        // branch below applies. The second argument is the fixed value -2147483648L, where
        // SendVisitTask passes the visit's agent id.
        if (MainApplication.getUserId_2() != Constants.INVALID_USER_ID)
            notes = MainApplication.getDatabaseHelper().getNotesByVisitId(MainApplication.getUserId_2(), -2147483648L, mVisit.getId());

        if (notes == null || notes.isEmpty()) {
            MainApplication.getDatabaseHelper().updateVisitState(mVisit.getId(), 3);
            return new com.pelviza.gps.adc.activity.model.Error(100);
        }

        // Only the first note returned is sent, even when the visit has several.
        Note note = notes.get(0);
        if (note == null)
            return new com.pelviza.gps.adc.activity.model.Error(100);

        ArrayList<RequestNoteObject> requestNoteObjects = new ArrayList<>();
        RequestNoteObject requestNoteObject = new RequestNoteObject();
        ArrayList<MultipartBody.Part> noteImageParts = new ArrayList<>();
        if (note != null && note.getMedias() != null && !note.getMedias().isEmpty()) {
            for (Media media : note.getMedias()) {
                MultipartBody.Part imageNote = null;
                if (media.getType() == 0) {
                    File file = new File(Uri.parse(media.getPath()).getPath());
                    if (!file.exists()) {
                        continue;
                    }
                    RequestBody requestFile = RequestBody.create(
                            MediaType.parse("image/jpeg"), file);
                    // The field name carries the note id, so note 42 gives "image_42", with the
                    // file's own name as the filename.
                    imageNote = MultipartBody.Part.createFormData("image_" + note.getId(), file.getName(), requestFile);
                } else if (media.getType() == 1) {
                    // A video has no file: its part is a text field holding an embed URL built
                    // from the stored YouTube id.
                    imageNote = MultipartBody.Part.createFormData("video_" + note.getId(), "https://www.youtube.com/embed/" + media.getYoutubeId());
                }

                noteImageParts.add(imageNote);
            }
        }
        requestNoteObject.setLocalId(note.getId());
        requestNoteObject.setAgentId(note.getAgentId());
        requestNoteObject.setDescription(note.getDesc());
        // Time and coordinates are taken from the visit, not from the note.
        requestNoteObject.setTime(mVisit.getStartTime());
        requestNoteObject.setLatitude(mVisit.getLatitude());
        requestNoteObject.setLongitude(mVisit.getLongitude());
        requestNoteObjects.add(requestNoteObject);

        ObjectMapper objectMapper = new ObjectMapper();

        try {
            //submitting data as form data
            MultipartBody.Part noteObject = MultipartBody.Part.createFormData("data", objectMapper.writeValueAsString(requestNoteObjects));
            // The "data" JSON is an array holding this single note. The token is read from
            // preferences with null as the default. enqueue runs the request off this thread.
            MainApplication.getApi().sendNote(PrefUtil.getString("com.dvs.tick.pref.token", null), noteObject, noteImageParts).enqueue(new Callback<ResponseQuickNoteObject>() {
                @Override
                public void onResponse(Call<ResponseQuickNoteObject> call, Response<ResponseQuickNoteObject> response) {
                    // A 2xx reply with no body or no datas list is sent into this callback's own
                    // onFailure, so it gets the same status 3 and error handling as a network
                    // failure.
                    if (response.isSuccessful()) {
                        ResponseQuickNoteObject object = response.body();

                        if (object == null || object.getDatas() == null) {
                            onFailure(call, new com.pelviza.gps.adc.activity.model.Error(100));
                            return;
                        }

                        //update visit state
                        MainApplication.getDatabaseHelper().updateVisitState(mVisit.getId(),
                                4);

                        onFinish(mContext.getString(R.string.message_send_quick_note_success));
                    } else {
                        onFailure(call, com.pelviza.gps.adc.activity.model.Error.parseError(response));
                    }
                }

                @Override
                public void onFailure(Call<ResponseQuickNoteObject> call, Throwable t) {
                    dismissDialogProgress();
                    //set status for visit
                    MainApplication.getDatabaseHelper().updateVisitState(mVisit.getId(),
                            3);
                    processError(t);
                }
            });

        } catch (IOException e) {
            // Serializing the note list to JSON is what can throw here. The visit goes back to
            // status 3, and a generic Error(100) is reported instead of the exception.
            e.printStackTrace();
            //set status for visit
            MainApplication.getDatabaseHelper().updateVisitState(mVisit.getId(),
                    3);
            processError(new com.pelviza.gps.adc.activity.model.Error(100));
        }

        return null;
    }

    @Override
    protected void onCancelled(Throwable throwable) {
        //set status for visit
        MainApplication.getDatabaseHelper().updateVisitState(mVisit.getId(),
                3);
    }

    /**
     * An in-app alert is shown only when the app is in the foreground and notify was requested;
     * otherwise a notification broadcast carries the message. activity_created is broadcast in
     * both cases. In this class, onFinish is reached only after a successful upload.
     */
    @Override
    public void onFinish(String message) {
        if (Util.isRunningInForeground(mContext) && mIsNotify) {
            Intent i = new Intent("com.dvs.tick.action.show_alert");
            i.putExtra("com.dvs.tick.extra.message", message);
            mContext.sendBroadcast(i);
        } else
            mContext.sendBroadcast(new Intent("com.dvs.tick.action.show_notification").putExtra("com.dvs.tick.extra.message", message));

        mContext.sendBroadcast(new Intent("com.dvs.tick.action.activity_created"));
    }
}
