package com.vf.voice.changer.funny.sound.effect.music.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.c_2;
import com.bumptech.glide.f.f;
import com.bumptech.glide.i;
import com.bumptech.glide.load.b.j;
import com.vf.voice.changer.funny.sound.effect.music.R;

/**
 * Each with() call returns a fresh builder holding only the context. Nothing is shared between
 * calls.
 */
public class GlideRequestBuilder {

    private Context context;

    private GlideRequestBuilder(Context context) {
        this.context = context;
    }

    public static GlideRequestBuilder with(Context context) {
        return new GlideRequestBuilder(context);
    }

    public i<Drawable> loadResource(int resId) {
        // Blurs at one third of each side with radius 15, e.g. a 900x600 image is reduced to
        // 300x200 before blurring.
        com.bumptech.glide.f.f options = new f()
                .a(new BlurTransformation(context, 15, 3))
                .a(com.bumptech.glide.load.b_2.PREFER_ARGB_8888);
        return c_2.b(context).a(resId).a(options);
    }

    /**
     * Uses the same blur settings as loadResource.
     */
    public i<Drawable> loadUrl(String urls) {
        com.bumptech.glide.f.f options = new f()

                .a(new BlurTransformation(context, 15, 3))
                .a(com.bumptech.glide.load.b_2.PREFER_ARGB_8888);
        return c_2.b(context).a(urls).a(options);
    }

    public i<Bitmap> loadThumbnail(String url, int size) {
        f options = new f()
                .f()
                .a(size)
                .b(size)
                .a(j.d)
                .i()
                .a(com.bumptech.glide.load.b_2.PREFER_ARGB_8888);
        return c_2.b(context)
                .f()
                .a(url)
                .a(options);
    }

    /**
     * No size is set here, unlike loadThumbnail. The same drawable is passed to both a and b, and
     * i() is added only when isPlaceholder is false.
     */
    public i<Bitmap> loadBitmap(String url, boolean isPlaceholder) {
        f options = new f()
                .f();
        options.a(R.drawable.icon_save_voice)
                .b(R.drawable.icon_save_voice);
        options.a(j.d);
        if (!isPlaceholder){
            options.i();
        }
        return c_2.b(context)
                .f()
                .a(url)
                .a(options);
    }
}
