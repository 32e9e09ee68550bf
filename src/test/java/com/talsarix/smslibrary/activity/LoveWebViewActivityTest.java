/*
 * Robolectric tests of the web-view screen on HTML files written to a per-test temporary folder.
 * One test checks that the url extra is loaded and that the activity's resume, pause and destroy
 * reach the web view. The other checks that Back walks the web view's history and finishes the
 * activity only when there is no earlier page.
 */
package com.talsarix.smslibrary.activity;

import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;

import com.talsarix.smslibrary.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.nio.file.Files;

import im.delight.android.webview.AdvancedWebView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The web-view screen, on two local pages (no network). */
@RunWith(RobolectricTestRunner.class)
public class LoveWebViewActivityTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private String page(String name, String body) throws Exception {
        File file = folder.newFile(name);
        Files.write(file.toPath(), ("<html><body>" + body + "</body></html>").getBytes("UTF-8"));
        return Uri.fromFile(file).toString();
    }

    private ActivityController<LoveWebViewActivity> start(String url) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoveWebViewActivity.class).putExtra("url", url);
        // setup() runs the activity up to resumed, which is why onResume has already reached the
        // web view.
        return Robolectric.buildActivity(LoveWebViewActivity.class, intent).setup();
    }

    private static void pressBack(LoveWebViewActivity activity) {
        // A full DOWN and UP pair, as a hardware Back press sends it.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void loadsTheGivenPageAndForwardsTheLifecycle() throws Exception {
        String first = page("first.html", "<p>First</p>");
        ActivityController<LoveWebViewActivity> controller = start(first);
        LoveWebViewActivity a = controller.get();
        assertNotNull(a.getSupportActionBar());
        ShadowWebView web = shadowOf((AdvancedWebView) a.findViewById(R.id.webview));
        assertEquals(first, web.getLastLoadedUrl());
        assertTrue(web.wasOnResumeCalled());
        controller.pause();
        assertTrue(web.wasOnPauseCalled());
        controller.stop().destroy();
        assertTrue(web.wasDestroyCalled());
    }

    @Test
    public void backGoesBackInThePageHistoryBeforeLeaving() throws Exception {
        String second = page("second.html", "<p>Second</p>");
        String first = page("first.html", "<a href=\"second.html\">Next</a>");
        LoveWebViewActivity a = start(first).get();
        AdvancedWebView webView = a.findViewById(R.id.webview);
        // Robolectric's WebView renders nothing and keeps no history: the link is followed by hand.
        ShadowWebView web = shadowOf(webView);
        // History holds first, then second, with second current.
        web.pushEntryToHistory(first);
        web.pushEntryToHistory(second);

        // The first Back goes back to first and keeps the activity; the second finds no earlier
        // entry and finishes, so goBack ran once.
        pressBack(a);
        assertFalse(a.isFinishing());
        assertEquals(first, webView.getUrl());
        pressBack(a);
        assertTrue(a.isFinishing());
        assertEquals(1, web.getGoBackInvocations());
    }
}
