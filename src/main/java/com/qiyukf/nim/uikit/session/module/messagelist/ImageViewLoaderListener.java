/*
 * Receives the result of an asynchronous image load and shows the loaded bitmap in the session
 * manager's image view.
 */
package com.qiyukf.nim.uikit.session.module.messagelist;

import android.graphics.Bitmap;
import android.support.annotation.NonNull;

import com.qiyukf.unicorn.api.ImageLoaderListener;

final class ImageViewLoaderListener implements ImageLoaderListener {
    final SessionMessageManager manager;

    ImageViewLoaderListener(SessionMessageManager manager) {
        this.manager = manager;
    }

    @Override
    public final void onLoadComplete(@NonNull Bitmap bitmap) {
        manager.imageView.setImageBitmap(bitmap);
    }

    /**
     * A failed load is ignored, so the image view keeps whatever it showed before.
     */
    @Override
    public final void onLoadFailed(Throwable throwable) {
    }
}
