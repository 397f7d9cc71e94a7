/*
 * Shows a grid of picked media in which an entry whose mimeType is "EMPTY_TYPE_TAG" is drawn as an
 * "add" cell instead of a thumbnail. getView binds each cell. The add cell asks for storage
 * permissions and then opens either the host's MediaPickerCallback or a built-in MediaSelector. A
 * real entry loads its thumbnail asynchronously, reports its position to the PhotoDeleteListener
 * from its delete button, and opens a preview of all real entries when tapped. The adapter keeps
 * the caller's list by reference, so changes the caller makes to that list appear on the next
 * bind.
 */
package com.qiyukf.unicorn.ui.photo;

import android.Manifest;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.qiyukf.basesdk.log.LogUtil;
import com.qiyukf.basesdk.util.PermissionHelper;
import com.qiyukf.basesdk.util.ui.ToastUtil;
import com.qiyukf.nim.uikit.ImageLoaderHelper;
import com.qiyukf.unicorn.R;
import com.qiyukf.unicorn.api.ImageLoaderListener;
import com.qiyukf.unicorn.listener.PhotoDeleteListener;
import com.qiyukf.unicorn.mediaselect.MediaSelector;
import com.qiyukf.unicorn.mediaselect.MediaTypeUtil;
import com.qiyukf.unicorn.mediaselect.engine.impl.ThumbnailEngine;
import com.qiyukf.unicorn.mediaselect.imageengine.impl.ImageEngine;
import com.qiyukf.unicorn.mediaselect.internal.entity.MediaItem;
import com.qiyukf.unicorn.mediaselect.internal.utils.BitmapUtil;
import com.qiyukf.unicorn.mediaselect.listener.OnCheckListener;
import com.qiyukf.unicorn.mediaselect.listener.OnSelectedListener;
import com.qiyukf.unicorn.ui.activity.WatchPictureActivity;
import com.qiyukf.unicorn.ui.media.picker.MediaPickerCallback;

import java.util.ArrayList;
import java.util.List;

public final class PhotoAdapter extends BaseAdapter {
    Activity activity;
    /* 删除监听 */
    PhotoDeleteListener deleteListener;
    /**
     * The list object passed in by the caller. The adapter never adds or removes entries itself,
     * so the positions it hands out match the caller's indices.
     */
    ArrayList<MediaItem> items;
    /**
     * When non-null, picking and previewing go through this callback instead of the built-in
     * MediaSelector and WatchPictureActivity.
     */
    MediaPickerCallback callback;

    public PhotoAdapter(Activity activity, ArrayList<MediaItem> items, PhotoDeleteListener listener, MediaPickerCallback mediaPickerCallback) {
        this.activity = activity;
        this.items = items;
        deleteListener = listener;
        callback = mediaPickerCallback;
    }

    private MediaItem getMediaItem(int i) {
        return items.get(i);
    }

    public final int getCount() {
        return items.size();
    }

    public final Object getItem(int i) {
        return getMediaItem(i);
    }

    /**
     * The position doubles as the id, so an entry's id changes when an earlier entry is removed.
     */
    public final long getItemId(int i) {
        return i;
    }


