/*
 * Lets the user pick a clip-length section of a music file and returns that choice as an activity
 * result. onCreate requires the "link_music" and "name_music" extras; if either is missing it
 * shows a toast and finishes before building anything. Otherwise it measures the screen, builds a
 * dimmed overlay and a bottom card, adds a title and a range bar to that card, and creates a
 * MediaPlayer. The range bar covers the whole track in milliseconds and starts with a window of
 * MANAGER_DATA.duration_video centred in it. Each drag stores the left edge in START_TRIM_VALUE,
 * updates the time labels and seeks the player, and confirm returns that offset with the music
 * extras.
 */
package com.video.newslideshow.UPDATE.templates;

import android.app.Activity;
import android.content.Intent;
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
import android.widget.Toast;

import androidx.cardview.widget.CardView;

import com.bumptech.glide.Glide;
import com.crystal.crystalrangeseekbar.interfaces.OnRangeSeekbarChangeListener;
import com.crystal.crystalrangeseekbar.widgets.CrystalRangeSeekbar;
import com.video.newslideshow.R;
import com.video.newslideshow.UPDATE.lib.Util;
import com.video.newslideshow.ListDesignSlideshowActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class TrimMusicActicity extends Activity {
    FrameLayout layoutRoot;
    /**
     * Screen size in pixels, set by initSize. Being static, it is shared by every instance and
     * overwritten on each onCreate.
     */
    public static int witdhScreen;
    public static int heightScreen;
    MediaPlayer mediaPlayer;
    /**
     * Left edge of the selection in milliseconds, set by the range-bar listener and returned as
     * "start_trim". It stays 0 if the bar is never moved.
     */
    int START_TRIM_VALUE = 0;
    /**
     * Music path and display name from the launching intent. onCreate checks both for null before
     * any other method uses them.
     */
    String link_music;
    String name_music;
    /**
     * Initial playback position in milliseconds. It is a field so the OnPreparedListener created
     * in drawWave can read it.
     */
    int start;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Dark status-bar icons on a white bar; any failure is logged and does not stop the screen
        // from being built.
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
        link_music = getIntent().getStringExtra("link_music");
        name_music = getIntent().getStringExtra("name_music");
        // The early return matters: intRangeSeekBar calls name_music.length() and getFileDuration
        // opens link_music, so neither runs when an extra is missing.
        if (link_music == null || name_music == null) {
            Toast.makeText(this, "Can't select this music", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        // The order is required. Sizes must exist first, initDialog creates layout_Main that
        // intRangeSeekBar adds to, and drawWave creates the player that the range-bar listener
        // seeks.
        initSize();
        initUI();
        initDialog();
        intRangeSeekBar();
        drawWave();


    }


    public void initSize() {
        WindowManager wm = getWindowManager();
        Display display = wm.getDefaultDisplay();
        witdhScreen = display.getWidth();
        heightScreen = display.getHeight();

    }


    public void initUI() {
        layoutRoot = (FrameLayout) findViewById(R.id.layout_root);
        FrameLayout layout_main = Util.createFrameTop(this, 0, 0, witdhScreen, heightScreen);
        layoutRoot.addView(layout_main);
        layout_main.setBackgroundColor(Color.BLACK);
        // Full-screen black layer at 50% opacity behind the card.
        layout_main.setAlpha(0.5f);

    }

    ImageView icon_cancel, icon_ok;
    FrameLayout layout_Main, layout_Bottom, layout_Title, layout_Bar;

    public void initDialog() {
        CardView cardView = new CardView(this);
        // The card is 30% of the screen height, anchored to the bottom centre, with corner radius
        // 5% of the screen width.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(witdhScreen, (int) (heightScreen * 0.3));
        params.setMargins(0, 5, 0, 0);
        params.gravity = Gravity.BOTTOM | Gravity.CENTER;
        cardView.setLayoutParams(params);
        layoutRoot.addView(cardView);
        cardView.setRadius((int) (witdhScreen * 0.05));

        layout_Main = Util.createFrameBottom(this, 0, 0, witdhScreen, (int) (heightScreen * 0.3));
        layout_Main.setBackgroundColor(Color.BLACK);
        cardView.addView(layout_Main);


        // Button bar across the bottom 10% of the screen height inside the card.
        layout_Bottom = Util.createFrameBottom(this, 0, 0, witdhScreen, (int) (heightScreen * 0.1));
        layout_Main.addView(layout_Bottom);

        icon_cancel = new ImageView(this);
        // Icon sizes come from ListDesignSlideshowActivity's static screen height, so that class
        // must have measured the screen already.
        FrameLayout.LayoutParams layout_icon_cancel = new FrameLayout.LayoutParams((int) (ListDesignSlideshowActivity.heightScreen * 0.04), (int) (ListDesignSlideshowActivity.heightScreen * 0.04));
        layout_icon_cancel.leftMargin = (int) (witdhScreen * 0.03);
        layout_icon_cancel.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
        icon_cancel.setLayoutParams(layout_icon_cancel);
        layout_Bottom.addView(icon_cancel);
        Glide.with(this).load(Uri.parse("file:///android_asset/icon/icon_cancel.png")).into(icon_cancel);
        // Finishing without setResult gives the caller RESULT_CANCELED, so no trim is applied.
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
                // Returns the current left edge and both music extras with RESULT_OK; if the bar
                // was never touched the offset is 0.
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

    public void intRangeSeekBar() {
        // Title strip 5% of the screen high at the top of the card, showing the track name.
        layout_Title = Util.createFrameTop(this, 0, 0, witdhScreen, (int) (heightScreen * 0.05));
        layout_Main.addView(layout_Title);
        TextView tv_filename = new TextView(this);
        FrameLayout.LayoutParams layout_filename = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        layout_filename.gravity = Gravity.CENTER;
        tv_filename.setLayoutParams(layout_filename);
        tv_filename.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        tv_filename.setTextColor(Color.parseColor("#ffffff"));
        layout_Title.addView(tv_filename);
        tv_filename.setGravity(Gravity.CENTER);
        // Names longer than 30 characters are cut to the first 29 plus "..", so a 40-character
        // name shows as 31 characters.
        if (name_music.length() > 30) {
            tv_filename.setText(name_music.substring(0, 29) + "..");
        } else {
            tv_filename.setText(name_music);
        }
        // Strip that holds the range bar and its two time labels.
        layout_Bar = Util.createFrameBottom(this, 0, (int) (heightScreen * 0.1), witdhScreen, (int) (heightScreen * 0.15));
        layout_Main.addView(layout_Bar);
        // initial selection: a clip-length window centred in the track
        int duration_music = getFileDuration(link_music);
        int duration_clip = MANAGER_DATA.duration_video;
        int start_time = duration_music - duration_clip;
        int min = start_time / 2 - 1;
        int max = 0;
        if (min < 0) {
            min = 0;
        }
        max = min + duration_clip;

        CrystalRangeSeekbar rangeSeekbar = new CrystalRangeSeekbar(this);
        FrameLayout.LayoutParams layout_rangeSeekbar = new FrameLayout.LayoutParams(witdhScreen, FrameLayout.LayoutParams.WRAP_CONTENT);
        layout_rangeSeekbar.gravity = Gravity.CENTER;
        rangeSeekbar.setLayoutParams(layout_rangeSeekbar);
        // The bar spans the whole track in milliseconds, and the INTEGER data type makes its
        // values whole milliseconds.
        rangeSeekbar.setMinValue(0);
        rangeSeekbar.setMaxValue(duration_music);
        rangeSeekbar.setMinStartValue(min);
        rangeSeekbar.setMaxStartValue(max);
        rangeSeekbar.setBarColor(Color.parseColor("#5d5d5d"));
        rangeSeekbar.setBarHighlightColor(Color.parseColor("#fcf13a"));
        rangeSeekbar.setLeftThumbColor(Color.parseColor("#fbea2e"));
        rangeSeekbar.setRightThumbColor(Color.parseColor("#fbea2e"));
        rangeSeekbar.setLeftThumbHighlightColor(Color.parseColor("#fb1047"));
        rangeSeekbar.setRightThumbHighlightColor(Color.parseColor("#fb1047"));
        rangeSeekbar.setDataType(CrystalRangeSeekbar.DataType.INTEGER);
        // setFixGap keeps the thumbs duration_clip apart, so the selected window stays one clip
        // long while it is dragged.
        rangeSeekbar.setFixGap(duration_clip);
        rangeSeekbar.apply();
        layout_Bar.addView(rangeSeekbar);
        //add min and max time
        TextView tv_min_time = new TextView(this);
        FrameLayout.LayoutParams layout_min_time = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        layout_min_time.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
        // Label margins are fractions of ListDesignSlideshowActivity's static screen size: 4% of
        // its width to the side and 3% of its height from the top.
        layout_min_time.leftMargin = (int) (ListDesignSlideshowActivity.witdhScreen * 0.04);
        layout_min_time.topMargin = (int) (ListDesignSlideshowActivity.heightScreen * 0.03);
        tv_min_time.setLayoutParams(layout_min_time);
        tv_min_time.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        tv_min_time.setTypeface(tv_min_time.getTypeface(), Typeface.BOLD);
        tv_min_time.setTextColor(Color.parseColor("#ffffff"));
        layout_Bar.addView(tv_min_time);
        // The initial labels show raw millisecond values such as "84999" until the first
        // valueChanged rewrites them as m:ss.
        tv_min_time.setText("" + min);
        TextView tv_max_time = new TextView(this);
        FrameLayout.LayoutParams layout_max_time = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        layout_max_time.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
        layout_max_time.rightMargin = (int) (ListDesignSlideshowActivity.witdhScreen * 0.04);
        layout_max_time.topMargin = (int) (ListDesignSlideshowActivity.heightScreen * 0.03);
        tv_max_time.setLayoutParams(layout_max_time);
        tv_max_time.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        tv_max_time.setTypeface(tv_max_time.getTypeface(), Typeface.BOLD);
        tv_max_time.setTextColor(Color.parseColor("#ffffff"));
        layout_Bar.addView(tv_max_time);
        tv_max_time.setText("" + max);

        rangeSeekbar.setOnRangeSeekbarChangeListener(new OnRangeSeekbarChangeListener() {
            @Override
            public void valueChanged(Number minValue, Number maxValue) {
                try {
                    // The left thumb becomes the offset that the confirm button returns.
                    START_TRIM_VALUE = minValue.intValue();
                    tv_min_time.setText(formateMilliSeccond(minValue.intValue()));
                    tv_max_time.setText(formateMilliSeccond(maxValue.intValue()));
                    // Seeks to the new start and starts playback once the seek completes. Setting
                    // the listener again replaces the earlier one, and any exception, such as a
                    // null player after stopMedia, is swallowed so dragging does not crash.
                    mediaPlayer.seekTo(minValue.intValue());
                    mediaPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
                        @Override
                        public void onSeekComplete(MediaPlayer mp) {
                            mediaPlayer.start();
                        }
                    });
                } catch (Exception e) {
                }
            }
        });


    }

    /**
     * Turns milliseconds into m:ss, or h:m:ss from one hour up, padding only the seconds. For
     * example, 125000 gives "2:05"; 7205000 is 2 hours with 5000 left, giving "2:0:05".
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
     * Reads a file's duration by opening it at its absolute path and passing the file descriptor
     * to MediaMetadataRetriever. Any file, IO or runtime error, including parseLong failing on
     * null metadata, is logged and the method returns 0. The finally block releases the retriever
     * and closes the stream whether or not reading succeeded.
     */
    public static int getFileDuration(String filepath) {

        MediaMetadataRetriever retriever = null;
        FileInputStream inputSream = null;
        int timeInMillis = 0;

        try {
            retriever = new MediaMetadataRetriever();
            inputSream = new FileInputStream(new File(filepath).getAbsolutePath());
            retriever.setDataSource(inputSream.getFD());
            // The duration is parsed as a long and narrowed to int, which holds values up to about
            // 24.8 days of milliseconds.
            timeInMillis = (int) Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));

        } catch (FileNotFoundException e) {
            e.printStackTrace();


        } catch (IOException e) {
            e.printStackTrace();
        } catch (RuntimeException e) {
            e.printStackTrace();
        } finally {
            try {
                if (retriever != null) {
                    retriever.release();
                }
                if (inputSream != null) {
                    inputSream.close();
                }
            } catch (Exception e) {
                //Ignore me
            }
        }

        return timeInMillis;

    }

    /**
     * Duration from a path or URI string. Unlike getFileDuration, failures here propagate instead
     * of returning 0.
     */
    public int getDuration(String uri) {
        MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();
        metaRetriever.setDataSource(uri);
        String out = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        return Integer.parseInt(out);

    }

    public void drawWave() {
        // start playback so the clip-length window sits in the middle of the track
        int duration_music = getFileDuration(link_music);
        int duration_clip = MANAGER_DATA.duration_video;
        int start_time = duration_music - duration_clip;
        start = start_time / 2 - 1;
        if (start < 0) {
            start = 0;
        }

        // The player's source comes straight from the intent extra, which onCreate already checked
        // for null.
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
     * Stops and releases the player, then nulls the field so later calls, and the range-bar
     * listener's seek, find no player. Exceptions are swallowed.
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
        // Releases the player before the superclass tears the activity down.
        stopMedia();
        super.onDestroy();
    }
}
