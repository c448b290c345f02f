/*
 * The constructor builds both children in code, adding the bar first so it sits above the page. It
 * installs a WebChromeClient whose onProgressChanged drives the bar and the callback. The callback
 * field is read on every progress update, so setEventCallback can be called at any time.
 * setWebViewClient replaces only navigation handling; the progress client stays in place.
 */
package com.vf.voice.changer.funny.sound.effect.music.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

/**
 * A WebView under a thin horizontal progress bar. The bar follows the page's load progress and
 * hides when the page is loaded; the event callback then gets "page_loaded". The setters pass
 * through to the WebView's settings.
 */
public class LJWebView extends LinearLayout {
    private ProgressBar progressBar;
    private WebView webView;
    private WebEventCallback eventCallback;

    public interface WebEventCallback {
        void onWebEvent(String event);
    }

    public LJWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        webView = new WebView(context);
        // The bar starts 8 px tall; setBarHeight later changes the height through these same
        // LayoutParams.
        addView(progressBar, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 8));
        addView(webView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressBar.setProgress(newProgress);
                progressBar.setVisibility(newProgress < 100 ? VISIBLE : GONE);
                // Runs each time progress reports 100, which includes every later page loaded in
                // the same view.
                if (newProgress == 100 && eventCallback != null) {
                    eventCallback.onWebEvent("page_loaded");
                }
            }
        });
    }

    /**
     * Height of the progress bar in pixels.
     */
    public void setBarHeight(int height) {
        // The bar has LayoutParams because the constructor added it with them; requestLayout then
        // applies the new height.
        progressBar.getLayoutParams().height = height;
        progressBar.requestLayout();
    }

    public void setUseWideViewPort(boolean use) {
        webView.getSettings().setUseWideViewPort(use);
    }

    public void setSupportZoom(boolean support) {
        webView.getSettings().setSupportZoom(support);
    }

    public void setBuiltInZoomControls(boolean enabled) {
        webView.getSettings().setBuiltInZoomControls(enabled);
    }

    public void setJavaScriptEnabled(boolean enabled) {
        webView.getSettings().setJavaScriptEnabled(enabled);
    }

    public void setCacheMode(int mode) {
        webView.getSettings().setCacheMode(mode);
    }

    public void setWebViewClient(WebViewClient client) {
        webView.setWebViewClient(client);
    }

    public void setEventCallback(WebEventCallback eventCallback) {
        this.eventCallback = eventCallback;
    }

    public void loadPage(String url) {
        webView.loadUrl(url);
    }
}
