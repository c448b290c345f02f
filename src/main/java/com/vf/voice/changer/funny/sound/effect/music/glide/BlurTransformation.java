/*
 * Glide bitmap transformation that blurs an image. The input is converted to ARGB_8888 if needed,
 * drawn shrunk by an integer factor into a pooled bitmap, then blurred with RenderScript, or with
 * a Java blur on older systems or when RenderScript fails. updateDiskCacheKey feeds a fixed
 * identifier plus the radius into Glide's cache key.
 */
package com.vf.voice.changer.funny.sound.effect.music.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Build;
import android.renderscript.RSRuntimeException;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import jp.wasabeef.glide.transformations.internal.FastBlur;
import jp.wasabeef.glide.transformations.internal.RSBlur;

import java.nio.ByteBuffer;
import java.security.MessageDigest;

public class BlurTransformation extends BitmapTransformation {

    /**
     * Fixed prefix of the disk cache key, so results of this transformation are cached apart from
     * those of other transformations.
     */
    private static final byte[] ID_BYTES =
            "gift.witch.glide.MyBlurTransformation".getBytes(BlurTransformation.CHARSET);

    private static int DEFAULT_RADIUS = 25;
    private static int DEFAULT_SAMPLING = 1;

    private Context appContext;
    private int radius;
    private int downscale;

    public BlurTransformation(Context context, int radius, int downscale) {
        super();
        init(context, radius, downscale);
    }

    /**
     * Returns the bitmap unchanged when it is already ARGB_8888; otherwise it copies it onto a
     * pooled ARGB_8888 bitmap of the same size, which transform later hands back to the pool.
     */
    private Bitmap toArgb8888(BitmapPool pool, Bitmap bitmap) {
        if (Bitmap.Config.ARGB_8888.equals(bitmap.getConfig())) {
            return bitmap;
        }

        Bitmap result = pool.get(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        new Canvas(result).drawBitmap(bitmap, 0, 0, null);

        return result;
    }

    private void init(Context context, int radius, int downscale) {
        appContext = context.getApplicationContext();
        this.radius = radius;
        this.downscale = downscale;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap inBitmap, int outWidth, int outHeight) {
        Bitmap source = toArgb8888(pool, inBitmap);

        // Integer division: a 1000x700 source with downscale 3 gives 333x233, and a downscale of 0
        // throws ArithmeticException.
        int scaledWidth = source.getWidth() / downscale;
        int scaledHeight = source.getHeight() / downscale;

        Bitmap bitmap = pool.get(scaledWidth, scaledHeight, Bitmap.Config.ARGB_8888);
        if (bitmap == null) {
            bitmap = Bitmap.createBitmap(scaledWidth, scaledHeight, Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(bitmap);
        // Scaling the canvas by 1/downscale makes the whole source fit the smaller bitmap, and the
        // filter flag smooths the shrink.
        canvas.scale(1 / (float) downscale, 1 / (float) downscale);
        Paint paint = new Paint();
        paint.setFlags(Paint.FILTER_BITMAP_FLAG);
        canvas.drawBitmap(source, 0, 0, paint);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2){
            try {
                bitmap = RSBlur.blur(appContext,bitmap, radius);
            } catch (RSRuntimeException e){
                bitmap = FastBlur.blur(bitmap, radius, true);
            }
        } else {
            bitmap = FastBlur.blur(bitmap, radius, true);
        }

        // Only the temporary ARGB_8888 copy goes back to the pool; the caller's input bitmap is
        // left alone.
        if (!source.equals(inBitmap)) {
            pool.put(source);
        }

        return bitmap;
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        messageDigest.update(ID_BYTES);

        // The radius is added as four big-endian bytes, so different radii get different cache
        // entries.
        byte[] radiusData = ByteBuffer.allocate(4).putInt(radius).array();
        messageDigest.update(radiusData);
    }
}
