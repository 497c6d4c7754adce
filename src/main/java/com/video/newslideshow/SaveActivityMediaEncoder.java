package com.video.newslideshow;

import static com.arthenica.mobileffmpeg.Config.RETURN_CODE_CANCEL;
import static com.arthenica.mobileffmpeg.Config.RETURN_CODE_SUCCESS;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.core.content.FileProvider;

import com.arthenica.mobileffmpeg.ExecuteCallback;
import com.arthenica.mobileffmpeg.FFmpeg;
import com.video.newslideshow.UPDATE.templates.FaceData;
import com.video.newslideshow.UPDATE.templates.MANAGER_DATA;
import com.video.newslideshow.UPDATE.templates.ReadInfor;
import com.video.newslideshow.UPDATE.templates.cut_body_keep_bg.DATA_POS_EFFECT;
import com.video.newslideshow.UPDATE.templates.magic_new_transform_effect.MaskableFrameLayout;
import com.video.newslideshow.lib.AppUtil;
import com.video.newslideshow.lib.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/**
 * The video maker every template editor starts ("KEY_LINK_VIDEO" = its preview mp4, "encode" = true), and the
 * watch screen My Videos starts ("KEY_LINK_VIDEO" = a saved video, no "encode").
 * Making: the preview's frames are taken out with ffmpeg, each frame gets the bodies, masks, static image and
 * overlay the editor's preview lays over it (same views, same placement: placeBody; a keep-background template's
 * layers as its zoom screen places them: DATA_POS_EFFECT.place), and the frames are encoded
 * with the preview's audio into getPath_Out_Video_final()/<time>.mp4, which is then shown.
 */
