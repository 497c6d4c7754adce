/*
 * Shows a dimmed full-screen overlay with an intro image; a tap anywhere on the root layout
 * records that the intro was seen and closes the screen. onCreate styles the status bar, measures
 * the display into static fields, then builds the overlay and the image. Every later view size is
 * a fraction of those fields, so the measuring step must come first. The class also holds several
 * other pieces: a bottom "Trim" dialog that returns a start offset and the music extras as an
 * activity result, a metadata-based duration reader, an m:ss time formatter, and a MediaPlayer
 * field that onDestroy releases.
 */
package com.video.newslideshow.UPDATE.templates;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.bumptech.glide.Glide;
import com.video.newslideshow.R;
import com.video.newslideshow.UPDATE.lib.Util;
import com.video.newslideshow.ListDesignSlideshowActivity;

public class ShowIntroActivity extends Activity {
    FrameLayout layoutRoot;
    /**
     * Screen size in pixels, written by initSize on each onCreate. Because the fields are static,
     * any class reading ShowIntroActivity.witdhScreen sees the size from the most recent creation.
     */
    public static int witdhScreen;
    public static int heightScreen;
    MediaPlayer mediaPlayer;
    /**
     * Start offset in milliseconds, sent back as "start_trim" by the confirm button. It stays 0
     * unless something assigns it.
     */
    int START_TRIM_VALUE = 0;
    String link_music;
    String name_music;
    /**
     * Playback start in milliseconds, computed by drawWave. It is a field rather than a local so
     * the OnPreparedListener can read it.
     */
    int start;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Puts dark status-bar icons on a white bar. The try block means a failure here is only
        // logged and the rest of the screen is still built.
        try {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                Window window = getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                window.setStatusBarColor(Color.parseColor("#ffffff"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu);
        // initSize has to run before initUI and initImage, because both size their views from the
        // static width and height.
        initSize();
        initUI();

        initImage();


    }

    public void initSize() {
        WindowManager wm = getWindowManager();
        Display display = wm.getDefaultDisplay();
        // Current display size in pixels, for example 1080 by 1920 on a portrait phone.
        witdhScreen = display.getWidth();
        heightScreen = display.getHeight();

    }


    public void initUI() {
        layoutRoot = (FrameLayout) findViewById(R.id.layout_root);
        // Full-screen black layer at 70% opacity. It is added before the image, so the image draws
        // on top of it.
        FrameLayout layout_main = Util.createFrameTop(this, 0, 0, witdhScreen, heightScreen);
        layoutRoot.addView(layout_main);
        layout_main.setBackgroundColor(Color.BLACK);
        layout_main.setAlpha(0.7f);

    }

    ImageView icon_cancel, icon_ok;
    FrameLayout layout_Main, layout_Bottom, layout_Title, layout_Bar;

    public void initImage() {
        // The two offsets are 0.17 of the width and the width plus 0.11 of the height. The last
        // two arguments are 0.12 of the height scaled by 500/216, and 0.12 of the height, keeping
        // a 500:216 ratio. On 1080x1920 this gives 1291 for the second offset and 533 by 230 for
        // the sizes.
        ImageView image = Util.createImageViewLeftTOP(this, (int) (witdhScreen * 0.17), (int) (witdhScreen + heightScreen * 0.11), (int) (heightScreen * 0.12 * 500 / 216), (int) (heightScreen * 0.12));
        Glide.with(this).load(Uri.parse("file:///android_asset/icon/icon_intro.png")).into(image);
        layoutRoot.addView(image);
        // tapping anywhere marks the intro as seen and closes it
        layoutRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The preferences file is named after the package. apply() writes asynchronously,
                // so the finish() that follows does not wait for the disk write.
                SharedPreferences sharedPreferences = ShowIntroActivity.this.getSharedPreferences(ShowIntroActivity.this.getPackageName(), MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putBoolean("intro", true);
                editor.apply();
                finish();
            }
        });

    }

    /**
     * Builds a card with rounded corners pinned to the bottom centre, 30% of the screen height.
     * Inside it, a bar 10% of the screen high holds a cancel icon on the left, a confirm icon on
     * the right and a bold "Trim" label in the centre.
     */
    public void initDialog() {
        CardView cardView = new CardView(this);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(witdhScreen, (int) (heightScreen * 0.3));
        params.setMargins(0, 5, 0, 0);
        params.gravity = Gravity.BOTTOM | Gravity.CENTER;
        cardView.setLayoutParams(params);
        layoutRoot.addView(cardView);
        cardView.setRadius((int) (witdhScreen * 0.05));

        layout_Main = Util.createFrameBottom(this, 0, 0, witdhScreen, (int) (heightScreen * 0.3));
        layout_Main.setBackgroundColor(Color.BLACK);
        cardView.addView(layout_Main);


        layout_Bottom = Util.createFrameBottom(this, 0, 0, witdhScreen, (int) (heightScreen * 0.1));
        layout_Main.addView(layout_Bottom);

        icon_cancel = new ImageView(this);
        // The icon size is 4% of ListDesignSlideshowActivity's static screen height, not this
        // class's, so that field must already hold a value.
        FrameLayout.LayoutParams layout_icon_cancel = new FrameLayout.LayoutParams((int) (ListDesignSlideshowActivity.heightScreen * 0.04), (int) (ListDesignSlideshowActivity.heightScreen * 0.04));
        layout_icon_cancel.leftMargin = (int) (witdhScreen * 0.03);
        layout_icon_cancel.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
        icon_cancel.setLayoutParams(layout_icon_cancel);
        layout_Bottom.addView(icon_cancel);
        Glide.with(this).load(Uri.parse("file:///android_asset/icon/icon_cancel.png")).into(icon_cancel);
        // Finishing without setResult leaves the result at RESULT_CANCELED for a caller that used
        // startActivityForResult.
        icon_cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });


        icon_ok = new ImageView(this);
        FrameLayout.LayoutParams layout_icon_ok = new FrameLayout.LayoutParams((int) (ListDesignSlideshowActivity.heightScreen * 0.06), (int) (ListDesignSlideshowActivity.heightScreen * 0.06));
        layout_icon_ok.rightMargin = (int) (witdhScreen * 0.03);
        layout_icon_ok.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
        icon_ok.setLayoutParams(layout_icon_ok);
        layout_Bottom.addView(icon_ok);
        icon_ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Hands the start offset and both music extras back to the caller with RESULT_OK
                // before closing.
                Intent intent = new Intent();
                intent.putExtra("start_trim", START_TRIM_VALUE);
                intent.putExtra("name_music", name_music);
                intent.putExtra("link_music", link_music);
                setResult(RESULT_OK, intent);
                finish();

            }
        });
        Glide.with(this).load(Uri.parse("file:///android_asset/icon/icon_cofirm.png")).into(icon_ok);


        TextView tv_trim = new TextView(this);
        FrameLayout.LayoutParams layout_trim = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        layout_trim.gravity = Gravity.CENTER;
        tv_trim.setLayoutParams(layout_trim);
        tv_trim.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        tv_trim.setTypeface(tv_trim.getTypeface(), Typeface.BOLD);
        tv_trim.setTextColor(Color.parseColor("#ffffff"));
        layout_Bottom.addView(tv_trim);
        tv_trim.setText("Trim");


    }

    /**
     * Formats milliseconds as m:ss, or h:m:ss from one hour up. Only the seconds are zero-padded,
     * and leftover milliseconds are dropped. For example, 65000 gives "1:05"; 3725000 gives hours
     * 1 with 125000 left, which is 2 minutes and 5 seconds, so "1:2:05".
     */
    public static String formateMilliSeccond(long milliSeconds) {
        String finalTimerString = "";
        String secondsString = "";
        final int MILLISECONDS_PER_SECOND = 1000;
        final int SECONDS_PER_MINUTE = 60;
        final int MINUTES_PER_HOUR = 60;
        final int MILLISECONDS_PER_HOUR = MILLISECONDS_PER_SECOND * SECONDS_PER_MINUTE * MINUTES_PER_HOUR; // 60 * 60 * 1000
        final int MILLISECONDS_PER_MINUTE = MILLISECONDS_PER_SECOND * SECONDS_PER_MINUTE; // 60 * 1000


        int hours = (int) (milliSeconds / MILLISECONDS_PER_HOUR);

        milliSeconds = milliSeconds % MILLISECONDS_PER_HOUR;
        int minutes = (int) (milliSeconds / MILLISECONDS_PER_MINUTE);

        milliSeconds = milliSeconds % MILLISECONDS_PER_MINUTE;
        int seconds = (int) (milliSeconds / MILLISECONDS_PER_SECOND);

        if (hours > 0) {
            finalTimerString = hours + ":";
        }

        if (seconds < 10) {
            secondsString = "0" + seconds;
        } else {
            secondsString = "" + seconds;
        }

        finalTimerString = finalTimerString + minutes + ":" + secondsString;

        return finalTimerString;
    }

    /**
     * Reads the duration in milliseconds for a path or URI string through MediaMetadataRetriever.
     * Errors from setDataSource or Integer.parseInt (for example NumberFormatException when the
     * metadata is null) propagate to the caller.
     */
    public int getDuration(String uri) {
        MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();
        metaRetriever.setDataSource(uri);
        String out = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        return Integer.parseInt(out);

    }


    public void drawWave() {
        // start playback so the clip-length window sits in the middle of the track
        int duration_music = getDuration(link_music);
        int duration_clip = MANAGER_DATA.duration_video;
        // For example, a 180000 ms track with a 30000 ms clip gives start_time 150000 and start
        // 74999. A clip longer than the track makes start negative, so it is clamped to 0.
        int start_time = duration_music - duration_clip;
        start = start_time / 2 - 1;
        if (start < 0) {
            start = 0;
        }

        // The player's source is read straight from the intent's "link_music" extra, not from the
        // field used above for the duration.
        String musicLink = getIntent().getStringExtra("link_music");
        mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(musicLink);
            mediaPlayer.prepare();
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mediaPlayer.seekTo(start);
                    mediaPlayer.start();

                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * Stops and releases the player, then nulls the field so a repeated call does nothing.
     * Exceptions from the player are swallowed.
     */
    public void stopMedia() {
        if (mediaPlayer != null) {
            try {
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = null;
            } catch (Exception e) {
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Frees the player before the superclass tears the activity down.
        stopMedia();
        super.onDestroy();
    }
}
