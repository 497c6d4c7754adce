/*
 * Shows one template's preview and routes the user from it into that template's editor. onCreate
 * reads the extras and this device's saved like flag, builds the views in initLayout, then plays
 * the example from the device or first fetches it with LoadExample. The like control flips the
 * flag, posts it, adjusts the shown count and stores the flag. The "USE" control opens the editor
 * at once when the template's infor.txt is already present; otherwise it runs DownloadActivity for
 * result, and onActivityResult opens the editor on success. textStatus is the single status line
 * every step writes to.
 */
package com.video.newslideshow;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.bumptech.glide.Glide;
import com.video.newslideshow.UPDATE.FxMagic.CameraCaptureActivity;
import com.video.newslideshow.UPDATE.FxMagic.ManagerVideoAndAudio;
import com.video.newslideshow.UPDATE.templates.MUTIL_CUT_OUT.MainActivity_MULTI_BODY;
import com.video.newslideshow.UPDATE.templates.UpdateLikeCount;
import com.video.newslideshow.UPDATE.templates.cut_out_body.MainActivity_CutOut_Midle;
import com.video.newslideshow.UPDATE.templates.echo_body.MainActivity_Echo_Body;
import com.video.newslideshow.UPDATE.templates.magic_new_transform_effect.MainActivity_New_Transform;
import com.video.newslideshow.lib.AppUtil;
import com.video.newslideshow.lib.ReadInfor;
import com.video.newslideshow.lib.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * A template's preview, opened by the home screen with the String extras download, like, source_link,
 * icon_link, name and music: its name, icon, download and like counts and its example video, which is
 * fetched from the server (with its infor.txt) when it is not on the device yet. The like control posts
 * the like counter (add / subtract). "Use" downloads the template if it is not on the device
 * (DownloadActivity) and opens the screen the `editor` key of its infor.txt names.
 */
public class PreviewVideoActivity extends Activity {
    /**
     * Request code that onActivityResult matches to recognise the DownloadActivity result.
     */
    static final int KEY_DOWNLOAD = 17;
    int witdhScreen, heightScreen;
    /**
     * like is kept as text and parsed on each tap, so it must hold a decimal integer.
     */
    String download, like, source_link, icon_link, name, music;
    boolean liked;
    SharedPreferences pref;
    FrameLayout layoutRoot;
    ImageView iconView;
    TextView textName, textDownload, textLike, textUse, textStatus;
    VideoView videoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Display display = getWindowManager().getDefaultDisplay();
        witdhScreen = display.getWidth();
        heightScreen = display.getHeight();
        Intent intent = getIntent();
        download = intent.getStringExtra("download");
        like = intent.getStringExtra("like");
        source_link = intent.getStringExtra("source_link");
        icon_link = intent.getStringExtra("icon_link");
        name = intent.getStringExtra("name");
        music = intent.getStringExtra("music");
        // whether this device has liked the template, so the control can take the like back
        pref = getSharedPreferences(getPackageName(), MODE_PRIVATE);
        // One flag per template, keyed by its source_link, so each template keeps its own liked
        // state.
        liked = pref.getBoolean("like_" + source_link, false);

