/*
 * Text view that draws its characters with an icon font from the app's assets, so strings set as
 * text appear as glyphs, as ActionBar does with its back icon.
 */
package com.vf.voice.changer.funny.sound.effect.music.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.vf.voice.changer.funny.sound.effect.music.R;

import java.util.HashMap;
import java.util.Map;

public class FontIconView extends AppCompatTextView {

    private static Map<String, Bitmap> fontCache = new HashMap<>();

    public FontIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FontIconView,0, 0);
        try {
            String fontName = a.getString(R.styleable.FontIconView_fiv_fontName);
            loadFont(context, fontName) ;
        } finally {
            a.recycle();
        }
    }
    /**
     * fiv_fontName names the asset without its extension, so fontName x loads x.ttf from the
     * assets root and a missing attribute loads icomoon.ttf. Each instance loads the typeface
     * again.
     */
    private void loadFont(Context context, String fontName){
        if(fontName == null){
            fontName = "icomoon";
        }
        Typeface typeface = Typeface.createFromAsset(context.getAssets(),fontName+ ".ttf");
        setTypeface(typeface);
    }
}
