package com.pelviza.gps.adc.activity.task;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.pelviza.gps.adc.activity.MainApplication;
import com.pelviza.gps.adc.activity.common.Constants;
import com.pelviza.gps.adc.activity.model.Media;
import com.pelviza.gps.adc.activity.model.Note;
import com.pelviza.gps.adc.activity.model.Visit;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.Okio;

/**
 * Uploads every video of a visit's notes that has no id on the video host yet and stores the id
 * the host returns on the Media. Once all are up, a visit moves to status 2 and a quick note
 * (agent id -2147483648) to status 3, and the matching uploaded broadcast is sent. On failure the
 * visit keeps status 7 and the next run tries again; ids already stored are kept.
 */
public class UploadVideoTask extends LoadDataTask {

    private Visit mVisit;
    private long mAgentId;

    public UploadVideoTask(Context context, Visit visit, long agentId) {
        this.mContext = context;
        this.mVisit = visit;
        this.mAgentId = agentId;
        this.mTaskType = agentId == -2147483648L ? UPLOAD_VIDEO_TASK_FOR_QUICK_NOTE : UPLOAD_VIDEO_TASK_FOR_NORMAL_NOTE;
    }

    @Override
    protected Throwable doInBackground(Bundle... bundles) {
        ArrayList<Note> notes = MainApplication.getDatabaseHelper().getNotesByVisitId(mVisit.getUserId(), mAgentId, mVisit.getId());
        try {
            if (notes != null) {
                for (Note note : notes) {
                    if (note.getMedias() == null) {
                        continue;
                    }
                    for (Media media : note.getMedias()) {
                        if (media.getType() == 1 && (media.getYoutubeId() == null || media.getYoutubeId().isEmpty())) {
                            media.setYoutubeId(upload(media));
                            MainApplication.getDatabaseHelper().update(note);
                        }
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            return e;
        }

        mVisit.setStatus(mTaskType == UPLOAD_VIDEO_TASK_FOR_QUICK_NOTE ? 3 : 2);
        MainApplication.getDatabaseHelper().update(mVisit);
        return null;
    }

    /**
     * POSTs the video's bytes and returns the id from the answer {"id":"..."}.
     */
    private String upload(Media media) throws IOException {
        Uri uri = media.getStrUri() != null ? Uri.parse(media.getStrUri()) : Uri.fromFile(new File(Uri.parse(media.getPath()).getPath()));
        byte[] video;
        try (InputStream in = mContext.getContentResolver().openInputStream(uri)) {
            video = Okio.buffer(Okio.source(in)).readByteArray();
        }

        Request request = new Request.Builder()
                .url(System.getProperty("com.dvs.tick.setting.video_url", "https://www.googleapis.com/upload/youtube/v3/videos"))
                .post(RequestBody.create(MediaType.parse("video/mp4"), video))
                .build();
        try (Response response = MainApplication.getSafeHttpClient().newCall(request).execute()) {
            if (!response.isSuccessful()) {
                throw new IOException("Video upload failed: " + response.code());
            }
            String id = new ObjectMapper().readTree(response.body().string()).path("id").asText();
            if (id.isEmpty()) {
                throw new IOException("Video upload returned no id");
            }
            return id;
        }
    }

    @Override
    protected void onPostExecute(Throwable throwable) {
        if (throwable == null) {
            onFinish(null);
        }
    }

    @Override
    public void onFinish(String message) {
        mContext.sendBroadcast(new Intent(mTaskType == UPLOAD_VIDEO_TASK_FOR_QUICK_NOTE
                ? Constants.ACTION_VIDEO_QUICK_NOTE_UPLOADED : Constants.ACTION_VIDEO_NORMAL_NOTE_UPLOADED));
    }
}