        initLayout();
        // Both the video and its infor.txt must exist to play; if either is missing, LoadExample
        // fetches both again.
        if (Util.checkExitFile(AppUtil.getPath_source_video_exmaple(source_link))
                && Util.checkExitFile(AppUtil.getPath_source_effect_video_example(source_link) + "/infor.txt")) {
            playExample();
        } else {
            textStatus.setText("Loading the example..");
            // Runs off the main thread; its onPostExecute either plays the example or reports the
            // failure.
            new LoadExample().execute();
        }
    }

    /**
     * Must run before any other use of the views, because onCreate writes to textStatus and
     * playExample right after it. The column holds a title row at 10% of the height, the video at
     * 60%, a button row at 10% and the status line.
     */
    public void initLayout() {
        layoutRoot = findViewById(R.id.layoutRoot);
        LinearLayout layoutMain = new LinearLayout(this);
        layoutMain.setOrientation(LinearLayout.VERTICAL);
        layoutMain.setGravity(Gravity.CENTER_HORIZONTAL);
        layoutRoot.addView(layoutMain, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        LinearLayout layoutTitle = new LinearLayout(this);
        layoutTitle.setGravity(Gravity.CENTER_VERTICAL);
        layoutMain.addView(layoutTitle, new LinearLayout.LayoutParams(witdhScreen, (int) (heightScreen * 0.1f)));
        iconView = new ImageView(this);
        layoutTitle.addView(iconView, new LinearLayout.LayoutParams((int) (heightScreen * 0.08f), (int) (heightScreen * 0.08f)));
        // The icon is loaded from the server every time, not from the device.
        Glide.with(this).load(AppUtil.getURL_SEVER_THEME_LIB_ANI_ICON(icon_link)).into(iconView);
        textName = new TextView(this);
        Util.setTextAppearance(textName, this, R.style.TextAppearance_Large);
        textName.setTextColor(Color.BLACK);
        textName.setPadding((int) (witdhScreen * 0.03f), 0, 0, 0);
        textName.setText(name);
        layoutTitle.addView(textName);

        videoView = new VideoView(this);
        LinearLayout.LayoutParams paramsVideo = new LinearLayout.LayoutParams(witdhScreen, (int) (heightScreen * 0.6f));
        layoutMain.addView(videoView, paramsVideo);
        // Looping is set once the player is prepared, so the example repeats.
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.setLooping(true);
            }
        });

        LinearLayout layoutButton = new LinearLayout(this);
        layoutButton.setGravity(Gravity.CENTER);
        layoutMain.addView(layoutButton, new LinearLayout.LayoutParams(witdhScreen, (int) (heightScreen * 0.1f)));
        textDownload = createButton(layoutButton, Color.parseColor("#e0e0e0"), Color.BLACK);
        textDownload.setText("\u2193 " + download);
        // Colours are passed as 0 because showLike sets them straight away.
        textLike = createButton(layoutButton, 0, 0);
        showLike();
        textLike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is flipped first so the post, the count and the stored flag all use the
                // new state. For example, like "12" tapped to like becomes "13" and posts 1; a
                // second tap gives "12" and posts 0. The count is changed only on the device, not
                // read back from the server.
                liked = !liked;
                new UpdateLikeCount(source_link, liked ? 1 : 0).execute();
                like = "" + (Integer.parseInt(like) + (liked ? 1 : -1));
                pref.edit().putBoolean("like_" + source_link, liked).apply();
                showLike();
            }
        });
        textUse = createButton(layoutButton, Color.parseColor("#3F51B5"), Color.WHITE);
        textUse.setText("USE");
        textUse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This checks the template's own folder, not the example folder that onCreate
                // checks.
                if (Util.checkExitFile(AppUtil.getPath_source_effect(source_link) + "/infor.txt")) {
                    openEditor();
                } else {
                    textStatus.setText("Downloading..");
                    Intent intent = new Intent(PreviewVideoActivity.this, DownloadActivity.class);
                    intent.putExtra("source_link", source_link);
                    // The outcome arrives in onActivityResult under KEY_DOWNLOAD.
                    startActivityForResult(intent, KEY_DOWNLOAD);
                }
            }
        });

        textStatus = new TextView(this);
        textStatus.setGravity(Gravity.CENTER);
        textStatus.setTextColor(Color.DKGRAY);
        layoutMain.addView(textStatus, new LinearLayout.LayoutParams(witdhScreen, LinearLayout.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Each button is 28% of the width and 6% of the height, with a 2% margin on both sides. On a
     * screen 1080 px wide that is 302 px plus 21 px each side, so the three buttons take 1032 px.
     */
    TextView createButton(LinearLayout parent, int background, int textColor) {
        TextView button = new TextView(this);
        button.setGravity(Gravity.CENTER);
        button.setBackgroundColor(background);
        button.setTextColor(textColor);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) (witdhScreen * 0.28f), (int) (heightScreen * 0.06f));
        params.leftMargin = params.rightMargin = (int) (witdhScreen * 0.02f);
        parent.addView(button, params);
        return button;
    }

    // A liked template shows a full heart on pink, else an empty one on grey.
    void showLike() {
        textLike.setText((liked ? "\u2665 " : "\u2661 ") + like);
        textLike.setBackgroundColor(Color.parseColor(liked ? "#ff4081" : "#e0e0e0"));
        textLike.setTextColor(liked ? Color.WHITE : Color.BLACK);
    }

    void playExample() {
        textStatus.setText("");
        // Called only after both example files were found or fetched.
        videoView.setVideoPath(AppUtil.getPath_source_video_exmaple(source_link));
        videoView.start();
    }

    // Opens the screen the template's editor key names, with the extras those screens read.
    void openEditor() {
        // The editor choice comes from the downloaded template's infor.txt, not the example's.
        String infor = AppUtil.getPath_source_effect(source_link) + "/infor.txt";
        Intent intent;
        switch (ReadInfor.read_editor(infor)) {
            case "transform":
                intent = new Intent(this, MainActivity_New_Transform.class);
                break;
            case "cut_out":
                intent = new Intent(this, MainActivity_CutOut_Midle.class);
                break;
            case "echo":
                intent = new Intent(this, MainActivity_Echo_Body.class);
                break;
            case "camera":
                // Only the camera editor needs the template loaded into ManagerVideoAndAudio
                // before its screen starts.
                ManagerVideoAndAudio.readTemplate(source_link);
                intent = new Intent(this, CameraCaptureActivity.class);
                break;
            // Any other editor value, unknown ones included, opens the multi-body editor.
            default:
                intent = new Intent(this, MainActivity_MULTI_BODY.class);
        }
        // Every editor gets the same four extras.
        intent.putExtra("source_link", source_link);
        intent.putExtra("name", name);
        intent.putExtra("icon_link", icon_link);
        intent.putExtra("music", music);
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Back in DownloadActivity also returns RESULT_CANCELED, so a cancel shows "Download
        // failed" too.
        if (requestCode == KEY_DOWNLOAD) {
            if (resultCode == RESULT_OK) {
                textStatus.setText("");
                openEditor();
            } else {
                textStatus.setText("Download failed");
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Stops the player before the activity goes away.
        videoView.stopPlayback();
        super.onDestroy();
    }

    /**
     * Fetches the example video.mp4 and infor.txt into getPath_source_effect_video_example; a part left by
     * a failure is removed, since the home screen takes both files as the template being unlocked.
     */
    class LoadExample extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected Boolean doInBackground(Void... params) {
            // The folder is created first so the FileOutputStream calls have a directory to write
            // into.
            String folder = AppUtil.getPath_source_effect_video_example(source_link);
            new File(folder).mkdirs();
            try {
                // video.mp4 is fetched first, then infor.txt; try-with-resources closes both
                // streams even when a copy fails.
                for (String file : new String[]{"video.mp4", "infor.txt"}) {
                    try (InputStream in = new URL(AppUtil.getURL_SEVER_THEME_LIB_ANI_EXAMPLE(source_link) + "/" + file).openStream();
                         OutputStream out = new FileOutputStream(folder + "/" + file)) {
                        // The buffer holds 32 KB; copying stops when read returns -1 at the end of
                        // the stream.
                        byte[] buffer = new byte[32768];
                        for (int read; (read = in.read(buffer)) != -1; ) {
                            out.write(buffer, 0, read);
                        }
                    }
                }
                return true;
            } catch (IOException e) {
                // An IOException on either file deletes the whole folder. No half set is left for
                // the check in onCreate to accept.
                Util.deleteDir(new File(folder));
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // onPostExecute runs on the main thread, so it can touch the views directly.
            if (result) {
                playExample();
            } else {
                textStatus.setText("Can't load the example, check your internet connection");
            }
        }
    }
}
