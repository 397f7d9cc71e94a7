/*
 * Robolectric tests for the in-app web page activity: it shows the title from the intent, loads
 * the URL into its WebView with mixed content never allowed, and finishes when the cancel view is
 * clicked.
 */
package com.jalveren.platform.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.jalveren.platform.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FYH5QYActivityTest {

    /**
     * Builds the activity with the url extra and an optional title extra, runs it through setup to
     * the resumed state, and idles the main looper so work posted during the start runs before any
     * assertion.
     */
    private FYH5QYActivity open(String url, String title) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FYH5QYActivity.class);
        intent.putExtra("url", url);
        if (title != null) {
            intent.putExtra("title", title);
        }
        FYH5QYActivity activity = Robolectric.buildActivity(FYH5QYActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void showsTitleLoadsUrlAndCancelCloses() {
        FYH5QYActivity activity = open("https://kefu.example/help", "Help");

        assertEquals("Help", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
        WebView web = activity.findViewById(R.id.view_web);
        assertEquals("https://kefu.example/help", shadowOf(web).getLastLoadedUrl());
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, web.getSettings().getMixedContentMode());

        activity.findViewById(R.id.ll_cancel).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void opensWithoutTitle() {
        // With no title extra the title view is empty, and the URL still loads.
        FYH5QYActivity activity = open("https://kefu.example/help", null);

        assertEquals("", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("https://kefu.example/help", shadowOf((WebView) activity.findViewById(R.id.view_web)).getLastLoadedUrl());
    }
}
