/*
 * Shows a web page in a WebView under a title bar with a cancel button. onCreate inflates the
 * layout, and initView reads the url and title extras from the launching Intent, sets the title
 * and loads the url. Tapping ll_cancel finishes the activity. onDestroy empties, detaches and
 * destroys the WebView before the superclass teardown runs.
 */
package com.jalveren.platform.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalveren.platform.R;

public class FYH5QYActivity extends Activity implements View.OnClickListener {

    private static final String TAG = "pu_FYH5QYActivity";
    WebView viewWeb;
    private LinearLayout llCancel;
    private TextView tvTitle;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fyqy);
        initView();
        Log.w(TAG, "onCreate: ");
    }
    @Override
    protected void onDestroy() {
        // The WebView is blanked, its history cleared and it is removed from its parent before
        // destroy. Setting viewWeb to null means this block runs only once.
        if (viewWeb != null) {
            viewWeb.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            viewWeb.clearHistory();

            ((ViewGroup) viewWeb.getParent()).removeView(viewWeb);
            viewWeb.destroy();
            viewWeb = null;
        }
        super.onDestroy();
        Log.w(TAG, "onDestroy: ");
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ll_cancel) {
            finish();
        }
    }

    private void initView() {
        viewWeb = findViewById(R.id.view_web);
        llCancel = findViewById(R.id.ll_cancel);
        tvTitle = findViewById(R.id.tv_title);
        llCancel.setOnClickListener(this);
        // getStringExtra returns null when an extra is absent; a null title just leaves the title
        // view empty.
        String url = getIntent().getStringExtra("url");
        String title= getIntent().getStringExtra("title");
        Log.e(TAG, "####->webUrl:" + url+"title:"+title);
        tvTitle.setText(title);

        webViewShow(url);

    }

    private void webViewShow(final String webUrl)
    {

        // Called from onCreate, which is already on the UI thread, so runOnUiThread runs the block
        // immediately rather than queuing it.
        runOnUiThread(new Runnable() {
            @SuppressLint("JavascriptInterface")
            @Override
            public void run() {
                viewWeb.getSettings().setJavaScriptEnabled(true);
                viewWeb.getSettings().setUseWideViewPort(true);//将图片调整到适合webview的大小
                viewWeb.getSettings().setLoadWithOverviewMode(true);// 缩放至屏幕的大小
                viewWeb.getSettings().setJavaScriptCanOpenWindowsAutomatically(true); // js中的window.open才能生效
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                    // From API 21, a page loaded over HTTPS is not allowed to load HTTP
                    // subresources.
                    viewWeb.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
                }

                viewWeb.requestFocus();
                viewWeb.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
                viewWeb.loadUrl(webUrl);
            }
        });
    }
}
