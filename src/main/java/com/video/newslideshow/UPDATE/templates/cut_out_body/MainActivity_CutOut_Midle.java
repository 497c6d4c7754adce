/*
 * Previews a cut-out body template and prepares the video that the save screen encodes. On
 * creation, the loadBitmapPhoto task reads the effect's infor.txt, body images and per-layer
 * keyframe files into the shared MANAGER_DATA, unless the effect must first be downloaded. Its
 * onPostExecute creates the MediaPlayer and TextureView. When the surface is ready,
 * onSurfaceTextureAvailable builds the photo layers and runs two chained FFmpeg commands: one
 * trims the template's background video, the other muxes music onto it. The result then plays in a
 * loop. On each new video frame, onSurfaceTextureUpdated turns the playback position into a
 * keyframe index and moves, rotates, scales and fades every photo layer. It also swaps in that
 * frame's overlay image. Photo picking, cropping, music choice and download come back through
 * onActivityResult, and the make button passes linkVideo to SaveActivityMediaEncoder.
 */
package com.video.newslideshow.UPDATE.templates.cut_out_body;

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
import com.video.newslideshow.UPDATE.lib.AppUtil;
import com.video.newslideshow.UPDATE.lib.Util;
import com.video.newslideshow.UPDATE.templates.cut_body_keep_bg.GalleryActivity_CutOut_Keep_Bg;
import com.video.newslideshow.UPDATE.staticclass.DialogLoading;
import com.video.newslideshow.UPDATE.templates.FaceData;
import com.video.newslideshow.ListDesignSlideshowActivity;
import com.video.newslideshow.UPDATE.templates.ListMusicActivity;
import com.video.newslideshow.UPDATE.templates.MANAGER_DATA;
import com.video.newslideshow.UPDATE.templates.ReadInfor;
import com.video.newslideshow.SaveActivityMediaEncoder;
import com.video.newslideshow.lib.AppConst;

import java.io.File;
import java.util.ArrayList;
import java.util.Queue;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * As the TextureView's surface listener, onSurfaceTextureAvailable starts the trim-and-mux
 * pipeline and onSurfaceTextureUpdated drives the layer animation once per frame drawn into the
 * texture.
 */
public class MainActivity_CutOut_Midle extends Activity implements TextureView.SurfaceTextureListener {

    /**
     * Request code for DownloadActivity. onActivityResult tests each request code in its own if,
     * so this value, 256, 304 and CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE must all differ.
     */
    static final int KEY_DOWNLOAD = 288;
    /**
     * Callables queued here run only when runnable runs, and only on the handler's thread.
     */
    protected static final Queue<Callable<Object>> actionQueue = new ConcurrentLinkedQueue<>();
    /**
     * Created with the no-argument constructor during static initialisation, so it posts to the
     * looper of the thread that first initialises this class.
     */
    protected static final Handler handler = new android.os.Handler();
    /**
     * Each run drains the queue, calls every action in order, swallows any exception an action
     * throws, and then schedules itself again.
     */
    protected static final Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // poll returns null once the queue is empty, which ends the drain. Actions added
            // during the drain are still picked up in the same pass.
            while (true) {
                Callable<Object> action = actionQueue.poll();
                if (action == null) {
                    break;
                }
                try {
                    action.call();
                } catch (Exception e) {
                }
            }

