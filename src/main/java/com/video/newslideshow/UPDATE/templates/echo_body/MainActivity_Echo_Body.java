/*
 * Previews a video template. A background task reads the template's infor.txt and its per-body
 * motion files into MANAGER_DATA, and then a preview card is built whose TextureView plays a video
 * that FFmpeg makes by trimming the template background to the template duration and muxing it
 * with music. Each TextureView frame update turns the playback position into a key-frame index. It
 * then moves, rotates and fades the photo layers from that frame's FaceData and swaps in the
 * matching overlay image. Gallery, crop, music and download screens return through
 * onActivityResult, which rebuilds the layers and the video; onSurfaceTextureAvailable and
 * exeFFemge chain that rebuild, and MANAGER_DATA holds the state shared with other screens.
 */
package com.video.newslideshow.UPDATE.templates.echo_body;

import static com.arthenica.mobileffmpeg.Config.RETURN_CODE_SUCCESS;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.graphics.Typeface;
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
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
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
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
import com.video.newslideshow.lib.AppConst;

import java.io.File;
import java.util.ArrayList;
import java.util.Queue;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Acts as its own SurfaceTextureListener: the TextureView created in
 * initLayoutVideoAndCofirmButton calls back here to start the video build and to drive the
 * per-frame layer animation.
 */
public class MainActivity_Echo_Body extends Activity implements TextureView.SurfaceTextureListener {
    private static final int DEFAULT_BUFFER_SIZE = 1024 * 1024;
    /**
     * Screen size in pixels, read from the default display in onCreate. Every size and offset in
     * this class scales from these values. They are static, so they hold whatever the most
     * recently created instance measured.
     */
    public static int witdhScreen, heightScreen;
    /**
     * Static counter of preview builds across instances of this screen. onCreate preloads an
     * interstitial once it reaches 3, and initLayoutVideoAndCofirmButton shows a loaded ad once it
     * reaches 2. It goes back to 0 only when an ad was actually shown.
     */
    static int count = 0;
    /**
     * Request codes for the gallery, download and music screens. They must stay distinct because
     * onActivityResult dispatches on them; KEY_SElECT_MUSIC works out to 288 + 16 = 304.
     */
    public static final int KEY_SELECT_PHOTO = 256;
    static final int KEY_DOWNLOAD = 288;
    static final int KEY_SElECT_MUSIC = 288 + 16;
    public static float densityDpi;
    TextView numberSelectText;
    FrameLayout videoLayout;

    FrameLayout layoutRoot, layoutTop, bg, layout_picture, layoutBottom, layoutMusic;
    ScrollView scrollView;
    FrameLayout layoutMenu, layoutContainTitle, layoutAd;
    LinearLayout layoutCotain, layoutBoder_Ani;
    AdView adView;
    String rootFilePath = Environment.getExternalStorageDirectory().getPath();
    CardView cardView;
    RequestOptions requestOptions = new RequestOptions();

    int high_video;
    int witdh_video;

    TextView name_music;

    FrameLayout.LayoutParams paAnimation;
    ImageView top_animation, icon_delete_music;
    ImageView static_image_view;
    Bitmap bitmap_static;
    /**
     * One ImageView per body, in body order. Index i is animated from MANAGER_DATA.arrayObject
     * entry i, so both lists must hold number_body entries in the same order.
     */
    ArrayList<ImageView> listImageAnimation = new ArrayList<>();
    ArrayList<FaceData> data;

    /**
     * Base on-screen size in pixels of the current body image at 100% scale, recomputed for each
     * body on every frame update.
     */
    int size_image_y, size_image_x;

    /**
     * Wrapper around the TextureView's SurfaceTexture. It is null until onSurfaceTextureAvailable,
     * and loadMedia and the music result both wait for it.
     */
    Surface surface;
    /**
     * name_effect is the template folder key taken from the intent. linkVideo is the last FFmpeg
     * output played and the one handed on for saving. link_new_audio is the path of the picked
     * music.
     */
    String name_effect, linkVideo, link_new_audio;

    private MediaPlayer mediaPlayer;
    private TextureView textureView;
    /**
     * Gates the per-frame animation. It is false while media is being swapped or the screen is
     * paused, so layers do not move against a video that is not running.
     */
    boolean allow_running = false;
    boolean load_video_ready = false;
    /**
     * Static flag set in onPause and read in onResume to tell a return from the background apart
     * from a plain resume.
     */
    static boolean pause;
    Bitmap bitmapTop_effect, bitmap_mask;
    String name_magic;
    /**
     * Index in MANAGER_DATA.list_photo_link that a crop result replaces.
     */
    int index_current_select_crop;

    @Override
    protected void onPause() {
        if (mediaPlayer != null) {
            mediaPlayer.pause();
        }

        // Stopping the animation together with the player keeps the layers from being repositioned
        // while playback is frozen.
        allow_running = false;
        pause = true;
        Log.d("Pause", pause + "");

        super.onPause();
    }

    @Override
    protected void onResume() {
        try {
            Log.d("Pause", pause + "");
            // Only a resume after a pause restarts playback from 0 with a fresh overlay view, so
            // the key-frame index starts again at frame 0 and layers and overlay stay in step with
            // the video.
            if (pause) {
                resetLayoutAgain();
                if (mediaPlayer != null) {
                    mediaPlayer.seekTo(0);
                    mediaPlayer.start();
                }
                allow_running = true;

            }
            pause = false;
            // Re-enables the make-video button, which sets flagClick to block repeated taps until
            // the screen resumes.
            flagClick = false;
        } catch (Exception e) {
            e.getMessage();
        }

        super.onResume();
    }

    boolean flagClick;

    /**
     * Replaces the overlay view with an empty one sized to the preview box and adds it last, so it
     * stays above the body layers; the next frame update fills it. Example: a 720x1280 template
     * gives a ratio of 0.5625, so on a 1080-pixel-wide screen the box is 648 x 1152 pixels.
     */
    public void resetLayoutAgain() {

        videoLayout.removeView(top_animation);
        top_animation = new ImageView(this);

        // Portrait templates (ratio below 1) use 60% of the screen width, and landscape or square
        // ones use 96%. The same split appears in initVideoLayout, prepear_data_effect and the
        // frame update, and these sizes must agree for the layers to line up with the video.
        float ratio = (float) MANAGER_DATA.video_size_X / MANAGER_DATA.video_size_Y;
        if (ratio < 1) {

            FrameLayout.LayoutParams layoutParams_ratio = new FrameLayout.LayoutParams((int) (witdhScreen * 0.6), (int) ((witdhScreen * 0.6) / ratio));

            layoutParams_ratio.gravity = Gravity.CENTER;

            top_animation.setLayoutParams(layoutParams_ratio);
        } else {

            FrameLayout.LayoutParams layoutParams_ratio = new FrameLayout.LayoutParams((int) (witdhScreen * 0.96), (int) ((witdhScreen * 0.96) / ratio));

            layoutParams_ratio.gravity = Gravity.CENTER;

            top_animation.setLayoutParams(layoutParams_ratio);
        }

        videoLayout.addView(top_animation);

    }


    /**
     * Shared by all instances. A ConcurrentLinkedQueue lets any thread enqueue work that the
     * runnable below then runs on the handler's thread.
     */
    protected static final Queue<Callable<Object>> actionQueue = new ConcurrentLinkedQueue<>();

    protected static final Handler handler = new Handler();
    protected static final Runnable runnable = new Runnable() {

        @Override
        public void run() {
            // Drains every queued action in one pass. An exception from an action is swallowed so
            // that the remaining actions still run.
            Callable<Object> action = null;
            do {
                action = actionQueue.poll();
                if (action != null) {
                    try {
                        action.call();
                    } catch (Exception e) {
                    }
                }
            } while (action != null);
            // Reschedules itself, so once posted it polls the queue every 250 ms.
            handler.postDelayed(this, 250);
        }
    };

    /**
     * Called for each new video frame drawn into the TextureView; this is where the body layers
     * and the overlay follow playback.
     */
    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
        Log.d("xx", "load");

