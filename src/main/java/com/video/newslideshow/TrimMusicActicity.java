/*
 * Lets the user pick which slice of a music file to use, through a bottom dialog over a
 * half-transparent black layer, and returns the pick to the caller. onCreate requires the
 * link_music and name_music extras, then builds the dialog, the range bar and the player in that
 * order. The range bar spans the audio length in milliseconds with a fixed window as long as
 * MANAGER_DATA.duration_video; moving it updates START_TRIM_VALUE, the time labels and the
 * playback position. Confirming returns start_trim with the name and link as RESULT_OK; cancel
 * only finishes. onDestroy stops and releases the player.
 */
package com.video.newslideshow;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnSeekCompleteListener;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;

import com.bumptech.glide.Glide;
import com.crystal.crystalrangeseekbar.interfaces.OnRangeSeekbarChangeListener;
import com.crystal.crystalrangeseekbar.widgets.CrystalRangeSeekbar;
import com.video.newslideshow.lib.Util;
import com.video.newslideshow.UPDATE.templates.MANAGER_DATA;

public class TrimMusicActicity extends Activity {
    FrameLayout layoutRoot;
    FrameLayout layout_Main;
    FrameLayout layout_Title;
    FrameLayout layout_Bottom;
    FrameLayout layout_Bar;
    ImageView icon_cancel;
    ImageView icon_ok;
    /**
     * Start of the chosen window in milliseconds, written by the range bar listener and returned
     * as start_trim.
     */
    int START_TRIM_VALUE = 0;
    MediaPlayer mediaPlayer;
    /**
     * Playback start for drawWave's prepared listener, from the same formula as the range bar's
     * initial start.
     */
    int start;
    String link_music;
    String name_music;
    /**
     * Static screen size, read once in onCreate without any orientation swap; every size in the
     * dialog is a fraction of these.
     */
    public static int heightScreen;
    public static int witdhScreen;