            // Once started, the drain repeats every 250 ms until the runnable is removed from the
            // handler.
            handler.postDelayed(this, 250);
        }
    };
    /**
     * Set in onCreate from the default display. Nearly every size on this screen is a fraction of
     * this width, usually 0.97 for the preview box. Because it is static, a later instance's
     * onCreate overwrites it for all instances.
     */
    public static int witdhScreen;
    public static int heightScreen;
    public static final int KEY_SELECT_PHOTO = 256;
    /**
     * Read only in onCreate: when it is 2 or more, an interstitial ad is preloaded. Nothing in
     * this class changes it.
     */
    static int count;
    /**
     * Set by onPause and cleared by onResume. It lets onResume tell a return from the background
     * apart from the first resume after onCreate.
     */
    static boolean pause;
    static final int KEY_SElECT_MUSIC = 304;
    private static final int DEFAULT_BUFFER_SIZE = 1024 * 1024;
    AdView adView;
    ScrollView scrollView;
    LinearLayout layoutCotain;
    FrameLayout layoutTop, layoutContainTitle, layoutBottom, layoutMenu, layoutRoot, layoutMusic, layout_picture;
    FrameLayout videoLayout;
    LinearLayout layoutBoder_Ani;
    /**
     * Full-size overlay that shows the per-frame images from data/d<frame>. resetLayoutAgain and
     * prepear_data_effect each replace it with a new view, so references to an older instance no
     * longer point at anything on screen.
     */
    ImageView top_animation;
    /**
     * Exists only when infor.txt reports a static image. It sits between the photo layers and
     * top_animation.
     */
    ImageView static_image_view;
    /**
     * Decoded in loadBitmapPhoto on the background thread. The frame callback reapplies it every
     * frame, which is after onPostExecute has run.
     */
    Bitmap bitmap_static;
    FrameLayout.LayoutParams paAnimation;
    /**
     * One view per photo slot. Index i pairs with MANAGER_DATA.arrayObject.get(i) for keyframes,
     * MANAGER_DATA.list_bitmap_photo_link.get(i) for the image, and slot i + 1 in infor.txt for
     * the aspect ratio.
     */
    ArrayList<ImageView> listImageAnimation = new ArrayList<>();
    /**
     * Scratch reference. Each layer's keyframe list is reassigned into it during the frame loop.
     */
    ArrayList<FaceData> data;
    /**
     * Output path of the last FFmpeg chain that completed. The make button hands it to
     * SaveActivityMediaEncoder, and it is mirrored in MANAGER_DATA.LINK_VIDEO.
     */
    String linkVideo;
    String name_magic;
    /**
     * Path of the track picked in ListMusicActivity. When onSurfaceTextureAvailable takes the
     * new-music branch, it reads this field; the delete-music handler declares a local with the
     * same name that shadows it.
     */
    String link_new_audio;
    private MediaPlayer mediaPlayer;
    private TextureView textureView;
    Surface surface;
    FrameLayout layoutAd;
    private InterstitialAd mInterstitialAd;
    int photonew = 0;
    RequestOptions requestOptions = new RequestOptions();
    String rootFilePath = Environment.getExternalStorageDirectory().getPath();
    ImageView icon_delete_music;
    /**
     * Gate for the frame callback. It is false while loadMedia resets the player and after
     * onPause. It becomes true when playback is prepared, when a pass completes, or in onResume
     * after a pause.
     */
    boolean allow_running = false;
    boolean load_video_ready = false;
    String name_effect;
    TextView numberSelectText;
    /**
     * Photo slot whose image a crop result replaces. It is set by tapping a thumbnail and read
     * both when the crop returns and again when the cropped bitmap finishes loading.
     */
    int index_current_select_crop;
    TextView name_music;
    /**
     * Selects the branch in onSurfaceTextureAvailable. onActivityResult sets it when a track is
     * chosen, and onSurfaceTextureAvailable clears it when it finishes.
     */
    boolean use_new_music = false;
    /**
     * Set when the music picker returns RESULT_CANCELED.
     */
    boolean CANCEL_CHOICE = false;
    /**
     * Base pixel size of the current photo layer, before the keyframe's percentage scale is
     * applied. These are fields only because the frame loop writes them for each layer.
     */
    int size_image_x;
    int size_image_y;
    /**
     * Blocks a second launch of the save screen between the first tap and the next onResume.
     */
    boolean flagClick;
    boolean pressReady;

    @Override
    protected void onPause() {
        // Pausing keeps the player's position, but onResume seeks to 0 anyway.
        if (mediaPlayer != null) {
            mediaPlayer.pause();
        }
        // Stops the frame callback from moving layers while the activity is in the background.
        allow_running = false;
        pause = true;
        Log.d("Pause", pause + "");
        super.onPause();
    }

    @Override
    protected void onResume() {
        try {
            Log.d("Pause", pause + "");
            // Only a resume that follows a pause rebuilds the overlay and restarts playback. The
            // first resume after onCreate leaves the pipeline to onSurfaceTextureAvailable.
            if (pause) {
                resetLayoutAgain();
                if (mediaPlayer != null) {
                    // Overlay frames and layer keyframes are derived from the player position, so
                    // restarting at 0 restarts the whole animation in step with the video.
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
     * Swaps top_animation for a fresh view fitted to the video's aspect ratio inside a box 0.97 of
     * the screen width. Example with witdhScreen 1080: a 720x1280 video gives ratio 0.5625 and a
     * 589x1047 view, while a 1280x720 video gives a 1047x589 view. The new view is added last, so
     * it draws above the photo layers and any static image.
     */
    public void resetLayoutAgain() {
        videoLayout.removeView(top_animation);
        top_animation = new ImageView(this);
        // Width over height of the template video. A value below 1 means portrait, so height is
        // the limiting side.
        float size_x = (float) MANAGER_DATA.video_size_X / MANAGER_DATA.video_size_Y;
        if(size_x<1) {
            FrameLayout.LayoutParams pr = new FrameLayout.LayoutParams((int) (witdhScreen * 0.97 * size_x), (int) (witdhScreen * 0.97));
            pr.gravity = Gravity.CENTER;
            top_animation.setLayoutParams(pr);
        }else {
            FrameLayout.LayoutParams pr = new FrameLayout.LayoutParams((int) (witdhScreen * 0.97), (int) (witdhScreen * 0.97 / size_x));
            pr.gravity = Gravity.CENTER;
            top_animation.setLayoutParams(pr);
        }
        videoLayout.addView(top_animation);
    }

    /**
     * Runs on the UI thread for every frame the player draws into the texture. That makes playback
     * the clock for the animation.
     */
    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
        Log.d("xx","load");
        // Nothing is updated while the player is missing, paused, or gated off by allow_running.
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying() && allow_running) {
                // Keyframes are taken as 30 per second. At 1500 ms the index is 1500 * 30 / 1000 =
                // 45. The long constants keep the multiplication in long arithmetic.
                int frame = (int) (mediaPlayer.getCurrentPosition() * 30L / 1000L);
                // Positions past the last keyframe leave every view as it was on the previous
                // frame, so the last pose holds until the video loops back.
                if (frame >= 0 && frame < MANAGER_DATA.NUMBER_KEY_FRAME && allow_running) {
                    // Each layer has its own try. A layer with no keyframe list, or a list shorter
                    // than the frame index, is skipped without stopping the others.
                    for (int i = 0; i < listImageAnimation.size(); i++) {
                        try {
                            data = (ArrayList<FaceData>) MANAGER_DATA.arrayObject.get(i);
                            // Keyframe positions are in video pixels and are normalised to 0..1
                            // here. For example, pos_x 360 in a 720-wide video gives 0.5.
                            float pos_x = data.get(frame).pos_x / ((float) MANAGER_DATA.video_size_X);
                            float pos_y = data.get(frame).pos_y / ((float) MANAGER_DATA.video_size_Y);
                            float rotate = data.get(frame).rotate;
                            float size = data.get(frame).size;
                            float alpha = data.get(frame).alpha;
                            //--------------------------------------------------------------------------------
                            int result_width = ReadInfor.readRatioImageX(i + 1, AppUtil.getPath_source_effect(name_effect) + "/infor.txt");
                            int result_height = ReadInfor.readRatioImageY(i + 1, AppUtil.getPath_source_effect(name_effect) + "/infor.txt");
                            // Aspect ratio of the layer image. For example, 360 by 480 gives 0.75.
                            float size_x = ((float) result_width) / ((float) result_height);
                            //--- size_layout_effect_h_w
                            float size_layout_effect_h_w;
                            int size_layou_eff_width, size_layou_eff_height;
                            // The same box as resetLayoutAgain computes, so layer coordinates line
                            // up with top_animation and the TextureView.
                            size_layout_effect_h_w = (((float) MANAGER_DATA.video_size_X) / ((float) MANAGER_DATA.video_size_Y));
                            if (size_layout_effect_h_w > 1) {
                                size_layou_eff_width = (int) (witdhScreen * 0.97);
                                size_layou_eff_height = (int) (witdhScreen * 0.97 / size_layout_effect_h_w);
                            } else {
                                size_layou_eff_width = (int) (witdhScreen * 0.97 * size_layout_effect_h_w);
                                size_layou_eff_height = (int) (witdhScreen * 0.97);
                            }
                            //-----------
                            if (size_layou_eff_width < size_layou_eff_height) {
                                // In a portrait box, the image's ratio width scaled by box width
                                // over video width becomes the longer side for wide images.
                                // Example: box 589 wide, video 720 wide, ratio 360x480 gives
                                // size_image_x = 589 * 360 / 720 = 294 and size_image_y = 294 /
                                // 0.75 = 392. For a landscape or square box, both inner branches
                                // compute width first.
                                if (size_x <= 1) {
                                    size_image_x = (int) (size_layou_eff_width * result_width / ((float) (MANAGER_DATA.video_size_X)));
                                    size_image_y = (int) (size_image_x / size_x);
                                } else {
                                    size_image_y = (int) (size_layou_eff_width * result_width / ((float) (MANAGER_DATA.video_size_X)));
                                    size_image_x = (int) (size_image_y * size_x);
                                }
                            } else {
                                if (size_x >= 1) {
                                    size_image_x = (int) (size_layou_eff_width * result_width / ((float) (MANAGER_DATA.video_size_X)));
                                    size_image_y = (int) (size_image_x / size_x);
                                } else {
                                    size_image_x = (int) (size_layou_eff_width * result_width / ((float) (MANAGER_DATA.video_size_X)));
                                    size_image_y = (int) (size_image_x / size_x);
                                }
                            }
                            // ----------------------------------------------
                            if (MANAGER_DATA.video_size_X > MANAGER_DATA.video_size_Y) {
                                // size is a percentage of the base size, so 50 halves it. The
                                // margins put the layer's centre at the normalised position.
                                // Example: box width 589, pos_x 0.5 and a scaled width of 147 give
                                // 294.5 - 147 / 2 = 294.5 - 73, cast to 221. The two orientation
                                // branches set the same values.
                                paAnimation = new FrameLayout.LayoutParams((int) (size_image_x * size / 100.0f), (int) (size_image_y * size / 100.f));
                                paAnimation.gravity = Gravity.LEFT | Gravity.TOP;
                                paAnimation.leftMargin = (int) (size_layou_eff_width * pos_x - (int) (size_image_x * size / 100f) / 2);
                                paAnimation.topMargin = (int) (size_layou_eff_height * pos_y - (int) (size_image_y * size / 100f) / 2);

                                listImageAnimation.get(i).setRotation(rotate);
                                listImageAnimation.get(i).setLayoutParams(paAnimation);
                                // The bitmap is looked up again every frame, so a bitmap replaced
                                // after a crop shows on the next frame without rebuilding the
                                // views.
                                listImageAnimation.get(i).setImageBitmap(null);
                                //---- -
                                listImageAnimation.get(i).setImageBitmap(MANAGER_DATA.list_bitmap_photo_link.get(i));
                                // A keyframe alpha of -1 leaves the view's current alpha alone.
                                // Any other value is a percentage, so 80 gives 0.8.
                                if (alpha != -1.0f)
                                    listImageAnimation.get(i).setAlpha(alpha / 100f);
                            } else {
                                paAnimation = new FrameLayout.LayoutParams((int) (size_image_x * size / 100.0f), (int) (size_image_y * size / 100.f));
                                paAnimation.gravity = Gravity.LEFT | Gravity.TOP;
                                paAnimation.leftMargin = (int) (size_layou_eff_width * pos_x - (int) (size_image_x * size / 100f) / 2);
                                paAnimation.topMargin = (int) (size_layou_eff_height * pos_y - (int) (size_image_y * size / 100f) / 2);
                                //
                                listImageAnimation.get(i).setRotation(rotate);
                                listImageAnimation.get(i).setLayoutParams(paAnimation);
                                listImageAnimation.get(i).setImageBitmap(null);
                                //---- -
                                listImageAnimation.get(i).setImageBitmap(MANAGER_DATA.list_bitmap_photo_link.get(i));
                                if (alpha != -1.0f)
                                    listImageAnimation.get(i).setAlpha(alpha / 100f);
                            }
                        } catch (Exception e) {

                        }

                    }
                    //--------- static_image_view------------
                    try {
                        // The static image is reapplied every frame, which keeps it showing once
                        // the background load has filled bitmap_static.
                        if (static_image_view != null && bitmap_static != null) {
                            static_image_view.setImageBitmap(bitmap_static);
                        }
                        // The overlay for frame n is data/d<n>.png, with .jpg as the fallback,
                        // decoded on the UI thread. When neither file exists, the overlay keeps
                        // the previous frame's image.
                        if (Util.checkExitFile(AppUtil.getPath_source_effect(name_effect) + "/data/d" + frame + ".png")) {
                            BitmapFactory.Options bfo;
                            Bitmap bitmap;
                            bfo = new BitmapFactory.Options();
                            bitmap = BitmapFactory.decodeFile(AppUtil.getPath_source_effect(name_effect) + "/data/d" + frame + ".png", bfo);
                            if (top_animation != null) {
                                // The old bitmap is cleared before the newly decoded one is set.
                                top_animation.setImageBitmap(null);
                                top_animation.destroyDrawingCache();
                                top_animation.setImageBitmap(bitmap);
                            }
                        } else if (Util.checkExitFile(AppUtil.getPath_source_effect(name_effect) + "/data/d" + frame + ".jpg")) {
                            BitmapFactory.Options bfo;
                            Bitmap bitmap;
                            bfo = new BitmapFactory.Options();
                            bitmap = BitmapFactory.decodeFile(AppUtil.getPath_source_effect(name_effect) + "/data/d" + frame + ".jpg", bfo);
                            if (top_animation != null) {
                                top_animation.setImageBitmap(null);
                                top_animation.destroyDrawingCache();
                                top_animation.setImageBitmap(bitmap);
                            }
                        }
                    } catch (Exception e) {

                    }
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Status and navigation bar colours need API 21, hence the version check. Any failure
        // there is only logged.
        super.onCreate(savedInstanceState);
        try {
            // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS must be set for setStatusBarColor and
            // setNavigationBarColor to take effect.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = this.getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                this.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                window.setStatusBarColor(Color.parseColor("#ffffff"));
                window.setNavigationBarColor(Color.parseColor("#6f6f6f"));
            }
        } catch (Exception err) {
            err.printStackTrace();
        }
        setContentView(R.layout.activity_main);
        // The orientation request is skipped only on API 26.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
        // Display size in pixels, captured once. Rotation does not update these statics until the
        // next onCreate.
        Display dis = getWindowManager().getDefaultDisplay();
        witdhScreen = dis.getWidth();
        heightScreen = dis.getHeight();
        //-------
        layoutRoot = (FrameLayout) findViewById(R.id.layoutRoot);
        layoutRoot.setBackgroundColor(Color.WHITE);
        //-------
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

        //---------------
        initLayoutScrollMain();
        //-------------
        loadAdViewButtomLayout();
        // By now initLayoutScrollMain and initVideoLayout have built layoutAd, layoutMusic,
        // numberSelectText and videoLayout, which the loading path and the later callbacks rely
        // on. The source_link extra names the effect and drives every template path.
        name_effect = getIntent().getStringExtra("source_link");
        // These two extras are read and not kept.
        getIntent().getStringExtra("name");
        getIntent().getStringExtra("icon_link");
        AppUtil.getPath_source_effect_video_example(this.name_effect);
        // Without the effect's infor.txt it is downloaded first (KEY_DOWNLOAD: loaded then, or the screen closes).
        // Otherwise MANAGER_DATA is reset, the effect is loaded off the main thread, and the
        // preview is built in onPostExecute.
        if (Util.checkExitFile(AppUtil.getPath_source_effect(this.name_effect) + "/infor.txt")) {
            MANAGER_DATA.init();
            // Loading runs off the main thread, and onPostExecute then builds the player. The task
            // keeps its own copy of the effect name.
            new loadBitmapPhoto(this.name_effect).execute();
            // An empty frame 10% of the screen height is appended under the menu inside the scroll
            // column. The download path does not add it.
            FrameLayout frameLayout = Util.createFrameBottom(this, 0, 0, witdhScreen, (int) (heightScreen * 0.10f));
            layoutAd.addView(frameLayout);
        } else {
            startActivityForResult(new Intent(this, com.video.newslideshow.DownloadActivity.class).putExtra("source_link", name_effect), KEY_DOWNLOAD);
        }
        // Only preloads the ad into mInterstitialAd.
        if (count >= 2) {
            loadAdmodFULL();
        }
    }

    /**
     * Builds the first scroll view, sized to the screen height minus the banner height, and puts
     * the title row in it. initVideoLayout then creates a second scroll view and replaces
     * scrollView, layoutCotain and layoutMenu. After this call those fields refer to the second
     * set, and the first column holds only the title and an empty menu frame.
     */
    public void initLayoutScrollMain() {

        AdSize adSize = getAdSize();
        //----------
        FrameLayout.LayoutParams pr = new FrameLayout.LayoutParams(witdhScreen, heightScreen - adSize.getHeightInPixels(this));
        pr.gravity = Gravity.TOP;
        scrollView = new ScrollView(this);
        scrollView.setLayoutParams(pr);
        layoutRoot.addView(scrollView);
        //
        layoutCotain = new LinearLayout(this);
        FrameLayout.LayoutParams pr1 = new FrameLayout.LayoutParams(witdhScreen, FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutCotain.setLayoutParams(pr1);
        scrollView.addView(layoutCotain);
        layoutCotain.setOrientation(LinearLayout.VERTICAL);
        //----
        FrameLayout.LayoutParams pr2 = new FrameLayout.LayoutParams(witdhScreen, FrameLayout.LayoutParams.WRAP_CONTENT);
        FrameLayout.LayoutParams pr3 = new FrameLayout.LayoutParams(witdhScreen, FrameLayout.LayoutParams.WRAP_CONTENT);
        pr3.gravity = Gravity.TOP;
        layoutMenu = new FrameLayout(this);
        layoutContainTitle = new FrameLayout(this);
        layoutMenu.setLayoutParams(pr2);
        layoutContainTitle.setLayoutParams(pr2);
        // Title first and menu second, so the title sits at the top of the vertical column.
        layoutCotain.addView(layoutContainTitle);
        layoutCotain.addView(layoutMenu);
        //---------------
        initTitle();
        //---------------- video layout-----------
        initVideoLayout();
    }

    /**
     * The banner frame is the banner's height plus 0.5% of the screen height. The ad view is
     * pushed down by that same 0.5%. The frame is added after the scroll views, so it draws above
     * them.
     */
    public void loadAdViewButtomLayout() {
        AdSize adSize = getAdSize();
        FrameLayout frameLayout = Util.createFrameBottom(this, 0, (int) (heightScreen * 0.0), witdhScreen, adSize.getHeightInPixels(this) + (int) (heightScreen * 0.005));
        layoutRoot.addView(frameLayout);
        adView = new AdView(this);
        FrameLayout.LayoutParams pr2 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        pr2.gravity = Gravity.TOP;
        pr2.topMargin = (int) (heightScreen * 0.005);
        adView.setLayoutParams(pr2);
        adView.setAdUnitId(AppConst.id_baner_admob1);

        adView.setAdSize(adSize);
        frameLayout.addView(adView);
        frameLayout.setBackgroundColor(Color.parseColor("#6f6f6f"));
        // The purchase flag is read from UPDATE.lib.AppConst, while the ad unit ids come from
        // lib.AppConst. The request is only sent when the flag is false.
        if (com.video.newslideshow.UPDATE.lib.AppConst.STATUS_PURCHASE == false) {
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        }
        TextView textView = new TextView(this);
        FrameLayout.LayoutParams pr3 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        pr3.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        pr3.topMargin = (int) (heightScreen * 0.020);
        textView.setLayoutParams(pr3);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f);
        textView.setTypeface(textView.getTypeface(), Typeface.NORMAL);
        textView.setTextColor(Color.parseColor("#ffffff"));
        // Added after the AdView, so this half-transparent label draws over the banner area
        // whether or not an ad loads.
        frameLayout.addView(textView);
        textView.setText("Loading Ad..");
        textView.setAlpha(0.5f);
    }

    /**
     * Loads asynchronously. On success mInterstitialAd holds the ad, and on failure it is reset to
     * null.
     */
    public void loadAdmodFULL() {
        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAd.load(this, AppConst.id_full_admob1, adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd interstitialAd) {
                // The mInterstitialAd reference will be null until
                // an ad is loaded.
                mInterstitialAd = interstitialAd;
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                mInterstitialAd = null;
            }
        });
    }

    /**
     * Adaptive banners take their width in dp. For example, 1080 px at density 2.625 gives 411.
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
     * Builds the scrolling menu below the title bar. It starts at 8% of the screen height and
     * fills the rest. In layoutMenu, the square preview sits at the top, and the photo row, music
     * row and make-button row follow. Each row gets an offset of witdhScreen plus the heights of
     * the rows before it, in units of witdhScreen * 150 / 720, about 218 px per unit at 1080 wide.
     */
    public void initVideoLayout() {
        //---------
        FrameLayout.LayoutParams pr1 = new FrameLayout.LayoutParams(witdhScreen, (int) (heightScreen - heightScreen * 0.08));
        pr1.topMargin = (int) (heightScreen * 0.08);
        scrollView = new ScrollView(this);
        scrollView.setLayoutParams(pr1);
        layoutRoot.addView(scrollView);
        //
        layoutCotain = new LinearLayout(this);
        FrameLayout.LayoutParams pr2 = new FrameLayout.LayoutParams(witdhScreen, FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutCotain.setLayoutParams(pr2);
        scrollView.addView(layoutCotain);
        layoutCotain.setOrientation(LinearLayout.VERTICAL);
        //----
        FrameLayout.LayoutParams pr3 = new FrameLayout.LayoutParams(witdhScreen, FrameLayout.LayoutParams.WRAP_CONTENT);
        FrameLayout.LayoutParams pr4 = new FrameLayout.LayoutParams(witdhScreen, FrameLayout.LayoutParams.WRAP_CONTENT);
        pr4.gravity = Gravity.TOP;
        layoutMenu = new FrameLayout(this);
        layoutAd = new FrameLayout(this);
        layoutMenu.setLayoutParams(pr3);
        layoutAd.setLayoutParams(pr3);
        layoutCotain.addView(layoutMenu);
        layoutCotain.addView(layoutAd);
        //- ---------------------
        // text size pick
        RequestOptions requestOptions = new RequestOptions();
        requestOptions.dontAnimate();
        requestOptions.priority(Priority.HIGH);
        //
        layout_picture = Util.createFrameTop(this, 0, witdhScreen, witdhScreen, (int) (witdhScreen * 0.95 * 150 / 720 + heightScreen * 0.0));
        layoutMenu.addView(layout_picture);
        // The music row starts after the photo row's height of 0.95 units.
        layoutMusic = Util.createFrameTop(this, 0, (int) (witdhScreen * 0.95 * 150 / 720) + witdhScreen, witdhScreen, (int) (witdhScreen * 0.9 * 150 / 720 + heightScreen * 0.0));
        layoutMenu.addView(layoutMusic);
        //----------layout_slide_show_music---------
        ImageView imageViewGallery = Util.createImageViewLeft(this, (int) (witdhScreen * 0.02), (int) (witdhScreen * 0.0), (int) (witdhScreen * 0.97 * 150 / 720 * 0.35), (int) (witdhScreen * 0.97 * 150 / 720 * 0.35));
        layout_picture.addView(imageViewGallery);
        // Asset icons are not requested once the activity is finishing.
        if (MainActivity_CutOut_Midle.this.isFinishing() == false) {
            Glide.with(this).load(Uri.parse("file:///android_asset/icon/picture_icon.png")).apply(requestOptions).into(imageViewGallery);
        }
        //---menu
        ImageView imageViewMusicIcon = Util.createImageViewLeft(this, (int) (witdhScreen * 0.02), (int) (witdhScreen * 0.0), (int) (witdhScreen * 0.97 * 150 / 720 * 0.25), (int) (witdhScreen * 0.97 * 150 / 720 * 0.25));
        layoutMusic.addView(imageViewMusicIcon);
        if (MainActivity_CutOut_Midle.this.isFinishing() == false) {
            Glide.with(this).load(Uri.parse("file:///android_asset/icon/music_icon.png")).apply(requestOptions).into(imageViewMusicIcon);
        }

        // The vertical offset is multiplied by 0.0, so it is 0 whatever
        // ListDesignSlideshowActivity.heightScreen holds.
        name_music = Util.createTextViewCENTERLEFT(getApplicationContext(), (int) (witdhScreen * 0.97 * 150 / 720 * 0.35) + (int) (witdhScreen * 0.05), (int) (ListDesignSlideshowActivity.heightScreen * 0.0), FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        Util.setTextAppearance(name_music, this, android.R.style.TextAppearance_Small);
        name_music.setText("Replace music");
        name_music.setTextColor(Color.parseColor("#282828"));
        layoutMusic.addView(name_music);
        // The chosen track comes back under KEY_SElECT_MUSIC. Emptying the trim temp folder first
        // clears leftovers from an earlier pick.
        layoutMusic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Util.deleteDir(new File(AppUtil.getPath_Music_trim_temp()));
                Intent intent = new Intent(MainActivity_CutOut_Midle.this, ListMusicActivity.class);
                startActivityForResult(intent, KEY_SElECT_MUSIC);
            }
        });
        ImageView imageViewMusicNext = Util.createImageViewRight(this, (int) (witdhScreen * 0.02), (int) (witdhScreen * 0.0), (int) (witdhScreen * 0.97 * 150 / 720 * 0.25), (int) (witdhScreen * 0.97 * 150 / 720 * 0.25));
        layoutMusic.addView(imageViewMusicNext);
        if (MainActivity_CutOut_Midle.this.isFinishing() == false) {
            Glide.with(this).load(Uri.parse("file:///android_asset/icon/music_next_b.png")).apply(requestOptions).into(imageViewMusicNext);
        }

        icon_delete_music = Util.createImageViewRight(this, (int) (witdhScreen * 0.13), (int) (witdhScreen * 0.0), (int) (witdhScreen * 0.97 * 150 / 720 * 0.4), (int) (witdhScreen * 0.97 * 150 / 720 * 0.4));
        layoutMusic.addView(icon_delete_music);
        if (MainActivity_CutOut_Midle.this.isFinishing() == false) {
            Glide.with(this).load(Uri.parse("file:///android_asset/icon/delete_icon_b.png")).apply(requestOptions).into(icon_delete_music);
        }
        icon_delete_music.setVisibility(View.GONE);
        // Removing the chosen music rebuilds the preview with the template's own audio into
        // add_audio.mp4, without rebuilding the photo layers. loadMedia resets the player when the
        // chain ends.
        icon_delete_music.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                icon_delete_music.setVisibility(View.GONE);
                name_music.setText("Replace music");
                String input = AppUtil.getPath_source_effect(name_effect) + "/video_background.mp4";
                // The outputs of the music change are still there and ffmpeg does not overwrite.
                deleteDir(new File(AppUtil.getPath_Out_Video_Temp()));
                String tempPath = AppUtil.getPath_Out_Video_Temp("trim_audio.mp4");
                String link_new_audio = AppUtil.getPath_Out_Video_Temp("add_audio.mp4");
                // MANAGER_DATA.LINK_MUSIC is pointed back at the template audio, so the save step
                // and a later surface rebuild use it.
                String input_audio =AppUtil.getPath_source_audio(MANAGER_DATA.name_effect);
                MANAGER_DATA.LINK_MUSIC = input_audio;
                // The background video is cut from 0 to the template duration with stream copy.
                // The duration is in milliseconds, so 15000 becomes -t 15.0.
                String cmd1 = "-ss 0:0:0 -i " + input +
                        " -t " + (Float.valueOf(MANAGER_DATA.duration_video) / 1000f) +
                        " -c copy " + tempPath;
                // Muxes the trimmed video with the audio. -codec copy avoids re-encoding, and
                // -shortest stops at the shorter of the two streams.
                String[] cm2 = {"-i", tempPath, "-i", input_audio, "-codec", "copy", "-shortest", "-s",
                        MANAGER_DATA.video_size_X + "x" + MANAGER_DATA.video_size_Y, link_new_audio};
                // Arguments are split on single spaces, so the template and temp paths must not
                // contain spaces or they break into extra arguments.
                String[] cm1 = cmd1.split(" ");
                ArrayList<String[]> listcommad = new ArrayList<>();
                listcommad.add(cm1);
                listcommad.add(cm2);
                // The dialog is closed by exeFFemge when the chain ends or fails.
                if (MainActivity_CutOut_Midle.this.isFinishing() == false) {
                    DialogLoading.getNewIntast(MainActivity_CutOut_Midle.this, "Creating..", false).show();
                }
                // Starts at command 0. The muxed file is played only after the last command
                // succeeds.
                exeFFemge(listcommad, 0, link_new_audio);
            }
        });


        //-- sroll
        HorizontalScrollView horizontalScrollView;
        FrameLayout.LayoutParams pr5;
        // Thumbnail strip, 85% of the width and right-aligned in the photo row, to the right of
        // the gallery icon. layoutBoder_Ani holds the thumbnails and is rebuilt after each pick or
        // crop.
        horizontalScrollView = new HorizontalScrollView(this);
        pr5 = new FrameLayout.LayoutParams((int) (witdhScreen * 0.85), (int) (witdhScreen * 0.95 * 150 / 720));
        pr5.gravity = Gravity.RIGHT;
        horizontalScrollView.setHorizontalScrollBarEnabled(false);
        horizontalScrollView.setLayoutParams(pr5);
        layout_picture.addView(horizontalScrollView);
        //--- in scroll
        layoutBoder_Ani = new LinearLayout(this);
        FrameLayout.LayoutParams pr6 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        pr6.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
        layoutBoder_Ani.setLayoutParams(pr6);
        horizontalScrollView.addView(layoutBoder_Ani);


        //-------------------------------------------------------------------------------------------
        layoutBottom = Util.createFrameTop(this, 0, (int) (witdhScreen * 0.97 * 150 / 720) + witdhScreen + (int) (witdhScreen * 0.9 * 150 / 720), witdhScreen, (int) (witdhScreen * 0.97 * 150 / 720 + heightScreen * 0.0));
        layoutMenu.addView(layoutBottom);
        //--------
        numberSelectText = Util.createTextViewCENTERLEFT(getApplicationContext(), (int) (witdhScreen * 0.97 * 150 / 720 * 0.35) + (int) (witdhScreen * 0.05), (int) (ListDesignSlideshowActivity.heightScreen * 0.0), FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        Util.setTextAppearance(numberSelectText, this, android.R.style.TextAppearance_Small);
        // While the background load is still running, number_image may be left over from before.
        // initLayoutVideoAndCofirmButton sets this text again once the template is read.
        numberSelectText.setText("Please select " + (MANAGER_DATA.number_image ) + " photos");
        numberSelectText.setTextColor(Color.parseColor("#282828"));
        layout_picture.addView(numberSelectText);
        numberSelectText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Templates that ship bg_merge_1.jpg use the keep-background gallery. Both
                // galleries are capped at the template's photo count, and the icon below opens the
                // same screen.
                Intent intent = new Intent(MainActivity_CutOut_Midle.this, Util.checkExitFile(AppUtil.getPath_source_effect(name_effect) + "/bg_merge_1.jpg") ? GalleryActivity_CutOut_Keep_Bg.class : GalleryActivity_CutOut.class);
                intent.putExtra("limit_number",MANAGER_DATA.number_image);
                startActivityForResult(intent, KEY_SELECT_PHOTO);
            }
        });
        imageViewGallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity_CutOut_Midle.this, Util.checkExitFile(AppUtil.getPath_source_effect(name_effect) + "/bg_merge_1.jpg") ? GalleryActivity_CutOut_Keep_Bg.class : GalleryActivity_CutOut.class);
                intent.putExtra("limit_number",MANAGER_DATA.number_image);
                startActivityForResult(intent, KEY_SELECT_PHOTO);
            }
        });
        //---
        ImageView imageView = Util.createImageViewCenter(this, 0, -(int) (heightScreen * 0.01), (int) (witdhScreen * 0.97), (int) (witdhScreen * 0.97 * 150 / 720));
        Glide.with(this).load(Uri.parse("file:///android_asset/icon/icon_making.png")).apply(requestOptions).into(imageView);
        layoutBottom.addView(imageView);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // loadBitmapPhoto also fills this list with the template's body images, so it is
                // empty mainly before loading ends or when no body file was found.
                if (MANAGER_DATA.list_photo_link.size() == 0) {
                    Toast.makeText(MainActivity_CutOut_Midle.this,"Please select photos",Toast.LENGTH_SHORT).show();
                    return;
                }
                // Repeated taps are ignored until onResume clears the flag.
                if (flagClick)
                    return;
                flagClick = true;
                // Passes whatever linkVideo holds at the moment of the tap, then closes this
                // screen.
                Intent intent = new Intent(MainActivity_CutOut_Midle.this,SaveActivityMediaEncoder.class);
                intent.putExtra("KEY_LINK_VIDEO",linkVideo);
                intent.putExtra("encode",true);
                startActivity(intent);
                finish();
            }
        });

        //----------------video layout------------------------------------------------------------------
        FrameLayout surface = Util.createFrameTop(this, 0, 0, (int) (witdhScreen * 0.97), (int) (witdhScreen * 0.97));
        surface.setBackgroundColor(Color.WHITE);
        layoutMenu.addView(surface);

        // The template may not be read yet when the screen is first built. Until then, a 9:16 box
        // is used, and initLayoutVideoAndCofirmButton resizes it later.
        if (MANAGER_DATA.video_size_Y != 0) {
            float size_x = (float) MANAGER_DATA.video_size_X / MANAGER_DATA.video_size_Y;
            if (size_x < 1) {
                videoLayout = Util.createFrameCenter(this, 0, 0, (int) (witdhScreen * 0.97 * size_x), (int) (witdhScreen * 0.97));
            } else {
                videoLayout = Util.createFrameCenter(this, 0, 0, (int) (witdhScreen * 0.97), (int) (witdhScreen * 0.97 / size_x));
            }
        } else {
            videoLayout = Util.createFrameCenter(this, 0, 0, (int) (witdhScreen * 0.97 * 9.0 / 16.0), (int) (witdhScreen * 0.97));
        }
        videoLayout.setBackgroundColor(Color.WHITE);
        surface.addView(videoLayout);
    }

    /**
     * Adds one thumbnail for the photo at index. Tapping it records which photo the next crop
     * result replaces. selected draws a red frame to mark the photo that was just edited.
     */
    public void addButtonBorder_Ani_BitmapSdcard(LinearLayout container, final String linkbitmap, final int index, boolean selected) {

        //---------- make select in list ------------
        RequestOptions requestOptions = new RequestOptions();
        // Caching is off, so a crop saved to a path already shown is read again from disk.
        requestOptions.diskCacheStrategy(DiskCacheStrategy.NONE);
        requestOptions.skipMemoryCache(true);
        requestOptions.centerCrop();
        //----------
        FrameLayout layer_layout_show;
        // Each thumbnail is 0.65 of a row unit inside a 0.85-unit cell. For example, 142 px inside
        // 185 px at 1080 wide.
        layer_layout_show = Util.createLayerFrameContainofLine(this, 0, 0, (int) (witdhScreen * 0.97 * 150 / 720 * 0.85), (int) (witdhScreen * 0.97 * 150 / 720 * 0.85));
        ImageView IconAnimationButton = Util.createImageView(this, 0, 0, (int) (witdhScreen * 0.97 * 150 / 720 * 0.65), (int) (witdhScreen * 0.97 * 150 / 720 * 0.65));

        Glide.with(this).load(linkbitmap).apply(requestOptions).into(IconAnimationButton);
        layer_layout_show.addView(IconAnimationButton);
        container.addView(layer_layout_show);
        //------
        IconAnimationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only records the slot. The crop result handler reads it to choose which path and
                // bitmap to replace.
                index_current_select_crop = index;
            }
        });
        // The red stroke card has the same size and centre as the thumbnail, so it frames it.
        if (selected) {
            MaterialCardView materialCardView = new MaterialCardView(this);
            FrameLayout.LayoutParams pr3 = new FrameLayout.LayoutParams((int) (witdhScreen * 0.97 * 150 / 720 * 0.65), (int) (witdhScreen * 0.97 * 150 / 720 * 0.65));
            pr3.gravity = Gravity.CENTER;
            materialCardView.setLayoutParams(pr3);
            materialCardView.setCardBackgroundColor(Color.TRANSPARENT);
            materialCardView.setStrokeColor(Color.RED);
            materialCardView.setStrokeWidth((int) (heightScreen * 0.004));
            layer_layout_show.addView(materialCardView);
        }
    }

    /**
     * Runs from onPostExecute, after MANAGER_DATA holds the template size, count and duration. The
     * surface listener is set last, so onSurfaceTextureAvailable, which needs the new player and
     * the filled lists, comes after everything here.
     */
    public void initLayoutVideoAndCofirmButton() {
        numberSelectText.setText("Please select " + (MANAGER_DATA.number_image ) + " photos");
        // The player must exist before the surface callback, because loadMedia and the frame
        // callback both use it.
        createMediaPlayer();
        // The texture view is added first to videoLayout, so the photo layers and overlays added
        // later draw on top of the video.
        textureView = new TextureView(this);
        //----
        float size_x = (float) MANAGER_DATA.video_size_X / MANAGER_DATA.video_size_Y;
        if (size_x < 1) {
            FrameLayout.LayoutParams pr1 = new FrameLayout.LayoutParams((int) (witdhScreen * 0.97 * size_x), (int) (witdhScreen * 0.97));
            textureView.setLayoutParams(pr1);
        } else {
            FrameLayout.LayoutParams pr2 = new FrameLayout.LayoutParams((int) (witdhScreen * 0.97), (int) (witdhScreen * 0.97 / size_x));
            textureView.setLayoutParams(pr2);
        }
        videoLayout.addView(textureView);
        //---- size video layout--------
        if (MANAGER_DATA.video_size_Y != 0) {
            // The video box is recomputed now that the real template size is known, replacing the
            // 9:16 placeholder from initVideoLayout.
            float size_xx = (float) MANAGER_DATA.video_size_X / MANAGER_DATA.video_size_Y;
            if (size_xx < 1) {
                FrameLayout.LayoutParams frameLayout = new FrameLayout.LayoutParams((int) (witdhScreen * 0.97 * size_xx), (int) (witdhScreen * 0.97));
                frameLayout.gravity = Gravity.CENTER;
                videoLayout.setLayoutParams(frameLayout);
            } else {
                FrameLayout.LayoutParams frameLayout = new FrameLayout.LayoutParams((int) (witdhScreen * 0.97), (int) (witdhScreen * 0.97 / size_xx));
                frameLayout.gravity = Gravity.CENTER;
                videoLayout.setLayoutParams(frameLayout);
            }
        } else {
            FrameLayout.LayoutParams frameLayout = new FrameLayout.LayoutParams((int) (witdhScreen * 0.97 * 9 / 16), (int) (witdhScreen * 0.97));
            frameLayout.gravity = Gravity.CENTER;
            videoLayout.setLayoutParams(frameLayout);
        }

        //--- video surface
        textureView.setSurfaceTextureListener(this);
    }

    /**
     * The title bar is 8% of the screen height. The back icon closes the screen, and the centre
     * shows a caption above the name from the music extra, with a fixed fallback when that extra
     * is missing or empty.
     */
    public void initTitle() {
        //----
        RequestOptions requestOptions = new RequestOptions();
        requestOptions.dontAnimate();
        requestOptions.priority(Priority.HIGH);
        //
        layoutTop = Util.createFrameTop(this, 0, 0, witdhScreen, (int) (heightScreen * 0.08));
        layoutContainTitle.addView(layoutTop);
        layoutTop.setBackgroundColor(Color.WHITE);
        //----header title
        ImageView imageView = Util.createImageViewLeft(this, (int) (witdhScreen * 0.04), (int) (heightScreen * 0.0), (int) (heightScreen * 0.03), (int) (heightScreen * 0.03));
        Glide.with(this).load(Uri.parse("file:///android_asset/icon/icon_back_dark.png")).apply(requestOptions).into(imageView);
        layoutTop.addView(imageView);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView textView = new TextView(this);
        FrameLayout.LayoutParams pr3 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        pr3.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        pr3.topMargin = (int) (heightScreen * 0.01);
        textView.setLayoutParams(pr3);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f);
        textView.setTypeface(textView.getTypeface(), Typeface.NORMAL);
        textView.setTextColor(Color.parseColor("#808080"));
        layoutTop.addView(textView);
        textView.setText("Music by");

        TextView textViewNameMagic = new TextView(this);
        FrameLayout.LayoutParams pr4 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        pr4.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        pr4.bottomMargin = (int) (heightScreen * 0.01);
        textViewNameMagic.setLayoutParams(pr4);
        Util.setTextAppearance(textViewNameMagic, this, android.R.style.TextAppearance_Small);
        textViewNameMagic.setTypeface(textViewNameMagic.getTypeface(), Typeface.BOLD);
        textViewNameMagic.setTextColor(Color.parseColor("#282828"));
        layoutTop.addView(textViewNameMagic);
        // Only the music extra is read here. The field is used for the title text only.
        name_magic = getIntent().getStringExtra("music");
        if (name_magic != null && !name_magic.equals(""))
            textViewNameMagic.setText(name_magic);
        else textViewNameMagic.setText("Magic Slideshow");
    }

    /**
     * Rebuilds the layers drawn over the video, bottom to top: one photo view per slot, the
     * optional static image, then top_animation. The frame callback depends on this order and on
     * listImageAnimation indexes matching the slots.
     */
    public void prepear_data_effect() {
        // the layers of an earlier build (new surface, new music) go first
        videoLayout.removeView(top_animation);
        videoLayout.removeView(static_image_view);
        for (View layer : listImageAnimation) videoLayout.removeView(layer);
        listImageAnimation.clear();
        // creates the photo image views placed in videoLayout
        for (int i = 0; i < MANAGER_DATA.number_image; i++) {
            // New photo views start at 0x0. The first frame update gives them their size and
            // position.
            ImageView imageView = new ImageView(this);
            FrameLayout.LayoutParams pr = new FrameLayout.LayoutParams(0, 0);
            pr.gravity = Gravity.CENTER;
            imageView.setLayoutParams(pr);
            // Only slots whose bitmap has already loaded get an image. The frame callback fills
            // the rest later.
            if (i < MANAGER_DATA.list_bitmap_photo_link.size()) {
                imageView.setImageBitmap(MANAGER_DATA.list_bitmap_photo_link.get(i));
            }
            videoLayout.addView(imageView);
            listImageAnimation.add(imageView);
        }
        //- creat imageview top drawable
        top_animation = new ImageView(this);
        // Same aspect-fit box as resetLayoutAgain. The overlay and static image must match the
        // texture view for the frame images to line up.
        float size_x = (float) MANAGER_DATA.video_size_X / MANAGER_DATA.video_size_Y;
        if (size_x < 1) {
            FrameLayout.LayoutParams pr = new FrameLayout.LayoutParams((int) (witdhScreen * 0.97 * size_x), (int) (witdhScreen * 0.97));
            pr.gravity = Gravity.CENTER;
            top_animation.setLayoutParams(pr);
        } else {
            FrameLayout.LayoutParams pr = new FrameLayout.LayoutParams((int) (witdhScreen * 0.97), (int) (witdhScreen * 0.97 / size_x));
            pr.gravity = Gravity.CENTER;
            top_animation.setLayoutParams(pr);
        }
        // When infor.txt reports no static image, static_image_view keeps its earlier view, which
        // was taken out of the layout above.
        if (ReadInfor.is_have_static_image(AppUtil.getPath_source_effect(name_effect) + "/infor.txt")) {
            static_image_view = new ImageView(this);
            if (size_x < 1) {
                FrameLayout.LayoutParams pr = new FrameLayout.LayoutParams((int) (witdhScreen * 0.97 * size_x), (int) (witdhScreen * 0.97));
                pr.gravity = Gravity.CENTER;
                static_image_view.setLayoutParams(pr);
            } else {
                FrameLayout.LayoutParams pr = new FrameLayout.LayoutParams((int) (witdhScreen * 0.97), (int) (witdhScreen * 0.97 / size_x));
                pr.gravity = Gravity.CENTER;
                static_image_view.setLayoutParams(pr);
            }
            videoLayout.addView(static_image_view);
        }
        // Added last, so the per-frame overlay draws above every photo layer and the static image.
        videoLayout.addView(top_animation);
    }

    /**
     * Deletes a file or a whole folder tree, depth first, and stops at the first child that cannot
     * be deleted. It returns false for a path that does not exist, because delete fails there.
     */
    public static boolean deleteDir(File dir) {
        try {
            if (dir.isDirectory()) {
                // list() returns null when the folder cannot be read. The loop then throws, and
                // the catch below handles it.
                String[] children = dir.list();
                for (int i = 0; i < children.length; i++) {
                    boolean success = deleteDir(new File(dir, children[i]));
                    if (!success) {
                        return false;
                    }
                }
            }
        } catch (Exception err) {
            // On any exception, one last delete of this path is tried and the result is reported
            // as failure.
            dir.delete();
            return false;
        }
        return dir.delete();
    }

    /**
     * Loads the FFmpeg output into the player on the current surface. With no surface, nothing
     * happens; onSurfaceTextureAvailable builds again once one exists.
     */
    private void loadMedia(String videoUrl) {
        if (surface == null) {
            // don't attempt to play until a surface is ready
            return;
        }
        try {
            // The frame callback is gated off while the player is reset, because position and
            // state are not valid during that time.
            allow_running = false;
            // reset returns the player to idle from any state, so setDataSource is allowed even
            // when a previous video was playing.
            mediaPlayer.reset();
            mediaPlayer.setSurface(surface);

            mediaPlayer.setDataSource(videoUrl);
            // Synchronous prepare on the calling thread. Any failure lands in the catch and leaves
            // allow_running false.
            mediaPlayer.prepare();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    allow_running = true;
                    Log.d("xxx", "com");
                }
            });
            // The preview repeats until the screen pauses. onResume restarts it from 0.
            mediaPlayer.setLooping(true);
            // Playback starts and allow_running is raised only in this listener.
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mp.start();
                    allow_running = true;
                }
            });
        } catch (Exception error) {
            error.getMessage();
        }
    }

    /**
     * The surface is detached before release. The field is nulled, so the null checks elsewhere
     * skip the player from then on.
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
            // Also stops any FFmpeg command still running for this screen.
            FFmpeg.cancel();
        } catch (Exception err) {
        }
        super.onDestroy();
    }

    /**
     * A fresh player is made for each template load.
     */
    private void createMediaPlayer() {
        mediaPlayer = new MediaPlayer();
    }

    /**
     * Builds the preview once the texture's surface exists. The photo layers are rebuilt, the temp
     * folder is emptied, and then the background is trimmed and muxed with either the current
     * music or the newly picked track.
     */
    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        // The Surface wraps this texture and stays in the field. loadMedia and the music-change
        // path use it.
        surface = new Surface(surfaceTexture);
        // Gives the overlay the current aspect box before prepear_data_effect replaces it again
        // below.
        resetLayoutAgain();
        //--------------
        if (!use_new_music) {
            // Earlier outputs in the temp folder are removed before FFmpeg writes to the same
            // names.
            deleteDir(new File(AppUtil.getPath_Out_Video_Temp()));
            prepear_data_effect();
            String backgroup_video_link = AppUtil.getPath_source_effect(name_effect) + "/video_background.mp4";
            String link_new_audio = AppUtil.getPath_Out_Video_Temp("add_audio.mp4");
            String link_trim_audio = AppUtil.getPath_Out_Video_Temp("tri,_audio.mp4");
            String input_audio;
            // If the music link does not resolve to a file, the template's own audio is used and
            // stored back into MANAGER_DATA. Otherwise the existing track's file name is shown.
            if (!Util.checkExitFile(MANAGER_DATA.LINK_MUSIC)) {
                input_audio = AppUtil.getPath_source_audio(MANAGER_DATA.name_effect);
                MANAGER_DATA.LINK_MUSIC = input_audio;
            } else {
                String name = new File(MANAGER_DATA.LINK_MUSIC).getName();
                // Names longer than 20 characters are cut to 19 characters plus "..". A
                // 25-character name is shown as 21 characters.
                if (name.length() > 20) name = name.substring(0, 19) + "..";
                name_music.setText(name);
                input_audio = MANAGER_DATA.LINK_MUSIC;
            }
            // Here the cut length is set with -to, while the other paths use -t. Both start at 0,
            // so both end at the template duration.
            String cmd2 = "-ss 0 -i " + backgroup_video_link +
                    " -to " + MANAGER_DATA.duration_video / 1000f
                    + " -c copy " + link_trim_audio;
            //-------------------
            String[] cm3 = {"-i", link_trim_audio, "-i", input_audio, "-codec", "copy", "-shortest", "-s",
                    MANAGER_DATA.video_size_X + "x" + MANAGER_DATA.video_size_Y, link_new_audio};
            // Split on spaces, so the template and temp paths must not contain spaces.
            String[] cm2 = cmd2.split(" ");
            ArrayList<String[]> listcommad = new ArrayList<>();
            listcommad.add(cm2);
            listcommad.add(cm3);
            if (MainActivity_CutOut_Midle.this.isFinishing() == false) {
                DialogLoading.getNewIntast(MainActivity_CutOut_Midle.this, "Creating..", false).show();
            }
            // When this chain succeeds, exeFFemge plays add_audio.mp4.
            exeFFemge(listcommad,0, link_new_audio);
        } else {
            // The new-music branch runs when a track was chosen before the surface existed. The
            // old playback is stopped while the new file is built.
            if (mediaPlayer != null)
                mediaPlayer.stop();
            icon_delete_music.setVisibility(View.VISIBLE);
            String out_link = AppUtil.getPath_Out_Video_Temp("new_audio.mp4");
            deleteDir(new File(AppUtil.getPath_Out_Video_Temp()));
            prepear_data_effect();
            String backgroup_video_link = AppUtil.getPath_source_effect(name_effect) + "/video_background.mp4";
            String tem_link = AppUtil.getPath_Out_Video_Temp("trim_audio.mp4");
            use_new_music = true;
            // If the picked file is missing, the template audio is used instead and written back
            // into both the field and MANAGER_DATA.
            MANAGER_DATA.LINK_MUSIC = link_new_audio;
            // The track name shown is taken from the file name, shortened the same way as above.
            if (!Util.checkExitFile(link_new_audio)) {
                MANAGER_DATA.LINK_MUSIC = link_new_audio = AppUtil.getPath_source_audio(MANAGER_DATA.name_effect);
            } else {
                String name = new File(link_new_audio).getName();
                if (name.length() > 20) name = name.substring(0, 19) + "..";
                name_music.setText(name);
            }

            // Same trim as the default branch, but written to trim_audio.mp4 and muxed into
            // new_audio.mp4.
            String cmd2 = "-ss 0:0:0 -i " + backgroup_video_link +
                    " -t " + (Float.valueOf(MANAGER_DATA.duration_video) / 1000f)
                    + " -c copy " + tem_link;
            //-------------------
            String[] cm3 = {"-i", tem_link, "-i", link_new_audio, "-codec", "copy", "-shortest", "-s",
                    MANAGER_DATA.video_size_X + "x" + MANAGER_DATA.video_size_Y, out_link};
            String[] cm2 = cmd2.split(" ");
            ArrayList<String[]> listcommad = new ArrayList<>();
            listcommad.add(cm2);
            listcommad.add(cm3);
            if (MainActivity_CutOut_Midle.this.isFinishing() == false) {
                DialogLoading.getNewIntast(MainActivity_CutOut_Midle.this, "Creating..", false).show();
            }
            // The player switches to new_audio.mp4 once both commands succeed.
            exeFFemge(listcommad, 0, out_link);
        }
        // Cleared after either branch. A later call takes the default branch, which keeps
        // MANAGER_DATA.LINK_MUSIC, the picked track, as long as that file still exists.
        use_new_music = false;
    }

    /**
     * Runs the commands one at a time through recursion. Each success starts the next index. After
     * the last, the dialog closes, the output is recorded in linkVideo and
     * MANAGER_DATA.LINK_VIDEO, and it is played. With two commands: index 0 succeeds, index 1
     * runs, and after its success 2 >= 2 ends the chain.
     */
    public void exeFFemge(ArrayList<String[]> listcommad, final int index, final String link_output) {
        // FFmpeg runs asynchronously, and this method returns before the command finishes.
        FFmpeg.executeAsync(listcommad.get(index), new ExecuteCallback() {
            @Override
            public void apply(final long executionId, final int returnCode) {
                // Only the success code continues. Any other code, including a cancel, ends the
                // chain.
                if (returnCode == RETURN_CODE_SUCCESS) {
                    // The last command has run, so its output file is complete.
                    if (index + 1 >= listcommad.size()) {
                        DialogLoading.dimissedDialog();
                        linkVideo = link_output;
                        MANAGER_DATA.LINK_VIDEO = linkVideo;
                        loadMedia(link_output);
                    } else {
                        // next command
                        exeFFemge(listcommad, index + 1,link_output);
                    }
                } else {
                    // Any failed step closes the dialog, shows a toast and closes the screen.
                    DialogLoading.dimissedDialog();
                    Toast.makeText(MainActivity_CutOut_Midle.this, "Fail create video", Toast.LENGTH_LONG).show();
                    finish();
                }
            }
        });
    }

    /**
     * Handles four results in order: music choice, crop, photo selection and template download.
     * Each is keyed by its request code.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {


        // On success, a new track is rebuilt at once when a surface exists. Otherwise
        // use_new_music stays set, and onSurfaceTextureAvailable rebuilds with this track later.
        if (requestCode == KEY_SElECT_MUSIC) {
            if (resultCode == RESULT_OK) {
                // use_new_music is set before the surface check, so that if the surface is not ready
                // yet, onSurfaceTextureAvailable uses this track.
                link_new_audio = data.getStringExtra("new_music");
                // The display name comes from the result extras, shortened to 19 characters plus
                // ".." when it is over 20.
                String name = data.getStringExtra("name_music");
                if (name.length() > 20) name = name.substring(0, 19) + "..";
                name_music.setText(name);
                //-----------------------
                use_new_music = true;
                // Same rebuild as the new-music branch of onSurfaceTextureAvailable, but started
                // directly because the surface already exists.
                if (surface != null) {
                    // don't attempt to play until a surface is ready
                    if (mediaPlayer != null)
                        mediaPlayer.stop();
                    icon_delete_music.setVisibility(View.VISIBLE);
                    resetLayoutAgain();
                    String out_link = AppUtil.getPath_Out_Video_Temp("new_audio.mp4");
                    deleteDir(new File(AppUtil.getPath_Out_Video_Temp()));
                    prepear_data_effect();
                    String backgroup_video_link = AppUtil.getPath_source_effect(name_effect) + "/video_background.mp4";
                    String tem_link = AppUtil.getPath_Out_Video_Temp("trim_audio.mp4");
                    use_new_music = true;
                    MANAGER_DATA.LINK_MUSIC = link_new_audio;
                    if (!Util.checkExitFile(link_new_audio)) {
                        MANAGER_DATA.LINK_MUSIC = link_new_audio = AppUtil.getPath_source_audio(MANAGER_DATA.name_effect);
                    } else {

                        // The name was already shortened above. A shortened name is 21 characters,
                        // so it is cut again to the same 19 characters plus "..", which leaves it
                        // unchanged.
                        if (name.length() > 20) {
                            name = name.substring(0, 19) + "..";
                        }
                        name_music.setText(name);
                    }
                    String cmd2 = "-ss 0:0:0 -i " + backgroup_video_link +
                            " -t " + (Float.valueOf(MANAGER_DATA.duration_video) / 1000f)
                            + " -c copy " + tem_link;
                    //-------------------
                    String[] cm3 = {"-i", tem_link, "-i", link_new_audio, "-codec", "copy", "-shortest", "-s",
                            MANAGER_DATA.video_size_X + "x" + MANAGER_DATA.video_size_Y, out_link};
                    String[] cm2 = cmd2.split(" ");
                    ArrayList<String[]> listcommad = new ArrayList<>();
                    listcommad.add(cm2);
                    listcommad.add(cm3);
                    if (MainActivity_CutOut_Midle.this.isFinishing() == false) {
                        DialogLoading.getNewIntast(MainActivity_CutOut_Midle.this, "Creating..", false).show();
                    }
                    exeFFemge(listcommad, 0, out_link);
                }
            }
            if (resultCode == RESULT_CANCELED) {
                // Recorded only. A cancelled pick leaves the current music and video as they are.
                CANCEL_CHOICE = true;
            }
        }
        //--------------------------END -----------
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            // CropImage reads the cropped file's Uri from the result intent.
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode == RESULT_OK) {
                Uri resultUri = result.getUri();
                // onActivityResult already runs on the UI thread, so this Runnable runs straight
                // away.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            layoutBoder_Ani.removeAllViews();
                            numberSelectText.setVisibility(View.INVISIBLE);
                            // The cropped file's path replaces the slot chosen by the last
                            // thumbnail tap.
                            MANAGER_DATA.list_photo_link.set(index_current_select_crop, resultUri.getPath());
                            // Thumbnails are rebuilt from the whole list, and the edited slot gets
                            // the red frame.
                            for (int j = 0; j < MANAGER_DATA.list_photo_link.size(); j++) {
                                if (j != index_current_select_crop) {
                                    addButtonBorder_Ani_BitmapSdcard(layoutBoder_Ani, MANAGER_DATA.list_photo_link.get(j), j, false);
                                } else {
                                    addButtonBorder_Ani_BitmapSdcard(layoutBoder_Ani, MANAGER_DATA.list_photo_link.get(j), j, true);
                                }
                            }
                            //------
                            int result_width = ReadInfor.readRatioImageX(index_current_select_crop + 1, AppUtil.getPath_source_effect(MANAGER_DATA.name_effect) + "/infor.txt");
                            // The crop is decoded at the slot's ratio size from infor.txt, where
                            // slots start at 1.
                            int result_height = ReadInfor.readRatioImageY(index_current_select_crop + 1, AppUtil.getPath_source_effect(MANAGER_DATA.name_effect) + "/infor.txt");
                            //----------
                            Glide.with(MainActivity_CutOut_Midle.this).asBitmap().load(resultUri.getPath()).listener(new RequestListener<Bitmap>() {
                                @Override
                                public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                                    return false;
                                }

                                @Override
                                public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                                    // Replaces the slot's bitmap when Glide delivers it. The frame
                                    // callback shows it on the next frame. The slot is read from
                                    // index_current_select_crop when the load finishes, not when
                                    // it started.
                                    MANAGER_DATA.list_bitmap_photo_link.set(index_current_select_crop, resource);

                                    return false;
                                }
                            }).submit(result_width, result_height);
                        } catch (Exception err) {
                            err.getMessage();
                        }
                    }
                });
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                result.getError();
            }
        }

        // The list is read as it stands after the gallery returns, and the thumbnails are rebuilt
        // from it with no slot highlighted.
        if (requestCode == KEY_SELECT_PHOTO) {
            if (resultCode == Activity.RESULT_OK) {
                // The prompt is hidden for good once photos exist.
                layoutBoder_Ani.removeAllViews();
                numberSelectText.setVisibility(View.INVISIBLE);
                for (int i = 0; i < MANAGER_DATA.list_photo_link.size(); i++) {
                    addButtonBorder_Ani_BitmapSdcard(layoutBoder_Ani, MANAGER_DATA.list_photo_link.get(i), i, false);
                }
                SharedPreferences sharedPreferences = getSharedPreferences(getPackageName(), MODE_PRIVATE);
                sharedPreferences.getBoolean("intro", false);
            }
        }
        if (requestCode == KEY_DOWNLOAD) {
            if (resultCode == RESULT_OK) {
                // reload
                if (Util.checkExitFile(AppUtil.getPath_source_effect(name_effect) + "/infor.txt")) {
                    // After a successful download, the template is loaded just as in onCreate. If
                    // infor.txt is still missing, nothing is built.
                    MANAGER_DATA.init();
                    new loadBitmapPhoto(name_effect).execute();
                }
            }
            // Leaving the download screen without the template closes this screen too.
            if (resultCode == RESULT_CANCELED) {
                finish();
            }
        }
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        // Returning false tells the TextureView not to release the SurfaceTexture itself. The
        // surface field keeps the Surface made from it.
        return false;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
    }

    /**
     * Background load of the template. doInBackground fills MANAGER_DATA and the static bitmap.
     * onPostExecute then calls initLayoutVideoAndCofirmButton on the UI thread.
     */
    public class loadBitmapPhoto extends AsyncTask<Void, Void, Void> {
        String trimVIdeo;
        String name_effect;

        /**
         * The effect name is fixed when the task is created.
         */
        public loadBitmapPhoto(String link_name_effect) {
            this.name_effect = link_name_effect;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Runs even when doInBackground returned early because a data file was missing, so the
            // player is built with whatever loaded.
            initLayoutVideoAndCofirmButton();
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        /**
         * Reads the template's metadata, body images, keyframe rows and static image. The Glide
         * loads block this background thread until each bitmap is ready.
         */
        @Override
        protected Void doInBackground(Void... voids) {
            //--------
            RequestOptions requestOptions = new RequestOptions();
            requestOptions.diskCacheStrategy(DiskCacheStrategy.ALL);
            requestOptions.centerCrop();

            Environment.getExternalStorageDirectory().getPath();

            // Two counts come from infor.txt: distinct photo slots here, and keyframe layer files
            // further down.
            int number_image = ReadInfor.read_number_images_unquie(AppUtil.getPath_source_effect(name_effect) + "/infor.txt");
            //------- DATA
            MANAGER_DATA.name_effect = name_effect;
            // number_image sets the photo slot count used by prepear_data_effect and the
            // galleries.
            MANAGER_DATA.number_image = number_image;
            // The duration, in milliseconds, sets the FFmpeg cut length. NUMBER_KEY_FRAME bounds
            // the frame index in the frame callback.
            MANAGER_DATA.duration_video = ReadInfor.read_Duration(AppUtil.getPath_source_effect(name_effect) + "/infor.txt");
            MANAGER_DATA.NUMBER_KEY_FRAME = ReadInfor.read_number_key_frame(AppUtil.getPath_source_effect(name_effect) + "/infor.txt");
            MANAGER_DATA.video_size_X = ReadInfor.read_SizeVideoX(AppUtil.getPath_source_effect(name_effect) + "/infor.txt");
            MANAGER_DATA.video_size_Y = ReadInfor.read_SizeVideoY(AppUtil.getPath_source_effect(name_effect) + "/infor.txt");
            // Number of data<i>.txt keyframe files to parse into arrayObject.
            int number_des = ReadInfor.read_number_images(AppUtil.getPath_source_effect(name_effect) + "/infor.txt");
            // Slots are numbered from 1. Each slot names a body image number, so several slots can
            // share one body file.
            for (int i = 1; i <= number_image; i++) {
                try {
                    // A slot whose lookup or decode throws is skipped. Both lists then get no
                    // entry for it, and later slots move down one index.
                    int current_source_image = ReadInfor.read_source_image_at_index(AppUtil.getPath_source_effect(name_effect) + "/infor.txt", i);
                    // body<N>.png is preferred, then body<N>.jpg. With neither file, the slot gets
                    // no entry, which also shifts later indexes.
                    if (Util.checkExitFile(AppUtil.getPath_source_effect(name_effect) + "/body" + current_source_image + ".png")) {
                        int result_width = ReadInfor.readRatioImageX(i, AppUtil.getPath_source_effect(name_effect) + "/infor.txt");
                        int result_height = ReadInfor.readRatioImageY(i, AppUtil.getPath_source_effect(name_effect) + "/infor.txt");
                        //-----
                        Bitmap bitmap = Glide.with(MainActivity_CutOut_Midle.this).asBitmap().load(AppUtil.getPath_source_effect(name_effect) + "/body" + current_source_image + ".png").apply(requestOptions).submit(result_width, result_height).get();
                        // Path and bitmap are added in the same step, so the two lists stay the
                        // same length and in the same order.
                        MANAGER_DATA.list_photo_link.add(AppUtil.getPath_source_effect(name_effect) + "/body" + current_source_image + ".png");
                        MANAGER_DATA.list_bitmap_photo_link.add(bitmap);
                    } else if (Util.checkExitFile(AppUtil.getPath_source_effect(name_effect) + "/body" + current_source_image + ".jpg")) {
                        //-----------
                        int result_width = ReadInfor.readRatioImageX(i, AppUtil.getPath_source_effect(name_effect) + "/infor.txt");
                        int result_height = ReadInfor.readRatioImageY(i, AppUtil.getPath_source_effect(name_effect) + "/infor.txt");
                        //-----
                        Bitmap bitmap = Glide.with(MainActivity_CutOut_Midle.this).asBitmap().load(AppUtil.getPath_source_effect(name_effect) + "/body" + current_source_image + ".jpg").apply(requestOptions).submit(result_width, result_height).get();
                        MANAGER_DATA.list_photo_link.add(AppUtil.getPath_source_effect(name_effect) + "/body" + current_source_image + ".jpg");
                        MANAGER_DATA.list_bitmap_photo_link.add(bitmap);
                    }
                } catch (Exception e) {
                    e.getMessage();
                }
            }
            //-----
            for (int i = 1; i <= number_des; i++) {
                // Keyframe files are numbered from 1 and are added to arrayObject in that order.
                // Layer i of the frame loop therefore uses data<i+1>.txt.
                String data_text = Util.readFileText(AppUtil.getPath_source_effect(name_effect) + "/data" + i + ".txt");
                // One missing file stops the whole load. Later layers and the static image are not
                // read, but onPostExecute still runs.
                if (data_text == null) {
                    return null;
                }
                // One line per keyframe. split drops trailing empty strings, so a final newline
                // adds no extra row.
                String[] list_data = data_text.split("\n");
                ArrayList<FaceData> list = new ArrayList<>();
                for (int k = 0; k < list_data.length; k++) {
                    // Fields are separated by single spaces. Field 0 is not used, then come pos_x,
                    // pos_y, rotate and size, with optional alpha and rot_Xis. Example: "0 360 640
                    // 15 80" gives position (360, 640), 15 degrees and 80% size, using the
                    // four-value FaceData. Every line needs at least five fields.
                    String[] row = list_data[k].split(" ");
                    float pos_x, pos_y, rotate, size;
                    // parseFloat ignores surrounding whitespace, so a trailing carriage return on
                    // the last field still parses.
                    pos_x = Float.parseFloat(row[1]);
                    pos_y = Float.parseFloat(row[2]);
                    rotate = Float.parseFloat(row[3]);
                    size = Float.parseFloat(row[4]);
                    // Six fields add alpha with rot_Xis 0. Seven or more add both.
                    if (row.length > 5) {
                        if (row.length > 6) {
                            float alpha = Float.parseFloat(row[5]);
                            float rot_Xis = Float.parseFloat(row[6]);
                            list.add(new FaceData(pos_x, pos_y, rotate, size, alpha, rot_Xis));
                        } else {
                            float alpha = Float.parseFloat(row[5]);
                            list.add(new FaceData(pos_x, pos_y, rotate, size, alpha, 0f));
                        }
                    } else
                        list.add(new FaceData(pos_x, pos_y, rotate, size));
                    Log.d("xxxxx" + k, pos_x + " " + pos_y + " " + rotate);
                }
                // The list index matches the photo layer index in listImageAnimation.
                MANAGER_DATA.arrayObject.add(list);
            }
            // load static
            try {
                // The static image is loaded only when infor.txt reports one. Any failure is
                // swallowed, and bitmap_static keeps its earlier value.
                if (ReadInfor.is_have_static_image(AppUtil.getPath_source_effect(name_effect) + "/infor.txt")) {

                    // Loaded at its full size with no target dimensions. The frame callback reads
                    // the field on the UI thread after onPostExecute.
                    bitmap_static = Glide.with(MainActivity_CutOut_Midle.this).asBitmap().load(AppUtil.getPath_source_effect_static_image(name_effect)).submit().get();
                }
            } catch (Exception e) {
                e.getMessage();
            }
            return null;
        }
    }


}
