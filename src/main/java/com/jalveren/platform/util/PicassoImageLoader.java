package com.jalveren.platform.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.qiyukf.unicorn.api.ImageLoaderListener;
import com.qiyukf.unicorn.api.UnicornImageLoader;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Target;

import java.util.HashSet;
import java.util.Set;

/**
 * 七鱼客服的图片加载，用 Picasso
 */
public class PicassoImageLoader implements UnicornImageLoader {

    private final Context context;
    /**
     * Picasso 只弱引用 Target，加载完成前由这里持有
     */
    private final Set<Target> loading = new HashSet<Target>();

    public PicassoImageLoader(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    public void loadImage(String uri, int width, int height, final ImageLoaderListener listener) {
        Target target = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                loading.remove(this);
                listener.onLoadComplete(bitmap);
            }

            @Override
            public void onBitmapFailed(Drawable errorDrawable) {
                loading.remove(this);
                listener.onLoadFailed(new Exception("failed to load image"));
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
            }
        };
        loading.add(target);
        RequestCreator request = Picasso.with(context).load(uri);
        if (width > 0 && height > 0) {
            request.resize(width, height);
        }
        request.into(target);
    }
}
