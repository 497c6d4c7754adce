/*
 * Runs the editing screen for a video template that places one or more photo "bodies" over a
 * background video. A background task reads the template's infor.txt and its per-body keyframe
 * files into MANAGER_DATA, then the video view is built and FFmpeg trims the background video and
 * mixes in music; the result plays looping on a TextureView. On every texture update the playback
 * position selects a keyframe at 30 per second, and each body's photo is positioned, scaled,
 * rotated, faded and masked, with a per-frame overlay image on top. The user can pick photos, crop
 * each one to its body's aspect ratio, replace or reset the music, and pass the preview file to
 * the save screen. MediaPlayer, the layer lists, MANAGER_DATA and the allow_running flag are
 * shared between lifecycle callbacks, activity results and the frame callback, so the metadata
 * must be loaded before the view is built and the surface must exist before FFmpeg output is
 * played.
 */
package com.video.newslideshow.UPDATE.templates.MUTIL_CUT_OUT;

import static com.arthenica.mobileffmpeg.Config.RETURN_CODE_SUCCESS;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.SurfaceTexture;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;

import com.arthenica.mobileffmpeg.ExecuteCallback;
import com.arthenica.mobileffmpeg.FFmpeg;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.material.card.MaterialCardView;
import com.theartofdev.edmodo.cropper.CropImage;
import com.video.newslideshow.R;
import com.video.newslideshow.SaveActivityMediaEncoder;
import com.video.newslideshow.UPDATE.lib.AppUtil;
import com.video.newslideshow.UPDATE.lib.Util;
import com.video.newslideshow.UPDATE.staticclass.DialogLoading;
import com.video.newslideshow.UPDATE.templates.FaceData;
import com.video.newslideshow.ListDesignSlideshowActivity;
import com.video.newslideshow.UPDATE.templates.ListMusicActivity;
import com.video.newslideshow.UPDATE.templates.MANAGER_DATA;
import com.video.newslideshow.UPDATE.templates.ReadInfor;
import com.video.newslideshow.UPDATE.templates.ShowIntroActivity;
import com.video.newslideshow.UPDATE.addface.GalleryActivityFace;
import com.video.newslideshow.UPDATE.templates.magic_new_transform_effect.MaskableFrameLayout;
import com.video.newslideshow.lib.AppConst;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.util.ArrayList;
import java.util.Queue;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentLinkedQueue;

// Cho Phép nhiều body trong 1 image , video
// Sử dụng cho những template có 1 nhân vật nhưng nhiều background or nhiều nhân vật
// Use for template ( 1 person with multi background ) , ( multi vatar ..)
public class MainActivity_MULTI_BODY extends Activity implements TextureView.SurfaceTextureListener {
    // layout
    FrameLayout layoutRoot;
    /**
     * After onCreate this holds the scroll view made by initVideoLayout, because that method
     * assigns the field again after initLayoutScrollMain has set it.
     */
    ScrollView scrollView;
    LinearLayout layoutCotain;
    /**
     * The layoutAd field is the row that initVideoLayout adds to the scrolling column;
     * loadAdViewButtomLayout builds a separate local frame with the same name for the banner.
     */
    FrameLayout layoutMenu, layoutMusic, layout_picture, layoutBottom, layoutTop, layoutAd;
    FrameLayout layoutContainTitle;
    /**
     * videoLayout stacks every preview layer in add order: the TextureView, then one masked frame
     * per body, the optional static image and the overlay last, so later layers draw above earlier
     * ones; bg is the card's inner frame that holds it.
     */
    FrameLayout videoLayout, bg;
    CardView cardView;

    /**
     * Rebuilt for every body on every frame, so it only ever holds the params of the body placed
     * last.
     */
    FrameLayout.LayoutParams paAnimation;

    // view
    TextView name_music, numberSelectText;
    ImageView icon_delete_music;
    /**
     * top_animation shows the per-frame overlay image; static_image_view exists only when
     * infor.txt declares a static image.
     */
    ImageView top_animation, static_image_view;

    /**
     * Gets its SurfaceTextureListener only after the background task has filled MANAGER_DATA, so
     * the frame callback never runs before keyframes exist.
     */
    private TextureView textureView;
    /**
     * Created in initLayoutVideoAndCofirmButton, configured by loadMedia and set to null by
     * releaseMediaPlayer; every caller checks for null first.
     */
    private MediaPlayer mediaPlayer;
    /**
     * Made from the SurfaceTexture when it becomes available; while it is null loadMedia returns
     * at once, and a new music choice is deferred until the surface exists.
     */
    Surface surface;

    /**
     * high_video is the card height in pixels set by initVideoLayout; the menu rows below the card
     * are offset from it.
     */
    int witdh_video, high_video;
    /**
     * Base on-screen size of the current body's photo at 100 percent, recomputed for each body on
     * each frame before the keyframe's size percentage scales it.
     */
    int size_image_x, size_image_y;

    RequestOptions requestOptions = new RequestOptions();

    // data ready
    boolean pressReady = false;
    int photonew = 0;
    /**
     * Holds the keyframe list of the body positioned last; each entry of MANAGER_DATA.arrayObject
     * is one body's list with one FaceData per frame.
     */
    ArrayList<FaceData> data;
    boolean load_video_ready = false;
    String name_effect;
    String name_magic;
    /**
     * Path of the latest FFmpeg output, set by exeFFemge when its last command succeeds and passed
     * to the save screen.
     */
    String linkVideo;
    /**
     * Path returned by the music picker; replaced by the template's own audio when the file does
     * not exist.
     */
    String link_new_audio;
    /**
     * Index of the body whose thumbnail opened the cropper; both crop result branches replace that
     * slot in MANAGER_DATA's photo path and bitmap lists.
     */
    int index_current_select_crop;
    /**
     * Set when the music picker is cancelled.
     */
    boolean CANCEL_CHOICE = false;
    /**
     * Set by the music result; onSurfaceTextureAvailable reads it to choose the new-music branch
     * and clears it at the end.
     */
    boolean use_new_music = false;
    /**
     * bitmapTop_effect is decoded again on each frame that has an overlay file; bitmap_static is
     * loaded once by the background task.
     */
    Bitmap bitmapTop_effect, bitmap_static;
    /**
     * Parallel lists: index i holds body i's ImageView and the mask frame that wraps it, matching
     * arrayObject index i, mask folder mask(i+1) and entry i+1 of infor.txt.
     */
    ArrayList<ImageView> listImageAnimation = new ArrayList<>();
    ArrayList<MaskableFrameLayout> listImageMaskAnimation = new ArrayList<>();
    /**
     * Root of external storage, read once when the activity object is created.
     */
    String rootFilePath = Environment.getExternalStorageDirectory().getPath();

    // border for video
    LinearLayout layoutBoder_Ani;

    /**
     * Static, so the handler, queue and runnable are shared by every instance of this activity.
     */
    protected static final Handler handler = new Handler();
    /**
     * A concurrent queue, so actions can be added from any thread while the runnable drains it on
     * the handler's thread.
     */
    protected static final Queue<Callable<Object>> actionQueue = new ConcurrentLinkedQueue<>();
    // for admob
    AdView adView;
    /**
     * Gates onSurfaceTextureUpdated: false while paused or while loadMedia swaps the video, true
     * again once playback restarts.
     */
    boolean allow_running = false;

    /**
     * Runs every queued Callable until the queue is empty, swallowing exceptions so one failing
     * action does not stop the rest, then posts itself again 250 ms later, so once started it
     * keeps polling.
     */
    protected static final Runnable runnable = new Runnable() {//this runnable pops actions off the queue and executes them
        @Override
        public void run() {
            Callable<Object> action;
            do {
                action = actionQueue.poll();
                if (action != null) {
                    try {
                        action.call();
                    } catch (Exception e) {
                    }
                }
            } while (action != null);
            handler.postDelayed(this, 250);
        }
    };
    /**
     * Filled from the default display in onCreate before any layout is built; every size and
     * offset in this screen is a fraction of these two values.
     */
    public static int witdhScreen, heightScreen;
    public static float densityDpi;
    /**
     * Request codes for startActivityForResult; onActivityResult tells the gallery, download and
     * music results apart by them, alongside the croppers' own codes.
     */
    public static final int KEY_SELECT_PHOTO = 0x100;
    static final int KEY_DOWNLOAD = 0x120, KEY_SElECT_MUSIC = 0x130;
    /**
     * Blocks a second tap on the making button from starting the save screen twice; onResume
     * clears it.
     */
    boolean flagClick;

    /**
     * Stops playback and frame updates and marks the pause, so the next onResume restarts the
     * video from its start.
     */
    @Override
    protected void onPause() {
        if (mediaPlayer != null)
            mediaPlayer.pause();
        allow_running = false;
        pause = true;
        Log.d("Pause", pause + "");
        super.onPause();
    }

    /**
     * Static, so the value outlives one instance of the activity and a new instance's onResume
     * sees what the last onPause left.
     */
    static boolean pause;
    /**
     * Static counter that paces the interstitial ad across instances; see onCreate and
     * initLayoutVideoAndCofirmButton.
     */
    static int count = 0;
    /**
     * Filled only when loadAdmodFULL's request succeeds, and reset to null when it fails.
     */
    private InterstitialAd mInterstitialAd;

    /**
     * After a pause, the overlay view is rebuilt and the video restarts from zero with frame
     * updates enabled; any exception, such as one thrown before the layout exists, is swallowed so
     * super.onResume still runs.
     */
    @Override
    protected void onResume() {
        try {
            Log.d("Pause", pause + "");
            if (pause == true) {
                resetLayoutAgain();
                if (mediaPlayer != null) {
                    mediaPlayer.seekTo(0);
                    mediaPlayer.start();
                }
                allow_running = true;
            }
            pause = false;
            flagClick = false;
        } catch (Exception e) {
            e.getMessage();
        }
        super.onResume();
    }

