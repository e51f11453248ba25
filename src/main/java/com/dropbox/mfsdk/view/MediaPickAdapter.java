/*
 * Fills a RecyclerView grid from a list of MediaFileInfo. Items with view type 0 show a camera
 * tile, and items with type 1 show a thumbnail with a checkbox and an optional duration label.
 * Taps go to an OnItemCheckListener with the tapped position, the previously tapped position kept
 * in oldPosition, and the item's URI. Every tile is forced to a square of mItemSize pixels, and
 * layouts and view ids are looked up by name at runtime.
 */
package com.dropbox.mfsdk.view;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.util.Size;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dropbox.mfsdk.entry.MediaFileInfo;

import java.io.IOException;
import java.util.List;

public class MediaPickAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private List<MediaFileInfo> data;
    private OnItemCheckListener itemCheckListener;
    /**
     * Position of the last tapped media tile; -1 when there is none or after a camera tap. It is
     * sent to the listener as the previous selection.
     */
    private int oldPosition = -1;
    /**
     * Width and height in pixels for every tile.
     */
    private int mItemSize;

    public MediaPickAdapter(Context context, int itemSize, OnItemCheckListener itemCheckListener) {
        this.context = context;
        this.mItemSize = itemSize;
        this.itemCheckListener = itemCheckListener;
    }

    /**
     * Only swaps the list reference; the adapter is not notified here, and the list is read live
     * on every bind.
     */
    public void setData(List<MediaFileInfo> data) {
        this.data = data;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == 0) {
            // Inflating with a null parent drops the layout root's size, which is why
            // onBindViewHolder always resets it with resetLayoutParams.
            View view = LayoutInflater.from(context).inflate(context.getResources().getIdentifier("mf_item_media_camera", "layout", context.getPackageName()), null);
            return new CameraViewHolder(view);
        } else if (viewType == 1) {
            View view = LayoutInflater.from(context).inflate(context.getResources().getIdentifier("mf_item_media", "layout", context.getPackageName()), null);
            return new MediaViewHolder(view);
        } else {
            return new MediaViewHolder(null);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        if (holder.getItemViewType() == 0) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A camera tap reports position 0 with a null URI and clears oldPosition, so
                    // the next media tap reports -1 as its previous position.
                    itemCheckListener.onItemChecked(0, oldPosition, null);
                    oldPosition = -1;
                }
            });
            resetLayoutParams(holder.itemView);
            return;
        }

        MediaViewHolder mediaViewHolder = (MediaViewHolder) holder;
        if (data.get(holder.getAdapterPosition()).getDuration() != null) {
            mediaViewHolder.textView.setText(data.get(holder.getAdapterPosition()).getDuration());
            mediaViewHolder.textView.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the label's space in the tile's layout.
            mediaViewHolder.textView.setVisibility(View.INVISIBLE);
        }
        // From API 30, thumbnails load from the item's content URI at up to 400x400. Older
        // platforms use the MediaStore thumbnail API by row id, choosing the image or video
        // version by media type.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            try {
                mediaViewHolder.imageView.setImageBitmap(context.getContentResolver().loadThumbnail(data.get(holder.getAdapterPosition()).getUri(), new Size(400, 400), null));
            } catch (IOException e) {
                e.printStackTrace();
                mediaViewHolder.imageView.setImageBitmap(null);
            }
        } else {
            if (data.get(holder.getAdapterPosition()).getMediaType() == MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE) {
                mediaViewHolder.imageView.setImageBitmap(MediaStore.Images.Thumbnails.getThumbnail(
                        context.getContentResolver(), data.get(position).getId(),
                        MediaStore.Images.Thumbnails.MICRO_KIND, null));
            } else {
                mediaViewHolder.imageView.setImageBitmap(MediaStore.Video.Thumbnails.getThumbnail(
                        context.getContentResolver(), data.get(position).getId(),
                        MediaStore.Images.Thumbnails.MICRO_KIND, null));

            }
        }

        mediaViewHolder.checkBox.setChecked(data.get(holder.getAdapterPosition()).isChecked());


        // A tap flips only the on-screen checkbox, based on the item's isChecked flag; the item
        // itself is not changed here. Positions are read at tap time with getAdapterPosition. For
        // example, tapping item 3 and then item 5 reports (3, -1, uri) and then (5, 3, uri).
        mediaViewHolder.fl_click.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (data.get(holder.getAdapterPosition()).isChecked()) {
                    mediaViewHolder.checkBox.setChecked(false);
                } else {
                    mediaViewHolder.checkBox.setChecked(true);
                }
                itemCheckListener.onItemChecked(holder.getAdapterPosition(), oldPosition, data.get(holder.getAdapterPosition()).getUri());
                oldPosition = holder.getAdapterPosition();
            }
        });

        resetLayoutParams(holder.itemView);
    }

    /**
     * Reuses the existing params or creates new ones, always making the tile mItemSize by
     * mItemSize.
     */
    private void resetLayoutParams(View itemView) {
        ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
        if (layoutParams == null) {
            layoutParams = new ViewGroup.LayoutParams(mItemSize, mItemSize);
        } else {
            layoutParams.width = mItemSize;
            layoutParams.height = mItemSize;
        }
        itemView.setLayoutParams(layoutParams);
    }

    @Override
    public int getItemViewType(int position) {
        // Each item supplies its own view type, so a 0 at any position becomes a camera tile.
        return data.get(position).getViewType();
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the adapter can be attached before setData is called.
        return data == null ? 0 : data.size();
    }


    class CameraViewHolder extends RecyclerView.ViewHolder {

        public CameraViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    class MediaViewHolder extends RecyclerView.ViewHolder {
        private ImageView imageView;
        private TextView textView;
        private CheckBox checkBox;
        private FrameLayout fl_click;

        public MediaViewHolder(@NonNull View itemView) {
            super(itemView);
            // Child ids are resolved by name, so the item layout must contain views with these
            // names; a missing one leaves its field null.
            imageView = itemView.findViewById(context.getResources().getIdentifier("mf_item_media_image", "id", context.getPackageName()));
            textView = itemView.findViewById(context.getResources().getIdentifier("mf_item_media_duration", "id", context.getPackageName()));
            checkBox = itemView.findViewById(context.getResources().getIdentifier("mf_item_media_checkbox", "id", context.getPackageName()));
            fl_click = itemView.findViewById(context.getResources().getIdentifier("mf_item_media_click", "id", context.getPackageName()));
        }
    }

    public interface OnItemCheckListener {

        /**
         * newPosition is the tapped position, oldPosition is the one reported before it or -1, and
         * uri is null for the camera tile.
         */
        void onItemChecked(int newPosition, int oldPosition, Uri uri);
    }


}