    public final View getView(final int i, View view, ViewGroup viewGroup) {
        // The holder's constructor stores the holder as the root view's tag, which is how a
        // recycled view later gives back its child views.
        class PhotoViewHolder {

            public FrameLayout container;
            public ImageView photo;
            public ImageView deleteView;
            public ImageView videoTag;

            public PhotoViewHolder(View view) {
                container = (FrameLayout) view.findViewById(R.id.ysf_fl_Photo);
                photo = (ImageView) view.findViewById(R.id.ysf_iv_Photo);
                deleteView = (ImageView) view.findViewById(R.id.ysf_iv_delete);
                videoTag = (ImageView) view.findViewById(R.id.ysf_iv_leave_msg_video_tag);
                view.setTag(this);
            }

        }
        // Only a freshly inflated view gets a new holder, because a recycled view already carries
        // one from an earlier call.
        if (view == null) {
            view = LayoutInflater.from(activity).inflate(R.layout.ysf_item_loading_unloading_confirm, null);
            new PhotoViewHolder(view);
        }
        // A position at or past the list size returns the view without binding it.
        if (items.size() > i) {
            final PhotoViewHolder holder = (PhotoViewHolder) view.getTag();
            final MediaItem item = getMediaItem(i);
            // Placeholder cell: a background image with the add icon drawn through the videoTag
            // view, and no delete button. Returning early skips thumbnail loading and the delete
            // and preview setup.
            if ("EMPTY_TYPE_TAG".equals(item.mimeType)) {
                holder.photo.setImageResource(R.drawable.ysf_leave_msg_select_photo_default_back);
                holder.deleteView.setVisibility(View.GONE);
                holder.videoTag.setVisibility(View.VISIBLE);
                holder.videoTag.setImageResource(R.drawable.ysf_leave_msg_add_back);
                holder.container.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        PermissionHelper.with(activity)
                                .permissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                                        Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                .setCallback(new PermissionHelper.Callback() {
                                    @Override
                                    public void onGranted() {
                                        if (callback != null) {
                                            // The remaining capacity is 6 minus the list size, and
                                            // that size includes the placeholder; for example,
                                            // three photos plus the placeholder give 6 - 4 = 2.
                                            callback.selectMedia(6 - items.size());
                                        } else {
                                            // Used when no callback is set. Results come back to
                                            // the activity under request code 17, and the two
                                            // listeners here only log.
                                            MediaSelector.from(activity)
                                                    .choose(MediaTypeUtil.allTypes())
                                                    .countable()
                                                    .maxSelectable(6 - items.size())
                                                    .imageEngine(new ImageEngine())
                                                    .gridExpectedSize(activity.getResources().getDimensionPixelSize(R.dimen.ysf_grid_expected_size))
                                                    .showSingleMediaType()
                                                    .autoHideToolbar()
                                                    .thumbnailEngine(new ThumbnailEngine())
                                                    .setOnSelectedListener(new OnSelectedListener() {
                                                        @Override
                                                        public void onSelected(@NonNull List<Uri> uriList, @NonNull List<String> pathList) {
                                                            Log.e("onSelected", "onSelected: pathList=" + pathList);
                                                        }
                                                    }).originalEnable()
                                                    .captureEnable()
                                                    .setOnCheckedListener(new OnCheckListener() {
                                                        @Override
                                                        public void onCheck(boolean isChecked) {
                                                            Log.e("isChecked", "onCheck: isChecked=" + isChecked);
                                                        }
                                                    }).forResult(17);
                                        }
                                    }

                                    @Override
                                    public void onDenied() {
                                        ToastUtil.showToast(R.string.ysf_no_permission_photo);
                                    }
                                }).request();
                    }
                });
                return view;
            }

            // The boolean tag on the photo view records whether the entry is a video. In both
            // branches the overlay ends up hidden.
            if (MediaTypeUtil.isVideo(item.mimeType)) {
                holder.videoTag.setVisibility(View.GONE);
                holder.photo.setTag(true);
                holder.videoTag.setImageResource(R.drawable.ysf_music_icon_play);
            } else {
                holder.photo.setTag(false);
                holder.videoTag.setVisibility(View.GONE);
            }

            //显示图片
            Point size = BitmapUtil.getBitmapSize(item.uri, activity);
            ImageLoaderHelper.loadImage(item.uri.toString(), size.x, size.y, new ImageLoaderListener() {
                @Override
                public void onLoadComplete(@NonNull Bitmap bitmap) {
                    // The bitmap is applied only while the overlay is hidden. If a recycled cell
                    // is rebound as the add placeholder before the load finishes, it keeps its
                    // placeholder image.
                    if (holder.videoTag.getVisibility() != View.VISIBLE) {
                        holder.photo.setImageBitmap(bitmap);
                    }
                }

                @Override
                public void onLoadFailed(Throwable e) {
                    LogUtil.error("GlideEngine loadImage is error", e.getMessage());
                }
            });

            holder.deleteView.setVisibility(View.VISIBLE);
            // Captures the position of this bind; the listener decides what to remove.
            holder.deleteView.setOnClickListener(new View.OnClickListener() {
                                                     @Override
                                                     public void onClick(View view) {
                                                         deleteListener.onDelete(i);
                                                     }
                                                 }
            );
            /*点击查看照片*/
            holder.container.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View view) {
                                                        // Copies the list so the placeholder can be dropped
                                                        // without touching the adapter's data. Only the last
                                                        // entry is checked, so the placeholder is expected
                                                        // at the end. Position i stays valid because of
                                                        // this; for example, [a, b, add] with b tapped gives
                                                        // ([a, b], 1).
                                                        ArrayList<MediaItem> res = new ArrayList<>();
                                                        res.addAll(items);
                                                        if ("EMPTY_TYPE_TAG".equals(res.get(res.size() - 1).mimeType)) {
                                                            res.remove(res.size() - 1);
                                                        }
                                                        if (callback != null) {
                                                            callback.previewMedia(res, i);
                                                        } else {
                                                            // Built-in preview, started with request code 18.
                                                            WatchPictureActivity.start(activity, res, i, 18);
                                                        }
                                                    }
                                                }
            );
        }

        return view;
    }
}
