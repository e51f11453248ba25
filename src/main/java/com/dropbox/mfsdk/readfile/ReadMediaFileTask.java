/*
 * Loads the device's images and videos from MediaStore on a background thread as one list of
 * MediaFileInfo, newest first. Each start of the loader forces a fresh load. The load queries the
 * image table and then the video table, builds one entry per row with a positive size, and sorts
 * the combined list by modification date.
 */
package com.dropbox.mfsdk.readfile;

import android.content.AsyncTaskLoader;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.dropbox.mfsdk.entry.MediaFileInfo;
import com.dropbox.mfsdk.utils.DateUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ReadMediaFileTask extends AsyncTaskLoader<List<MediaFileInfo>> {

    public ReadMediaFileTask(Context context) {
        super(context);

    }

    @Override
    protected boolean onCancelLoad() {
        return super.onCancelLoad();
    }

    /**
     * forceLoad runs loadInBackground on every start, because no earlier result is kept to deliver
     * again.
     */
    @Override
    protected void onStartLoading() {
        super.onStartLoading();
        forceLoad();
    }

    @Override
    public List<MediaFileInfo> loadInBackground() {

        List<MediaFileInfo> listInfo = new ArrayList<MediaFileInfo>();

        MediaFileInfo videoInfo;

        MediaFileInfo imageInfo;

        long videoSize;

        long imageSize;

        ContentResolver contentResolver = getContext().getContentResolver();

        // Each query is ordered newest first, but the two results are only appended one after the
        // other, so the final sort is still needed.
        String order = MediaStore.MediaColumns.DATE_MODIFIED + " desc";

        // If the query returns a null cursor, that media type is simply left out of the list.
        Cursor imageCursor = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, order);

        if (imageCursor != null) {

            while (imageCursor.moveToNext()) {

                imageSize = imageCursor.getLong(imageCursor.getColumnIndex(MediaStore.Images.Media.SIZE));

                if (imageSize > 0) {

                    imageInfo = new MediaFileInfo();

                    imageInfo.setSize(imageSize);

                    imageInfo.setViewType(1);

                    imageInfo.setMediaType(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE);

                    long fileId = imageCursor.getLong(imageCursor.getColumnIndex(MediaStore.Images.Media._ID));

                    imageInfo.setId(fileId);

                    // The content URI is the external images URI with the row ID appended, for
                    // example ID 42, so it matches the ID stored just above.
                    Uri uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, fileId);

                    imageInfo.setUri(uri);

                    imageInfo.setPath(imageCursor.getString(imageCursor.getColumnIndex(MediaStore.Images.Media.DATA)));

                    imageInfo.setDate(imageCursor.getLong(imageCursor.getColumnIndex(MediaStore.MediaColumns.DATE_MODIFIED)));

                    listInfo.add(imageInfo);
                }
            }
            imageCursor.close();
        }

        Cursor videoCursor = contentResolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, null, null, order);

        if (videoCursor != null) {
            while (videoCursor.moveToNext()) {
                videoSize = videoCursor.getLong(videoCursor.getColumnIndex(MediaStore.Video.Media.SIZE));
                if (videoSize > 0) {
                    videoInfo = new MediaFileInfo();
                    videoInfo.setSize(videoSize);
                    videoInfo.setViewType(1);
                    videoInfo.setSize(videoCursor.getLong(videoCursor.getColumnIndex(MediaStore.Video.Media.SIZE)));
                    videoInfo.setMediaType(MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO);
                    long fileId = videoCursor.getLong(videoCursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID));
                    videoInfo.setId(fileId);
                    Uri uri = ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, fileId);
                    videoInfo.setUri(uri);
                    videoInfo.setPath(videoCursor.getString(videoCursor.getColumnIndex(MediaStore.Video.Media.DATA)));
                    // DURATION is in milliseconds, and integer division drops the remainder, so
                    // 125900 ms becomes 125 seconds before formatting.
                    videoInfo.setDuration(DateUtils.formatSeconds(videoCursor.getLong(videoCursor.getColumnIndex(MediaStore.Video.Media.DURATION)) / 1000));
                    videoInfo.setDate(videoCursor.getLong(videoCursor.getColumnIndex(MediaStore.MediaColumns.DATE_MODIFIED)));
                    listInfo.add(videoInfo);
                }
            }
            videoCursor.close();
        }
        // Sorts newest first by DATE_MODIFIED, so an image dated 200 and a video dated 300 end up
        // video first. Collections.sort is stable, so on equal dates images stay ahead of videos.
        Collections.sort(listInfo, new Comparator<MediaFileInfo>() {
            @Override
            public int compare(MediaFileInfo o1, MediaFileInfo o2) {
                return Long.compare(o2.getDate(), o1.getDate());
            }
        });

        // The list is empty, never null, when no media is found.
        return listInfo;
    }

    @Override
    protected void onStopLoading() {
        super.onStopLoading();
    }

    @Override
    public void deliverResult(List<MediaFileInfo> data) {
        super.deliverResult(data);

    }
}
