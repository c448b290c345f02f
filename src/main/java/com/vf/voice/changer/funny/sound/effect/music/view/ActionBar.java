/*
 * Custom header bar that inflates one of two layouts and looks up its back icon, title text, title
 * image, save button and right-hand card. It then styles them from XML attributes. All inflating
 * and lookup happen during construction, so the setters only work on a bar built with attributes.
 * After that, callers choose either a title text or a title image, attach click listeners, and
 * pick the back glyph by language. The save and right controls are made visible by the same calls
 * that attach their listeners.
 */
package com.vf.voice.changer.funny.sound.effect.music.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.cardview.widget.CardView;

import com.vf.voice.changer.funny.sound.effect.music.R;

public class ActionBar extends RelativeLayout {
    FontIconView backIcon;
    TextView titleView;
    ImageView titleImg;
    private LinearLayout saveLayout;
    private FontIconView saveIcon;
    private CardView rightCard;
    TextView rightText;
    ImageView rightImg;
    private AppCompatImageView backImage;
    /**
     * Glyph strings for the back icon; the alternate one is used for Arabic and Persian in
     * setBackImg(String).
     */
    String backIconName;
    String backIconAlt;

    public ActionBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyAttributes(context, attrs);
    }

    private void applyAttributes(Context context, AttributeSet attrs) {

        // Without attributes nothing is inflated and every view field stays null, so the setters
        // need the bar to be declared with XML attributes.
        if (attrs == null) {
            return;
        }
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ActionBar, 0, 0);
        try {
            // Attribute indices refer to the ActionBar styleable array
            boolean fullLine = a.getBoolean(R.styleable.ActionBar_ab_fullLine, false);
            // The ab_fullLine flag picks the layout; both layouts need every id looked up below,
            // or the matching field is null.
            if (fullLine) {
                LayoutInflater.from(context).inflate(R.layout.layout_action_bar_full_line, this);
            } else {
                LayoutInflater.from(context).inflate(R.layout.layout_action_bar, this);
            }
            backIcon = findViewById(R.id.imgReturn);
            backImage = findViewById(R.id.iv_back);
            titleView = findViewById(R.id.txtTitle);
            titleImg = findViewById(R.id.titleimg);
            saveLayout = findViewById(R.id.layout_save);
            saveIcon = findViewById(R.id.fiv_save);
            rightCard = findViewById(R.id.fiv_right);
            rightImg = findViewById(R.id.iv_right);
            rightText = findViewById(R.id.tv_right);

            String titleText = a.getString(R.styleable.ActionBar_ab_title);
            titleView.setText(titleText);

            // Title and back icon colours both fall back to the same color resource when their
            // attribute is not set.
            int color = a.getColor(R.styleable.ActionBar_ab_titleColor, getResources().getColor(R.color.color_2E000000));
            titleView.setTextColor(color);

            int backIconColor = a.getColor(R.styleable.ActionBar_ab_backIconColor, getResources().getColor(R.color.color_2E000000));
            backIcon.setTextColor(backIconColor);

            backIconName = a.getString(R.styleable.ActionBar_ab_backIcon);
            backIconAlt = a.getString(R.styleable.ActionBar_ab_backIconAlt);
            // A back icon given without an alternate reuses it for both, so ab_backIcon set and
            // ab_backIconAlt absent gives one glyph either way. With no back icon, both take the
            // arrow string and any alternate given is dropped.
            if(backIconName != null && backIconAlt == null){
                backIconAlt = backIconName;
            }else if(backIconName == null){
                backIconName = getResources().getString(R.string.icon_arrow);
                backIconAlt = getResources().getString(R.string.icon_arrow);
            }

            // The back icon starts hidden and nothing in this class shows it again; setBackImg
            // only changes its glyph.
            backIcon.setVisibility(GONE);
        } finally {
            a.recycle();
        }
    }

    public void setBackImg(int icon){
        backIcon.setText(icon);
    }

    /**
     * The language codes ar and fa get the alternate glyph and any other value, including null,
     * gets the primary one.
     */
    public void setBackImg(String lang){
        if("ar".equals(lang) || "fa".equals(lang))
            backIcon.setText(backIconAlt);
        else
            backIcon.setText(backIconName);
    }

    public void setOnBackClickListener(OnClickListener listener) {
        // The listener goes on the fl_back container, looked up on each call, so a tap anywhere in
        // that area counts and not just on the icon.
        findViewById(R.id.fl_back).setOnClickListener(listener);
    }
    /**
     * Reveals the whole save area but attaches the listener to the inner icon only.
     */
    public void setOnSaveClickListener(OnClickListener listener) {
        saveLayout.setVisibility(VISIBLE);
        saveIcon.setOnClickListener(listener);
    }

    public void setRight(OnClickListener listener) {

        rightCard.setVisibility(VISIBLE);

        rightCard.setOnClickListener(listener);
    }

    /**
     * Each title setter shows either the text or the image and hides the other, so the last call
     * decides which is visible.
     */
    public void setTitle(int titleId) {
        titleView.setVisibility(this.VISIBLE);
        titleView.setText(titleId);
        titleImg.setVisibility(this.GONE);
    }
    public void setTitle(String title) {
        titleView.setVisibility(this.VISIBLE);
        titleView.setText(title);
        titleImg.setVisibility(this.GONE);
    }

    public void setTitleImg(int title) {
        titleView.setVisibility(this.GONE);
        titleImg.setImageResource(title);
        titleImg.setVisibility(this.VISIBLE);
    }
}
