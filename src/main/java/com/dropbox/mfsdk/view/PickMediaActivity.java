/*
 * Shows the device's media in a four-column grid filled by a loader, lets the user check one item,
 * and returns its Uri as the activity result. onCreate shows a progress dialog and starts the
 * loader, and onLoadFinished stores the list in the data field, hands it to the adapter and
 * dismisses the dialog. The adapter's check listener flips the checked flags on that shared list,
 * keeps chosenData in step and shows the confirm button only while something is chosen. A camera
 * path, run once storage permissions are granted, points chosenData at a new image file and
 * returns it through resultData after a successful capture.
 */
package com.dropbox.mfsdk.view;

import android.Manifest;
import android.app.LoaderManager;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.Loader;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dropbox.mfsdk.base.MF;
import com.dropbox.mfsdk.entry.MediaFileInfo;
import com.dropbox.mfsdk.readfile.ReadMediaFileTask;
import com.dropbox.mfsdk.utils.AndroidUtil;
import com.dropbox.mfsdk.utils.SDKLogger;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class PickMediaActivity extends AppCompatActivity
        implements LoaderManager.LoaderCallbacks<List<MediaFileInfo>> {
    private static final int LOADER_ID = 0x1;
    /**
     * Matched in onActivityResult to recognise the camera's reply.
     */
    private static final int REQUEST_CAPTURE_PHOTO_CODE = 9002;
    /**
     * The Tag.
     */
    private static final String TAG = "PickMediaActivity";
    /**
     * The Progress dialog.
     */
    private ProgressDialog progressDialog;
    /**
     * The Adapter
     */
    private MediaPickAdapter adapter;
    /**
     * OK button.
     */
    private Button buttonConfirm;
    /**
     * Loaded media file list.
     */
    private List<MediaFileInfo> data;
    /**
     * Chosen data uri.
     */
    private Uri chosenData;
    /**
     * Keeps the selection to one item: checking an item unchecks the old one, and tapping the
     * checked item again clears chosenData. For example, with item 2 checked, tapping item 5
     * (oldPosition 2) checks 5, unchecks and redraws 2, and sets chosenData to item 5's Uri.
     */
    private MediaPickAdapter.OnItemCheckListener itemCheckListener =
            new MediaPickAdapter.OnItemCheckListener() {
                @Override
                public void onItemChecked(int position, int oldPosition, Uri uri) {
                    if (data.get(position).isChecked()) {
                        data.get(position).setChecked(false);
                        chosenData = null;
                    } else {
                        data.get(position).setChecked(true);
                        chosenData = uri;
                        resetOldItemView(position, oldPosition);
                    }
                    SDKLogger.i("PickMedia", "chosen:" + chosenData);
                    if (chosenData == null) {
                        buttonConfirm.setVisibility(View.GONE);
                    } else {
                        buttonConfirm.setVisibility(View.VISIBLE);
                    }
                }
            };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The layout and view ids are looked up by name in the host package at runtime rather than
        // through a generated R class.
        setContentView(
                getResources().getIdentifier("activity_pick_media", "layout", getPackageName()));
        progressDialog = new ProgressDialog(this);
        // The dialog stays up until onLoadFinished dismisses it.
        progressDialog.show();
        getLoaderManager().initLoader(LOADER_ID, null, this);
        // initView creates the adapter that onLoadFinished later fills.
        initView();
    }

    /**
     * Init view.
     */
    private void initView() {
        findViewById(getResources().getIdentifier("back", "id", getPackageName()))
                .setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                finish();
                            }
                        });
        buttonConfirm =
                findViewById(
                        getResources()
                                .getIdentifier("btn_confirm", "id", getPackageName()));
        buttonConfirm.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        resultData();
                    }
                });
        RecyclerView recyclerView =
                findViewById(
                        getResources().getIdentifier("mf_recycler", "id", getPackageName()));
        GridLayoutManager layoutManager = new GridLayoutManager(this, 4);
        recyclerView.setLayoutManager(layoutManager);
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Each cell gets a quarter of the screen width to match the four grid columns; on a
        // 1080-pixel-wide screen that is 270 pixels.
        adapter = new MediaPickAdapter(this, metrics.widthPixels / 4, itemCheckListener);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Result selected data
     */
    private void resultData() {
        // With nothing chosen, a toast is shown and the activity stays open.
        if (chosenData != null) {
            Intent intent = new Intent();
            intent.setData(chosenData);
            setResult(RESULT_OK, intent);
            finish();
        } else {
            Toast.makeText(
                            this,
                            AndroidUtil.getStringResource(this, "mf_media_pick_alert"),
                            Toast.LENGTH_SHORT)
                    .show();
        }
    }

    private void requestMediaPermission() {
        // Only a grant does anything, starting the camera; both denial callbacks are empty, so the
        // picker simply stays as it was.
        MF.requestPermissionsWithDialog(
                this,
                new MF.OnPermissionListener() {
                    @Override
                    public void onPermissionGranted() {
                        capturePhoto();
                    }

                    @Override
                    public void onAlwaysDeniedAndCancel() {}

                    @Override
                    public void onPermissionDenied() {}
                },
                "mf_media_permission_explain",
                "mf_media_permission_explain",
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    private void capturePhoto() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        String message = "";
        // If creating the file throws, intent is set to null, so the toast below shows the
        // exception message instead of launching the camera.
        if (intent.resolveActivity(getPackageManager()) != null) {
            File file = null;
            try {
                file = createImageFile();
            } catch (IOException e) {
                SDKLogger.e("Image file creation failed", e.getMessage());
                message = e.getMessage();
            }
            if (file != null) {
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    ContentValues values = new ContentValues(1);
                    values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
                    Uri imageUri =
                            getContentResolver()
                                    .insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                    // This replaces any grid selection, so after a capture resultData returns the
                    // camera's output Uri.
                    chosenData = imageUri;
                } else {
                    chosenData = Uri.fromFile(file);
                }
                intent.putExtra(MediaStore.EXTRA_OUTPUT, chosenData);
            } else {
                intent = null;
            }
        }
        if (intent != null) {
            startActivityForResult(intent, REQUEST_CAPTURE_PHOTO_CODE);
        } else {
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Create a temporary image file.
     *
     * @return the file
     * @throws IOException the io exception
     */
    private File createImageFile() throws IOException {
        // The name is "img_" plus a yyyyMMdd_HHmmss timestamp; createTempFile adds its own unique
        // digits and the .jpg suffix and places the file in the app-specific external files
        // directory.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "img_" + timeStamp + "_";
        return File.createTempFile(imageFileName, ".jpg", getExternalFilesDir(null));
    }

    /**
     * Reset old item view.
     *
     * @param position the new position
     * @param oldPosition the old position
     */
    private void resetOldItemView(int position, int oldPosition) {
        // -1 means no item was checked before; the same position is skipped because the listener
        // has just toggled it.
        if (oldPosition != -1 && position != oldPosition) {
            data.get(oldPosition).setChecked(false);
            adapter.notifyItemChanged(oldPosition);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful capture returns a result; resultData sends the Uri that capturePhoto
        // stored in chosenData.
        if (requestCode == REQUEST_CAPTURE_PHOTO_CODE && resultCode == RESULT_OK) {
            SDKLogger.i("PickMedia", "chosen:" + chosenData);
            resultData();
        }
    }

    @Override
    public ReadMediaFileTask onCreateLoader(int id, Bundle args) {
        SDKLogger.e(TAG, "onLoaderReset");
        return new ReadMediaFileTask(this);
    }

    @Override
    public void onLoadFinished(Loader<List<MediaFileInfo>> loader, List<MediaFileInfo> data) {
        SDKLogger.i(TAG, "deliverResult  size : " + (data == null ? 0 : data.size()));
        // Stored in the field shared with the check listener so that positions reported by the
        // adapter index this same list.
        PickMediaActivity.this.data = data;
        // The adapter refresh and dialog dismissal are posted to the UI thread; the dialog is
        // dismissed only if it is still showing.
        runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        adapter.setData(data);
                        adapter.notifyDataSetChanged();
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                    }
                });
    }

    @Override
    public void onLoaderReset(Loader loader) {
        SDKLogger.e(TAG, "onLoaderReset");
    }
}
