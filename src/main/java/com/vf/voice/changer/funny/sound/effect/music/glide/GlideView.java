/*
 * RelativeLayout that inflates layout_glide_view, which holds the main image and a shape overlay,
 * and applies the gv_scaleType attribute to the main image. Images are set straight from resource
 * ids, or from URLs through GlideRequestBuilder.loadBitmap, which center-crops and shows a
 * placeholder while loading.
 */
package com.vf.voice.changer.funny.sound.effect.music.glide;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.vf.voice.changer.funny.sound.effect.music.R;

public class GlideView extends RelativeLayout {

    private ImageView imageView;

    private ImageView shapeView;

    private Context context;

    public GlideView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    private void init(Context context, AttributeSet attrs, int defStyle){
        this.context = context;
        final TypedArray typedArray = context.obtainStyledAttributes(
                attrs, R.styleable.GlideView, defStyle, 0
        );
        try {
            // Without the attribute the value is 1, which setScaleType maps to FIT_XY.
            int scaleType = typedArray.getInt(R.styleable.GlideView_gv_scaleType, 1);
            // The layout must be inflated before the lookups and before setScaleType, which
            // returns early while imageView is null.
            LayoutInflater.from(context).inflate(R.layout.layout_glide_view, this);
            imageView = findViewById(R.id.imageView);
            shapeView = findViewById(R.id.iv_shape);
            setScaleType(scaleType);
        } finally {
            // Placed in finally so the TypedArray is recycled even if inflation throws.
            typedArray.recycle();
        }
    }

    public void setImageRes(int resId){
        // A value of -1 counts as no image and leaves the current one in place.
        if (imageView != null && resId != -1){
            imageView.setImageResource(resId);
        }
    }

    public void setImageUrl(String urls){
        loadImage(urls, false);
    }

    /**
     * animate is passed on to loadBitmap.
     */
    public void loadImage(String urls, boolean animate){
        if (imageView != null && context != null){
            GlideRequestBuilder.with(context).loadBitmap(urls, animate).into(imageView);
        }
    }

    public void setScaleType(int scaleType){
        if (imageView == null){
            return;
        }
        ImageView.ScaleType type;
        // Maps the attribute's integer to a ScaleType: 0 MATRIX, 1 FIT_XY, 2 to 4 FIT_START,
        // FIT_CENTER and FIT_END, 5 CENTER, 6 CENTER_CROP, 7 CENTER_INSIDE.
        switch (scaleType) {
            case 1:
                type = ImageView.ScaleType.FIT_XY;
                break;
            case 0:
                type = ImageView.ScaleType.MATRIX;
                break;
            case 2:
                type = ImageView.ScaleType.FIT_START;
                break;
            case 3:
                type = ImageView.ScaleType.FIT_CENTER;
                break;
            case 4:
                type = ImageView.ScaleType.FIT_END;
                break;
            case 5:
                type = ImageView.ScaleType.CENTER;
                break;
            case 6:
                type = ImageView.ScaleType.CENTER_CROP;
                break;
            case 7:
                type = ImageView.ScaleType.CENTER_INSIDE;
                break;
            // Values outside 0 to 7 leave the current scale type unchanged.
            default:
                return;
        }
        imageView.setScaleType(type);
    }
}
