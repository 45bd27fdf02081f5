package com.pelviza.gps.adc.activity.model;

import android.content.Context;
import android.net.Uri;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.pelviza.gps.adc.activity.util.MediaUtil;

import java.io.File;
import java.io.Serializable;

/**
 * A photo (type 0) or video (type 1) attached to a note or package. A photo's path is a file URI
 * string; a video keeps its content URI as a string in strUri and, once uploaded, its YouTube id.
 * Serializable because lists of media travel in Bundles.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Media implements Serializable {

    @JsonProperty("path")
    private String path;

    @JsonProperty("type")
    private int type;

    @JsonProperty("strUri")
    private String strUri;

    @JsonProperty("youtubeId")
    private String youtubeId;

    /**
     * Marked in the editor and dropped on save, so never stored.
     */
    @JsonIgnore
    private boolean deleted;

    public Media() {
    }

    public Media(String path, int type) {
        this.path = path;
        this.type = type;
    }

    /**
     * A video taken by the camera app: its path and its content URI.
     */
    public Media(String path, Uri uri) {
        this.path = path;
        this.type = 1;
        this.strUri = uri == null ? null : uri.toString();
    }

    /**
     * Deletes the media's file. Returns true when the file is gone afterwards.
     */
    public boolean remove(Context context) {
        String filePath = type == 0 ? Uri.parse(path).getPath()
                : MediaUtil.getRealPathFromUri(context, Uri.parse(strUri));
        if (filePath == null) {
            return false;
        }
        File file = new File(filePath);
        return !file.exists() || file.delete();
    }

    public String getPath() {
        return path;
    }

    public int getType() {
        return type;
    }

    public String getStrUri() {
        return strUri;
    }

    public String getYoutubeId() {
        return youtubeId;
    }

    public void setYoutubeId(String youtubeId) {
        this.youtubeId = youtubeId;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }
}