public class SaveActivityMediaEncoder extends Activity {
    VideoView videoView;
    TextView textProgress;
    Button buttonShare;
    String linkVideo;
    String pathFrames;
    boolean making = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_save_video);
        videoView = (VideoView) findViewById(R.id.video_view);
        textProgress = (TextView) findViewById(R.id.text_progress);
        buttonShare = (Button) findViewById(R.id.button_share);
        linkVideo = getIntent().getStringExtra("KEY_LINK_VIDEO");
        // Without "encode" this is only the watch screen for an existing video.
        if (!getIntent().getBooleanExtra("encode", false)) {
            showVideo(linkVideo);
            return;
        }
        // The editor hands a null link when "making" is tapped before its preview was built.
        if (linkVideo == null || !new File(linkVideo).exists()) {
            Toast.makeText(this, "The preview video is not ready yet", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        // There must be at least one photo, because a body with no photo of its own falls back to
        // photo 0.
        if (MANAGER_DATA.list_bitmap_photo_link.size() == 0) {
            Toast.makeText(this, "Please select photos", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        making = true;
        textProgress.setText("Making video.. 0%");
        // The folder is emptied first so no frames from an earlier run are taken into this video.
        pathFrames = getCacheDir().getPath() + "/frames";
        Util.deleteDir(new File(pathFrames));
        new File(pathFrames).mkdirs();
        // The background frames at the video's size and 30 per second, b0.jpg .. b<N-1>.jpg.
        String[] cmd = {"-i", linkVideo, "-r", "30", "-s", MANAGER_DATA.video_size_X + "x" + MANAGER_DATA.video_size_Y,
                "-frames:v", "" + MANAGER_DATA.NUMBER_KEY_FRAME, "-q:v", "2", "-start_number", "0", pathFrames + "/b%d.jpg"};
        // The call returns at once. Frame drawing starts only after ffmpeg reports success, and
        // every other return code except a restartable cancel ends the making.
        FFmpeg.executeAsync(cmd, new ExecuteCallback() {
            @Override
            public void apply(long executionId, int returnCode) {
                if (restartedIfCancelled(returnCode, cmd, this)) {
                    return;
                }
                if (returnCode == RETURN_CODE_SUCCESS) {
                    new RenderFrames().execute();
                } else {
                    failMaking();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // FFmpeg.cancel() ends every run, so it is called only while this screen is still making.
        if (making) {
            FFmpeg.cancel();
        }
    }

    /**
     * FFmpeg.cancel() ends every run, also when the editor that started this maker is destroyed behind it: a run
     * cancelled while this screen is still making is started again.
     */
    boolean restartedIfCancelled(int returnCode, String[] cmd, ExecuteCallback callback) {
        // A run is started again only when it was cancelled, this screen is still making and it is
        // not being closed. A cancel caused by leaving this screen falls through to failMaking.
        if (returnCode != RETURN_CODE_CANCEL || !making || isFinishing()) {
            return false;
        }
        FFmpeg.executeAsync(cmd, callback);
        return true;
    }

    /** Also reached when ffmpeg was ended because the screen was left: then nothing is said. */
    void failMaking() {
        // Cleared first so onDestroy does not cancel ffmpeg again after the screen is closed.
        making = false;
        if (!isFinishing()) {
            Toast.makeText(this, "Fail create video", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    /**
     * Lays body view v out for one keyframe in a box of x_final x y_final px (an editor's preview box, or the
     * video itself): the centre at pos_x/pos_y (video px) scaled to the box, the base size from the slot's
     * image_x x image_y (video px) scaled the same way, times size %, then the rotation, the alpha (-1: none)
     * and the 3D turn. This is the arithmetic of the editors' onSurfaceTextureUpdated.
     */
    public static void placeBody(View v, FaceData faceData, int x_final, int y_final, int image_x, int image_y) {
        // Example with a 720 x 1280 video, a 360 x 640 box and a 300 x 400 slot: dub 0.75 gives
        // 150 x 200. Size 80 makes that 120 x 160, and pos 360,640 puts it at left 120, top 240.
        float dub = (float) image_x / image_y;
        int size_image_x = (int) ((float) (x_final * image_x) / MANAGER_DATA.video_size_X);
        int size_image_y = (int) (size_image_x / dub);
        // In a portrait box a landscape slot takes the scaled image_x as its height.
        if (x_final < y_final && dub > 1) {
            size_image_y = size_image_x;
            size_image_x = (int) (size_image_y * dub);
        }
        int w = (int) (size_image_x * faceData.size / 100f);
        int h = (int) (size_image_y * faceData.size / 100f);
        FrameLayout.LayoutParams paAnimation = new FrameLayout.LayoutParams(w, h);
        // With TOP | LEFT gravity the margins are offsets from the box's top-left corner, which
        // the centre-minus-half arithmetic assumes.
        paAnimation.gravity = Gravity.TOP | Gravity.LEFT;
        paAnimation.leftMargin = (int) ((float) x_final * faceData.pos_x / MANAGER_DATA.video_size_X - w / 2);
        paAnimation.topMargin = (int) ((float) y_final * faceData.pos_y / MANAGER_DATA.video_size_Y - h / 2);
        v.setLayoutParams(paAnimation);
        v.setRotation(faceData.rotate);
        // alpha is a percent: 50 gives 0.5.
        if (faceData.alpha != -1) {
            v.setAlpha(faceData.alpha / 100f);
        }
        if (MANAGER_DATA.IS_3D) {
            v.setRotationX(faceData.rot_Xis);
            v.setRotationY(faceData.rot_Yis);
        }
    }

    /**
     * Draws f0.jpg .. f<N-1>.jpg: background frame, then per body its photo (body i takes photo i, or photo 0
     * when there are fewer photos, as the editors seed their views) through its mask, the static image and the
     * frame's overlay. A missing keyframe, mask, overlay or background keeps the last one, as in the preview.
     */
    class RenderFrames extends AsyncTask<Void, Integer, Boolean> {
        @Override
        protected Boolean doInBackground(Void... voids) {
            int X = MANAGER_DATA.video_size_X, Y = MANAGER_DATA.video_size_Y;
            String pathEffect = AppUtil.getPath_source_effect(MANAGER_DATA.name_effect);
            String infor = pathEffect + "/infor.txt";
            FrameLayout layoutFrame = new FrameLayout(SaveActivityMediaEncoder.this);
            ArrayList<ImageView> listImageAnimation = new ArrayList<>();
            ArrayList<MaskableFrameLayout> listImageMaskAnimation = new ArrayList<>();
            // There is one photo view and one mask layer per body in arrayObject, added in index
            // order, so a later body is drawn over an earlier one.
            for (int i = 0; i < MANAGER_DATA.arrayObject.size(); i++) {
                ImageView image = new ImageView(SaveActivityMediaEncoder.this);
                // The view stays 0 x 0 until placeBody sizes it for a frame.
                image.setLayoutParams(new FrameLayout.LayoutParams(0, 0));
                int k = i < MANAGER_DATA.list_bitmap_photo_link.size() ? i : 0;
                image.setImageBitmap(MANAGER_DATA.list_bitmap_photo_link.get(k));
                MaskableFrameLayout frameLayout = new MaskableFrameLayout(SaveActivityMediaEncoder.this, null, PorterDuff.Mode.DST_IN, false);
                // Each mask layer covers the whole frame, so a mask image is laid over the full
                // video area.
                frameLayout.setLayoutParams(new FrameLayout.LayoutParams(X, Y));
                frameLayout.setPorterDuffXferMode(PorterDuff.Mode.DST_IN);
                frameLayout.addView(image);
                layoutFrame.addView(frameLayout);
                listImageAnimation.add(image);
                listImageMaskAnimation.add(frameLayout);
            }
            // A keep-background template: under_fix under the bodies, top_fix over them, where the zoom screen put them.
            String[] layers = {"under_fix", "top_fix"};
            for (int l = 0; l < layers.length; l++) {
                if (Util.checkExitFile(pathEffect + "/" + layers[l] + ".png")) {
                    ImageView layer = new ImageView(SaveActivityMediaEncoder.this);
                    layer.setImageBitmap(BitmapFactory.decodeFile(pathEffect + "/" + layers[l] + ".png"));
                    // Index 0 puts under_fix below every body. The end of the list puts top_fix
                    // above the bodies but below the static image and the overlay that are added
                    // after it.
                    layoutFrame.addView(layer, l == 0 ? 0 : layoutFrame.getChildCount());
                    DATA_POS_EFFECT.place(layer, X, Y, DATA_POS_EFFECT.posX, DATA_POS_EFFECT.posy, DATA_POS_EFFECT.scale);
                }
            }
            if (ReadInfor.is_have_static_image(infor)) {
                ImageView static_image_view = new ImageView(SaveActivityMediaEncoder.this);
                static_image_view.setImageBitmap(BitmapFactory.decodeFile(AppUtil.getPath_source_effect_static_image(MANAGER_DATA.name_effect)));
                layoutFrame.addView(static_image_view, new FrameLayout.LayoutParams(X, Y));
            }
            ImageView top_animation = new ImageView(SaveActivityMediaEncoder.this);
            layoutFrame.addView(top_animation, new FrameLayout.LayoutParams(X, Y));

            // One bitmap and canvas are reused for every frame.
            Bitmap frame = Bitmap.createBitmap(X, Y, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(frame);
            Bitmap background = null;
            try {
                // The loop stops early when the screen is closing; onPostExecute then takes the
                // fail path.
                for (int f = 0; f < MANAGER_DATA.NUMBER_KEY_FRAME && !isFinishing(); f++) {
                    Bitmap b = BitmapFactory.decodeFile(pathFrames + "/b" + f + ".jpg");
                    if (b != null) {
                        background = b;
                    }
                    // The black fill clears the previous frame and shows where no background frame
                    // has been decoded yet.
                    canvas.drawColor(Color.BLACK);
                    if (background != null) {
                        // The background is stretched to exactly X x Y.
                        canvas.drawBitmap(background, null, new Rect(0, 0, X, Y), null);
                    }
                    for (int i = 0; i < listImageAnimation.size(); i++) {
                        try {
                            // arrayObject.get(i) holds one FaceData per keyframe. A body with no
                            // entry for f throws here, and its view keeps its previous placement
                            // and mask.
                            FaceData faceData = ((ArrayList<FaceData>) MANAGER_DATA.arrayObject.get(i)).get(f);
                            placeBody(listImageAnimation.get(i), faceData, X, Y,
                                    ReadInfor.readRatioImageX(i + 1, infor), ReadInfor.readRatioImageY(i + 1, infor));
                            // Masks are read from mask<i+1>/d<f>.png.
                            String path_mask = pathEffect + "/mask" + (i + 1) + "/d" + f + ".png";
                            if (Util.checkExitFile(path_mask)) {
                                BitmapFactory.Options options = new BitmapFactory.Options();
                                options.inMutable = true;
                                listImageMaskAnimation.get(i).setMask(new BitmapDrawable(getResources(), BitmapFactory.decodeFile(path_mask, options)));
                            }
                        } catch (Exception e) {
                        }
                    }
                    // A PNG overlay is taken before a JPG of the same frame number.
                    String path_top = pathEffect + "/data/d" + f + ".png";
                    if (!Util.checkExitFile(path_top)) {
                        path_top = pathEffect + "/data/d" + f + ".jpg";
                    }
                    if (Util.checkExitFile(path_top)) {
                        top_animation.setImageBitmap(BitmapFactory.decodeFile(path_top));
                    }
                    // The layout is never attached to a window, so it has to be measured and laid
                    // out by hand at exactly X x Y before it can be drawn.
                    layoutFrame.measure(View.MeasureSpec.makeMeasureSpec(X, View.MeasureSpec.EXACTLY),
                            View.MeasureSpec.makeMeasureSpec(Y, View.MeasureSpec.EXACTLY));
                    layoutFrame.layout(0, 0, X, Y);
                    layoutFrame.draw(canvas);
                    FileOutputStream out = new FileOutputStream(pathFrames + "/f" + f + ".jpg");
                    frame.compress(Bitmap.CompressFormat.JPEG, 95, out);
                    out.close();
                    // Progress is f * 100 / N: with N = 150, frame 75 reports 50% and the last
                    // frame reports 99%.
                    publishProgress(f * 100 / MANAGER_DATA.NUMBER_KEY_FRAME);
                }
            } catch (Exception e) {
                return false;
            }
            return true;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            textProgress.setText("Making video.. " + values[0] + "%");
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (!result || isFinishing()) {
                failMaking();
                return;
            }
            AppUtil.createAllFolderIfNotExit();
            final String pathOut = AppUtil.getPath_Out_Video_final() + "/" + System.currentTimeMillis() + ".mp4";
            // The frames at 30 per second with the preview's audio (the template's or the chosen music).
            String[] cmd = {"-framerate", "30", "-i", pathFrames + "/f%d.jpg", "-i", linkVideo, "-map", "0:v", "-map", "1:a?",
                    "-c:v", "libx264", "-pix_fmt", "yuv420p", "-c:a", "aac", pathOut};
            FFmpeg.executeAsync(cmd, new ExecuteCallback() {
                @Override
                public void apply(long executionId, int returnCode) {
                    if (restartedIfCancelled(returnCode, cmd, this)) {
                        return;
                    }
                    // The frames are dropped on success and failure alike, but not before a
                    // cancelled run is restarted, since that run still needs them.
                    Util.deleteDir(new File(pathFrames));
                    if (returnCode == RETURN_CODE_SUCCESS) {
                        // Cleared before showing so a later onDestroy does not cancel other ffmpeg
                        // runs.
                        making = false;
                        showVideo(pathOut);
                    } else {
                        failMaking();
                    }
                }
            });
        }
    }

    /** Plays the video in a loop, with a button that shares it. */
    void showVideo(final String path) {
        textProgress.setVisibility(View.GONE);
        videoView.setVisibility(View.VISIBLE);
        buttonShare.setVisibility(View.VISIBLE);
        videoView.setVideoPath(path);
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                mediaPlayer.setLooping(true);
            }
        });
        videoView.start();
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // The authority must match the FileProvider declared as the package name +
                    // ".provider".
                    Uri uri = FileProvider.getUriForFile(SaveActivityMediaEncoder.this, getPackageName() + ".provider", new File(path));
                    Intent share = new Intent(Intent.ACTION_SEND);
                    share.setType("video/mp4");
                    share.putExtra(Intent.EXTRA_STREAM, uri);
                    // The app chosen to share to gets read access only to this one URI.
                    share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    startActivity(Intent.createChooser(share, "Share video"));
                } catch (Exception e) {
                    Toast.makeText(SaveActivityMediaEncoder.this, "Can't share video", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
