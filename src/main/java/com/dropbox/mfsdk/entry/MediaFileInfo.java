/*
 * Plain mutable record, filled through its setters. mediaType 1 or 3 tells a picture from a video,
 * while viewType is kept apart from it for choosing the list item layout. checked holds the
 * selection state and starts false.
 */
package com.dropbox.mfsdk.entry;

import android.net.Uri;

//相册里的一张图片或一段视频
public class MediaFileInfo {

    private long id;
    /**
     * Content uri of the item; null until setUri is called.
     */
    private Uri uri;
    private String path;
    private long size;
    private long date;
    //视频时长，图片为 null
    private String duration;
    //1 图片，3 视频
    private int mediaType;
    //列表项类型
    private int viewType;
    /**
     * False on a new object until setChecked(true) is called.
     */
    private boolean checked;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public Uri getUri() {
        return uri;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public int getMediaType() {
        return mediaType;
    }

    public void setMediaType(int mediaType) {
        this.mediaType = mediaType;
    }

    public int getViewType() {
        return viewType;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