        if (mediaPlayer != null && mediaPlayer.isPlaying() && allow_running) {
            // Converts playback time to a key-frame index at 30 frames per second: at 2500 ms the
            // index is 2500 * 30 / 1000 = 75. The long literals keep the multiplication in long
            // arithmetic.
            int currentPostion = (int) (mediaPlayer.getCurrentPosition() * 30L / 1000L);

            // Indexes outside the parsed key frames are skipped, so past NUMBER_KEY_FRAME the
            // layers keep their last placement.
            if (currentPostion >= 0 && currentPostion < MANAGER_DATA.NUMBER_KEY_FRAME && allow_running) {
                for (int i = 0; i < listImageAnimation.size(); i++) {
                    // Each body has its own try block, so a missing motion list or frame for one
                    // body leaves that layer where it was while the others still update.
                    try {
                        // The data field is overwritten with body i's per-frame list on every
                        // pass.
                        data = (ArrayList<FaceData>) MANAGER_DATA.arrayObject.get(i);
                        FaceData faceData = data.get(currentPostion);
                        // Positions in the motion file are in template-video pixels. Dividing by
                        // the template size gives a 0..1 fraction of the preview box; for example,
                        // pos_x 640 in a 1280-wide video is 0.5.
                        float pos_x_frame = faceData.pos_x / MANAGER_DATA.video_size_X;
                        float pos_y_frame = faceData.pos_y / MANAGER_DATA.video_size_Y;

                        float angle = faceData.rotate;
                        float size = faceData.size;
                        float rot_X_is = faceData.rot_Xis;
                        float rot_Y_is = faceData.rot_Yis;
                        float alpha = faceData.alpha;

                        // Reads body i+1's image ratio from infor.txt on every frame. Bodies are
                        // numbered from 1 in that file but from 0 in the lists.
                        int ratio_width_image = ReadInfor.readRatioImageX(i + 1, AppUtil.getPath_source_effect(name_effect) + "/infor.txt");
                        int ratio_height_image = ReadInfor.readRatioImageY(i + 1, AppUtil.getPath_source_effect(name_effect) + "/infor.txt");

                        // ratio_width_image_f is the image's width over its height; for example,
                        // 200 x 300 gives 0.667.
                        float ratio_width_image_f = ratio_width_image;
                        ratio_width_image_f = ratio_width_image_f / ratio_height_image;


                        // Rebuilds the preview box size with the same 96% / 60% rule as
                        // resetLayoutAgain. For a 1280x720 template on a 1080-pixel-wide screen
                        // that is 1036 x 583.
                        float ratio = (float) MANAGER_DATA.video_size_X / MANAGER_DATA.video_size_Y;
                        int ratio_video_Y = 0, ratio_video_X = 0;
                        if (ratio >= 1) {

                            ratio_video_Y = (int) ((witdhScreen * 0.96) / ratio);
                            ratio_video_X = (int) ((witdhScreen * 0.96));


                        } else {
                            ratio_video_Y = (int) ((witdhScreen * 0.6) / ratio);
                            ratio_video_X = (int) ((witdhScreen * 0.6));

                        }

                        // For a box taller than it is wide, the image's template width is scaled
                        // by the box width over the template width. For wider-than-tall images,
                        // that scaled width is stored as the height, and the width then follows
                        // from the ratio.
                        if (ratio_video_X < ratio_video_Y) {


                            if (ratio_width_image_f <= 1) {
                                //doc
                                size_image_x = (int) (ratio_video_X * ratio_width_image / (float) MANAGER_DATA.video_size_X);
                                size_image_y = (int) ((size_image_x / ratio_width_image_f));
                            } else {
                                //ngang
                                size_image_y = (int) ((ratio_video_X * ratio_width_image / (float) MANAGER_DATA.video_size_X));

                                size_image_x = (int) ((size_image_y * ratio_width_image_f));

                            }

                        } else {

                            // For a box at least as wide as it is tall, both branches compute the
                            // same thing: width = box width * image width / template width, and
                            // height = width / ratio. Example: 1036 * 200 / 1280 = 161.9, so a 200
                            // x 300 image becomes 161 x 241.
                            if (ratio_width_image_f < 1) {
                                size_image_x = (int) ((ratio_video_X * ratio_width_image / (float) MANAGER_DATA.video_size_X));

                                size_image_y = (int) ((size_image_x / ratio_width_image_f));
                            } else {
                                size_image_x = (int) ((ratio_video_X * ratio_width_image / (float) MANAGER_DATA.video_size_X));

                                size_image_y = (int) ((size_image_x / ratio_width_image_f));
                            }

                        }

                        // size is a percentage of the base size, and the margins put the layer's
                        // centre on the frame position. With size 100 and pos 0.5 in a 1036-wide
                        // box, leftMargin = 518 - 161 / 2 = 438. Both branches compute the same
                        // values.
                        if (MANAGER_DATA.video_size_X > MANAGER_DATA.video_size_Y) {

                            paAnimation = new FrameLayout.LayoutParams((int) (size_image_x * size / 100f), (int) (size_image_y * size / 100f));
                            paAnimation.gravity = Gravity.LEFT | Gravity.TOP;
                            paAnimation.leftMargin = (int) (ratio_video_X * pos_x_frame - (int) (size_image_x * size / 100f) / 2);
                            paAnimation.topMargin = (int) (ratio_video_Y * pos_y_frame - (int) (size_image_y * size / 100f) / 2);
                            listImageAnimation.get(i).setRotation(angle);
                            listImageAnimation.get(i).setLayoutParams(paAnimation);
                            // An alpha of -1 leaves the view's current opacity. Other values are
                            // percentages, so 80 becomes 0.8.
                            if (alpha != -1) {
                                listImageAnimation.get(i).setAlpha(alpha / 100f);

                            }

                        } else {
                            paAnimation = new FrameLayout.LayoutParams((int) (size_image_x * size / 100), (int) (size_image_y * size / 100));
                            paAnimation.gravity = Gravity.LEFT | Gravity.TOP;
                            paAnimation.leftMargin = (int) (ratio_video_X * pos_x_frame - (int) (size_image_x * size / 100) / 2);
                            paAnimation.topMargin = (int) (ratio_video_Y * pos_y_frame - (int) (size_image_y * size / 100) / 2);
                            listImageAnimation.get(i).setRotation(angle);
                            listImageAnimation.get(i).setLayoutParams(paAnimation);
                            if (alpha != -1) {
                                listImageAnimation.get(i).setAlpha(alpha / 100f);
                            }

                        }
                    } catch (Exception e) {

                    }
                }

                try {

                    // Reapplies the static image on every frame when infor.txt declares one and it
                    // loaded.
                    if (static_image_view != null && bitmap_static != null) {
                        static_image_view.setImageBitmap(bitmap_static);
                    }

                    // Overlay frames live in data/ as d<index>.png, with .jpg as the fallback.
                    // When neither is found for this index, the previous overlay stays on screen.
                    // Each frame is decoded from disk inside this frame callback.
                    if (Util.checkExitFile(AppUtil.getPath_source_effect(name_effect) + "/data/" + "d" + currentPostion + ".png")) {
                        BitmapFactory.Options options = new BitmapFactory.Options();

                        bitmapTop_effect = BitmapFactory.decodeFile(AppUtil.getPath_source_effect(name_effect) + "/data/" + "d" + currentPostion + ".png", options);

                        if (top_animation != null) {
                            // Clearing first drops the view's reference to the previous overlay
                            // bitmap before the new one is set.
                            top_animation.setImageBitmap(null);
                            top_animation.destroyDrawingCache();
                            top_animation.setImageBitmap(bitmapTop_effect);
                        }


                    } else if (Util.checkExitFile(AppUtil.getPath_source_effect(name_effect) + "/data/" + "d" + currentPostion + ".jpg")) {
                        BitmapFactory.Options options = new BitmapFactory.Options();

                        bitmapTop_effect = BitmapFactory.decodeFile(AppUtil.getPath_source_effect(name_effect) + "/data/" + "d" + currentPostion + ".jpg", options);

                        if (top_animation != null) {
                            top_animation.setImageBitmap(null);
                            top_animation.destroyDrawingCache();
                            top_animation.setImageBitmap(bitmapTop_effect);
                        }

                    }
                } catch (Exception e) {
                }

            }
        }
    }

    /**
     * Sets the window colours, measures the screen and builds the fixed layout and banner, then
     * either loads the template or sends the user off to fetch it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = this.getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                // finally change the color
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                MainActivity_Echo_Body.this.getWindow().setStatusBarColor(Color.parseColor("#ffffff"));
                window.setNavigationBarColor(Color.parseColor("#6f6f6f"));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }


        setContentView(R.layout.activity_main);

        DisplayMetrics displayMetrics = this.getResources().getDisplayMetrics();
        densityDpi = displayMetrics.densityDpi;

        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
        // Screen width and height feed every size and offset in this class, so they are read
        // before any layout is built.
        Display display = getWindowManager().getDefaultDisplay();
        witdhScreen = display.getWidth();
        heightScreen = display.getHeight();

        layoutRoot = (FrameLayout) findViewById(R.id.layoutRoot);

        layoutRoot.setBackgroundColor(Color.WHITE);

        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
        // initLayoutScrollMain also runs initVideoLayout, which creates layoutAd, so it must run
        // before layoutAd is used further down.
        initLayoutScrollMain();
        loadAdViewButtomLayout();

        // The template key arrives as the source_link extra. initVideoLayout reads the same extra
        // itself because it runs before this line.
        name_effect = getIntent().getStringExtra("source_link");
        getIntent().getStringExtra("icon_link");

        // Without the template's infor.txt it is downloaded first (KEY_DOWNLOAD: loaded then, or the screen closes).
        // Otherwise shared data is reset and the template loads in the background under a progress
        // dialog.
        if (Util.checkExitFile(AppUtil.getPath_source_effect(name_effect) + "/infor.txt")) {
            MANAGER_DATA.init();

            // The dialog stays open through the first FFmpeg build; exeFFemge's call to
            // dimissedDialog_have_perent closes it.
            DialogLoading.getNewProcess_Have_percent(this, "Loaing", false).show();

            new loadBitmapPhoto(name_effect).execute();

            FrameLayout frameBottom = Util.createFrameBottom(this, 0, 0, witdhScreen, (int) (heightScreen * 0.1f));
            layoutAd.addView(frameBottom);

        } else startActivityForResult(new Intent(this, com.video.newslideshow.DownloadActivity.class).putExtra("source_link", name_effect), KEY_DOWNLOAD);


        // Preloads the interstitial only once three or more builds have been counted; showing it
        // happens later, in initLayoutVideoAndCofirmButton.
        if (count >= 3) {
            loadFULL(this);

        }
    }

    public InterstitialAd mInterstitialAd;

    /**
     * Loads at most one interstitial at a time: nothing happens while mInterstitialAd holds an ad,
     * and a failed load leaves it null so a later call tries again.
     */
    public void loadFULL(Activity activity) {
        if (mInterstitialAd == null) {
            AdRequest adRequest = new AdRequest.Builder().build();

            InterstitialAd.load(activity, AppConst.id_full_admob1, adRequest,
                    new InterstitialAdLoadCallback() {
                        @Override
                        public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                            mInterstitialAd = interstitialAd;
                        }

                        @Override
                        public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                            mInterstitialAd = null;
                        }
                    });
        }
    }

    /**
     * Builds the first scroll column above the banner. Its height is the screen height minus 0.5%
     * minus the banner height, for example 2000 - 10 - 150 = 1840 pixels. It then adds the title
     * bar and the video section.
     */
    public void initLayoutScrollMain() {
        AdSize adSize = getAdSize();
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(witdhScreen, heightScreen - (int) (heightScreen * 0.005) - adSize.getHeightInPixels(this));

        layoutParams.gravity = Gravity.TOP;

        scrollView = new ScrollView(this);
        scrollView.setLayoutParams(layoutParams);

        layoutRoot.addView(scrollView);

        layoutCotain = new LinearLayout(this);
        FrameLayout.LayoutParams layoutParams_contain = new FrameLayout.LayoutParams(witdhScreen, FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutCotain.setLayoutParams(layoutParams_contain);

        scrollView.addView(layoutCotain);

        layoutCotain.setOrientation(LinearLayout.VERTICAL);

        FrameLayout.LayoutParams layoutParamsMenu = new FrameLayout.LayoutParams(witdhScreen, FrameLayout.LayoutParams.WRAP_CONTENT);

        FrameLayout.LayoutParams layoutParamsColoseButton = new FrameLayout.LayoutParams(witdhScreen, FrameLayout.LayoutParams.WRAP_CONTENT);

        layoutParamsColoseButton.gravity = Gravity.TOP;

        layoutMenu = new FrameLayout(this);
        layoutContainTitle = new FrameLayout(this);

        layoutMenu.setLayoutParams(layoutParamsMenu);
        layoutContainTitle.setLayoutParams(layoutParamsMenu);

        layoutCotain.addView(layoutContainTitle);
        layoutCotain.addView(layoutMenu);

        // initVideoLayout replaces the scrollView and layoutCotain fields with a second scroll
        // column, so after this call those fields point at the video section's views.
        initTitle();


        initVideoLayout();

    }

    /**
     * Builds the grey bottom band that holds the adaptive banner. The band's height is the banner
     * height plus 0.5% of the screen height, and the same 0.5% is the ad's top margin.
     */
    public void loadAdViewButtomLayout() {
        AdSize adSize = getAdSize();

        FrameLayout frameBottom = Util.createFrameBottom(this, 0, (int) (heightScreen * 0.0), witdhScreen, adSize.getHeightInPixels(this) + (int) (heightScreen * 0.005));
        layoutRoot.addView(frameBottom);

        adView = new AdView(this);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.TOP;
        layoutParams.topMargin = (int) (heightScreen * 0.005);
        adView.setLayoutParams(layoutParams);
        adView.setAdUnitId(AppConst.id_baner_admob1);
        adView.setAdSize(adSize);

        frameBottom.addView(adView);
        frameBottom.setBackgroundColor(Color.parseColor("#6f6f6f"));


        // The ad request is sent only while the purchase flag is off; the band and its text are
        // shown either way.
        if (!com.video.newslideshow.UPDATE.lib.AppConst.STATUS_PURCHASE) {
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        }

        // The text view is added after the AdView, so it is drawn over the band at half opacity.
        TextView textView_Loading = new TextView(this);
        FrameLayout.LayoutParams layoutParams1 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutParams1.gravity = Gravity.CENTER | Gravity.TOP;
        layoutParams1.topMargin = (int) (heightScreen * 0.02);

        textView_Loading.setLayoutParams(layoutParams1);

        textView_Loading.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        textView_Loading.setTypeface(textView_Loading.getTypeface(), Typeface.NORMAL);
        textView_Loading.setTextColor(Color.parseColor("#ffffff"));

        frameBottom.addView(textView_Loading);
        textView_Loading.setText("Loading Ad..");
        textView_Loading.setAlpha(0.5f);


    }


    /**
     * Hides the system bars. On API 12 to 18 it passes View.GONE as the visibility flags. From
     * KitKat on, it hides navigation with sticky immersive mode and keeps dark status-bar icons on
     * a light bar.
     */
    public void FullScreencall() {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) { // lower api
            View v = this.getWindow().getDecorView();
            v.setSystemUiVisibility(View.GONE);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            //for new api versions.
            View decorView = getWindow().getDecorView();
            int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

            decorView.setSystemUiVisibility(uiOptions);
        }
    }


    /**
     * Returns an anchored adaptive banner size for the full display width in dp; for example, 1080
     * pixels at density 2.75 gives 392 dp.
     */
    private AdSize getAdSize() {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        int adWidth = (int) (widthPixels / density);

        // Get adaptive ad size and return for setting on the ad view.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    /**
     * Runs from loadBitmapPhoto.onPostExecute once MANAGER_DATA holds the template. It updates the
     * photo prompt with number_image, creates the player and the TextureView, and counts the build
     * for the interstitial rule. Registering the listener is what later starts the video build in
     * onSurfaceTextureAvailable.
     */
    public void initLayoutVideoAndCofirmButton() {


        numberSelectText.setText("Please select " + MANAGER_DATA.number_image + " photos");

        createMediaPlayer();
        textureView = new TextureView(this);
        float ratio = (float) MANAGER_DATA.video_size_X / MANAGER_DATA.video_size_Y;
        videoLayout.addView(textureView);
        // Both branches give the TextureView and videoLayout MATCH_PARENT, so videoLayout fills
        // its bg frame whatever the ratio.
        if (ratio < 1) {
            FrameLayout.LayoutParams layoutParams_ratio = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

            layoutParams_ratio.gravity = Gravity.CENTER;

            textureView.setLayoutParams(layoutParams_ratio);
            videoLayout.setLayoutParams(layoutParams_ratio);

        } else {

            FrameLayout.LayoutParams layoutParams_ratio = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

            layoutParams_ratio.gravity = Gravity.CENTER;

            textureView.setLayoutParams(layoutParams_ratio);

            videoLayout.setLayoutParams(layoutParams_ratio);

        }
        textureView.setSurfaceTextureListener(this);
        // Each build counts towards the ad. When count reaches 2 and an ad is loaded, the ad is
        // shown and count goes back to 0; otherwise count keeps growing until an ad is ready.
        count++;
        if (count >= 2) {
            if (mInterstitialAd != null) {
                mInterstitialAd.show(this);


                mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        // Called when fullscreen content failed to show.

                        super.onAdFailedToShowFullScreenContent(adError);
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        // Called when fullscreen content is shown.

                        super.onAdShowedFullScreenContent();

                        // Clearing the reference once the ad is shown lets loadFULL load a new
                        // one, since loadFULL skips while an ad is held.
                        mInterstitialAd = null;
                    }

                    @Override
                    public void onAdDismissedFullScreenContent() {
                        // Called when fullscreen content is dismissed.

                        super.onAdDismissedFullScreenContent();
                    }

                    @Override
                    public void onAdImpression() {
                        super.onAdImpression();
                    }
                });

                count = 0;
            }
        }


    }

    /**
     * Builds the second scroll column below the 5% title bar: the rounded preview card, then the
     * photo, music and make-video rows, each placed at a fixed offset below the card's height.
     */
    public void initVideoLayout() {
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(witdhScreen, (int) (heightScreen - (heightScreen * 0.05)));
        layoutParams.topMargin = (int) (heightScreen * 0.05);
        scrollView = new ScrollView(this);
        scrollView.setLayoutParams(layoutParams);
        layoutRoot.addView(scrollView);

        layoutCotain = new LinearLayout(this);
        FrameLayout.LayoutParams layoutParams_contain = new FrameLayout.LayoutParams(witdhScreen, FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutCotain.setLayoutParams(layoutParams_contain);

        scrollView.addView(layoutCotain);

        layoutCotain.setOrientation(LinearLayout.VERTICAL);

        FrameLayout.LayoutParams layoutParamsMenu = new FrameLayout.LayoutParams(witdhScreen, FrameLayout.LayoutParams.WRAP_CONTENT);
        FrameLayout.LayoutParams layoutParamsColoseButton = new FrameLayout.LayoutParams(witdhScreen, FrameLayout.LayoutParams.WRAP_CONTENT);

        layoutParamsColoseButton.gravity = Gravity.TOP;

        layoutMenu = new FrameLayout(this);
        layoutAd = new FrameLayout(this);


        layoutMenu.setLayoutParams(layoutParamsMenu);
        layoutAd.setLayoutParams(layoutParamsMenu);

        layoutCotain.addView(layoutMenu);
        layoutCotain.addView(layoutAd);


        RequestOptions requestOptions = new RequestOptions();
        requestOptions.dontAnimate();
        requestOptions.priority(Priority.HIGH);


        cardView = new CardView(this);
        // This runs before the template's infor.txt is read into MANAGER_DATA, so the card takes
        // its ratio from the example video's infor.txt instead. A value of 0 falls back to 9:16
        // portrait.
        float ratio_video = ReadInfor.readRatioNoChild(AppUtil.getPath_source_effect_video_example(getIntent().getStringExtra("source_link")) + "/infor.txt");
        if (ratio_video == 0) {
            ratio_video = 9f / 16f;
        }
        // Portrait: the card is 60% of the screen width with height = width / ratio, for example
        // 648 / 0.5625 = 1152 on a 1080-pixel screen. The rows sit 3%, 12% and 20% of the screen
        // height below the card's bottom.
        if (ratio_video < 1) {
            //video doc

            FrameLayout.LayoutParams layoutParams_video = new FrameLayout.LayoutParams((int) (witdhScreen * 0.6f), (int) (witdhScreen * 0.6f / ratio_video));
            layoutParams_video.gravity = Gravity.TOP | Gravity.CENTER;
            layoutParams_video.topMargin = (int) (heightScreen * 0.0);
            cardView.setLayoutParams(layoutParams_video);
            cardView.setRadius((int) (ListDesignSlideshowActivity.witdhScreen * 0.017));
            cardView.setElevation(0);


            bg = Util.createFrameTop(this, 0, (int) (heightScreen * 0.0), (int) (witdhScreen * 0.6f), (int) (witdhScreen * 0.6f / ratio_video));

            // videoLayout is the frame that later holds the TextureView and every animation layer;
            // high_video anchors the rows placed below the card.
            videoLayout = Util.createFrameCenter(this, 0, 0, (int) (witdhScreen * 0.6f), (int) (witdhScreen * 0.6f / ratio_video));
            high_video = (int) (witdhScreen * 0.6f / ratio_video);


            layout_picture = Util.createFrameTop(this, 0, high_video + (int) (heightScreen * 0.03), witdhScreen, (int) (heightScreen * 0.06));
            layoutMenu.addView(layout_picture);

            layoutMusic = Util.createFrameTop(this, 0, high_video + (int) (heightScreen * 0.12), witdhScreen, (int) (heightScreen * 0.08));
            layoutMenu.addView(layoutMusic);

            layoutBottom = Util.createFrameTop(this, 0, high_video + (int) (heightScreen * 0.2), witdhScreen, (int) (heightScreen * 0.1));
            layoutMenu.addView(layoutBottom);


        } else {
            //video ngang
            FrameLayout.LayoutParams layoutParams_video = new FrameLayout.LayoutParams((int) (witdhScreen * 0.96), (int) (witdhScreen * 0.96 / ratio_video));
            // Landscape: the card is 96% wide with a 10% top margin. The rows sit 20%, 27% and 35%
            // of the screen height below the card height, which leaves room for that margin.
            layoutParams_video.gravity = Gravity.TOP | Gravity.CENTER;
            layoutParams_video.topMargin = (int) (heightScreen * 0.1);
            cardView.setLayoutParams(layoutParams_video);
            cardView.setRadius((int) (ListDesignSlideshowActivity.witdhScreen * 0.018));
            cardView.setElevation(0);


            bg = Util.createFrameTop(this, 0, (int) (heightScreen * 0.0), (int) (witdhScreen * 0.96), (int) (witdhScreen * 0.96 / ratio_video));

            videoLayout = Util.createFrameCenter(this, 0, 0, (int) (witdhScreen * 0.96), (int) (witdhScreen * 0.96 / ratio_video));
            high_video = (int) (witdhScreen * 0.96 / ratio_video);

            layout_picture = Util.createFrameTop(this, 0, high_video + (int) (heightScreen * 0.2), witdhScreen, (int) (heightScreen * 0.06));
            layoutMenu.addView(layout_picture);

            layoutMusic = Util.createFrameTop(this, 0, high_video + (int) (heightScreen * 0.27), witdhScreen, (int) (heightScreen * 0.08));
            layoutMenu.addView(layoutMusic);

            layoutBottom = Util.createFrameTop(this, 0, high_video + (int) (heightScreen * 0.35), witdhScreen, (int) (heightScreen * 0.1));
            layoutMenu.addView(layoutBottom);

        }

        layoutMenu.addView(cardView);
        cardView.addView(bg);
        bg.addView(videoLayout);

        //create button gallery
        ImageView imageViewGallery = Util.createImageViewLeft(this, (int) (witdhScreen * 0.02), (int) (witdhScreen * 0.0), (int) (witdhScreen * 0.97 * 150.0 / 720 * 0.35), (int) (witdhScreen * 0.97 * 150.0 / 720 * 0.35));


        layout_picture.addView(imageViewGallery);


        // Glide loads are skipped once the activity is finishing.
        if (!isFinishing())
            Glide.with(this).load(Uri.parse("file:///android_asset/icon/picture_icon.png")).apply(requestOptions).into(imageViewGallery);


        // create img icon music
        ImageView imageViewMusicIcon = Util.createImageViewLeft(this, (int) (witdhScreen * 0.02), (int) (witdhScreen * 0.0), (int) (witdhScreen * 0.97 * 150.0 / 720 * 0.25), (int) (witdhScreen * 0.97 * 150.0 / 720 * 0.25));
        layoutMusic.addView(imageViewMusicIcon);

        if (!isFinishing())
            Glide.with(this).load(Uri.parse("file:///android_asset/icon/music_icon.png")).apply(requestOptions).into(imageViewMusicIcon);

        name_music = Util.createTextViewCENTERLEFT(getApplicationContext(), (int) (witdhScreen * 0.97 * 150.0 / 720 * 0.35) + (int) (witdhScreen * 0.05), (int) (ListDesignSlideshowActivity.heightScreen * 0.0), FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);

        Util.setTextAppearance(name_music, this, android.R.style.TextAppearance_Small);
        name_music.setText("Replace music");
        name_music.setTextColor(Color.parseColor("#282828"));

        layoutMusic.addView(name_music);


        layoutMusic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // Clears the trimmed-music temp folder before the music picker opens; the picker's
                // result comes back as KEY_SElECT_MUSIC.
                Util.deleteDir(new File(AppUtil.getPath_Music_trim_temp()));


                Intent intent = new Intent(MainActivity_Echo_Body.this, ListMusicActivity.class);
                startActivityForResult(intent, KEY_SElECT_MUSIC);
            }
        });

        ImageView imageViewMusicNext = Util.createImageViewRight(this, (int) (witdhScreen * 0.02), (int) (witdhScreen * 0.0), (int) (witdhScreen * 0.97 * 150.0 / 720 * 0.25), (int) (witdhScreen * 0.97 * 150.0 / 720 * 0.25));
        layoutMusic.addView(imageViewMusicNext);


        if (!isFinishing())
            Glide.with(this).load(Uri.parse("file:///android_asset/icon/music_next_b.png")).apply(requestOptions).into(imageViewMusicNext);

        icon_delete_music = Util.createImageViewRight(this, (int) (witdhScreen * 0.13), (int) (witdhScreen * 0.0), (int) (witdhScreen * 0.97 * 150.0 / 720 * 0.4), (int) (witdhScreen * 0.97 * 150.0 / 720 * 0.4));
        layoutMusic.addView(icon_delete_music);


        if (!isFinishing())
            Glide.with(this).load(Uri.parse("file:///android_asset/icon/delete_icon_b.png")).apply(requestOptions).into(icon_delete_music);

        // The delete icon is shown only after a custom track has been applied.
        icon_delete_music.setVisibility(View.GONE);
        icon_delete_music.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Restores the template's own audio. The background video is trimmed to
                // duration_video milliseconds (15000 gives -t 15.0) with stream copy, then muxed
                // with the template audio; -shortest ends the result at the shorter of the two
                // streams.
                icon_delete_music.setVisibility(View.GONE);

                name_music.setText("Replace music");
                String pathVideo = AppUtil.getPath_source_effect(name_effect) + "/video_background.mp4";
                // The outputs of the music change are still there and ffmpeg does not overwrite.
                deleteDir(new File(AppUtil.getPath_Out_Video_Temp()));
                String pathOut_trim_temp = AppUtil.getPath_Out_Video_Temp("trim_audio.mp4");
                String pathOut_temp = AppUtil.getPath_Out_Video_Temp("add_audio.mp4");
                String link_music = AppUtil.getPath_source_audio(MANAGER_DATA.name_effect);
                // Stored as the current music so that later rebuilds use the template track.
                MANAGER_DATA.LINK_MUSIC = link_music;

                //trim video
                String cmd1 = "-ss 0:0:0 -i " + pathVideo + " -t " + (MANAGER_DATA.duration_video / 1000f) + " -c copy " + pathOut_trim_temp;
                //merge trimmed video and default audio
                String cm2[] = new String[]{"-i", pathOut_trim_temp, "-i", link_music, "-codec", "copy", "-shortest", "-s", MANAGER_DATA.video_size_X + "x" + MANAGER_DATA.video_size_Y, pathOut_temp};

                // cmd1 is split on single spaces, so every path inside it must be free of spaces
                // to stay one argument; cm2 is built as an array and has no such limit.
                String cm1[] = cmd1.split(" ");

                ArrayList<String[]> listCommand = new ArrayList<>();
                listCommand.add(cm1);
                listCommand.add(cm2);

                if (!isFinishing()) {
                    DialogLoading.getNewIntast(MainActivity_Echo_Body.this, "Creating..", false).show();
                }
                // exeFFemge runs the two commands in order and plays pathOut_temp once both
                // succeed.
                exeFFemge(listCommand, 0, pathOut_temp);


            }
        });


        HorizontalScrollView horizontalScrollView = new HorizontalScrollView(this);
        FrameLayout.LayoutParams layoutParams_horizontalScroll = new FrameLayout.LayoutParams((int) (witdhScreen * 0.85), (int) (heightScreen * 0.06));
        layoutParams_horizontalScroll.gravity = Gravity.RIGHT;
        horizontalScrollView.setHorizontalScrollBarEnabled(false);
        horizontalScrollView.setLayoutParams(layoutParams_horizontalScroll);

        layout_picture.addView(horizontalScrollView);

        layoutBoder_Ani = new LinearLayout(this);
        FrameLayout.LayoutParams layoutParams_containLayoutBorder_Ani = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);

        layoutParams_containLayoutBorder_Ani.gravity = Gravity.LEFT | Gravity.CENTER;
        layoutBoder_Ani.setLayoutParams(layoutParams_containLayoutBorder_Ani);
        horizontalScrollView.addView(layoutBoder_Ani);

        numberSelectText = Util.createTextViewCENTERLEFT(getApplicationContext(), (int) (witdhScreen * 0.97 * 150.0 / 720 * 0.35) + (int) (witdhScreen * 0.05), (int) (ListDesignSlideshowActivity.heightScreen * 0.0), FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);

        Util.setTextAppearance(numberSelectText, this, android.R.style.TextAppearance_Small);
        numberSelectText.setText("Please select " + MANAGER_DATA.number_image + " photos");
        numberSelectText.setTextColor(Color.parseColor("#282828"));

        layout_picture.addView(numberSelectText);

        // The prompt and the gallery icon both open the picker limited to number_image photos; its
        // result comes back as KEY_SELECT_PHOTO.
        numberSelectText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(MainActivity_Echo_Body.this, GalleryActivity_ECHO_BODY.class);
                intent.putExtra("limit_number", MANAGER_DATA.number_image);
                startActivityForResult(intent, KEY_SELECT_PHOTO);
            }
        });


        imageViewGallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity_Echo_Body.this, GalleryActivity_ECHO_BODY.class);
                intent.putExtra("limit_number", MANAGER_DATA.number_image);
                startActivityForResult(intent, KEY_SELECT_PHOTO);
            }
        });


        ImageView imageView = Util.createImageViewCenter(this, 0, -(int) (heightScreen * 0.01), (int) (witdhScreen * 0.97), (int) (witdhScreen * 0.97 * 150.0 / 720));

        Glide.with(this).load(Uri.parse("file:///android_asset/icon/icon_making.png")).apply(requestOptions).into(imageView);
        layoutBottom.addView(imageView);

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // loadBitmapPhoto adds the template's own body1.png to list_photo_link, so this
                // check passes once that file has loaded, even before the user picks photos.
                // flagClick ignores further taps until onResume clears it.
                if (MANAGER_DATA.list_photo_link.size() == 0) {
                    Toast.makeText(MainActivity_Echo_Body.this, "Please select photos", Toast.LENGTH_SHORT).show();
                    return;
                } else if (flagClick) {
                    return;
                }

                flagClick = true;

                // Hands the built preview video to the saving screen and closes this one, so the
                // saving screen does not return here.
                Intent intent = new Intent(MainActivity_Echo_Body.this, SaveActivityMediaEncoder.class);
                intent.putExtra("KEY_LINK_VIDEO", linkVideo);
                intent.putExtra("encode", true);
                startActivity(intent);
                finish();


            }
        });
    }

    /**
     * Adds one thumbnail to mainLayout: a frame 6% of the screen height holding a center-cropped
     * image 5% high. isSelet lays a transparent card with a red stroke over it to mark the chosen
     * photo.
     */
    public void addButtonBorder_Ani_BitmapSdcard(LinearLayout mainLayout, String pathLink, int indexAnimation, boolean isSelet) {

        RequestOptions requestOptions = new RequestOptions();
        requestOptions.diskCacheStrategy(DiskCacheStrategy.ALL);
        requestOptions.centerCrop();


        FrameLayout framelayoutContain = Util.createLayerFrameContainofLine(this, 0, 0, (int) (heightScreen * 0.06), (int) (heightScreen * 0.06));
        ImageView imageView = Util.createImageView(this, 0, 0, (int) (heightScreen * 0.05), (int) (heightScreen * 0.05));


        Glide.with(this).load(pathLink).apply(requestOptions).into(imageView);


        framelayoutContain.addView(imageView);


        mainLayout.addView(framelayoutContain);


        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });


        if (isSelet) {
            MaterialCardView cardView = new MaterialCardView(this);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams((int) (witdhScreen * 0.97 * 150.0 / 720 * 0.65), (int) (witdhScreen * 0.97 * 150.0 / 720 * 0.65));
            layoutParams.gravity = Gravity.CENTER;
            cardView.setLayoutParams(layoutParams);

            cardView.setCardBackgroundColor(Color.TRANSPARENT);
            cardView.setStrokeColor(Color.RED);
            cardView.setStrokeWidth((int) (heightScreen * 0.004));


            framelayoutContain.addView(cardView);
        }
    }

    /**
     * Builds the white top bar, 5% of the screen height, with a back button that closes the
     * screen, and prepares two labels. The name label shows the music extra, or Magic Slideshow
     * when that extra is null or empty.
     */
    public void initTitle() {
        final RequestOptions requestOptions = new RequestOptions();
        requestOptions.dontAnimate();
        requestOptions.priority(Priority.HIGH);
        layoutTop = Util.createFrameTop(this, 0, 0, witdhScreen, (int) (heightScreen * 0.05));
        layoutRoot.addView(layoutTop);
        layoutTop.setBackgroundColor(Color.WHITE);

        ImageView imageViewButtonBack = Util.createImageViewLeft(this, (int) (witdhScreen * 0.04), (int) (heightScreen * 0.0), (int) (heightScreen * 0.027), (int) (heightScreen * 0.027));
        Glide.with(this).load(Uri.parse("file:///android_asset/icon/icon_back_dark.png")).apply(requestOptions).into(imageViewButtonBack);
        layoutTop.addView(imageViewButtonBack);

        imageViewButtonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TextView textViewMusicBy = new TextView(this);

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;

        layoutParams.topMargin = (int) (heightScreen * 0.01);

        textViewMusicBy.setLayoutParams(layoutParams);

        textViewMusicBy.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        textViewMusicBy.setTypeface(textViewMusicBy.getTypeface(), Typeface.NORMAL);
        textViewMusicBy.setTextColor(Color.parseColor("#808080"));

        textViewMusicBy.setText("Music by");


        TextView textViewNameMagic = new TextView(this);

        FrameLayout.LayoutParams layoutParams1 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutParams1.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
        layoutParams1.bottomMargin = (int) (heightScreen * 0.01);

        textViewNameMagic.setLayoutParams(layoutParams1);


        Util.setTextAppearance(textViewNameMagic, this, android.R.style.TextAppearance_Small);
        textViewNameMagic.setTypeface(textViewNameMagic.getTypeface(), Typeface.BOLD);
        textViewNameMagic.setTextColor(Color.parseColor("#282828"));


        name_magic = getIntent().getStringExtra("music");
        if (name_magic == null || name_magic.equals("")) {
            textViewNameMagic.setText("Magic Slideshow");
        } else {
            textViewNameMagic.setText(name_magic);
        }


    }


    int photonew = 0;

    /**
     * Builds the layer stack inside videoLayout: one ImageView per body, then the optional static
     * image, then the overlay last so it draws on top. Body views start at 0 x 0 and get their
     * real size and place from the first frame update.
     */
    public void prepear_data_effect() {
        // the layers of an earlier build (new surface, new music) go first
        videoLayout.removeView(top_animation);
        videoLayout.removeView(static_image_view);
        for (View layer : listImageAnimation) videoLayout.removeView(layer);
        listImageAnimation.clear();

        for (int i = 0; i < MANAGER_DATA.number_body; i++) {
            ImageView imageView = new ImageView(this);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(0, 0);
            layoutParams.gravity = Gravity.CENTER;
            imageView.setLayoutParams(layoutParams);
            // Every body layer shows the first loaded bitmap; with none loaded, the views stay
            // empty.
            if (MANAGER_DATA.list_bitmap_photo_link.size() > 0) {
                imageView.setImageBitmap(MANAGER_DATA.list_bitmap_photo_link.get(0));
            }

            FrameLayout.LayoutParams layoutParams1 = new FrameLayout.LayoutParams(0, 0);
            layoutParams1.gravity = Gravity.CENTER;
            videoLayout.addView(imageView);
            listImageAnimation.add(imageView);


        }
        top_animation = new ImageView(this);

        float ratio = (float) MANAGER_DATA.video_size_X / MANAGER_DATA.video_size_Y;
        if (ratio < 1) {
            //w<h
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams((int) (witdhScreen * 0.6), (int) ((witdhScreen * 0.6) / ratio));
            layoutParams.gravity = Gravity.CENTER;
            top_animation.setLayoutParams(layoutParams);
        } else {
            //w>h
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams((int) (witdhScreen * 0.96), (int) ((witdhScreen * 0.96) / ratio));
            layoutParams.gravity = Gravity.CENTER;
            top_animation.setLayoutParams(layoutParams);

        }
        // The static image view is sized like the overlay box and sits between the body layers and
        // the overlay.
        if (ReadInfor.is_have_static_image(AppUtil.getPath_source_effect(name_effect) + "/infor.txt")) {

            static_image_view = new ImageView(this);

            if (ratio < 1) {
                // w<h

                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams((int) (witdhScreen * 0.6), (int) ((witdhScreen * 0.6) / ratio));
                layoutParams.gravity = Gravity.CENTER;
                static_image_view.setLayoutParams(layoutParams);
            } else {
                //w>h

                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams((int) (witdhScreen * 0.96), (int) ((witdhScreen * 0.96) / ratio));
                layoutParams.gravity = Gravity.CENTER;
                static_image_view.setLayoutParams(layoutParams);
            }
            videoLayout.addView(static_image_view);


        }

        videoLayout.addView(top_animation);

    }


    /**
     * Deletes a file or folder tree depth first and returns whether the top entry was removed. It
     * stops at the first child it cannot delete. On an exception, for example when list() returns
     * null, it tries to delete dir itself and reports false.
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
     * Plays a built video on the TextureView surface and does nothing until the surface exists. It
     * reuses the existing player through reset(), so createMediaPlayer must have run first.
     */
    private void loadMedia(String videoUrl) {
        if (surface == null) {
            return;
        }

        try {
            // Freezes the layer animation while the player is reset and reloaded.
            allow_running = false;
            mediaPlayer.reset();
            mediaPlayer.setSurface(surface);
            mediaPlayer.setDataSource(videoUrl);
            // prepare() is synchronous and finishes on the calling thread before the listeners
            // below are set.
            mediaPlayer.prepare();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    allow_running = true;
                    Log.d("xxx", "com");
                }
            });
            // Looping keeps the video, and with it the key-frame index, cycling from 0.
            mediaPlayer.setLooping(true);

            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mp.start();
                    allow_running = true;
                }
            });


        } catch (Exception e) {
            e.getMessage();
        }
    }

    /**
     * Detaches the surface before release and nulls the field, so every null check in this class
     * skips the player afterwards.
     */
    private void releaseMediaPlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.setSurface(null);
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    protected void onDestroy() {
        try {
            releaseMediaPlayer();
            // Stops any running FFmpeg command along with the player.
            FFmpeg.cancel();
        } catch (Exception e) {
        }
        super.onDestroy();

    }

    private void createMediaPlayer() {
        mediaPlayer = new MediaPlayer();

    }

    /**
     * Reads the template into MANAGER_DATA off the main thread, then builds the preview section in
     * onPostExecute on the main thread. onPostExecute runs even when doInBackground returns early.
     */
    public class loadBitmapPhoto extends AsyncTask<Void, Void, Void> {
        String name_effect, trimVIdeo;

        public loadBitmapPhoto(String name_effect) {
            this.name_effect = name_effect;
        }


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
            RequestOptions requestOptions = new RequestOptions();
            requestOptions.diskCacheStrategy(DiskCacheStrategy.ALL);
            requestOptions.centerCrop();

            Environment.getExternalStorageDirectory().getPath();
            // The counts, duration, key-frame count, video size and 3D flag all come from the
            // template's infor.txt. Later code divides by video_size_Y and bounds the frame index
            // by NUMBER_KEY_FRAME.
            int read_number_body = ReadInfor.read_number_body(AppUtil.getPath_source_effect(name_effect) + "/infor.txt");
            int number_image = ReadInfor.read_number_images(AppUtil.getPath_source_effect(name_effect) + "/infor.txt");

            MANAGER_DATA.name_effect = name_effect;


            MANAGER_DATA.number_image = number_image;
            MANAGER_DATA.number_body = read_number_body;
            MANAGER_DATA.duration_video = ReadInfor.read_Duration(AppUtil.getPath_source_effect(name_effect) + "/infor.txt");
            MANAGER_DATA.NUMBER_KEY_FRAME = ReadInfor.read_number_key_frame(AppUtil.getPath_source_effect(name_effect) + "/infor.txt");

            MANAGER_DATA.video_size_X = ReadInfor.read_SizeVideoX(AppUtil.getPath_source_effect(name_effect) + "/infor.txt");
            MANAGER_DATA.video_size_Y = ReadInfor.read_SizeVideoY(AppUtil.getPath_source_effect(name_effect) + "/infor.txt");

            // Any nonzero 3D value in infor.txt turns on reading of the rotation columns in the
            // motion files.
            if (ReadInfor.read_check_3D(AppUtil.getPath_source_effect(name_effect) + "/infor.txt") == 0) {
                MANAGER_DATA.IS_3D = false;
            } else {
                MANAGER_DATA.IS_3D = true;
            }


            int index = 0;


            // Looks for body1.png on every pass. The first pass that loads it, sized to body i's
            // ratio, stores its path and bitmap and leaves the loop, so at most one entry is
            // added; a failed load moves on to the next body's ratio.
            for (int i = 1; i <= read_number_body; i++) {
                index++;
                if (index > 6) {
                    index = 1;
                }
                try {


                    if (Util.checkExitFile(AppUtil.getPath_source_effect(name_effect) + ("/body" + 1 + ".png"))) {

                        int ratio_w = ReadInfor.readRatioImageX(i, AppUtil.getPath_source_effect(name_effect) + "/infor.txt");
                        int ratio_h = ReadInfor.readRatioImageY(i, AppUtil.getPath_source_effect(name_effect) + "/infor.txt");

                        // Glide's submit().get() blocks until decoding is done, which is allowed
                        // here because this runs on the background thread.
                        Bitmap bitmap = Glide.with(MainActivity_Echo_Body.this).asBitmap()
                                .load(AppUtil.getPath_source_effect(name_effect) + ("/body" + 1 + ".png"))
                                .apply(requestOptions).submit(ratio_w, ratio_h).get();
                        MANAGER_DATA.list_photo_link.add(AppUtil.getPath_source_effect(name_effect) + ("/body" + 1 + ".png"));
                        MANAGER_DATA.list_bitmap_photo_link.add(bitmap);
                        break;
                    }


                } catch (Exception e) {
                    e.getMessage();
                }
            }


            // Each body n has a motion file data<n>.txt with one line per key frame. If
            // readFileText returns null, the whole load stops here and skips later bodies and the
            // static image.
            for (int n = 1; n <= read_number_body; n++) {
                String data = Util.readFileText(AppUtil.getPath_source_effect(name_effect) + "/data" + n + ".txt");
                if (data == null) {
                    return null;
                }
                String line[] = data.split("\n");


                ArrayList<FaceData> arrayFaceData = new ArrayList<>();

                for (int i = 0; i < line.length; i++) {

                    // Fields are separated by spaces and field 0 is not read: 1-2 are the
                    // position, 3 the rotation, 4 the size in percent, 5 the alpha and 6-7 the 3D
                    // rotations. Example: 0 640 360 15 100 80 gives pos 640,360, rotation 15, size
                    // 100 and alpha 80. A short line or a non-number throws, and nothing here
                    // catches it.
                    String fields[] = line[i].split(" ");
                    float pos_x = Float.parseFloat(fields[1]);
                    float pos_y = Float.parseFloat(fields[2]);
                    float rorate = Float.parseFloat(fields[3]);
                    float size = Float.parseFloat(fields[4]);
                    if (fields.length > 5) {
                        // optional alpha, plus 3D rotation when the effect is 3D
                        if (fields.length > 7 && MANAGER_DATA.IS_3D) {
                            float alpha = Float.parseFloat(fields[5]);
                            FaceData faceData = new FaceData(pos_x, pos_y, rorate, size, alpha, 0f);
                            faceData.setRot_X_Yis(Float.parseFloat(fields[6]), Float.parseFloat(fields[7]));
                            arrayFaceData.add(faceData);
                        } else {
                            float alpha = Float.parseFloat(fields[5]);
                            arrayFaceData.add(new FaceData(pos_x, pos_y, rorate, size, alpha, 0f));
                        }
                    } else {
                        arrayFaceData.add(new FaceData(pos_x, pos_y, rorate, size));
                    }
                    Log.d("xxxxx" + i, pos_x + " " + pos_y + " " + rorate);
                }

                // arrayObject gets one list per body in body order, matching listImageAnimation's
                // indexes.
                MANAGER_DATA.arrayObject.add(arrayFaceData);


            }

            try {
                // The static image is optional. A failed load leaves bitmap_static null, and the
                // frame update then skips it.
                if (ReadInfor.is_have_static_image(AppUtil.getPath_source_effect(name_effect) + "/infor.txt")) {
                    bitmap_static = Glide.with(MainActivity_Echo_Body.this).asBitmap().load(AppUtil.getPath_source_effect_static_image(name_effect)).submit().get();

                }
            } catch (Exception e) {
                e.getMessage();
            }

            return null;
        }
    }

    /**
     * The surface now exists, so media can be built. use_new_music chooses between the first build with
     * the stored or default music and a rebuild with newly picked music. It is cleared at the end
     * so that later surface recreations take the first path.
     */
    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        // Kept for loadMedia; the MediaPlayer draws into the TextureView through this Surface
        // wrapper.
        this.surface = new Surface(surface);

        resetLayoutAgain();
        if (use_new_music == false) {
            // Clears earlier outputs before the layers and the video are rebuilt.
            deleteDir(new File(AppUtil.getPath_Out_Video_Temp()));

            prepear_data_effect();

            //first load here when user enter app first time
            String pathVideo = AppUtil.getPath_source_effect(name_effect) + "/video_background.mp4";
            String pathOut_temp = AppUtil.getPath_Out_Video_Temp("add_audio.mp4");
            String pathOut_trim_temp = AppUtil.getPath_Out_Video_Temp("tri,_audio.mp4");

            // Keeps the music stored in MANAGER_DATA when checkExitFile finds it and shows its
            // name; otherwise it falls back to the template audio. Names longer than 20 characters
            // show their first 19 plus two dots, so a 25-character name becomes 21 characters.
            String link_music = MANAGER_DATA.LINK_MUSIC;
            if (!Util.checkExitFile(link_music)) {
                link_music = AppUtil.getPath_source_audio(MANAGER_DATA.name_effect);
                MANAGER_DATA.LINK_MUSIC = link_music;
            } else {
                String name = new File(link_music).getName();
                if (name.length() > 20) {
                    name = name.substring(0, 19) + "..";
                }
                name_music.setText(name);

            }

            //trim video
            String cmd1 = "-ss 0 -i " + pathVideo + " -to " + MANAGER_DATA.duration_video / 1000f + " -c copy " + pathOut_trim_temp;
            //merge trimmed video and audio
            String cm2[] = new String[]{"-i", pathOut_trim_temp, "-i", link_music, "-codec", "copy", "-shortest", "-s", MANAGER_DATA.video_size_X + "x" + MANAGER_DATA.video_size_Y, pathOut_temp};

            // This first build trims with -to, an end time, from -ss 0, which gives the same
            // length as -t in the other builds. No new dialog opens here because the one from
            // onCreate is still showing.
            String cm1[] = cmd1.split(" ");
            // first trim
            ArrayList<String[]> listCommand = new ArrayList<>();
            listCommand.add(cm1);
            listCommand.add(cm2);

            exeFFemge(listCommand, 0, pathOut_temp);
        } else {
            // Rebuild with the picked music, taken when the music result arrived before a surface
            // existed.
            if (mediaPlayer != null) {

                mediaPlayer.stop();
            }
            icon_delete_music.setVisibility(View.VISIBLE);
            String pathOut_temp = AppUtil.getPath_Out_Video_Temp("new_audio.mp4");
            deleteDir(new File(AppUtil.getPath_Out_Video_Temp()));

            prepear_data_effect();

            String pathVideo = AppUtil.getPath_source_effect(name_effect) + "/video_background.mp4";
            String pathOut_trim_temp = AppUtil.getPath_Out_Video_Temp("trim_audio.mp4");

            use_new_music = true;

            // A picked path that checkExitFile rejects falls back to the template audio.
            MANAGER_DATA.LINK_MUSIC = link_new_audio;

            if (!Util.checkExitFile(link_new_audio)) {
                link_new_audio = AppUtil.getPath_source_audio(MANAGER_DATA.name_effect);
                MANAGER_DATA.LINK_MUSIC = link_new_audio;
            } else {
                String name = new File(link_new_audio).getName();
                if (name.length() > 20) {
                    name = name.substring(0, 19) + "..";
                }
                name_music.setText(name);

            }

            //trim video
            String cmd1 = "-ss 0:0:0 -i " + pathVideo + " -t " + (MANAGER_DATA.duration_video / 1000f) + " -c copy " + pathOut_trim_temp;
            //merge trimmed video and new audio
            String cm2[] = new String[]{"-i", pathOut_trim_temp, "-i", link_new_audio, "-codec", "copy", "-shortest", "-s", MANAGER_DATA.video_size_X + "x" + MANAGER_DATA.video_size_Y, pathOut_temp};

            String cm1[] = cmd1.split(" ");

            ArrayList<String[]> listCommand = new ArrayList<>();
            listCommand.add(cm1);
            listCommand.add(cm2);

            if (!isFinishing()) {
                DialogLoading.getNewIntast(MainActivity_Echo_Body.this, "Creating..", false).show();
            }
            exeFFemge(listCommand, 0, pathOut_temp);
        }


        use_new_music = false;
    }

    /**
     * Runs listcommad[index] asynchronously and recurses with index + 1 from the callback, so the
     * commands run strictly in order. With two commands: index 0 runs the trim; index_final 1 < 2,
     * so the mux runs next; then index_final 2 >= 2 closes both dialogs, records finalOutPut as
     * the current video in linkVideo and MANAGER_DATA, and plays it. Any nonzero return code
     * closes the dialogs, shows a toast and finishes the screen.
     */
    public void exeFFemge(ArrayList<String[]> listcommad, int index, String finalOutPut) {
        int index_final = index + 1;
        FFmpeg.executeAsync(listcommad.get((index_final) - 1), new ExecuteCallback() {

            @Override
            public void apply(final long executionId, final int returnCode) {

                if (returnCode == RETURN_CODE_SUCCESS) {
                    if (index_final >= listcommad.size()) {
                        //finish
                        DialogLoading.dimissedDialog();
                        DialogLoading.dimissedDialog_have_perent();
                        linkVideo = finalOutPut;
                        MANAGER_DATA.LINK_VIDEO = linkVideo;
                        loadMedia(finalOutPut);

                    } else {
                        exeFFemge(listcommad, index_final, finalOutPut);
                    }
                } else {

                    DialogLoading.dimissedDialog_have_perent();
                    DialogLoading.dimissedDialog();
                    Toast.makeText(MainActivity_Echo_Body.this, "Fail create video", Toast.LENGTH_LONG).show();
                    finish();
                }
            }
        });
    }


    boolean use_new_music;

    /**
     * Returning false tells TextureView not to release the SurfaceTexture itself; the stored
     * Surface wrapper is left as it is.
     */
    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        return false;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    /**
     * Set when the music picker is cancelled.
     */
    boolean CANCEL_CHOICE = false;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {


        // New music: the picker returns its path and display name. The video is rebuilt now if the
        // surface exists. If not, use_new_music is left set, so onSurfaceTextureAvailable does the
        // rebuild with the new music.
        if (requestCode == KEY_SElECT_MUSIC) {
            if (resultCode == Activity.RESULT_OK) {

                // Display names longer than 20 characters are cut to their first 19 plus two dots
                // before being shown.
                link_new_audio = data.getStringExtra("new_music");
                String name = data.getStringExtra("name_music");
                if (name.length() > 20) {
                    name = name.substring(0, 19) + "..";
                }
                name_music.setText(name);
                use_new_music = true;
                // Same rebuild as the second path of onSurfaceTextureAvailable: stop playback,
                // reset the overlay, rebuild the layers and mux in the new audio.
                if (surface != null) {
                    if (mediaPlayer != null) {

                        mediaPlayer.stop();
                    }
                    icon_delete_music.setVisibility(View.VISIBLE);

                    resetLayoutAgain();
                    String pathOut_temp = AppUtil.getPath_Out_Video_Temp("new_audio.mp4");
                    deleteDir(new File(AppUtil.getPath_Out_Video_Temp()));

                    prepear_data_effect();

                    String pathVideo = AppUtil.getPath_source_effect(name_effect) + "/video_background.mp4";
                    String pathOut_trim_temp = AppUtil.getPath_Out_Video_Temp("trim_audio.mp4");

                    use_new_music = true;

                    MANAGER_DATA.LINK_MUSIC = link_new_audio;

                    if (!Util.checkExitFile(link_new_audio)) {
                        link_new_audio = AppUtil.getPath_source_audio(MANAGER_DATA.name_effect);
                        MANAGER_DATA.LINK_MUSIC = link_new_audio;
                    } else {
                        if (name.length() > 20) {
                            name = name.substring(0, 19) + "..";
                        }
                        name_music.setText(name);

                    }

                    //trim video
                    String cmd1 = "-ss 0:0:0 -i " + pathVideo + " -t " + (MANAGER_DATA.duration_video / 1000f) + " -c copy " + pathOut_trim_temp;
                    //merge trimmed video and new audio
                    String cm2[] = new String[]{"-i", pathOut_trim_temp, "-i", link_new_audio, "-codec", "copy", "-shortest", "-s", MANAGER_DATA.video_size_X + "x" + MANAGER_DATA.video_size_Y, pathOut_temp};

                    String cm1[] = cmd1.split(" ");

                    ArrayList<String[]> listCommand = new ArrayList<>();
                    listCommand.add(cm1);
                    listCommand.add(cm2);

                    if (!isFinishing()) {
                        DialogLoading.getNewIntast(MainActivity_Echo_Body.this, "Creating..", false).show();
                    }
                    exeFFemge(listCommand, 0, pathOut_temp);
                }


            }

            // A cancelled pick only records CANCEL_CHOICE; the current video keeps playing.
            if (resultCode == Activity.RESULT_CANCELED) {

                CANCEL_CHOICE = true;


            }

        }

        // A crop result replaces the photo at index_current_select_crop, redraws the thumbnail
        // strip with that photo outlined, and reloads its bitmap at the body's ratio.
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode == RESULT_OK) {
                Uri resultUri = result.getUri();

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        try {

                            layoutBoder_Ani.removeAllViews();
                            numberSelectText.setVisibility(View.INVISIBLE);
                            // Must run before the strip is redrawn, because the loop below reads
                            // the updated list.
                            MANAGER_DATA.list_photo_link.set(index_current_select_crop, resultUri.getPath());
                            for (int i = 0; i < MANAGER_DATA.list_photo_link.size(); i++) {


                                if (i != index_current_select_crop) {
                                    addButtonBorder_Ani_BitmapSdcard(layoutBoder_Ani, MANAGER_DATA.list_photo_link.get(i), i, false);
                                } else {
                                    addButtonBorder_Ani_BitmapSdcard(layoutBoder_Ani, MANAGER_DATA.list_photo_link.get(i), i, true);

                                }


                            }

                            final int ratio_w = ReadInfor.readRatioImageX(index_current_select_crop + 1, AppUtil.getPath_source_effect(MANAGER_DATA.name_effect) + "/infor.txt");
                            final int ratio_h = ReadInfor.readRatioImageY(index_current_select_crop + 1, AppUtil.getPath_source_effect(MANAGER_DATA.name_effect) + "/infor.txt");

                            // The bitmap arrives asynchronously and is stored from the listener.
                            // Both callbacks return false, which lets Glide carry on with its
                            // normal handling.
                            Glide.with(MainActivity_Echo_Body.this).asBitmap().load(resultUri.getPath()).listener(new RequestListener<Bitmap>() {
                                @Override
                                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                                    return false;
                                }

                                @Override
                                public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {

                                    MANAGER_DATA.list_bitmap_photo_link.set(index_current_select_crop, resource);

                                    return false;
                                }
                            }).submit(ratio_w, ratio_h);


                        } catch (Exception ex) {
                            ex.getMessage();
                        }
                    }
                });


            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                result.getError();
            }
        }

        // The strip is redrawn from MANAGER_DATA.list_photo_link rather than from the result
        // intent, and each body layer is set to the first bitmap in list_bitmap_photo_link.
        if (requestCode == KEY_SELECT_PHOTO) {


            if (resultCode == Activity.RESULT_OK) {
                layoutBoder_Ani.removeAllViews();
                numberSelectText.setVisibility(View.INVISIBLE);
                for (int i = 0; i < MANAGER_DATA.list_photo_link.size(); i++) {
                    addButtonBorder_Ani_BitmapSdcard(layoutBoder_Ani, MANAGER_DATA.list_photo_link.get(i), i, false);
                    int ratio_w = ReadInfor.readRatioImageX(i + 1, AppUtil.getPath_source_effect(MANAGER_DATA.name_effect) + "/infor.txt");
                    int ratio_h = ReadInfor.readRatioImageY(i + 1, AppUtil.getPath_source_effect(MANAGER_DATA.name_effect) + "/infor.txt");
                }

                // Indexes listImageAnimation up to number_body, so prepear_data_effect must
                // already have built the layers.
                for (int i = 0; i < MANAGER_DATA.number_body; i++) {
                    if (MANAGER_DATA.list_bitmap_photo_link.size() > 0)
                        listImageAnimation.get(i).setImageBitmap(MANAGER_DATA.list_bitmap_photo_link.get(0));
                }

                // Opens the intro screen after each photo pick for as long as the intro preference
                // is false or absent.
                SharedPreferences sharedPreferences = getSharedPreferences(getPackageName(), MODE_PRIVATE);
                if (sharedPreferences.getBoolean("intro", false) == false) {

                    startActivity(new Intent(MainActivity_Echo_Body.this, ShowIntroActivity.class));

                }


            }

        }

        // After the fetch screen returns OK and infor.txt is found, this starts the same
        // background load as onCreate, without the progress dialog or the bottom frame; a
        // cancelled result closes this screen.
        if (requestCode == KEY_DOWNLOAD) {
            if (resultCode == RESULT_OK) {
                if (Util.checkExitFile(AppUtil.getPath_source_effect(name_effect) + "/infor.txt")) {
                    MANAGER_DATA.init();

                    new loadBitmapPhoto(name_effect).execute();
                }
            }
            if (resultCode == RESULT_CANCELED) {
                finish();
            }
        }
    }

}