    /**
     * Swaps in a fresh overlay ImageView sized to the preview box: 0.6 of the screen width for
     * portrait videos, 0.96 otherwise, with height equal to width divided by the ratio; on a
     * 1080-pixel screen a 720x1280 video gives 648x1152. It is added last so it stays on top.
     */
    public void resetLayoutAgain() {
        videoLayout.removeView(top_animation);
        float videoRatio;
        top_animation = new ImageView(this);
        videoRatio = (float) MANAGER_DATA.video_size_X / MANAGER_DATA.video_size_Y;
        if (videoRatio < 1) {
            FrameLayout.LayoutParams paramsTop = new FrameLayout.LayoutParams((int) (0.6 * MainActivity_MULTI_BODY.witdhScreen), (int) (0.6 * MainActivity_MULTI_BODY.witdhScreen / videoRatio));
            paramsTop.gravity = Gravity.CENTER;
            top_animation.setLayoutParams(paramsTop);

        } else {
            FrameLayout.LayoutParams paramsTop = new FrameLayout.LayoutParams((int) (0.96 * MainActivity_MULTI_BODY.witdhScreen), (int) (0.96 * MainActivity_MULTI_BODY.witdhScreen / videoRatio));
            paramsTop.gravity = Gravity.CENTER;
            top_animation.setLayoutParams(paramsTop);

        }
        videoLayout.addView(top_animation);
    }

