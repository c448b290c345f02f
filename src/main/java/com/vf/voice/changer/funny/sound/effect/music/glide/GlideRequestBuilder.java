/*
 * Factory of preconfigured Glide requests bound to one context. with() wraps the context, and each
 * load method returns an unstarted RequestBuilder that the caller finishes with into(). Resource
 * and URL loads are blurred with radius 15 at one third size, while the bitmap loads center-crop,
 * cache the transformed result on disk and show a placeholder image.
 */
package com.vf.voice.changer.funny.sound.effect.music.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.vf.voice.changer.funny.sound.effect.music.R;

public class GlideRequestBuilder {

    private Context context;

    private GlideRequestBuilder(Context context) {
        this.context = context;
    }

    public static GlideRequestBuilder with(Context context) {
        return new GlideRequestBuilder(context);
    }

    public RequestBuilder<Drawable> loadResource(int resId) {
        // Blur radius 15 on a bitmap shrunk to a third, so a 900x600 image becomes 300x200 before
        // blurring.
        RequestOptions options = new RequestOptions()
                .transform(new BlurTransformation(context, 15, 3))
                .format(DecodeFormat.PREFER_ARGB_8888);
        return Glide.with(context).load(resId).apply(options);
    }

    public RequestBuilder<Drawable> loadUrl(String urls) {
        RequestOptions options = new RequestOptions()

                .transform(new BlurTransformation(context, 15, 3))
                .format(DecodeFormat.PREFER_ARGB_8888);
        return Glide.with(context).load(urls).apply(options);
    }

    public RequestBuilder<Bitmap> loadThumbnail(String url, int placeholderResId) {
        RequestOptions options = new RequestOptions()
                .centerCrop()
                .placeholder(placeholderResId)
                .error(placeholderResId)
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                .dontAnimate()
                .format(DecodeFormat.PREFER_ARGB_8888);
        return Glide.with(context)
                .asBitmap()
                .load(url)
                .apply(options);
    }

    /**
     * The same drawable is the placeholder and the error image, and dontAnimate() is added only
     * when animate is false.
     */
    public RequestBuilder<Bitmap> loadBitmap(String url, boolean animate) {
        RequestOptions options = new RequestOptions()
                .centerCrop();
        // RequestOptions methods change the object they are called on, so their results need not
        // be reassigned.
        options.placeholder(R.drawable.icon_save_voice)
                .error(R.drawable.icon_save_voice);
        options.diskCacheStrategy(DiskCacheStrategy.RESOURCE);
        if (!animate){
            options.dontAnimate();
        }
        return Glide.with(context)
                .asBitmap()
                .load(url)
                .apply(options);
    }
}
