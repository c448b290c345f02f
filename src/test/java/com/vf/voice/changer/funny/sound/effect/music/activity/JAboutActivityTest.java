/*
 * Opens the about screen against a local HTTP server from StandInServer and checks each row. These
 * are the version text, the feedback and guide dialogs, an email chooser carrying device details,
 * and the privacy page opened in JBrowserActivity. The privacy link is expected to use the base
 * URL returned by start(), and tearDown stops the server after each test.
 */
package com.vf.voice.changer.funny.sound.effect.music.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.vf.voice.changer.funny.sound.effect.music.R;
import com.vf.voice.changer.funny.sound.effect.music.dialog.FeedbackDialog;
import com.vf.voice.changer.funny.sound.effect.music.dialog.GuideDialog;
import com.vf.voice.changer.funny.sound.effect.music.standin.StandInServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.net.HttpURLConnection;
import java.net.URL;

/** The about screen's rows, and the privacy page from the (stand-in) server. */
@RunWith(RobolectricTestRunner.class)
public class JAboutActivityTest {

    @After
    public void tearDown() {
        StandInServer.stop();
    }

    @Test
    public void rowsOpenWhatTheyNameAndPrivacyLoadsFromTheServer() throws Exception {
        String base = StandInServer.start();
        JAboutActivity about = Robolectric.buildActivity(JAboutActivity.class).setup().get();
        // The version label must match the package's own versionName.
        String versionName = about.getPackageManager().getPackageInfo(about.getPackageName(), 0).versionName;
        assertEquals(versionName, ((TextView) about.findViewById(R.id.tv_version)).getText().toString());

        about.findViewById(R.id.tv_feedback).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof FeedbackDialog);
        about.findViewById(R.id.tv_guide).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof GuideDialog);

        about.findViewById(R.id.tv_email_us).performClick();
        // The email row starts a chooser that wraps the ACTION_SEND intent in EXTRA_INTENT.
        Intent chooser = shadowOf(about).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("App Version: "));
        // Needs a line such as Resolution: 1080*1920, with two positive integers and no leading
        // zeros; (?s) lets .* cross newlines.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).matches("(?s).*\nResolution: [1-9]\\d*\\*[1-9]\\d*\n.*"));

        about.findViewById(R.id.tv_privacy_policy).performClick();
        // The privacy row starts an activity, and that intent is replayed to build a real
        // JBrowserActivity.
        Intent privacy = shadowOf(about).getNextStartedActivity();
        JBrowserActivity browser = Robolectric.buildActivity(JBrowserActivity.class, privacy).setup().get();
        // The WebView is the second child of the webview container.
        WebView web = (WebView) ((ViewGroup) browser.findViewById(R.id.webview)).getChildAt(1);
        String loaded = shadowOf(web).getLastLoadedUrl();
        assertEquals(base + "/privacy.html", loaded);
        // A live request confirms the server actually serves the page.
        assertEquals(200, ((HttpURLConnection) new URL(loaded).openConnection()).getResponseCode());
    }
}