    protected void onCreate(Bundle savedInstanceState) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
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
        // Without both extras the activity finishes before building any view, so the layout
        // methods below never see a null name or link.
        if (link_music == null || name_music == null) {
            Toast.makeText(this, "Can't select this music", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        Display display = getWindowManager().getDefaultDisplay();
        witdhScreen = display.getWidth();
        heightScreen = display.getHeight();
        layoutRoot = (FrameLayout) findViewById(R.id.layout_root);
        // A full-screen black layer at 50% alpha sits under the dialog.
        FrameLayout backBG = Util.createFrameTop(this, 0, 0, witdhScreen, heightScreen);
        layoutRoot.addView(backBG);
        backBG.setBackgroundColor(Color.BLACK);
        backBG.setAlpha(0.5f);
        // initDialog must run first because it creates layout_Main, which intRangeSeekBar adds to.
        // drawWave runs last, so the player does not exist yet while the range bar is being set
        // up.
        initDialog();
        intRangeSeekBar();
        drawWave();


    }

    /**
     * Builds a card anchored to the bottom, 30% of the screen tall with a corner radius of 5% of
     * the width, holding layout_Main. Its 10% bottom strip carries cancel on the left, confirm on
     * the right and a centred Trim label; icons load from the app's assets through Glide.
     */
    public void initDialog() {
        CardView cardView = new CardView(this);
        LayoutParams parent = new LayoutParams(witdhScreen, (int) (heightScreen * 0.3));
        parent.setMargins(0, 5, 0, 0);
        parent.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        cardView.setLayoutParams(parent);
        layoutRoot.addView(cardView);
        cardView.setRadius((int) (witdhScreen * 0.05));
        layout_Main = Util.createFrameBottom(this, 0, 0, witdhScreen, (int) (heightScreen * 0.3));
        layout_Main.setBackgroundColor(Color.BLACK);
        cardView.addView(layout_Main);
        layout_Bottom = Util.createFrameBottom(this, 0, 0, witdhScreen, (int) (heightScreen * 0.1));
        layout_Main.addView(layout_Bottom);
        icon_cancel = new ImageView(this);
        // Icon sizes follow the screen height: cancel is 4% and confirm 6%, so 80 and 120 px on a
        // screen 2000 px tall.
        LayoutParams params = new LayoutParams((int) (heightScreen * 0.04), (int) (heightScreen * 0.04));
        params.leftMargin = (int) (witdhScreen * 0.03);
        params.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
        icon_cancel.setLayoutParams(params);
        layout_Bottom.addView(icon_cancel);
        Glide.with(this).load(Uri.parse("file:///android_asset/icon/icon_cancel.png")).into(icon_cancel);
        icon_cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Finishing without setResult gives the caller RESULT_CANCELED.
                finish();
            }
        });
        icon_ok = new ImageView(this);
        LayoutParams icon_ok_param = new LayoutParams((int) (heightScreen * 0.06), (int) (heightScreen * 0.06));
        icon_ok_param.rightMargin = (int) (witdhScreen * 0.03);
        icon_ok_param.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
        icon_ok.setLayoutParams(icon_ok_param);
        layout_Bottom.addView(icon_ok);
        icon_ok.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent data = new Intent();
                // START_TRIM_VALUE is in milliseconds. The range bar tells its listener at once
                // when it is set, so it starts at the centred start the bar first shows.
                data.putExtra("start_trim", START_TRIM_VALUE);
                data.putExtra("name_music", name_music);
                data.putExtra("link_music", link_music);
                setResult(RESULT_OK, data);
                finish();
            }
        });

        Glide.with(this).load(Uri.parse("file:///android_asset/icon/icon_cofirm.png")).into(icon_ok);


        TextView multi = new TextView(this);
        LayoutParams multiParam = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        multiParam.gravity = Gravity.CENTER;
        multi.setLayoutParams(multiParam);
        multi.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        multi.setTypeface(multi.getTypeface(), Typeface.BOLD);
        multi.setTextColor(Color.parseColor("#ffffff"));
        layout_Bottom.addView(multi);
        multi.setText("Trim");
    }

    /**
     * Adds the title strip with the music name and, below it, the range bar with a time label on
     * each side.
     */
    public void intRangeSeekBar() {
        layout_Title = Util.createFrameTop(this, 0, 0, witdhScreen, (int) (heightScreen * 0.05));
        layout_Main.addView(layout_Title);
        TextView title = new TextView(this);
        LayoutParams params_1 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params_1.gravity = Gravity.CENTER;
        title.setLayoutParams(params_1);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        title.setTextColor(Color.parseColor("#ffffff"));
        layout_Title.addView(title);
        title.setGravity(Gravity.CENTER);
        String name = name_music;
        // Long names are cut to their first 29 characters plus two dots, so a 40-character name
        // shows as 31 characters.
        if (name.length() > 30) {
            name = name.substring(0, 29) + "..";
        }
        title.setText(name);

        layout_Bar = Util.createFrameBottom(this, 0, (int) (heightScreen * 0.1), witdhScreen, (int) (heightScreen * 0.15));
        layout_Main.addView(layout_Bar);


        // Both durations are in milliseconds; duration_audio is 0 when the file's metadata can't
        // be read.
        final int duration_audio = getDuration(link_music);
        final int duration_video = MANAGER_DATA.duration_video;
        // start of the trim window: centre of the audio, clamped to 0
        int startValue = (duration_audio - duration_video) / 2;
        // Example: 60000 ms of audio and a 20000 ms video give 40000 / 2 - 1 = 19999, so the
        // window runs from 19999 to 39999. Audio shorter than the video gives a negative start,
        // which becomes 0.
        startValue -= 1;
        if (startValue < 0) {
            startValue = 0;
        }
        CrystalRangeSeekbar rangeSeek = new CrystalRangeSeekbar(TrimMusicActicity.this);
        LayoutParams parent = new LayoutParams(witdhScreen, LayoutParams.WRAP_CONTENT);
        parent.gravity = Gravity.CENTER;
        rangeSeek.setLayoutParams(parent);
        rangeSeek.setMinValue(0);
        // The bar's values are milliseconds from 0 to the audio length.
        rangeSeek.setMaxValue(duration_audio);
        rangeSeek.setMinStartValue(startValue);
        rangeSeek.setMaxStartValue(startValue + duration_video);
        rangeSeek.setBarColor(Color.parseColor("#5d5d5d"));
        rangeSeek.setBarHighlightColor(Color.parseColor("#fcf13a"));
        rangeSeek.setLeftThumbColor(Color.parseColor("#fbea2e"));
        rangeSeek.setRightThumbColor(Color.parseColor("#fbea2e"));
        rangeSeek.setLeftThumbHighlightColor(Color.parseColor("#fb1047"));
        rangeSeek.setRightThumbHighlightColor(Color.parseColor("#fb1047"));
        rangeSeek.setDataType(CrystalRangeSeekbar.DataType.INTEGER);
        // The fixed gap keeps the thumbs one video length apart, so moving one moves the other;
        // apply makes the settings above take effect.
        rangeSeek.setFixGap(duration_video);
        rangeSeek.apply();
        layout_Bar.addView(rangeSeek);
        final int minFinalValue = startValue;
        final int maxFinalValue = startValue + duration_video;
        final TextView min = new TextView(TrimMusicActicity.this);
        LayoutParams params_min = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        params_min.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
        params_min.leftMargin = (int) (witdhScreen * 0.04);
        params_min.topMargin = (int) (heightScreen * 0.03);
        min.setLayoutParams(params_min);

        min.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        min.setTypeface(min.getTypeface(), Typeface.BOLD);
        min.setTextColor(Color.parseColor("#ffffff"));
        layout_Bar.addView(min);
        // The first labels show raw millisecond numbers; the listener replaces them with formatted
        // m:ss text.
        min.setText(minFinalValue + "");

        final TextView max = new TextView(TrimMusicActicity.this);
        LayoutParams params_max = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        params_max.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
        params_max.rightMargin = (int) (witdhScreen * 0.04);
        params_max.topMargin = (int) (heightScreen * 0.03);
        max.setLayoutParams(params_max);
        max.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        max.setTypeface(max.getTypeface(), Typeface.BOLD);
        max.setTextColor(Color.parseColor("#ffffff"));
        layout_Bar.addView(max);
        max.setText(maxFinalValue + "");
        rangeSeek.setOnRangeSeekbarChangeListener(new OnRangeSeekbarChangeListener() {
            @Override
            public void valueChanged(Number minValue, Number maxValue) {
                try {
                    START_TRIM_VALUE = minValue.intValue();
                    min.setText(formateMilliSeccond(minValue.intValue()));
                    max.setText(formateMilliSeccond(maxValue.intValue()));
                    mediaPlayer.seekTo(minValue.intValue());
                    mediaPlayer.setOnSeekCompleteListener(new OnSeekCompleteListener() {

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
     * Formats milliseconds as [h:]m:ss, with hours only when nonzero and minutes unpadded.
     * Example: 3725000 ms gives 1 h with 125000 ms left, then 2 min and 5 s, so 1:2:05; 65000 ms
     * gives 1:05.
     */
    public static String formateMilliSeccond(long milliseconds) {
        String finalTimerString = "";
        String secondsString = "";
        String hourstring = "";

        // Convert total duration into time
        int hours = (int) (milliseconds / (1000 * 60 * 60));
        int minutes = (int) (milliseconds % (1000 * 60 * 60)) / (1000 * 60);
        int seconds = (int) ((milliseconds % (1000 * 60 * 60)) % (1000 * 60) / 1000);
        // Add hours if there
        if (hours > 0) {
            hourstring = hours + ":";
        }

        // Prepending 0 to seconds if it is one digit
        if (seconds < 10) {
            secondsString = "0" + seconds;
        } else {
            secondsString = "" + seconds;
        }

        finalTimerString = hourstring + minutes + ":" + secondsString;
        return finalTimerString;
    }

    /**
     * Reads the length in milliseconds from the file's metadata.
     */
    public int getDuration(String path) {
        try {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            retriever.setDataSource(path);
            String durationStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            retriever.release();
            // A file it cannot read, or one without duration metadata, counts as 0 ms.
            return Integer.parseInt(durationStr);
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Sets up playback from the centred start, repeating intRangeSeekBar's calculation with a
     * second metadata read. prepare runs synchronously on the calling thread; any exception while
     * loading is swallowed.
     */
    public void drawWave() {
        final int duration_audio = getDuration(link_music);
        final int duration_video = MANAGER_DATA.duration_video;
        start = (duration_audio - duration_video) / 2 - 1;
        if (start < 0) {
            start = 0;
        }
        String path = getIntent().getStringExtra("link_music");
        mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(path);
            mediaPlayer.prepare();
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    mediaPlayer.seekTo(start);
                    mediaPlayer.start();
                }
            });
        } catch (Exception iae) {

        }
    }

    /**
     * Setting mediaPlayer to null after release makes later calls do nothing.
     */
    public void stopMedia() {
        if (mediaPlayer != null) {
            try {
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = null;
            } catch (Exception ex) {
            }
        }
    }

    @Override
    protected void onDestroy() {
        // The player is released before super.onDestroy runs.
        stopMedia();
        super.onDestroy();
    }
}
