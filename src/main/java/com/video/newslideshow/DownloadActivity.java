package com.video.newslideshow;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.video.newslideshow.lib.AppUtil;
import com.video.newslideshow.lib.Util;
import com.video.newslideshow.thread.DownloadFileDataFace2;

/**
 * Downloads the template named by the extra source_link from the server and unpacks it under
 * AppUtil.getPath_source_effect() (DownloadFileDataFace2, which shows its progress here and sets the
 * result: RESULT_OK with parent_link = the template's name, or RESULT_CANCELED). Back cancels it.
 */
public class DownloadActivity extends Activity {
    DownloadFileDataFace2 downloadFileDataFace2;
    ProgressBar progressBar;
    TextView percentTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu);
        Display display = getWindowManager().getDefaultDisplay();
        int witdhScreen = display.getWidth();
        int heightScreen = display.getHeight();
        FrameLayout layoutRoot = findViewById(R.id.layout_root);
        layoutRoot.setBackgroundColor(Color.WHITE);

        progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
        // The bar is 80% of the screen wide and 3% high, centred; a 1080 x 1920 screen gives 864 x
        // 57 px.
        progressBar.setLayoutParams(new FrameLayout.LayoutParams((int) (witdhScreen * 0.8f), (int) (heightScreen * 0.03f), Gravity.CENTER));
        progressBar.setMax(100);
        layoutRoot.addView(progressBar);
        percentTextView = Util.createTextViewCenter(this, 0, (int) (heightScreen * 0.08f), witdhScreen, (int) (heightScreen * 0.05f));
        percentTextView.setGravity(Gravity.CENTER);
        percentTextView.setTextColor(Color.BLACK);
        percentTextView.setText("0%");
        layoutRoot.addView(percentTextView);

        // The one name is both the key of the server's zip URL and the folder the task unpacks
        // into.
        String name = getIntent().getStringExtra("source_link");
        downloadFileDataFace2 = new DownloadFileDataFace2(this, progressBar, percentTextView, AppUtil.getURL_SEVER_THEME_LIB_ANI_ZIP(name), name);
        downloadFileDataFace2.execute();
    }

    // The task drops the partial files itself once it sees the cancel.
    @Override
    public void onBackPressed() {
        downloadFileDataFace2.cancelDow();
        // The caller takes any result but RESULT_OK as a failed download and shows "Download
        // failed" instead of opening the editor.
        setResult(RESULT_CANCELED);
        finish();
    }
}