    /**
     * Called on the UI thread for each new video frame; it does nothing unless the player exists,
     * is playing and allow_running is set.
     */
    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
        Log.d("xx", "load");
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying() && allow_running) {
                float rotate;
                float size;
                int currentPosition = mediaPlayer.getCurrentPosition();
                // Keyframes run at 30 per second, truncated: 1500 ms gives frame 45. A frame
                // outside 0 to NUMBER_KEY_FRAME-1 returns early and leaves every layer as the last
                // frame set it.
                int frame = (int) (((currentPosition * 30L) / 1000));
                if (frame < 0 || frame >= MANAGER_DATA.NUMBER_KEY_FRAME || !allow_running) {
                    return;
                }

                // Each body's work sits in its own try, so a body whose keyframe list is too short
                // or whose bitmap is missing is skipped without stopping the others.
                for (int i = 0; i < listImageAnimation.size(); i++) {
                    try {
                        data = (ArrayList<FaceData>) MANAGER_DATA.arrayObject.get(i);
                        if (data != null) {
                            // The body's list needs at least frame+1 entries, one per line of its
                            // data file.
                            FaceData faceData = data.get(frame);
                            // Keyframe coordinates are in the video's native pixels; dividing by
                            // the native size gives fractions of the box, and the margins below
                            // make the point the body's center.
                            float left = faceData.pos_x / MANAGER_DATA.video_size_X;
                            float top = faceData.pos_y / MANAGER_DATA.video_size_Y;
                            rotate = faceData.rotate;
                            size = faceData.size;
                            float rot_Xis = faceData.rot_Xis;
                            float rot_Yis = faceData.rot_Yis;
                            float alpha = faceData.alpha;

                            // infor.txt is read again for body i+1 on every frame; dub is the
                            // body's width over height.
                            int image_x = ReadInfor.readRatioImageX(i + 1, AppUtil.getPath_source_effect(name_effect) + "/infor.txt");
                            int image_y = ReadInfor.readRatioImageY(i + 1, AppUtil.getPath_source_effect(name_effect) + "/infor.txt");
                            float dub = (float) image_x / image_y;
                            float videoRatio;
                            // the same ratio between vieo and image
                            int y_final = 0;
                            int x_final = 0;
                            // Same box as resetLayoutAgain: x_final and y_final are the preview's
                            // on-screen width and height.
                            videoRatio = (float) MANAGER_DATA.video_size_X / MANAGER_DATA.video_size_Y;
                            if (videoRatio >= 1) {
                                y_final = (int) (0.96 * MainActivity_MULTI_BODY.witdhScreen / videoRatio);
                                x_final = (int) (0.96 * MainActivity_MULTI_BODY.witdhScreen);

                            } else {
                                y_final = (int) (0.6 * MainActivity_MULTI_BODY.witdhScreen / videoRatio);
                                x_final = (int) (0.6 * MainActivity_MULTI_BODY.witdhScreen);

                            }
                            // width video  x_final ,      height video y_final
                            if (x_final < y_final) {
                                // đây là đảm bảo size image x*y luôn dưới size module video
                                if ((float) MANAGER_DATA.video_size_X > (float) MANAGER_DATA.video_size_Y) {
                                    // video x>y
                                    if (dub <= 1) {
                                        // In a portrait box, a body no wider than tall takes its
                                        // width as its share of the video width and its height
                                        // from its aspect. Example: box 648 wide, video 720 wide,
                                        // body 400x600 (dub 0.667) gives width 648*400/720 = 360
                                        // and height 360/0.667 = 540. Both video-orientation
                                        // branches compute the same.
                                        size_image_x = (int) ((float) (x_final * image_x) / (float) MANAGER_DATA.video_size_X);
                                        size_image_y = (int) (size_image_x / dub);
                                    } else {
                                        // A body wider than tall in a portrait box takes that
                                        // share as its height instead: body 600x400 (dub 1.5) in a
                                        // 648-wide box of a 720-wide video gives height 540 and
                                        // width 810.
                                        size_image_y = (int) ((float) (x_final * image_x) / (float) MANAGER_DATA.video_size_X);
                                        size_image_x = (int) (size_image_y * dub);
                                    }
                                } else {
                                    // video x<y
                                    if (dub <= 1) {
                                        size_image_x = (int) ((float) (x_final * image_x) / (float) MANAGER_DATA.video_size_X);
                                        size_image_y = (int) (size_image_x / dub);
                                    } else {
                                        size_image_y = (int) ((float) (x_final * image_x) / (float) MANAGER_DATA.video_size_X);
                                        size_image_x = (int) (size_image_y * dub);
                                    }
                                }
                            } else {
                                if ((float) MANAGER_DATA.video_size_X > (float) MANAGER_DATA.video_size_Y) {
                                    // video x>y
                                    if (dub >= 1) {
                                        // In a landscape or square box every branch takes the
                                        // width share first and derives the height from the
                                        // aspect, whatever dub is.
                                        size_image_x = (int) ((float) (x_final * image_x) / (float) MANAGER_DATA.video_size_X);
                                        size_image_y = (int) (size_image_x / dub);
                                    } else {
                                        size_image_x = (int) ((float) (x_final * image_x) / (float) MANAGER_DATA.video_size_X);
                                        size_image_y = (int) (size_image_x / dub);
                                    }
                                } else {
                                    // video x<y
                                    if (dub >= 1) {
                                        size_image_x = (int) ((float) (x_final * image_x) / (float) MANAGER_DATA.video_size_X);
                                        size_image_y = (int) (size_image_x / dub);
                                    } else {
                                        size_image_x = (int) ((float) (x_final * image_x) / (float) MANAGER_DATA.video_size_X);
                                        size_image_y = (int) (size_image_x / dub);
                                    }
                                }
                            }

                            // Both branches place the body alike. Example: base 360x540 at size 50
                            // gives 180x270; with pos_x 360 of 720 in a 648-wide box the left
                            // margin is 324-90 = 234, and with pos_y 640 of 1280 in a 1152-high
                            // box the top margin is 576-135 = 441.
                            if (MANAGER_DATA.video_size_X > MANAGER_DATA.video_size_Y) {
                                paAnimation = new FrameLayout.LayoutParams((int) (size_image_x * size / 100), (int) (size_image_y * size / 100));
                                paAnimation.gravity = Gravity.TOP | Gravity.LEFT;
                                paAnimation.leftMargin = (int) ((float) x_final * left - (int) (size_image_x * size / 100) / 2);
                                paAnimation.topMargin = (int) ((float) y_final * top - (int) (size_image_y * size / 100) / 2);
                                listImageAnimation.get(i).setRotation(rotate);
                                listImageAnimation.get(i).setLayoutParams(paAnimation);
                                // The bitmap is read from MANAGER_DATA on every frame, so a newly
                                // cropped or picked photo shows on the next frame without
                                // rebuilding the layers.
                                listImageAnimation.get(i).setImageBitmap(MANAGER_DATA.list_bitmap_photo_link.get(i));
                                // A keyframe alpha of -1 leaves the view's opacity unchanged; any
                                // other value is a percentage, so 50 becomes 0.5.
                                if (alpha != -1)
                                    listImageAnimation.get(i).setAlpha(alpha / 100);
                            } else {
                                paAnimation = new FrameLayout.LayoutParams((int) (size_image_x * size / 100), (int) (size_image_y * size / 100));
                                paAnimation.gravity = Gravity.TOP | Gravity.LEFT;
                                paAnimation.leftMargin = (int) ((float) x_final * left - (int) (size_image_x * size / 100) / 2);
                                paAnimation.topMargin = (int) ((float) y_final * top - (int) (size_image_y * size / 100) / 2);
                                listImageAnimation.get(i).setRotation(rotate);
                                listImageAnimation.get(i).setLayoutParams(paAnimation);
                                listImageAnimation.get(i).setImageBitmap(MANAGER_DATA.list_bitmap_photo_link.get(i));
                                if (alpha != -1)
                                    listImageAnimation.get(i).setAlpha(alpha / 100);
                            }

                            // The mask frame covers the whole box, so a mask image drawn at box
                            // size lines up with the video frame.
                            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(x_final, y_final);
                            listImageMaskAnimation.get(i).setLayoutParams(params);

                            // Masks live in mask(i+1)/d<frame>.png; a frame with no mask file
                            // keeps the mask set on an earlier frame. The bitmap is decoded as
                            // mutable.
                            String path_mask = AppUtil.getPath_source_effect(name_effect) + "/mask" + (i + 1) + "/d" + frame + ".png";
                            if (Util.checkExitFile(path_mask)) {
                                BitmapFactory.Options options = new BitmapFactory.Options();
                                options.inMutable = true;
                                Bitmap b = BitmapFactory.decodeFile(AppUtil.getPath_source_effect(name_effect) + "/mask" + (i + 1) + "/d" + frame + ".png", options);
                                BitmapDrawable background = new BitmapDrawable(getResources(), b);
                                listImageMaskAnimation.get(i).setMask(background);
                            }

                            // Tilts around the X and Y axes apply only to templates flagged as 3D;
                            // otherwise those keyframe values are not used.
                            if (MANAGER_DATA.IS_3D) {
                                listImageAnimation.get(i).setRotationX(rot_Xis);
                                listImageAnimation.get(i).setRotationY(rot_Yis);
                            }
                        }
                    } catch (Exception e) {
                    }
                }
                // The static image is set again on each frame, once the background task has loaded
                // it.
                try {
                    if (static_image_view != null) {
                        if (bitmap_static != null) {
                            static_image_view.setImageBitmap(bitmap_static);
                        }
                    }
                    // The overlay for a frame is data/d<frame>.png, falling back to .jpg; with
                    // neither file the previous overlay stays. The view is cleared before the new
                    // bitmap is set.
                    String path_top = AppUtil.getPath_source_effect(name_effect) + "/data/d" + frame + ".png";
                    if (Util.checkExitFile(path_top)) {
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        bitmapTop_effect = BitmapFactory.decodeFile(path_top, options);
                        if (top_animation != null) {
                            top_animation.setImageBitmap(null);
                            top_animation.destroyDrawingCache();
                            top_animation.setImageBitmap(bitmapTop_effect);
                        }
                    } else {
                        path_top = AppUtil.getPath_source_effect(name_effect) + "/data/d" + frame + ".jpg";
                        if (Util.checkExitFile(path_top)) {
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            bitmapTop_effect = BitmapFactory.decodeFile(path_top, options);
                            if (top_animation != null) {
                                top_animation.setImageBitmap(null);
                                top_animation.destroyDrawingCache();
                                top_animation.setImageBitmap(bitmapTop_effect);
                            }

                        }
                    }

                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Builds the whole screen, then either loads the template in the background or, when infor.txt
     * is absent, opens the download screen and waits for KEY_DOWNLOAD.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // Window bar colours can only be set from API 21; a failure here is logged and the
            // screen still builds.
            if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                Window window = this.getWindow();

                // add FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag to the window
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

                // Dark status bar icons, matching the white status bar set below.
                this.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

                // finally change the color
                window.setStatusBarColor(Color.parseColor("#ffffff"));
                window.setNavigationBarColor(Color.parseColor("#6f6f6f"));

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        setContentView(R.layout.activity_main);
        densityDpi = getResources().getDisplayMetrics().densityDpi;
        // The orientation request is skipped on API 26 only.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }

        // The static screen size must be set before any layout method runs, since all of them size
        // views from it.
        Display display = getWindowManager().getDefaultDisplay();
        witdhScreen = display.getWidth();
        heightScreen = display.getHeight();

        layoutRoot = findViewById(R.id.layoutRoot);
        layoutRoot.setBackgroundColor(Color.WHITE);

        // Starts the ads SDK; the completion callback does nothing.
        MobileAds.initialize(MainActivity_MULTI_BODY.this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

        // init layout main
        initLayoutScrollMain();
        // load ad view
        loadAdViewButtomLayout();
        // init data
        name_effect = getIntent().getStringExtra("source_link");
        getIntent().getStringExtra("icon_link");
        // Without infor.txt the template is downloaded first (KEY_DOWNLOAD: loaded then, or the screen closes).
        if (Util.checkExitFile(AppUtil.getPath_source_effect(name_effect) + "/infor.txt")) {
            // Clears the shared template data before the background task fills it.
            MANAGER_DATA.init();
            // The loading dialog stays up until exeFFemge dismisses it after the first FFmpeg
            // build finishes or fails.
            DialogLoading.getNewProcess_Have_percent(MainActivity_MULTI_BODY.this, "Loaing", false).show();
            loadBitmapPhoto loadBitmapPhoto = new loadBitmapPhoto(name_effect);
            loadBitmapPhoto.execute();

            // Adds a frame one tenth of the screen high to the layoutAd row at the end of the
            // scrolling column.
            FrameLayout bottomlayout = Util.createFrameBottom(MainActivity_MULTI_BODY.this, 0, 0, witdhScreen, (int) (0.1f * heightScreen));
            layoutAd.addView(bottomlayout);

        } else {
            startActivityForResult(new Intent(this, com.video.newslideshow.DownloadActivity.class).putExtra("source_link", name_effect), KEY_DOWNLOAD);
        }
        // Interstitial pacing with the static count: an instance starts loading in onCreate only
        // when count is already 3 or more, and initLayoutVideoAndCofirmButton shows it only if the
        // load has finished by then. Starting from 0, the fourth opening is the first one that
        // loads.
        if (count >= 3) {
            loadAdmodFULL();
        }
    }

    /**
     * The outer scroll view fills the screen minus the banner and a 0.5 percent gap: with a
     * 2340-pixel screen and a 150-pixel banner it is 2340-11-150 = 2179 pixels high. The title and
     * menu rows are stacked in a vertical column inside it.
     */
    public void initLayoutScrollMain() {
        AdSize adSize = getAdSize();
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(witdhScreen, heightScreen - (int) (heightScreen * 0.005) - adSize.getHeightInPixels(this));
        params.gravity = Gravity.TOP;
        scrollView = new ScrollView(MainActivity_MULTI_BODY.this);
        scrollView.setLayoutParams(params);
        layoutRoot.addView(scrollView);

        layoutCotain = new LinearLayout(MainActivity_MULTI_BODY.this);
        FrameLayout.LayoutParams paramsContain = new FrameLayout.LayoutParams(witdhScreen, FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutCotain.setLayoutParams(paramsContain);
        scrollView.addView(layoutCotain);
        layoutCotain.setOrientation(LinearLayout.VERTICAL);

        // create layout
        FrameLayout.LayoutParams paramsRow = new FrameLayout.LayoutParams(witdhScreen, FrameLayout.LayoutParams.WRAP_CONTENT);
        FrameLayout.LayoutParams paramsTopRow = new FrameLayout.LayoutParams(witdhScreen, FrameLayout.LayoutParams.WRAP_CONTENT);
        paramsTopRow.gravity = Gravity.TOP;

        layoutMenu = new FrameLayout(MainActivity_MULTI_BODY.this);
        layoutContainTitle = new FrameLayout(MainActivity_MULTI_BODY.this);
        layoutMenu.setLayoutParams(paramsRow);
        layoutContainTitle.setLayoutParams(paramsRow);

        layoutCotain.addView(layoutContainTitle);
        layoutCotain.addView(layoutMenu);
        initTitle();
        initVideoLayout();
    }

    /**
     * Builds the banner bar at the bottom of layoutRoot, its height the adaptive banner height
     * plus a 0.5 percent gap above the ad.
     */
    public void loadAdViewButtomLayout() {
        AdSize adSize = getAdSize();

        FrameLayout layoutAd = Util.createFrameBottom(MainActivity_MULTI_BODY.this, 0, (int) (0 * heightScreen), witdhScreen, adSize.getHeightInPixels(this) + (int) (heightScreen * 0.005));
        layoutRoot.addView(layoutAd);

        adView = new AdView(this);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.TOP;
        params.topMargin = (int) (heightScreen * 0.005);
        adView.setLayoutParams(params);
        adView.setAdUnitId(AppConst.id_baner_admob1);
        adView.setAdSize(adSize);

        layoutAd.addView(adView);
        layoutAd.setBackgroundColor(Color.parseColor("#6f6f6f"));

        // A banner request is made only when the app is not marked as purchased; the bar and its
        // label are built either way.
        if (!com.video.newslideshow.UPDATE.lib.AppConst.STATUS_PURCHASE) {
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        }
        // load text ad
        TextView testAd = new TextView(this);
        FrameLayout.LayoutParams paramsText = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        paramsText.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        paramsText.topMargin = (int) (0.02 * heightScreen);
        testAd.setLayoutParams(paramsText);
        testAd.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        testAd.setTypeface(testAd.getTypeface(), Typeface.NORMAL);
        testAd.setTextColor(Color.parseColor("#ffffff"));
        // Added after the banner, so within the frame it draws above it, at half opacity.
        layoutAd.addView(testAd);
        testAd.setText("Loading Ad..");
        testAd.setAlpha(0.5f);
    }

    /**
     * Loads asynchronously; the field is set when the ad arrives and cleared if loading fails, so
     * callers must check for null.
     */
    public void loadAdmodFULL() {
        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAd.load(this, AppConst.id_full_admob1, adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd interstitialAd) {
                mInterstitialAd = interstitialAd;
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                mInterstitialAd = null;
            }
        });
    }

    /// This snippet hides the system bars.
    public void FullScreencall() {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            // lower api
            View v = this.getWindow().getDecorView();
            v.setSystemUiVisibility(View.GONE);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            //for new api versions.
            View decorView = getWindow().getDecorView();
            int uiOptions = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            decorView.setSystemUiVisibility(uiOptions);
        }
    }

    /**
     * The banner width is the screen width in dp: 1080 pixels at density 2.625 gives 411 dp, which
     * fixes the anchored adaptive banner's height.
     */
    private AdSize getAdSize() {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;
        int adWidth = (int) (widthPixels / density);

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    /**
     * Runs from the background task's onPostExecute once MANAGER_DATA holds the template, so the
     * prompt can show number_image. The player is created before the TextureView gets its
     * listener, so it exists when onSurfaceTextureAvailable fires.
     */
    public void initLayoutVideoAndCofirmButton() {
        numberSelectText.setText("Please select " + MANAGER_DATA.number_image + " photos");
        float videoRatio;
        createMediaPlayer();
        textureView = new TextureView(MainActivity_MULTI_BODY.this);
        videoRatio = (float) MANAGER_DATA.video_size_X / MANAGER_DATA.video_size_Y;
        // Added first, so the video lies under every layer that prepear_data_effect adds later.
        videoLayout.addView(textureView);
        // Both ratio branches fill the video frame; the frame itself was sized by initVideoLayout.
        if (videoRatio < 1) {
            FrameLayout.LayoutParams paramsVideo = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            paramsVideo.gravity = Gravity.CENTER;
            textureView.setLayoutParams(paramsVideo);
            videoLayout.setLayoutParams(paramsVideo);

        } else {
            FrameLayout.LayoutParams paramsVideo = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            paramsVideo.gravity = Gravity.CENTER;
            textureView.setLayoutParams(paramsVideo);
            videoLayout.setLayoutParams(paramsVideo);
        }

        // Once the view is attached and its SurfaceTexture is ready, onSurfaceTextureAvailable
        // starts the FFmpeg build.
        textureView.setSurfaceTextureListener(this);
        // The interstitial shows when count reaches 2 or more and an ad is already loaded; count
        // resets only when an ad is shown, otherwise it keeps growing.
        count++;
        if (count >= 2) {
            if (mInterstitialAd != null) {
                mInterstitialAd.show(this);
                count = 0;
            }
        }
    }

    /**
     * Builds a second scroll view below the title bar, starting 5 percent down and 95 percent of
     * the screen high, holding the card with the preview and the picture, music and making rows.
     */
    public void initVideoLayout() {
        // init video
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(witdhScreen, (int) (heightScreen - 0.05 * heightScreen));
        // Leaves room for the 5 percent title bar that initTitle adds to layoutRoot.
        params.topMargin = (int) (0.05 * heightScreen);
        scrollView = new ScrollView(MainActivity_MULTI_BODY.this);
        scrollView.setLayoutParams(params);
        layoutRoot.addView(scrollView);

        layoutCotain = new LinearLayout(MainActivity_MULTI_BODY.this);
        FrameLayout.LayoutParams paramsContain = new FrameLayout.LayoutParams(witdhScreen, FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutCotain.setLayoutParams(paramsContain);
        scrollView.addView(layoutCotain);
        layoutCotain.setOrientation(LinearLayout.VERTICAL);

        // create layout
        FrameLayout.LayoutParams paramsRow = new FrameLayout.LayoutParams(witdhScreen, FrameLayout.LayoutParams.WRAP_CONTENT);
        FrameLayout.LayoutParams paramsTopRow = new FrameLayout.LayoutParams(witdhScreen, FrameLayout.LayoutParams.WRAP_CONTENT);
        paramsTopRow.gravity = Gravity.TOP;

        layoutMenu = new FrameLayout(MainActivity_MULTI_BODY.this);
        layoutAd = new FrameLayout(MainActivity_MULTI_BODY.this);
        layoutMenu.setLayoutParams(paramsRow);
        layoutAd.setLayoutParams(paramsRow);

        layoutCotain.addView(layoutMenu);
        layoutCotain.addView(layoutAd);

        RequestOptions requestOptions = new RequestOptions();
        requestOptions.dontAnimate();
        requestOptions.priority(Priority.HIGH);

        float videoRatio;
        // create layout video, width depends on the video ratio
        cardView = new CardView(MainActivity_MULTI_BODY.this);
        // The box ratio comes from the example video's infor.txt because the template's own
        // metadata is not loaded yet; a ratio of 0 falls back to 9:16.
        String path_infor = AppUtil.getPath_source_effect_video_example(getIntent().getStringExtra("source_link")) + "/infor.txt";
        videoRatio = ReadInfor.readRatioNoChild(path_infor);
        if (videoRatio == 0.0f) {
            videoRatio = 9f / 16f;
        }

        // Portrait: the card is 0.6 of the screen wide at the top, and the picture, music and
        // making rows sit 3, 12 and 20 percent of screen height below the card's height. A 9:16
        // ratio on a 1080-pixel screen gives a 648x1152 card.
        if (videoRatio < 1) {
            FrameLayout.LayoutParams paramsCard = new FrameLayout.LayoutParams((int) (0.6f * MainActivity_MULTI_BODY.witdhScreen), (int) (0.6f * MainActivity_MULTI_BODY.witdhScreen / videoRatio));
            paramsCard.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
            paramsCard.topMargin = (int) (0f * MainActivity_MULTI_BODY.heightScreen);
            cardView.setLayoutParams(paramsCard);
            cardView.setRadius((int) (0.017 * ListDesignSlideshowActivity.witdhScreen));
            cardView.setElevation(0f);

            bg = Util.createFrameTop(MainActivity_MULTI_BODY.this, 0, (int) (0f * MainActivity_MULTI_BODY.heightScreen), (int) (0.6f * MainActivity_MULTI_BODY.witdhScreen), (int) (0.6f * MainActivity_MULTI_BODY.witdhScreen / videoRatio));
            videoLayout = Util.createFrameCenter(MainActivity_MULTI_BODY.this, 0, 0, (int) (0.6f * MainActivity_MULTI_BODY.witdhScreen), (int) (0.6f * MainActivity_MULTI_BODY.witdhScreen / videoRatio));

            high_video = (int) (0.6f * MainActivity_MULTI_BODY.witdhScreen / videoRatio);
            layout_picture = Util.createFrameTop(MainActivity_MULTI_BODY.this, 0, high_video + (int) (0.03 * MainActivity_MULTI_BODY.heightScreen), witdhScreen, (int) (0.06 * MainActivity_MULTI_BODY.heightScreen));
            layoutMenu.addView(layout_picture);
            layoutMusic = Util.createFrameTop(MainActivity_MULTI_BODY.this, 0, high_video + (int) (0.12 * MainActivity_MULTI_BODY.heightScreen), witdhScreen, (int) (0.08 * MainActivity_MULTI_BODY.heightScreen));
            layoutMenu.addView(layoutMusic);
            layoutBottom = Util.createFrameTop(MainActivity_MULTI_BODY.this, 0, high_video + (int) (0.2 * MainActivity_MULTI_BODY.heightScreen), witdhScreen, (int) (0.1 * MainActivity_MULTI_BODY.heightScreen));
            layoutMenu.addView(layoutBottom);

        } else {
            // Landscape or square: the card is 0.96 of the screen wide with a 10 percent top
            // margin, and the rows sit 20, 27 and 35 percent below its height; 16:9 on a
            // 1080-pixel screen gives 1036x583.
            FrameLayout.LayoutParams paramsCard = new FrameLayout.LayoutParams((int) (0.96 * MainActivity_MULTI_BODY.witdhScreen), (int) (0.96 * MainActivity_MULTI_BODY.witdhScreen / videoRatio));
            paramsCard.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
            paramsCard.topMargin = (int) (0.1 * MainActivity_MULTI_BODY.heightScreen);
            cardView.setLayoutParams(paramsCard);
            cardView.setRadius((int) (0.018 * ListDesignSlideshowActivity.witdhScreen));
            cardView.setElevation(0f);

            bg = Util.createFrameTop(MainActivity_MULTI_BODY.this, 0, (int) (0f * MainActivity_MULTI_BODY.heightScreen), (int) (0.96 * MainActivity_MULTI_BODY.witdhScreen), (int) (0.96 * MainActivity_MULTI_BODY.witdhScreen / videoRatio));
            videoLayout = Util.createFrameCenter(MainActivity_MULTI_BODY.this, 0, 0, (int) (0.96 * MainActivity_MULTI_BODY.witdhScreen), (int) (0.96 * MainActivity_MULTI_BODY.witdhScreen / videoRatio));

            high_video = (int) (0.96 * MainActivity_MULTI_BODY.witdhScreen / videoRatio);
            layout_picture = Util.createFrameTop(MainActivity_MULTI_BODY.this, 0, high_video + (int) (0.2 * MainActivity_MULTI_BODY.heightScreen), witdhScreen, (int) (0.06 * MainActivity_MULTI_BODY.heightScreen));
            layoutMenu.addView(layout_picture);
            layoutMusic = Util.createFrameTop(MainActivity_MULTI_BODY.this, 0, high_video + (int) (0.27 * MainActivity_MULTI_BODY.heightScreen), witdhScreen, (int) (0.08 * MainActivity_MULTI_BODY.heightScreen));
            layoutMenu.addView(layoutMusic);
            layoutBottom = Util.createFrameTop(MainActivity_MULTI_BODY.this, 0, high_video + (int) (0.35 * MainActivity_MULTI_BODY.heightScreen), witdhScreen, (int) (0.1 * MainActivity_MULTI_BODY.heightScreen));
            layoutMenu.addView(layoutBottom);
        }

        // Nesting order card, bg, videoLayout; all preview layers go into videoLayout.
        layoutMenu.addView(cardView);
        cardView.addView(bg);
        bg.addView(videoLayout);

        // init layout pictures
        ImageView image_picture = Util.createImageViewLeft(MainActivity_MULTI_BODY.this, (int) (0.02 * witdhScreen), (int) (0.00 * witdhScreen), (int) (0.97 * witdhScreen * 150 / 720 * 0.35), (int) (0.97 * witdhScreen * 150 / 720 * 0.35));
        // Icon sides derive from the 720x150 making banner: on a 1080-pixel screen
        // 0.97*1080*150/720 = 218, so a 0.35 icon is 76 pixels.
        layout_picture.addView(image_picture);
        if (!isFinishing())
            Glide.with(MainActivity_MULTI_BODY.this).load(Uri.parse("file:///android_asset/icon/picture_icon.png")).apply(requestOptions).into(image_picture);

        // init layout music and icon delete
        ImageView image_icon_music = Util.createImageViewLeft(MainActivity_MULTI_BODY.this, (int) (0.02 * witdhScreen), (int) (0.00 * witdhScreen), (int) (0.97 * witdhScreen * 150 / 720 * 0.25), (int) (0.97 * witdhScreen * 150 / 720 * 0.25));
        layoutMusic.addView(image_icon_music);
        if (!isFinishing())
            Glide.with(MainActivity_MULTI_BODY.this).load(Uri.parse("file:///android_asset/icon/music_icon.png")).apply(requestOptions).into(image_icon_music);

        name_music = Util.createTextViewCENTERLEFT(getApplicationContext(), (int) (0.97 * witdhScreen * 150 / 720 * 0.35) + (int) (0.05 * witdhScreen), (int) (0 * ListDesignSlideshowActivity.heightScreen), FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        Util.setTextAppearance(name_music, MainActivity_MULTI_BODY.this, android.R.style.TextAppearance_Small);
        name_music.setText("Replace music");
        name_music.setTextColor(Color.parseColor("#282828"));
        layoutMusic.addView(name_music);
        // Clears the trimmed-music temp folder before opening the music list; its result arrives
        // as KEY_SElECT_MUSIC.
        layoutMusic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Util.deleteDir(new File(AppUtil.getPath_Music_trim_temp()));
                // go to choose music
                Intent intent = new Intent(MainActivity_MULTI_BODY.this, ListMusicActivity.class);
                startActivityForResult(intent, KEY_SElECT_MUSIC);
            }
        });

        ImageView arrray_right = Util.createImageViewRight(MainActivity_MULTI_BODY.this, (int) (0.02 * witdhScreen), (int) (0.00 * witdhScreen), (int) (0.97 * witdhScreen * 150 / 720 * 0.25), (int) (0.97 * witdhScreen * 150 / 720 * 0.25));
        layoutMusic.addView(arrray_right);
        if (!isFinishing())
            Glide.with(MainActivity_MULTI_BODY.this).load(Uri.parse("file:///android_asset/icon/music_next_b.png")).apply(requestOptions).into(arrray_right);

        // should enable it for create trim audio temp or new audio success
        icon_delete_music = Util.createImageViewRight(MainActivity_MULTI_BODY.this, (int) (0.13 * witdhScreen), (int) (0.00 * witdhScreen), (int) (0.97 * witdhScreen * 150 / 720 * 0.4), (int) (0.97 * witdhScreen * 150 / 720 * 0.4));
        // Hidden until a build with new music starts; clicking it returns to the template's own
        // audio.
        layoutMusic.addView(icon_delete_music);
        if (!isFinishing())
            Glide.with(MainActivity_MULTI_BODY.this).load(Uri.parse("file:///android_asset/icon/delete_icon_b.png")).apply(requestOptions).into(icon_delete_music);

        icon_delete_music.setVisibility(View.GONE);
        // Restores the template's audio: hides the icon, resets the label, empties the temp folder
        // and rebuilds the preview from the background video and the default audio.
        icon_delete_music.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                icon_delete_music.setVisibility(View.GONE);
                name_music.setText("Replace music");
                deleteDir(new File(AppUtil.getPath_Out_Video_Temp()));
                String path_video_background = AppUtil.getPath_source_effect(name_effect) + "/video_background.mp4";
                String out_video = AppUtil.getPath_Out_Video_Temp("trim_audio.mp4");
                String add_aud_link = AppUtil.getPath_Out_Video_Temp("add_audio.mp4");
                String path_audio_source = AppUtil.getPath_source_audio(MANAGER_DATA.name_effect);
                MANAGER_DATA.LINK_MUSIC = path_audio_source;

                // First command cuts the background video from 0 for the template duration in
                // seconds (15000 ms becomes 15.0) without re-encoding; the second muxes that cut
                // with the audio, ending at the shorter stream.
                String[] cmd_trim = new String[]{"-ss", "0:0:0", "-i", path_video_background, "-t", MANAGER_DATA.duration_video / 1000f + "", "-c", "copy", out_video};
                String[] cmd_add = new String[]{"-i", out_video, "-i", path_audio_source, "-codec", "copy", "-shortest", "-s", MANAGER_DATA.video_size_X + "x" + MANAGER_DATA.video_size_Y, add_aud_link};

                ArrayList<String[]> arrayList = new ArrayList<>();
                arrayList.add(cmd_trim);
                arrayList.add(cmd_add);

                if (!isFinishing())
                    DialogLoading.getNewIntast(MainActivity_MULTI_BODY.this, "Creating..", false).show();
                // Starts the chain at command 0; when both succeed add_audio.mp4 becomes the
                // playing preview.
                exeFFemge(arrayList, 0, add_aud_link);
            }
        });

        // A right-aligned strip 85 percent of the screen wide that scrolls the photo thumbnails
        // horizontally.
        HorizontalScrollView scrollView_picture = new HorizontalScrollView(MainActivity_MULTI_BODY.this);
        FrameLayout.LayoutParams paramsPictureScroll = new FrameLayout.LayoutParams((int) (0.85 * MainActivity_MULTI_BODY.witdhScreen), (int) (0.06 * MainActivity_MULTI_BODY.heightScreen));

        paramsPictureScroll.gravity = Gravity.RIGHT;
        scrollView_picture.setHorizontalScrollBarEnabled(false);
        scrollView_picture.setLayoutParams(paramsPictureScroll);
        layout_picture.addView(scrollView_picture);

        layoutBoder_Ani = new LinearLayout(MainActivity_MULTI_BODY.this);
        FrameLayout.LayoutParams paramsBorder = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        paramsBorder.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
        layoutBoder_Ani.setLayoutParams(paramsBorder);
        scrollView_picture.addView(layoutBoder_Ani);

        // The prompt is hidden once thumbnails fill the strip after a pick or crop.
        numberSelectText = Util.createTextViewCENTERLEFT(getApplicationContext(), (int) (0.97 * witdhScreen * 150 / 720 * 0.35) + (int) (0.05 * witdhScreen), (int) (0 * ListDesignSlideshowActivity.heightScreen), FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        Util.setTextAppearance(numberSelectText, MainActivity_MULTI_BODY.this, android.R.style.TextAppearance_Small);
        numberSelectText.setText("Please select " + MANAGER_DATA.number_image + " photos");
        numberSelectText.setTextColor(Color.parseColor("#282828"));
        layout_picture.addView(numberSelectText);
        // The prompt and the picture icon both open the gallery for this template type, limited to
        // number_image photos; the picks come back in MANAGER_DATA.
        numberSelectText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(MainActivity_MULTI_BODY.this, galleryForTemplate());
                intent.putExtra("limit_number", MANAGER_DATA.number_image);
                intent.putExtra("source_link", name_effect);
                startActivityForResult(intent, KEY_SELECT_PHOTO);
            }
        });

        image_picture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(MainActivity_MULTI_BODY.this, galleryForTemplate());
                intent.putExtra("limit_number", MANAGER_DATA.number_image);
                intent.putExtra("source_link", name_effect);
                startActivityForResult(intent, KEY_SELECT_PHOTO);
            }
        });

        // init layoutBottom
        ImageView image_making = Util.createImageViewCenter(MainActivity_MULTI_BODY.this, 0, -(int) (0.01 * heightScreen), (int) (witdhScreen * 0.97), (int) (witdhScreen * 0.97 * 150 / 720));
        // The making banner keeps the 720:150 shape of its asset.
        Glide.with(MainActivity_MULTI_BODY.this).load(Uri.parse("file:///android_asset/icon/icon_making.png")).apply(requestOptions).into(image_making);
        layoutBottom.addView(image_making);

        // Hands the current preview path to the save screen and closes this one.
        image_making.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The background task may already have put the template's body1.png in the list,
                // so this check can pass before the user picks any photo.
                if (MANAGER_DATA.list_photo_link.size() == 0) {
                    Toast.makeText(MainActivity_MULTI_BODY.this, "Please select photos", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Ignores taps after the first until onResume clears the flag.
                if (flagClick) {
                    return;
                } else {
                    flagClick = true;
                }
                // go to save video
                Intent intent = new Intent(MainActivity_MULTI_BODY.this, SaveActivityMediaEncoder.class);
                intent.putExtra("KEY_LINK_VIDEO", linkVideo);
                intent.putExtra("encode", true);
                startActivity(intent);
                finish();
            }
        });
    }

    /**
     * Adds one thumbnail for photo index to the strip, with a red frame when is_select_imageview
     * is set. Glide skips both caches, so a cropped file written over an old path loads fresh.
     */
    public void addButtonBorder_Ani_BitmapSdcard(LinearLayout layoutBorder, final String link, final int index, boolean is_select_imageview) {
        RequestOptions requestOptions = new RequestOptions();
        requestOptions.diskCacheStrategy(DiskCacheStrategy.NONE);
        requestOptions.skipMemoryCache(true);
        requestOptions.centerCrop();
        FrameLayout layout = Util.createLayerFrameContainofLine(MainActivity_MULTI_BODY.this, 0, 0, (int) (heightScreen * 0.06), (int) (heightScreen * 0.06));
        ImageView imageView = Util.createImageView(MainActivity_MULTI_BODY.this, 0, 0, (int) (heightScreen * 0.05), (int) (heightScreen * 0.05));
        Glide.with(MainActivity_MULTI_BODY.this).load(link).apply(requestOptions).into(imageView);
        layout.addView(imageView);
        layoutBorder.addView(layout);

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the cropper on this photo locked to its body's aspect ratio from infor.txt
                // (body index+1), writing PNG with a transparent background; the result arrives
                // under CropImage's request code.
                index_current_select_crop = index;
                int image_x = ReadInfor.readRatioImageX(index + 1, AppUtil.getPath_source_effect(name_effect) + "/infor.txt");
                int image_y = ReadInfor.readRatioImageY(index + 1, AppUtil.getPath_source_effect(name_effect) + "/infor.txt");

                UCrop.Options options = new UCrop.Options();
                options.setCompressionFormat(Bitmap.CompressFormat.PNG);
                CropImage.activity(Uri.fromFile(new File(link)))
                        .setAspectRatio(image_x, image_y)
                        .setBackgroundColor(Color.TRANSPARENT)
                        .setOutputCompressFormat(Bitmap.CompressFormat.PNG)
                        .start(MainActivity_MULTI_BODY.this);
            }
        });

        // The red-stroked transparent card marks the thumbnail that was just cropped.
        if (is_select_imageview) {
            MaterialCardView cover = new MaterialCardView(this);
            FrameLayout.LayoutParams paramsCover = new FrameLayout.LayoutParams((int) (0.97 * witdhScreen * 150 / 720 * 0.65), (int) (0.97 * witdhScreen * 150 / 720 * 0.65));
            paramsCover.gravity = Gravity.CENTER;
            cover.setLayoutParams(paramsCover);
            cover.setCardBackgroundColor(Color.TRANSPARENT);
            cover.setStrokeColor(Color.RED);
            cover.setStrokeWidth((int) (heightScreen * 0.004));
            layout.addView(cover);
        }
    }

    /**
     * Adds a white top bar 5 percent of the screen high straight to layoutRoot, with a back icon
     * that closes the screen.
     */
    public void initTitle() {
        RequestOptions requestOptions = new RequestOptions();
        requestOptions.dontAnimate();
        requestOptions.priority(Priority.HIGH);

        layoutTop = Util.createFrameTop(MainActivity_MULTI_BODY.this, 0, 0, witdhScreen, (int) (0.05 * MainActivity_MULTI_BODY.heightScreen));
        layoutRoot.addView(layoutTop);
        layoutTop.setBackgroundColor(Color.WHITE);

        ImageView imageView = Util.createImageViewLeft(MainActivity_MULTI_BODY.this, (int) (0.04 * MainActivity_MULTI_BODY.witdhScreen), 0, (int) (0.027 * MainActivity_MULTI_BODY.heightScreen), (int) (0.027 * MainActivity_MULTI_BODY.heightScreen));
        Glide.with(this).load(Uri.parse("file:///android_asset/icon/icon_back_dark.png")).apply(requestOptions).into(imageView);
        layoutTop.addView(imageView);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MainActivity_MULTI_BODY.this.finish();
            }
        });

        TextView music_by = new TextView(MainActivity_MULTI_BODY.this);
        FrameLayout.LayoutParams paramsMusicBy = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        paramsMusicBy.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        paramsMusicBy.topMargin = (int) (0.01 * heightScreen);
        music_by.setLayoutParams(paramsMusicBy);
        music_by.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        music_by.setTypeface(music_by.getTypeface(), Typeface.NORMAL);
        music_by.setTextColor(Color.parseColor("#808080"));
        music_by.setText("Music by");

        TextView title_music = new TextView(MainActivity_MULTI_BODY.this);
        FrameLayout.LayoutParams paramsTitle = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        paramsTitle.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        paramsTitle.bottomMargin = (int) (0.01 * heightScreen);
        title_music.setLayoutParams(paramsTitle);
        Util.setTextAppearance(title_music, MainActivity_MULTI_BODY.this, android.R.style.TextAppearance_Small);
        title_music.setTypeface(title_music.getTypeface(), Typeface.BOLD);
        title_music.setTextColor(Color.parseColor("#282828")); // dark color
        // The title comes from the "music" extra, or "Magic Slideshow" when it is null or empty.
        name_magic = getIntent().getStringExtra("music");
        if (name_magic == null || name_magic.equals("")) {
            title_music.setText("Magic Slideshow");
        } else {
            title_music.setText(name_magic);
        }
    }

    public void prepear_data_effect() {
        // the layers of an earlier build (new surface, new music) go first
        videoLayout.removeView(top_animation);
        // Removing by reference is a no-op for a view that is not attached, so this also works on
        // the first build when nothing was added yet.
        videoLayout.removeView(static_image_view);
        for (View layer : listImageMaskAnimation) videoLayout.removeView(layer);
        listImageAnimation.clear();
        listImageMaskAnimation.clear();
        // init image animation
        for (int i = 0; i < MANAGER_DATA.number_body; i++) {

            // Each body starts at 0x0 and gets its size and place from the first frame update,
            // showing the first loaded bitmap until the user picks photos.
            ImageView image = new ImageView(MainActivity_MULTI_BODY.this);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(0, 0);
            params.gravity = Gravity.CENTER;
            image.setLayoutParams(params);

            if (MANAGER_DATA.list_bitmap_photo_link.size() > 0) {
                image.setImageBitmap(MANAGER_DATA.list_bitmap_photo_link.get(0));
            }

            FrameLayout.LayoutParams paramsMask = new FrameLayout.LayoutParams(0, 0);
            paramsMask.gravity = Gravity.CENTER;
            // The frame composes with PorterDuff DST_IN, so its child image is cut by the mask
            // bitmap set per frame in onSurfaceTextureUpdated.
            MaskableFrameLayout frameLayout = new MaskableFrameLayout(MainActivity_MULTI_BODY.this, null, PorterDuff.Mode.DST_IN, false);
            frameLayout.setLayoutParams(paramsMask);
            frameLayout.setPorterDuffXferMode(PorterDuff.Mode.DST_IN);
            frameLayout.addView(image);
            videoLayout.addView(frameLayout);
            listImageAnimation.add(image);
            listImageMaskAnimation.add(frameLayout);
        }

        // Overlay sized like the box, the same way resetLayoutAgain sizes it.
        top_animation = new ImageView(MainActivity_MULTI_BODY.this);
        float videoRatio;
        videoRatio = (float) MANAGER_DATA.video_size_X / MANAGER_DATA.video_size_Y;
        if (videoRatio < 1) {
            FrameLayout.LayoutParams paramsTop = new FrameLayout.LayoutParams((int) (0.6 * MainActivity_MULTI_BODY.witdhScreen), (int) (0.6 * MainActivity_MULTI_BODY.witdhScreen / videoRatio));
            paramsTop.gravity = Gravity.CENTER;
            top_animation.setLayoutParams(paramsTop);

        } else {
            FrameLayout.LayoutParams paramsTop = new FrameLayout.LayoutParams((int) (0.96 * MainActivity_MULTI_BODY.witdhScreen), (int) (0.96 * MainActivity_MULTI_BODY.witdhScreen / videoRatio));
            paramsTop.gravity = Gravity.CENTER;
            top_animation.setLayoutParams(paramsTop);

        }

        // init static image
        boolean is_static = ReadInfor.is_have_static_image(AppUtil.getPath_source_effect(name_effect) + "/infor.txt");
        // The static image view is added before the overlay, so it draws above the bodies and
        // below the overlay.
        if (is_static) {
            static_image_view = new ImageView(MainActivity_MULTI_BODY.this);
            videoRatio = (float) MANAGER_DATA.video_size_X / MANAGER_DATA.video_size_Y;
            if (videoRatio < 1) {
                FrameLayout.LayoutParams paramsStatic = new FrameLayout.LayoutParams((int) (0.6 * MainActivity_MULTI_BODY.witdhScreen), (int) (0.6 * MainActivity_MULTI_BODY.witdhScreen / videoRatio));
                paramsStatic.gravity = Gravity.CENTER;
                static_image_view.setLayoutParams(paramsStatic);

            } else {
                FrameLayout.LayoutParams paramsStatic = new FrameLayout.LayoutParams((int) (0.96 * MainActivity_MULTI_BODY.witdhScreen), (int) (0.96 * MainActivity_MULTI_BODY.witdhScreen / videoRatio));
                paramsStatic.gravity = Gravity.CENTER;
                static_image_view.setLayoutParams(paramsStatic);

            }
            videoLayout.addView(static_image_view);
        }
        // Added last, so the overlay is the topmost layer.
        videoLayout.addView(top_animation);
    }

    /**
     * Deletes a folder tree depth first and stops with false at the first child that cannot be
     * deleted. An exception, such as listing returning null, still tries to delete dir itself and
     * returns false.
     */
    public static boolean deleteDir(File dir) {
        try {
            if (dir.isDirectory()) {
                String[] children = dir.list();
                for (int i = 0; i < children.length; i++) {
                    boolean success = deleteDir(new File(dir, children[i]));
                    if (!success) {
                        return false;
                    }
                }
            }
        } catch (Exception e) {
            dir.delete();
            return false;
        }

        // The directory is now empty so delete it
        return dir.delete();
    }

    /**
     * Loads a new file into the existing player; it does nothing until the surface exists.
     */
    private void loadMedia(String linkVideo) {
        if (surface == null) {
            return;
        }
        try {
            // Frame updates stop while the player is reset so they do not read positions from the
            // video being replaced.
            allow_running = false; // pause load to set new video vs new audio
            mediaPlayer.reset();
            mediaPlayer.setSurface(surface);
            mediaPlayer.setDataSource(linkVideo);
            // prepare runs synchronously on the calling thread; any exception leaves the player
            // unprepared and is swallowed.
            mediaPlayer.prepare();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            // The completion listener turns frame updates back on.
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                @Override
                public void onCompletion(MediaPlayer mp) {
                    allow_running = true; // start load after init if comlpete
                    Log.d("xxx", "com");
                }
            });
            // Looping keeps the preview and its per-frame layers cycling through the template.
            mediaPlayer.setLooping(true);
            // The prepared listener starts playback and re-enables frame updates.
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mp.start();
                    allow_running = true; // start load after init
                }
            });

        } catch (Exception e) {
            e.getMessage();
        }

    }

    /**
     * The surface is detached before release, and the field is set to null so later null checks
     * skip the player.
     */
    private void releaseMediaPlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.setSurface(null);
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * Releases the player and cancels running FFmpeg work so its callbacks do not load media into
     * a destroyed screen; errors are ignored so super.onDestroy always runs.
     */
    @Override
    protected void onDestroy() {
        try {
            releaseMediaPlayer();
            FFmpeg.cancel();
        } catch (Exception e) {
        }
        super.onDestroy();
    }

    /**
     * Puts a fresh player in the field; loadMedia configures it later.
     */
    private void createMediaPlayer() {
        mediaPlayer = new MediaPlayer();
    }

    /**
     * Starts the first preview build once the TextureView's surface exists. Both branches empty
     * the temp folder, rebuild the layers and run a two-step FFmpeg chain; they differ in which
     * audio they use.
     */
    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        surface = new Surface(surfaceTexture);
        // Adds an overlay view at once; prepear_data_effect below replaces it.
        resetLayoutAgain();
        // use_new_music is false on the first surface creation, so the default or previously stored
        // music is used. It is true when new music was chosen before the surface existed.
        if (use_new_music == false) {
            // The temp folder is emptied first so no earlier output is mistaken for this build's
            // result.
            deleteDir(new File(AppUtil.getPath_Out_Video_Temp()));
            // init image and icon
            prepear_data_effect();

            // trim the background video and add the music
            String path_video_background = AppUtil.getPath_source_effect(name_effect) + "/video_background.mp4";
            String add_aud_link = AppUtil.getPath_Out_Video_Temp("add_audio.mp4");
            String trim_audio_link = AppUtil.getPath_Out_Video_Temp("tri,_audio.mp4");
            String path_mp_source = MANAGER_DATA.LINK_MUSIC;
            // Music stored from an earlier choice is reused only if its file still exists;
            // otherwise the template's own audio is used and stored. A name longer than 20
            // characters is cut to its first 19 plus "..".
            if (!Util.checkExitFile(path_mp_source)) {
                // there is no external audio music then reset it to default
                path_mp_source = AppUtil.getPath_source_audio(MANAGER_DATA.name_effect);
                MANAGER_DATA.LINK_MUSIC = path_mp_source;
            } else {
                // set text title music
                String name_source = new File(path_mp_source).getName();
                if (name_source.length() > 20) {
                    name_source = name_source.substring(0, 19) + "..";
                }
                name_music.setText(name_source);
            }
            // Starting at 0, -to with the duration stops at the same point as -t would.
            String[] cmd_trim = new String[]{"-ss", "0", "-i", path_video_background, "-to", MANAGER_DATA.duration_video / 1000f + "", "-c", "copy", trim_audio_link};
            String[] cmd_add = new String[]{"-i", trim_audio_link, "-i", path_mp_source, "-codec", "copy", "-shortest", "-s", MANAGER_DATA.video_size_X + "x" + MANAGER_DATA.video_size_Y, add_aud_link};
            ArrayList<String[]> arrayList = new ArrayList<>();
            arrayList.add(cmd_trim);
            arrayList.add(cmd_add);
            exeFFemge(arrayList, 0, add_aud_link);
        } else {
            // add the newly chosen audio
            if (mediaPlayer != null) {
                // The current preview stops before its files are deleted and rebuilt.
                mediaPlayer.stop();
            }

            icon_delete_music.setVisibility(View.VISIBLE);
            String file_mp4_final = AppUtil.getPath_Out_Video_Temp("new_audio.mp4");

            deleteDir(new File(AppUtil.getPath_Out_Video_Temp()));
            // init image and icon
            prepear_data_effect();

            String path_video_background = AppUtil.getPath_source_effect(name_effect) + "/video_background.mp4";
            String out_video = AppUtil.getPath_Out_Video_Temp("trim_audio.mp4");
            use_new_music = true;
            // The new path is stored first, then replaced by the template's audio if the file is
            // missing.
            MANAGER_DATA.LINK_MUSIC = link_new_audio;
            if (!Util.checkExitFile(link_new_audio)) {
                // if it empty then set link_new_audio to default
                link_new_audio = AppUtil.getPath_source_audio(MANAGER_DATA.name_effect);
                MANAGER_DATA.LINK_MUSIC = link_new_audio;
            } else {
                // set text title music
                String name_source = new File(link_new_audio).getName();
                if (name_source.length() > 20) {
                    name_source = name_source.substring(0, 19) + "..";
                }
                name_music.setText(name_source);
            }
            String[] cmd_trim_audio = new String[]{"-ss", "0:0:0", "-i", path_video_background, "-t", MANAGER_DATA.duration_video / 1000f + "", "-c", "copy", out_video};
            String[] cmd_add_audio = new String[]{"-i", out_video, "-i", link_new_audio, "-codec", "copy", "-shortest", "-s", MANAGER_DATA.video_size_X + "x" + MANAGER_DATA.video_size_Y, file_mp4_final};

            ArrayList<String[]> cmd_again = new ArrayList<>();
            cmd_again.add(cmd_trim_audio);
            cmd_again.add(cmd_add_audio);
            if (!isFinishing())
                DialogLoading.getNewIntast(MainActivity_MULTI_BODY.this, "Creating..", false).show();
            // The chain's result new_audio.mp4 becomes the preview and linkVideo.
            exeFFemge(cmd_again, 0, file_mp4_final);
        }
        // Cleared so a later surface creation takes the default branch.
        use_new_music = false;
    }

    /**
     * Runs the commands one after another: each success callback starts the next index, and the
     * last success dismisses both dialogs, records the output and plays it. With two commands,
     * index 0 runs command 0, then index 1 runs command 1 and loads the file. Any failure
     * dismisses the dialogs, shows a toast and closes the screen.
     */
    public void exeFFemge(final ArrayList<String[]> listcommad, final int index, final String file_mp4_final) {
        // run each commmand in listcommad  from 0 to size of listcommand / if it success then show video success
        final int index_final = index + 1;
        // index_final - 1 equals index, the command for this call; index_final is both the next
        // index and the finished count.
        FFmpeg.executeAsync(listcommad.get(index_final - 1), new ExecuteCallback() {
            @Override
            public void apply(final long executionId, final int returnCode) {
                if (returnCode == RETURN_CODE_SUCCESS) {
                    if (index_final >= listcommad.size()) {
                        DialogLoading.dimissedDialog();
                        DialogLoading.dimissedDialog_have_perent();

                        // load final // show video create success
                        linkVideo = file_mp4_final;
                        // Stored in MANAGER_DATA as well, for later screens.
                        MANAGER_DATA.LINK_VIDEO = linkVideo;
                        loadMedia(file_mp4_final);
                    } else {
                        exeFFemge(listcommad, index_final, file_mp4_final);
                    }
                } else {
                    DialogLoading.dimissedDialog_have_perent();
                    DialogLoading.dimissedDialog();
                    Toast.makeText(MainActivity_MULTI_BODY.this, "Fail create video", Toast.LENGTH_LONG).show();
                    finish();
                }
            }
        });
    }

    // An add-face template takes its photos through the face screens, which hand the faces back in MANAGER_DATA.
    Class<?> galleryForTemplate() {
        // The editor field of the template's infor.txt picks the gallery screen; any value other
        // than "add_face", null included, gives GalleryActivity_MULTI_BODY.
        String infor = AppUtil.getPath_source_effect(MANAGER_DATA.name_effect) + "/infor.txt";
        return "add_face".equals(ReadInfor.read_editor(infor)) ? GalleryActivityFace.class : GalleryActivity_MULTI_BODY.class;
    }

    /**
     * The branches are separate ifs, not an else chain, so each request code is checked in turn
     * against the same result.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // uCrop result: replaces the path of the photo being cropped, rebuilds the thumbnails with
        // that one framed in red, then reloads its bitmap.
        if (resultCode == RESULT_OK && requestCode == UCrop.REQUEST_CROP) {
            final Uri resultUri = UCrop.getOutput(data);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        layoutBoder_Ani.removeAllViews();
                        numberSelectText.setVisibility(View.INVISIBLE);
                        // Needs index_current_select_crop to be a valid index in the list, set by
                        // the thumbnail click that opened the cropper.
                        MANAGER_DATA.list_photo_link.set(index_current_select_crop, resultUri.getPath());

                        for (int i = 0; i < MANAGER_DATA.list_photo_link.size(); i++) {
                            if (i != index_current_select_crop) {
                                addButtonBorder_Ani_BitmapSdcard(layoutBoder_Ani, MANAGER_DATA.list_photo_link.get(i), i, false);
                            } else {
                                addButtonBorder_Ani_BitmapSdcard(layoutBoder_Ani, MANAGER_DATA.list_photo_link.get(i), i, true);
                            }
                        }
                        // load bitmap
                        int image_x = ReadInfor.readRatioImageX(index_current_select_crop + 1, AppUtil.getPath_source_effect(MANAGER_DATA.name_effect) + "/infor.txt");
                        int image_y = ReadInfor.readRatioImageY(index_current_select_crop + 1, AppUtil.getPath_source_effect(MANAGER_DATA.name_effect) + "/infor.txt");

                        // The bitmap is decoded asynchronously at the body's ratio size and stored
                        // when ready; the frame callback reads the list each frame, so the new
                        // photo appears without a rebuild. A failed load keeps the old bitmap.
                        Glide.with(MainActivity_MULTI_BODY.this).asBitmap().load(resultUri.getPath()).listener(new RequestListener<Bitmap>() {
                            @Override
                            public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                                MANAGER_DATA.list_bitmap_photo_link.set(index_current_select_crop, resource);
                                return false;
                            }
                            @Override
                            public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                                return false;
                            }
                        }).submit(image_x, image_y);

                    } catch (Exception e) {
                        e.getMessage();
                    }
                }
            });
        } else if (resultCode == UCrop.RESULT_ERROR) {
            UCrop.getError(data);
        }
        // ERROR = 96 .. for UCrop
        if (requestCode == KEY_SElECT_MUSIC) {
            // Music result: the picker returns the file path and a display name; names over 20
            // characters become their first 19 plus "..", so a 25-character name shows as 21.
            if (resultCode == RESULT_OK) {
                link_new_audio = data.getStringExtra("new_music");
                String name = data.getStringExtra("name_music");
                if (name.length() > 20)
                    name = name.substring(0, 19) + "..";
                name_music.setText(name);
                // Set before the surface check, so a choice made before the surface exists is
                // applied by onSurfaceTextureAvailable.
                use_new_music = true;
                // With no surface yet, the new music is applied in onSurfaceTextureAvailable
                // through use_new_music.
                if (surface != null) {
                    // With a surface present the preview is rebuilt at once, the same way as
                    // onSurfaceTextureAvailable's new-music branch.
                    if (mediaPlayer != null)
                        mediaPlayer.stop();

                    icon_delete_music.setVisibility(View.VISIBLE);

                    resetLayoutAgain();
                    String file_mp4_final = AppUtil.getPath_Out_Video_Temp("new_audio.mp4");
                    deleteDir(new File(AppUtil.getPath_Out_Video_Temp()));
                    // init image and icon
                    prepear_data_effect();

                    String path_video_background = AppUtil.getPath_source_effect(name_effect) + "/video_background.mp4";
                    String out_video = AppUtil.getPath_Out_Video_Temp("trim_audio.mp4");
                    use_new_music = true;
                    // Stored first, then replaced by the template's own audio when the chosen file
                    // does not exist.
                    MANAGER_DATA.LINK_MUSIC = link_new_audio;
                    if (!Util.checkExitFile(link_new_audio)) {
                        // if it empty then set link_new_audio to default
                        link_new_audio = AppUtil.getPath_source_audio(MANAGER_DATA.name_effect);
                        MANAGER_DATA.LINK_MUSIC = link_new_audio;
                    } else {
                        // set text title music
                        if (name.length() > 20) {
                            name = name.substring(0, 19) + "..";
                        }
                        name_music.setText(name);
                    }
                    String[] cmd_trim_audio = new String[]{"-ss", "0:0:0", "-i", path_video_background, "-t", MANAGER_DATA.duration_video / 1000f + "", "-c", "copy", out_video};
                    String[] cmd_add_audio = new String[]{"-i", out_video, "-i", link_new_audio, "-codec", "copy", "-shortest", "-s", MANAGER_DATA.video_size_X + "x" + MANAGER_DATA.video_size_Y, file_mp4_final};
                    ArrayList<String[]> cmd_again = new ArrayList<>();
                    cmd_again.add(cmd_trim_audio);
                    cmd_again.add(cmd_add_audio);
                    if (!isFinishing())
                        DialogLoading.getNewIntast(MainActivity_MULTI_BODY.this, "Creating..", false).show();
                    // When the chain finishes, new_audio.mp4 replaces the preview.
                    exeFFemge(cmd_again, 0, file_mp4_final);
                }
            }

            if (resultCode == RESULT_CANCELED) {
                CANCEL_CHOICE = true;
            }
        }

        // CROP THUMBNAIL code is 203
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            // Crop result from the image cropper: handled the same way as the uCrop branch,
            // replacing the edited photo and reloading its bitmap at the body's ratio size.
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode == RESULT_OK) {
                final Uri resultUri = result.getUri();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            layoutBoder_Ani.removeAllViews();
                            numberSelectText.setVisibility(View.INVISIBLE);
                            MANAGER_DATA.list_photo_link.set(index_current_select_crop, resultUri.getPath());

                            for (int i = 0; i < MANAGER_DATA.list_photo_link.size(); i++) {
                                if (i != index_current_select_crop) {
                                    addButtonBorder_Ani_BitmapSdcard(layoutBoder_Ani, MANAGER_DATA.list_photo_link.get(i), i, false);
                                } else {
                                    addButtonBorder_Ani_BitmapSdcard(layoutBoder_Ani, MANAGER_DATA.list_photo_link.get(i), i, true);
                                }
                            }
                            // load bitmap
                            int image_x = ReadInfor.readRatioImageX(index_current_select_crop + 1, AppUtil.getPath_source_effect(MANAGER_DATA.name_effect) + "/infor.txt");
                            int image_y = ReadInfor.readRatioImageY(index_current_select_crop + 1, AppUtil.getPath_source_effect(MANAGER_DATA.name_effect) + "/infor.txt");

                            Glide.with(MainActivity_MULTI_BODY.this).asBitmap().load(resultUri.getPath()).listener(new RequestListener<Bitmap>() {
                                @Override
                                public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                                    MANAGER_DATA.list_bitmap_photo_link.set(index_current_select_crop, resource);
                                    return false;
                                }
                                @Override
                                public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {

                                    return false;
                                }
                            }).submit(image_x, image_y);
                        } catch (Exception e) {
                            e.getMessage();
                        }
                    }
                });

            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                result.getError();
            }

        }
        // Gallery result: the picked paths are already in MANAGER_DATA, so the strip is rebuilt
        // with one unframed thumbnail each.
        if (requestCode == KEY_SELECT_PHOTO && resultCode == RESULT_OK) {
            layoutBoder_Ani.removeAllViews();
            numberSelectText.setVisibility(View.INVISIBLE);
            for (int i = 0; i < MANAGER_DATA.list_photo_link.size(); i++) {
                addButtonBorder_Ani_BitmapSdcard(layoutBoder_Ani, MANAGER_DATA.list_photo_link.get(i), i, false);
                ReadInfor.readRatioImageX(i + 1, AppUtil.getPath_source_effect(MANAGER_DATA.name_effect) + "/infor.txt");
                ReadInfor.readRatioImageY(i + 1, AppUtil.getPath_source_effect(MANAGER_DATA.name_effect) + "/infor.txt");
            }

            // set again value image
            for (int i = 0; i < MANAGER_DATA.number_body; i++) {
                // Only bodies with a matching loaded bitmap get it; the rest keep their current
                // image.
                if (i < MANAGER_DATA.list_bitmap_photo_link.size())
                    listImageAnimation.get(i).setImageBitmap(MANAGER_DATA.list_bitmap_photo_link.get(i));
            }
            // check if not seen intro , go to intro
            SharedPreferences pref = getSharedPreferences(getPackageName(), MODE_PRIVATE);
            // The intro screen opens after every pick while the "intro" preference is still false;
            // nothing here sets it.
            boolean check_first_time = pref.getBoolean("intro", false);
            if (!check_first_time) {
                Intent intent = new Intent(MainActivity_MULTI_BODY.this, ShowIntroActivity.class);
                startActivity(intent);
            }
        }

        // Download result: on success the template loads without the loading dialog; if infor.txt
        // is still missing nothing else happens, and a cancel closes the screen.
        if (requestCode == KEY_DOWNLOAD) {
            if (resultCode == RESULT_OK) {
                if (Util.checkExitFile(AppUtil.getPath_source_effect(name_effect) + "/infor.txt")) {
                    MANAGER_DATA.init();
                    loadBitmapPhoto loadBitmapPhoto = new loadBitmapPhoto(name_effect);
                    loadBitmapPhoto.execute();
                }
            }
            if (resultCode == RESULT_CANCELED) {
                finish();
            }
        }
    }

    /**
     * Returning false tells the TextureView not to release the SurfaceTexture itself.
     */
    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        return false;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

    }


    /**
     * Reads the template on a background thread and builds the video view on the UI thread when
     * done.
     */
    public class loadBitmapPhoto extends AsyncTask<Void, Void, Void> {
        String trimVIdeo;
        /**
         * Shadows the activity's field, so the task keeps the name it was created with.
         */
        String name_effect;

        public loadBitmapPhoto(String name_effect) {
            this.name_effect = name_effect;
        }

        /**
         * Runs on the UI thread even when doInBackground returned early, so the video view is
         * built either way.
         */
        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            initLayoutVideoAndCofirmButton();
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Disk caching is kept for the template's default body image.
            RequestOptions requestOptions = new RequestOptions();
            requestOptions.diskCacheStrategy(DiskCacheStrategy.ALL);
            requestOptions.centerCrop();
            Environment.getExternalStorageDirectory().getPath();
            String path_infor = AppUtil.getPath_source_effect(name_effect) + "/infor.txt";
            // Template metadata goes into the static MANAGER_DATA fields that the frame callback
            // and FFmpeg commands read; the task must finish before those are used.
            int number_body = ReadInfor.read_number_body(path_infor);
            int number_photo = ReadInfor.read_number_images(path_infor);
            MANAGER_DATA.name_effect = name_effect;
            MANAGER_DATA.number_image = number_photo;
            MANAGER_DATA.number_body = number_body;
            MANAGER_DATA.duration_video = ReadInfor.read_Duration(path_infor);
            MANAGER_DATA.NUMBER_KEY_FRAME = ReadInfor.read_number_key_frame(path_infor);
            MANAGER_DATA.video_size_X = ReadInfor.read_SizeVideoX(path_infor);
            MANAGER_DATA.video_size_Y = ReadInfor.read_SizeVideoY(path_infor);
            // Any nonzero value marks a 3D template, enabling per-keyframe X and Y tilt.
            int is_3D = ReadInfor.read_check_3D(path_infor);
            if (is_3D == 0) {
                MANAGER_DATA.IS_3D = false;
            } else {
                MANAGER_DATA.IS_3D = true;
            }

            int b = 0;
            // Loads the template's body1.png as the default photo at most once: the path does not
            // depend on i, so the first pass loads it at body 1's ratio size and breaks; if the
            // file is missing, no default photo is added. The blocking Glide get is acceptable
            // only because this runs off the UI thread.
            for (int i = 1; i <= number_body; i++) {
                b++;
                if (b > 6) {
                    b = 1;
                }
                try {
                    String path_body = AppUtil.getPath_source_effect(name_effect) + "/body1.png";

                    if (Util.checkExitFile(path_body)) {

                        int image_x = ReadInfor.readRatioImageX(i, AppUtil.getPath_source_effect(name_effect) + "/infor.txt");
                        int image_y = ReadInfor.readRatioImageY(i, AppUtil.getPath_source_effect(name_effect) + "/infor.txt");

                        Bitmap bitmap = Glide.with(MainActivity_MULTI_BODY.this).asBitmap().load(AppUtil.getPath_source_effect(name_effect) + "/body1.png").apply(requestOptions).submit(image_x, image_y).get();
                        MANAGER_DATA.list_photo_link.add(AppUtil.getPath_source_effect(name_effect) + "/body1.png");
                        MANAGER_DATA.list_bitmap_photo_link.add(bitmap);
                        break;

                    }
                } catch (Exception e) {
                    e.getMessage();
                }
            }

            // One keyframe file per body, data1.txt to dataN.txt, one line per frame. A missing
            // file ends the task at once, leaving later bodies without keyframes and the static
            // image unloaded.
            for (int i = 1; i <= number_body; i++) {
                String all_data_mask = Util.readFileText(AppUtil.getPath_source_effect(name_effect) + "/data" + i + ".txt");
                if (all_data_mask == null) {
                    // file is not exit , return
                    return null;
                }
                // String.split drops trailing empty strings, so a final newline adds no keyframe.
                String out_put[] = all_data_mask.split("\n");
                ArrayList<FaceData> arrayList = new ArrayList<>();
                for (int j = 0; j < out_put.length; j++) {
                    // Fields are space separated and field 0 is not read: "0 360 640 15 50" gives
                    // position 360,640, rotation 15 and size 50. A sixth field is alpha, and with
                    // eight or more fields in a 3D template fields 6 and 7 are the X and Y tilt.
                    String[] split_data = out_put[j].split(" ");
                    float pos_x = Float.parseFloat(split_data[1]);
                    float pos_y = Float.parseFloat(split_data[2]);
                    float rotate = Float.parseFloat(split_data[3]);
                    float size = Float.parseFloat(split_data[4]);
                    if (split_data.length > 5) {
                        if (split_data.length > 7 && MANAGER_DATA.IS_3D) {
                            float alpha = Float.parseFloat(split_data[5]);
                            FaceData d = new FaceData(pos_x, pos_y, rotate, size, alpha, 0);
                            d.setRot_X_Yis(Float.parseFloat(split_data[6]), Float.parseFloat(split_data[7]));
                            arrayList.add(d);
                        } else {
                            float alpha = Float.parseFloat(split_data[5]);
                            arrayList.add(new FaceData(pos_x, pos_y, rotate, size, alpha, 0));
                        }
                    } else {
                        arrayList.add(new FaceData(pos_x, pos_y, rotate, size));
                    }
                    Log.d("xxxxx" + j, pos_x + " " + pos_y + " " + rotate);
                }
                // Bodies are added in file order, so arrayObject index i matches
                // listImageAnimation index i.
                MANAGER_DATA.arrayObject.add(arrayList);
            }

            // A failed static image load is swallowed and bitmap_static stays null, so the frame
            // callback leaves the static view empty.
            try {
                boolean is_static = ReadInfor.is_have_static_image(AppUtil.getPath_source_effect(name_effect) + "/infor.txt");
                if (is_static) {
                    bitmap_static = Glide.with(MainActivity_MULTI_BODY.this).asBitmap().load(AppUtil.getPath_source_effect_static_image(name_effect)).submit().get();
                }
            } catch (Exception e) {
                e.getMessage();
            }
            return null;
        }
    }

}
