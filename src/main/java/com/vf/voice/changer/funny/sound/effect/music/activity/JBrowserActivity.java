/*
 * Shows the privacy policy from the address stored as server config entry 1, in an LJWebView with
 * JavaScript and zoom enabled and caching off. Links load in the same view, except mailto links,
 * whose address is handed to EmailUtils to compose a mail instead. The status-bar spacer and
 * translucent bar follow the same pattern as the About screen.
 */
package com.vf.voice.changer.funny.sound.effect.music.activity;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.vf.voice.changer.funny.sound.effect.music.R;
import com.vf.voice.changer.funny.sound.effect.music.basesdk.serverconfigparam.ServerConfigManager;
import com.vf.voice.changer.funny.sound.effect.music.util.EmailUtils;
import com.vf.voice.changer.funny.sound.effect.music.util.ScreenUtil;
import com.vf.voice.changer.funny.sound.effect.music.util.SystemBarUtils;
import com.vf.voice.changer.funny.sound.effect.music.view.ActionBar;
import com.vf.voice.changer.funny.sound.effect.music.view.LJWebView;

public class JBrowserActivity extends BasePermissionActivity {
    private String url = "";
    private ActionBar actionBar;
    private ProgressBar progressBar;
    private LJWebView webView;
    private TextView webText;
    private ScrollView scrollView;
    private TextView emptyText;
    private LinearLayout rootLayout;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_browser;
    }

    @Override
    protected void initViews() {
        // On KitKat and later, a spacer as tall as the status bar becomes the root's first child,
        // so the action bar is not drawn under the translucent status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            View hideStatusBarView = new View(this);
            int statusBarHeight = ScreenUtil.getStatusBarHeight();
            hideStatusBarView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, statusBarHeight));
            hideStatusBarView.setBackgroundColor(getResources().getColor(R.color.color_act_bg));
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            LinearLayout rootView = findViewById(R.id.layout_root);
            rootView.addView(hideStatusBarView, 0);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            SystemBarUtils.setStatusBarTranslucent(this, true);
        }
    }

    private void bindViews() {
        actionBar = findViewById(R.id.actionbar);
        progressBar = findViewById(R.id.pb);
        webView = findViewById(R.id.webview);
        webText = findViewById(R.id.tv_web);
        scrollView = findViewById(R.id.sc_web);
        emptyText = findViewById(R.id.empty_text);
        rootLayout = findViewById(R.id.layout_root);
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is added to the window, which is
        // why this call comes before super.onCreate.
        requestWindowFeature(Window.FEATURE_PROGRESS);
        super.onCreate(savedInstanceState);
        bindViews();
        // page address taken from the server config, entry 1
        url = ServerConfigManager.getServerUrl(1);

        actionBar.setTitle(getResources().getString(R.string.txt_about_privacy));

        actionBar.setOnBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        webView.setBarHeight(8);
        webView.setClickable(true);
        webView.setUseWideViewPort(true);
        webView.setSupportZoom(true);
        webView.setBuiltInZoomControls(true);
        webView.setJavaScriptEnabled(true);
        // LOAD_NO_CACHE makes every load go to the network, so the page reflects the server's
        // current copy rather than a stored one.
        webView.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.setWebViewClient(new WebViewClient() {

            // Returning true in both branches tells the WebView not to load the link on its own.
            // For mailto, everything after the prefix is passed on, so any query part such as
            // ?subject=x stays attached to the address given to EmailUtils.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Uri uri = Uri.parse(url);
                String scheme = uri.getScheme();
                if ("mailto".equals(scheme)) {
                    String emailAddress = url.substring(url.indexOf("mailto:")+ "mailto:".length());
                    EmailUtils.composeEmail(emailAddress);
                }else {
                    // 如果不是"mailto"，仍然加载该URL
                    view.loadUrl(url);
                }
                return true;
            }
        });

        // Page events from the view are received here but ignored.
        webView.setEventCallback(new LJWebView.WebEventCallback() {
            @Override
            public void onWebEvent(String event) {
            }
        });

        webView.loadPage(url);
        FlurryAgent.logEvent("BrowserActivity--Create");
    }
}
