/*
 * Previews a photo slideshow template and renders its source video with FFmpeg. A background task
 * reads the template's infor.txt and the dataN.txt keyframe files into the static MANAGER_DATA,
 * together with bundled sample photos, and then builds the player. When the TextureView surface
 * appears, two FFmpeg commands trim the template's background video and mux it with an audio
 * track, and a looping MediaPlayer plays the result. On each texture update the playback position
 * is turned into a keyframe index, which places, masks and overlays the photo views. Photo
 * selection, cropping and music choice return through onActivityResult, which rebuilds the
 * thumbnails or reruns the FFmpeg chain.
 */
package com.video.newslideshow.UPDATE.templates.magic_new_transform_effect;

import static com.arthenica.mobileffmpeg.Config.RETURN_CODE_SUCCESS;

import android.annotation.SuppressLint;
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
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;

import com.arthenica.mobileffmpeg.ExecuteCallback;
import com.arthenica.mobileffmpeg.FFmpeg;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.FutureTarget;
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
import com.video.newslideshow.GalleryActivity;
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
 * Implements the TextureView surface listener, so this one instance gets both the
 * surface-available callback that starts each FFmpeg build and the per-frame update callback that
 * drives the photo animation.
 */
public class MainActivity_New_Transform extends Activity implements TextureView.SurfaceTextureListener {

    ImageView icon_delete_music;
    ImageView top_animation, static_image_view;


    FrameLayout layoutRoot, layoutMenu, layout_picture, layoutMusic, layoutBottom, layoutTop, layoutContainTitle,
            videoLayout, bg, layoutAd;

    String name_effect, name_magic;
    public static float densityDpi;

    /**
     * Slot index of the thumbnail tapped last. The crop result in onActivityResult writes into
     * list_photo_link and list_bitmap_photo_link at this index, so it must keep its value until
     * the cropper returns.
     */
    int index_current_select_crop;
    LinearLayout layoutCotain, layoutBoder_Ani;
    ScrollView scrollView;
    CardView cardView;

    TextView numberSelectText, name_music;
    /**
     * Request code for GalleryActivity. The same constant is matched in onActivityResult to
     * rebuild the thumbnail strip.
     */
    public final static int KEY_SELECT_PHOTO = 256;
    /**
     * Static, so it survives across instances of this activity. It goes up by one each time the
     * preview is built, and it resets only when an interstitial is actually shown. It therefore
     * keeps rising until onCreate finds it at 3 or more and preloads an ad, which the next build
     * at 2 or more can show.
     */
    static int count;

    FrameLayout.LayoutParams paAnimation;
    private MediaPlayer mediaPlayer;
    Surface surface;
    /**
     * Set from the default display in onCreate. Almost every layout size and offset in this class
     * is a fraction of these two values.
     */
    public static int witdhScreen, heightScreen;
    private TextureView textureView;
    ArrayList<FaceData> data;
    /**
     * Base pixel size of the current photo slot, recomputed for each slot on each frame before the
     * keyframe's size percentage is applied.
     */
    int size_image_x, size_image_y;
    /**
     * Blocks repeated taps on the making button between the first tap and the activity finishing.
     * onResume clears it again.
     */
    boolean flagClick;
    boolean pressReady;
    //config video
    int high_video;
    int witdh_video;
    int photonew = 0;
    private static final int DEFAULT_BUFFER_SIZE = 1024 * 1024;
    /**
     * Request codes for the template download screen and the music list. Both are matched in
     * onActivityResult.
     */
    static final int KEY_DOWNLOAD = 288,
            KEY_SElECT_MUSIC = 304;
    /**
     * Decoded overlay frame for the current keyframe index. It is replaced on every texture update
     * that finds a data/d<index> image.
     */
    Bitmap bitmapTop_effect;
    /**
     * Optional static layer, loaded synchronously in the background task when infor.txt says the
     * template has one. It is redrawn on every frame update.
     */
    Bitmap bitmap_static;
    RequestOptions requestOptions = new RequestOptions();
    public InterstitialAd mInterstitialAd;
    /**
     * Static flag set in onPause. onResume uses it to tell a real return from the first resume,
     * and only after a real pause does it rebuild the overlay view and restart playback from zero.
     */
    static boolean pause = false;
    /**
     * Static queue of callables drained by runnable. It is a concurrent queue, so any thread may
     * enqueue while the handler thread polls.
     */
    protected static final Queue<Callable<Object>> actionQueue = new ConcurrentLinkedQueue<>();
    /**
     * Created when the class initializes, so it is bound to the looper of the thread that first
     * loads this class.
     */
    protected static final Handler handler = new Handler();
    /**
     * Path of the last successfully muxed preview video. exeFFemge sets it, and the making button
     * passes it to SaveActivityMediaEncoder under KEY_LINK_VIDEO.
     */
    String linkVideo;
    String link_new_audio;
    AdView adView;

    /**
     * Polls actionQueue until it is empty and calls each action. An exception from one action is
     * swallowed so the rest still run. The runnable then reposts itself on handler every 250 ms,
     * so once it is posted it keeps running.
     */
    protected static final Runnable runnable = new Runnable() {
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

    String rootFilePath = Environment.getExternalStorageDirectory().getPath();
    /**
     * allow_running gates the per-frame layout work. It is cleared in onPause and while loadMedia
     * resets the player, and it is set again by the player's prepared and completion listeners and
     * by onResume after a pause.
     */
    boolean allow_running = false, load_video_ready = false;
    /**
     * Parallel lists: index i holds the photo ImageView for slot i and the mask layout that
     * contains it. prepear_data_effect fills both together, so their sizes always match.
     */
    ArrayList<ImageView> listImageAnimation = new ArrayList<>();
    ArrayList<MaskableFrameLayout> listImageMaskAnimation = new ArrayList<>();
    /**
     * Set when the music picker comes back cancelled.
     */
    boolean CANCEL_CHOICE = false;
    /**
     * Tells onSurfaceTextureAvailable to build with link_new_audio instead of the template or
     * previous music. onSurfaceTextureAvailable resets it to false every time it runs.
     */
    boolean use_new_music = false;
    Bitmap bitmap_mask;

    @Override
    protected void onPause() {
        // Pausing the player alone would leave the frame callback acting on a stale position.
        // Clearing allow_running also stops the layout updates, and pause marks the state for
        // onResume.
        if (mediaPlayer != null) {
            mediaPlayer.pause();
        }
        allow_running = false;
        pause = true;
        Log.d("Pause", pause + "");
        super.onPause();
    }

    @Override

    protected void onResume() {

        // On the first resume pause is false, so nothing restarts and playback begins later from
        // loadMedia. After a real pause the overlay view is replaced and the looping video
        // restarts at 0 ms, which keeps the keyframe index in step from the start. Exceptions here
        // are swallowed so the activity still resumes.
        try {
            Log.d("Pause", pause + "");
            if (pause) {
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
     * Replaces top_animation with a new ImageView sized to the preview. Portrait videos (ratio
     * under 1) get 60% of the screen width and landscape ones get 96%, with height equal to width
     * divided by the ratio. For example, a 720 px screen and a 1080x1920 video give a ratio of
     * 0.5625, so the view is 432x768. It is added last, so it draws above the photo layers.
     */
    public void resetLayoutAgain() {
        videoLayout.removeView(top_animation);
        top_animation = new ImageView(this);
        float videoRatio = (float) MANAGER_DATA.video_size_X / MANAGER_DATA.video_size_Y;

        if (videoRatio < 1) {
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams((int) (witdhScreen * 0.6), (int) (witdhScreen * 0.6 / videoRatio));
            layoutParams.gravity = Gravity.CENTER;
            top_animation.setLayoutParams(layoutParams);
        } else {
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams((int) (witdhScreen * 0.96), (int) (witdhScreen * 0.96 / videoRatio));
            layoutParams.gravity = Gravity.CENTER;
            top_animation.setLayoutParams(layoutParams);
        }
        videoLayout.addView(top_animation);
    }


    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
        Log.d("xx", "load");
        // Runs for each new video frame. Layout work happens only while the player is playing and
        // allow_running is set, so frames that arrive during a reset or a pause are ignored.
        if (mediaPlayer != null && mediaPlayer.isPlaying() && allow_running) {
            int current_position_duration = mediaPlayer.getCurrentPosition();
            // Turns playback time into a keyframe index at 30 frames per second, using long math
            // so the product cannot overflow. For example, 2500 ms gives 30*2500/1000 = 75.
            // Indexes outside 0 to NUMBER_KEY_FRAME-1 skip the whole update.
            int frame_index = (int) ((30L * current_position_duration) / 1000L);
            if (frame_index >= 0 && frame_index < MANAGER_DATA.NUMBER_KEY_FRAME && allow_running) {
                for (int i = 0; i < listImageAnimation.size(); i++) {
                    try {
                        // Slot i reads the keyframe list parsed from data<i+1>.txt. If that list
                        // is shorter than frame_index, or any later step throws, the catch below
                        // skips only this slot, and the other slots still update.
                        data = (ArrayList<FaceData>) MANAGER_DATA.arrayObject.get(i);
                        FaceData faceData = data.get(frame_index);
                        // Keyframe positions are in video pixels. Dividing by the video size turns
                        // them into 0–1 fractions, which are scaled later to the on-screen layout
                        // size.
                        float x = faceData.pos_x / MANAGER_DATA.video_size_X;
                        float y = faceData.pos_y / MANAGER_DATA.video_size_Y;
                        float rotate = faceData.rotate;
                        float size = faceData.size;
                        float rot_x3d = faceData.rot_Xis;
                        float rot_y3d = faceData.rot_Yis;
                        float alpha = faceData.alpha;
                        // Slot numbers in infor.txt start at 1, so slot i is read as i + 1.
                        // ratioIm is the slot's width-to-height ratio.
                        int image_x = ReadInfor.readRatioImageX(i + 1, AppUtil.getPath_source_effect(name_effect) + "/infor.txt");
                        int image_y = ReadInfor.readRatioImageY(i + 1, AppUtil.getPath_source_effect(name_effect) + "/infor.txt");
                        float ratioIm = image_x / (float) image_y;
                        float videoRatio = (float) MANAGER_DATA.video_size_X / MANAGER_DATA.video_size_Y;
                        int high_layout_video, witdh_layout_video;
                        // Recomputes the same preview size that resetLayoutAgain and
                        // prepear_data_effect use, so the positions line up with the overlay view.
                        if (videoRatio >= 1) {
                            high_layout_video = (int) (witdhScreen * 0.96 / videoRatio);
                            witdh_layout_video = (int) (witdhScreen * 0.96);
                        } else {
                            high_layout_video = (int) (witdhScreen * 0.6 / videoRatio);
                            witdh_layout_video = (int) (witdhScreen * 0.6);
                        }
                        // The base box takes its width from the slot's share of the video width,
                        // and its height follows from ratioIm. For example, a 432 px layout, a
                        // 1080 px video and a 540x960 slot give 432*540/1080 = 216 wide and
                        // 216/0.5625 = 384 high. A tall layout with a wide slot instead puts the
                        // scaled value into the height and derives the width from it.
                        if (witdh_layout_video < high_layout_video) {
                            if (ratioIm <= 1) {
                                size_image_x = (int) (witdh_layout_video * (float) image_x / MANAGER_DATA.video_size_X);
                                size_image_y = (int) (size_image_x / ratioIm);
                            } else {
                                size_image_y = (int) (witdh_layout_video * (float) image_x / MANAGER_DATA.video_size_X);
                                size_image_x = (int) (size_image_y * ratioIm);
                            }
                        } else {
                            if (ratioIm >= 1) {
                                size_image_x = (int) (witdh_layout_video * (float) image_x / MANAGER_DATA.video_size_X);
                                size_image_y = (int) (size_image_x / ratioIm);
                            } else {
                                size_image_x = (int) (witdh_layout_video * (float) image_x / MANAGER_DATA.video_size_X);
                                size_image_y = (int) (size_image_x / ratioIm);
                            }
                        }
                        //B1 : nếu lớn/rong
                        if (MANAGER_DATA.video_size_X > MANAGER_DATA.video_size_Y) {
                            // The keyframe size is a percentage of the base box, and the margins
                            // center the scaled box on (x*layoutWidth, y*layoutHeight). For
                            // example, a size of 150 turns 216x384 into 324x576, and with x = 0.5
                            // on a 432 px layout the left margin is 216 - 162 = 54.
                            paAnimation = new FrameLayout.LayoutParams((int) (size_image_x * size / 100), (int) (size_image_y * size / 100));
                            paAnimation.gravity = Gravity.LEFT | Gravity.TOP;
                            paAnimation.leftMargin = (int) (witdh_layout_video * x - (int) (size_image_x * size / 100) / 2);
                            paAnimation.topMargin = (int) (high_layout_video * y - (int) (size_image_y * size / 100) / 2);
                            listImageAnimation.get(i).setRotation(rotate);
                            listImageAnimation.get(i).setLayoutParams(paAnimation);

                            // Sets the bitmap again on every frame from list_bitmap_photo_link, so
                            // a bitmap swapped in by a finished crop shows up on the next update
                            // without any rebuild.
                            listImageAnimation.get(i).setImageBitmap(null);
                            listImageAnimation.get(i).setImageBitmap(MANAGER_DATA.list_bitmap_photo_link.get(i));
                            // An alpha of -1 leaves the view's current alpha unchanged. Any other
                            // value is a percentage, so 80 becomes 0.8.
                            if (alpha != -1) {
                                listImageAnimation.get(i).setAlpha(alpha / 100);
                            }
                        } else {
                            paAnimation = new FrameLayout.LayoutParams((int) (size_image_x * size / 100), (int) (size_image_y * size / 100));
                            paAnimation.gravity = Gravity.LEFT | Gravity.TOP;
                            paAnimation.leftMargin = (int) (witdh_layout_video * x - (int) (size_image_x * size / 100) / 2);
                            paAnimation.topMargin = (int) (high_layout_video * y - (int) (size_image_y * size / 100) / 2);
                            listImageAnimation.get(i).setRotation(rotate);
                            listImageAnimation.get(i).setLayoutParams(paAnimation);
                            listImageAnimation.get(i).setImageBitmap(null);
                            listImageAnimation.get(i).setImageBitmap(MANAGER_DATA.list_bitmap_photo_link.get(i));
                            if (alpha != -1) {
                                listImageAnimation.get(i).setAlpha(alpha / 100);
                            }
                        }

                        // The mask layer always covers the whole preview, so per-frame mask images
                        // line up with video coordinates. When mask<i+1>/d<index>.png is missing,
                        // the previous mask stays in place.
                        FrameLayout.LayoutParams la = new FrameLayout.LayoutParams(witdh_layout_video, high_layout_video);
                        listImageMaskAnimation.get(i).setLayoutParams(la);
                        if (Util.checkExitFile(AppUtil.getPath_source_effect(name_effect) + "/mask" + (i + 1) + "/d" + (frame_index) + ".png")) {
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            // The mask bitmap is decoded as mutable before it is wrapped in a
                            // BitmapDrawable and passed to the mask layout.
                            options.inMutable = true;
                            Bitmap bitmap = BitmapFactory.decodeFile(AppUtil.getPath_source_effect(name_effect) + "/mask" + (i + 1) + "/d" + (frame_index) + ".png", options);
                            listImageMaskAnimation.get(i).setMask(new BitmapDrawable(getResources(), bitmap));
                        }
                        // Rotations about the X and Y axes are applied only to templates whose
                        // infor.txt enables 3D. Otherwise only the in-plane rotation from the
                        // keyframe is used.
                        if (MANAGER_DATA.IS_3D) {
                            listImageAnimation.get(i).setRotationX(rot_x3d);
                            listImageAnimation.get(i).setRotationY(rot_y3d);
                        }
                    } catch (Exception ex) {

                    }
                }
                // The static layer is drawn first. The overlay frame then comes from
                // data/d<index>.png, or from the .jpg of the same name if there is no PNG. When
                // neither exists, the overlay keeps showing its previous frame.
                try {
                    if (static_image_view != null) {
                        if (bitmap_static != null) {
                            static_image_view.setImageBitmap(bitmap_static);
                        }
                    }
                    if (Util.checkExitFile(AppUtil.getPath_source_effect(name_effect) + "/data/d" + (frame_index) + ".png")) {
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        bitmapTop_effect = BitmapFactory.decodeFile(AppUtil.getPath_source_effect(name_effect) + "/data/d" + (frame_index) + ".png", options);
                        if (top_animation != null) {
                            top_animation.setImageBitmap(null);
                            top_animation.destroyDrawingCache();
                            top_animation.setImageBitmap(bitmapTop_effect);
                        }
                    } else {
                        if (Util.checkExitFile(AppUtil.getPath_source_effect(name_effect) + "/data/d" + (frame_index) + ".jpg")) {
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            bitmapTop_effect = BitmapFactory.decodeFile(AppUtil.getPath_source_effect(name_effect) + "/data/d" + (frame_index) + ".jpg", options);
                            if (top_animation != null) {
                                top_animation.setImageBitmap(null);
                                top_animation.destroyDrawingCache();
                                top_animation.setImageBitmap(bitmapTop_effect);
                            }
                        }
                    }

                } catch (Exception ex) {
                }
            }
        }
    }

    @SuppressLint("InlinedApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // Colors the status and navigation bars, on API 21 and later, with a light status-bar
            // style. Failures are only printed, so setup continues.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = getWindow();

                // draw the system bar backgrounds with a light status bar
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                // finally change the color
                window.setStatusBarColor(Color.parseColor("#ffffff"));
                window.setNavigationBarColor(Color.parseColor("#6f6f6f"));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        setContentView(R.layout.activity_main);
        DisplayMetrics displayMetrics = MainActivity_New_Transform.this.getResources().getDisplayMetrics();
        densityDpi = displayMetrics.densityDpi;
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
        // The screen size must be known before any layout is built, because every builder below
        // sizes its views from witdhScreen and heightScreen.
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

        // Order matters here. initLayoutScrollMain calls initVideoLayout, which creates layoutAd,
        // and layoutAd is used when the template is already on the device. The bottom ad frame is
        // added after the scroll view, so it draws on top of it.
        initLayoutScrollMain();
        loadAdViewButtomLayout();
        Intent intent = getIntent();
        // source_link names the template folder that every AppUtil path helper below resolves.
        name_effect = intent.getStringExtra("source_link");
        intent.getStringExtra("icon_link");
        // If infor.txt is present the template is already on the device, so MANAGER_DATA is reset
        // and loading starts at once. A 10%-of-height spacer then keeps the scroll content clear
        // of the ad frame.
        if (Util.checkExitFile(AppUtil.getPath_source_effect(name_effect) + "/infor.txt")) {
            MANAGER_DATA.init();
            loadBitmapPhoto loadBitmapPhoto = new loadBitmapPhoto(name_effect);
            loadBitmapPhoto.execute();
            FrameLayout frameSpace = Util.createFrameBottom(this, 0, 0, witdhScreen, (int) (0.1f * heightScreen));
            layoutAd.addView(frameSpace);

        } else {
            // not on the device: downloaded first (KEY_DOWNLOAD: loaded then, or the screen closes)
            startActivityForResult(new Intent(this, com.video.newslideshow.DownloadActivity.class).putExtra("source_link", name_effect), KEY_DOWNLOAD);
        }
        // Preloads an interstitial only when count has reached 3. The ad is shown later, in
        // initLayoutVideoAndCofirmButton.
        if (count >= 3) {
            loadFULL(MainActivity_New_Transform.this);
        }
    }

    /**
     * Starts a load only if no ad is held yet. Success stores the ad, and failure leaves the field
     * null, so the next preview build shows nothing.
     */
    public void loadFULL(Activity activity) {
        if (mInterstitialAd == null) {
            AdRequest adRequest = new AdRequest.Builder().build();
            InterstitialAd.load(activity, AppConst.id_full_admob1, adRequest, new InterstitialAdLoadCallback() {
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
    }

    /**
     * The scroll area is the screen height minus a 0.5% gap minus the adaptive banner height, so
     * it ends where the bottom ad frame begins. Its content is a vertical LinearLayout with the
     * title row and the menu row.
     */
    public void initLayoutScrollMain() {
        AdSize adSize = getAdSize();
        FrameLayout.LayoutParams paramScrollView = new FrameLayout.LayoutParams(witdhScreen, heightScreen - (int) (heightScreen * 0.005) - adSize.getHeightInPixels(this));
        paramScrollView.gravity = Gravity.TOP;
        scrollView = new ScrollView(this);
        scrollView.setLayoutParams(paramScrollView);
        layoutRoot.addView(scrollView);
        layoutCotain = new LinearLayout(this);
        FrameLayout.LayoutParams paramCotain = new FrameLayout.LayoutParams(witdhScreen, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutCotain.setLayoutParams(paramCotain);
        scrollView.addView(layoutCotain);
        layoutCotain.setOrientation(LinearLayout.VERTICAL);
        FrameLayout.LayoutParams pa = new FrameLayout.LayoutParams(witdhScreen, ViewGroup.LayoutParams.WRAP_CONTENT);
        FrameLayout.LayoutParams pBigChill = new FrameLayout.LayoutParams(witdhScreen, ViewGroup.LayoutParams.WRAP_CONTENT);
        pBigChill.gravity = Gravity.TOP;
        layoutMenu = new FrameLayout(this);
        layoutContainTitle = new FrameLayout(this);
        layoutMenu.setLayoutParams(pa);
        layoutContainTitle.setLayoutParams(pa);
        layoutCotain.addView(layoutContainTitle);
        layoutCotain.addView(layoutMenu);
        // initVideoLayout builds a second ScrollView and LinearLayout and stores them in the same
        // fields, so after this call scrollView and layoutCotain refer to the pair it created.
        initTitle();
        initVideoLayout();
    }

    /**
     * Builds a bottom frame as tall as the adaptive banner plus a 0.5% top margin, and puts the
     * banner in it.
     */
    public void loadAdViewButtomLayout() {
        AdSize adSize = getAdSize();
        FrameLayout frameAdView = Util.createFrameBottom(this, 0, (int) (heightScreen * 0.0), witdhScreen, adSize.getHeightInPixels(MainActivity_New_Transform.this) + (int) (heightScreen * 0.005));
        layoutRoot.addView(frameAdView);
        adView = new AdView(this);
        FrameLayout.LayoutParams pa = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        pa.gravity = Gravity.TOP;
        pa.topMargin = (int) (heightScreen * 0.005);
        adView.setLayoutParams(pa);
        adView.setAdUnitId(AppConst.id_baner_admob1);
        adView.setAdSize(adSize);
        frameAdView.addView(adView);
        frameAdView.setBackgroundColor(Color.parseColor("#6f6f6f"));
        // Requests a banner only when STATUS_PURCHASE is false. Otherwise the AdView stays empty.
        if (!com.video.newslideshow.UPDATE.lib.AppConst.STATUS_PURCHASE) {
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        }
        // The "Loading Ad.." label is added after the AdView, so it is drawn in front of it at
        // half opacity.
        TextView textViewLoad = new TextView(this);
        FrameLayout.LayoutParams paraText = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        paraText.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        paraText.topMargin = (int) (heightScreen * 0.02);
        textViewLoad.setLayoutParams(paraText);
        textViewLoad.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f);
        textViewLoad.setTypeface(textViewLoad.getTypeface(), Typeface.NORMAL);
        textViewLoad.setTextColor(Color.parseColor("#ffffff"));
        frameAdView.addView(textViewLoad);
        textViewLoad.setText("Loading Ad..");
        textViewLoad.setAlpha(0.5f);
    }

    /**
     * Hides the system UI. API levels 12–18 set the GONE value on the decor view, and API 19 and
     * later use sticky immersive mode with the navigation bar hidden.
     */
    public void FullScreencall() {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) { // lower api
            View v = this.getWindow().getDecorView();
            v.setSystemUiVisibility(View.GONE);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            //for new api versions.
            View decorView = getWindow().getDecorView();
            int uiOptions = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            decorView.setSystemUiVisibility(uiOptions);
        }
    }

    private AdSize getAdSize() {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        // The metrics are in physical pixels, and the banner API needs the width in dp. For
        // example, 1080 px at a density of 3.0 gives 360 dp.
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        int adWidth = (int) (widthPixels / density);

        // Get adaptive ad size and return for setting on the ad view.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(MainActivity_New_Transform.this, adWidth);
    }

    /**
     * Runs from the background task's onPostExecute, on the UI thread, once MANAGER_DATA is
     * filled. The MediaPlayer is created before the TextureView gets its listener, so it exists
     * when onSurfaceTextureAvailable calls prepear_data_effect and, later, loadMedia.
     */
    public void initLayoutVideoAndCofirmButton() {
        numberSelectText.setText("Please select " + MANAGER_DATA.number_image + " photos");
        createMediaPlayer();
        textureView = new TextureView(this);
        float videoRatio = (float) MANAGER_DATA.video_size_X / MANAGER_DATA.video_size_Y;
        // The TextureView is added to videoLayout before the photo, mask and overlay layers, so
        // the video draws underneath them all.
        videoLayout.addView(textureView);
        if (videoRatio < 1) {
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            layoutParams.gravity = Gravity.CENTER;
            textureView.setLayoutParams(layoutParams);
            videoLayout.setLayoutParams(layoutParams);
        } else {
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            layoutParams.gravity = Gravity.CENTER;
            textureView.setLayoutParams(layoutParams);
            videoLayout.setLayoutParams(layoutParams);
        }
        textureView.setSurfaceTextureListener(this);
        // Counts preview builds. At 2 or more the interstitial is shown if one is loaded, and the
        // counter goes back to 0 only in that case.
        count++;
        if (count >= 2) {
            if (mInterstitialAd != null) {
                mInterstitialAd.show(this);
                count = 0;
            }
        }
    }

    public void initVideoLayout() {
        // Builds a second scroll area that starts below the 5% title bar. Its column holds
        // layoutMenu, which contains the preview card and the control rows, followed by layoutAd.
        FrameLayout.LayoutParams paramScrollView = new FrameLayout.LayoutParams(witdhScreen, (int) (heightScreen - heightScreen * 0.05));
        paramScrollView.topMargin = (int) (heightScreen * 0.05);
        scrollView = new ScrollView(this);
        scrollView.setLayoutParams(paramScrollView);
        layoutRoot.addView(scrollView);
        layoutCotain = new LinearLayout(this);
        FrameLayout.LayoutParams paramCotain = new FrameLayout.LayoutParams(witdhScreen, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutCotain.setLayoutParams(paramCotain);
        scrollView.addView(layoutCotain);
        layoutCotain.setOrientation(LinearLayout.VERTICAL);
        FrameLayout.LayoutParams pa = new FrameLayout.LayoutParams(witdhScreen, ViewGroup.LayoutParams.WRAP_CONTENT);
        FrameLayout.LayoutParams pBigChill = new FrameLayout.LayoutParams(witdhScreen, ViewGroup.LayoutParams.WRAP_CONTENT);
        pBigChill.gravity = Gravity.TOP;
        layoutMenu = new FrameLayout(this);
        layoutAd = new FrameLayout(this);
        layoutMenu.setLayoutParams(pa);
        layoutAd.setLayoutParams(pa);
        layoutCotain.addView(layoutMenu);
        layoutCotain.addView(layoutAd);
        RequestOptions mo = new RequestOptions();
        mo.dontAnimate();
        mo.priority(Priority.HIGH);
        cardView = new CardView(this);
        // The card's aspect ratio comes from the example-video infor.txt of the same source_link.
        // A result of 0 falls back to 0.5625, which is width divided by height.
        float ratio = ReadInfor.readRatioNoChild(AppUtil.getPath_source_effect_video_example(getIntent().getStringExtra("source_link")) + "/infor.txt");
        if (ratio == 0) {
            ratio = 0.5625f;
        }
        // Portrait cards are 60% of the screen width with no top margin. The picture, music and
        // bottom rows sit 3%, 12% and 20% of the screen height below the card's height. For
        // example, on a 720x1280 screen a 0.5625 ratio gives a 432x768 card, so the picture row
        // starts at 38 + 768 = 806 px.
        if (ratio < 1) {
            FrameLayout.LayoutParams paramCardView = new FrameLayout.LayoutParams((int) (witdhScreen * 0.6f), (int) (witdhScreen * 0.6f / ratio));
            paramCardView.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
            paramCardView.topMargin = (int) (heightScreen * 0.0);
            cardView.setLayoutParams(paramCardView);
            cardView.setRadius((int) (ListDesignSlideshowActivity.witdhScreen * 0.017));
            cardView.setElevation(0);
            bg = Util.createFrameTop(this, 0, (int) (heightScreen * 0.0), (int) (witdhScreen * 0.6f), (int) (witdhScreen * 0.6f / ratio));
            videoLayout = Util.createFrameCenter(this, 0, 0, (int) (witdhScreen * 0.6f), (int) (witdhScreen * 0.6f / ratio));
            high_video = (int) (witdhScreen * 0.6f / ratio);
            layout_picture = Util.createFrameTop(this, 0, (int) ((heightScreen * 0.03)) + high_video, witdhScreen, (int) (heightScreen * 0.06));
            layoutMenu.addView(layout_picture);
            layoutMusic = Util.createFrameTop(this, 0, (int) (heightScreen * 0.12) + high_video, witdhScreen, (int) (heightScreen * 0.08));
            layoutMenu.addView(layoutMusic);
            layoutBottom = Util.createFrameTop(this, 0, (int) (heightScreen * 0.2) + high_video, witdhScreen, (int) (heightScreen * 0.1));
            layoutMenu.addView(layoutBottom);
        } else {
            // Landscape and square cards use 96% of the screen width with a 10% top margin. The
            // rows therefore start further down, at 20%, 27% and 35% of the screen height plus the
            // card height.
            FrameLayout.LayoutParams paramCardView = new FrameLayout.LayoutParams((int) (witdhScreen * 0.96), (int) (witdhScreen * 0.96 / ratio));
            paramCardView.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
            paramCardView.topMargin = (int) (heightScreen * 0.1);
            cardView.setLayoutParams(paramCardView);
            cardView.setRadius((int) (ListDesignSlideshowActivity.witdhScreen * 0.018));
            cardView.setElevation(0);
            bg = Util.createFrameTop(this, 0, (int) (heightScreen * 0.0), (int) (witdhScreen * 0.96), (int) (witdhScreen * 0.96 / ratio));
            videoLayout = Util.createFrameCenter(this, 0, 0, (int) (witdhScreen * 0.96), (int) (witdhScreen * 0.96 / ratio));
            high_video = (int) (witdhScreen * 0.96 / ratio);
            layout_picture = Util.createFrameTop(this, 0, (int) ((heightScreen * 0.2)) + high_video, witdhScreen, (int) (heightScreen * 0.06));
            layoutMenu.addView(layout_picture);
            layoutMusic = Util.createFrameTop(this, 0, (int) (heightScreen * 0.27) + high_video, witdhScreen, (int) (heightScreen * 0.08));
            layoutMenu.addView(layoutMusic);
            layoutBottom = Util.createFrameTop(this, 0, (int) (heightScreen * 0.35) + high_video, witdhScreen, (int) (heightScreen * 0.1));
            layoutMenu.addView(layoutBottom);
        }
        // The nesting goes card, then bg, then videoLayout. All preview layers are later added to
        // videoLayout, so the card's rounded corners clip them.
        layoutMenu.addView(cardView);
        cardView.addView(bg);
        bg.addView(videoLayout);
        // Icon sizes are fractions of the making button's height, witdhScreen*0.97*150/720. On a
        // 720 px screen that height is 145.5, so this 0.35 icon is 50 px square.
        ImageView icon_pic = Util.createImageViewLeft(this, (int) (witdhScreen * 0.02)
                , (int) (witdhScreen * 0.0)
                , (int) (witdhScreen * 0.97 * 150.0 / 720.0 * 0.35), (int) (witdhScreen * 0.97 * 150.0 / 720.0 * 0.35));
        layout_picture.addView(icon_pic);
        if (!isFinishing()) {
            Glide.with(MainActivity_New_Transform.this).load(Uri.parse("file:///android_asset/icon/picture_icon.png")).apply(mo).into(icon_pic);
        }
        ImageView icon_music = Util.createImageViewLeft(this, (int) (witdhScreen * 0.02)
                , (int) (witdhScreen * 0.0)
                , (int) (witdhScreen * 0.97 * 150.0 / 720.0 * 0.25), (int) (witdhScreen * 0.97 * 150.0 / 720.0 * 0.25));
        layoutMusic.addView(icon_music);
        if (!isFinishing()) {
            Glide.with(MainActivity_New_Transform.this).load(Uri.parse("file:///android_asset/icon/music_icon.png")).apply(mo).into(icon_music);
        }
        name_music = Util.createTextViewCENTERLEFT(this.getApplicationContext(),
                (int) (witdhScreen * 0.97 * 150.0 / 720.0 * 0.35) + (int) (witdhScreen * 0.05),
                (int) (ListDesignSlideshowActivity.heightScreen * 0.0)
                , ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        Util.setTextAppearance(name_music, MainActivity_New_Transform.this, android.R.style.TextAppearance_Small);
        name_music.setText("Replace music");
        name_music.setTextColor(Color.parseColor("#282828"));
        layoutMusic.addView(name_music);
        // Opening the music list first deletes the trim temp folder, so the picker starts without
        // files left from an earlier choice.
        layoutMusic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Util.deleteDir(new File(AppUtil.getPath_Music_trim_temp()));
                Intent intent = new Intent(MainActivity_New_Transform.this, ListMusicActivity.class);
                startActivityForResult(intent, KEY_SElECT_MUSIC);
            }
        });
        ImageView next_music = Util.createImageViewRight(this, (int) (witdhScreen * 0.02)
                , (int) (witdhScreen * 0.0)
                , (int) (witdhScreen * 0.97 * 150.0 / 720.0 * 0.25), (int) (witdhScreen * 0.97 * 150.0 / 720.0 * 0.25));
        layoutMusic.addView(next_music);
        if (!isFinishing()) {
            Glide.with(MainActivity_New_Transform.this).load(Uri.parse("file:///android_asset/icon/music_next_b.png")).apply(mo).into(next_music);
        }
        icon_delete_music = Util.createImageViewRight(this, (int) (witdhScreen * 0.13)
                , (int) (witdhScreen * 0.0),
                (int) (witdhScreen * 0.97 * 150.0 / 720.0 * 0.4), (int) (witdhScreen * 0.97 * 150.0 / 720.0 * 0.4));
        layoutMusic.addView(icon_delete_music);
        if (!isFinishing()) {
            Glide.with(MainActivity_New_Transform.this).load(Uri.parse("file:///android_asset/icon/delete_icon_b.png")).apply(mo).into(icon_delete_music);
        }
        icon_delete_music.setVisibility(View.GONE);
        // Goes back to the template's own audio. The temp output folder is cleared, LINK_MUSIC is
        // reset, and the trim-and-mux chain runs again into add_audio.mp4. The -t value is the
        // duration in seconds, so a duration_video of 15000 ms becomes "15.0".
        icon_delete_music.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                icon_delete_music.setVisibility(View.GONE);
                name_music.setText("Replace music");
                deleteDir(new File(AppUtil.getPath_Out_Video_Temp()));
                String link_input_video = AppUtil.getPath_source_effect_Video_BACKGROUND(MANAGER_DATA.name_effect);
                if (!Util.checkExitFile(link_input_video)) {
                    link_input_video = AppUtil.getPath_source_video_ex();
                }
                String link_trim_audio = AppUtil.getPath_Out_Video_Temp("trim_audio.mp4");
                String link_add_audio = AppUtil.getPath_Out_Video_Temp("add_audio.mp4");
                String linkAudio = AppUtil.getPath_source_audio(MANAGER_DATA.name_effect);
                MANAGER_DATA.LINK_MUSIC = linkAudio;
                String[] command1 = {"-ss", "0:0:0", "-i", link_input_video, "-t", (MANAGER_DATA.duration_video / 1000f) + "", "-c", "copy", link_trim_audio};
                String[] command2 = {"-i", link_trim_audio, "-i", linkAudio, "-codec", "copy", "-shortest", "-s", MANAGER_DATA.video_size_X + "x" + MANAGER_DATA.video_size_Y, link_add_audio};
                ArrayList<String[]> listcommad = new ArrayList<>();
                listcommad.add(command1);
                listcommad.add(command2);
                if (!isFinishing()) {
                    DialogLoading.getNewIntast(MainActivity_New_Transform.this, "Creating..", false).show();
                }
                exeFFemge(listcommad, 0, link_add_audio);
            }
        });
        // The thumbnail strip scrolls horizontally in the right 85% of the picture row, next to
        // the picture icon.
        HorizontalScrollView horizontalScrollViewBoder = new HorizontalScrollView(this);
        FrameLayout.LayoutParams paramHorizontalScrollViewBoder = new FrameLayout.LayoutParams((int) (witdhScreen * 0.85), (int) (heightScreen * 0.06));
        paramHorizontalScrollViewBoder.gravity = Gravity.RIGHT;
        horizontalScrollViewBoder.setHorizontalScrollBarEnabled(false);
        horizontalScrollViewBoder.setLayoutParams(paramHorizontalScrollViewBoder);
        layout_picture.addView(horizontalScrollViewBoder);
        layoutBoder_Ani = new LinearLayout(this);
        FrameLayout.LayoutParams la = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        la.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
        layoutBoder_Ani.setLayoutParams(la);
        horizontalScrollViewBoder.addView(layoutBoder_Ani);
        numberSelectText = Util.createTextViewCENTERLEFT(this.getApplicationContext(),
                (int) (witdhScreen * 0.97 * 150.0 / 720.0 * 0.35) + (int) (witdhScreen * 0.05),
                (int) (ListDesignSlideshowActivity.heightScreen * 0.0)
                , ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        Util.setTextAppearance(numberSelectText, MainActivity_New_Transform.this, android.R.style.TextAppearance_Small);
        numberSelectText.setText("Please select " + MANAGER_DATA.number_image + " photos");
        numberSelectText.setTextColor(Color.parseColor("#282828"));
        layout_picture.addView(numberSelectText);
        // The text and the picture icon both open the gallery with limit_number set to the
        // template's slot count.
        numberSelectText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity_New_Transform.this, GalleryActivity.class);
                intent.putExtra("limit_number", MANAGER_DATA.number_image);
                startActivityForResult(intent, KEY_SELECT_PHOTO);
            }
        });
        icon_pic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity_New_Transform.this, GalleryActivity.class);
                intent.putExtra("limit_number", MANAGER_DATA.number_image);
                startActivityForResult(intent, KEY_SELECT_PHOTO);
            }
        });
        ImageView imageView_making = Util.createImageViewCenter(this, 0
                , (int) (-( heightScreen * 0.01)),
                (int) (witdhScreen * 0.97), (int) (witdhScreen * 0.97 * 150.0 / 720.0));
        Glide.with(MainActivity_New_Transform.this).load(Uri.parse("file:///android_asset/icon/icon_making.png")).apply(mo).into(imageView_making);
        layoutBottom.addView(imageView_making);
        imageView_making.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Needs at least one photo path and blocks repeat taps. It passes the current
                // preview video to the encoder and finishes this activity, so coming back does not
                // return to this screen.
                if (MANAGER_DATA.list_photo_link.size() == 0) {
                    Toast.makeText(MainActivity_New_Transform.this, "Please select photos", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (flagClick) {
                    return;
                }
                flagClick = true;
                Intent intent = new Intent(MainActivity_New_Transform.this, SaveActivityMediaEncoder.class);
                intent.putExtra("KEY_LINK_VIDEO", linkVideo);
                intent.putExtra("encode", true);
                startActivity(intent);
                finish();
            }
        });
    }

    /**
     * Adds one thumbnail to the photo strip. Tapping it opens the cropper locked to that slot's
     * aspect ratio from infor.txt, where the slot is number + 1 because the file is 1-based.
     * is_select_imageview draws a red frame around the thumbnail that was just cropped.
     */
    public void addButtonBorder_Ani_BitmapSdcard(LinearLayout layoutBoder_Ctrl, String link, int number, boolean is_select_imageview) {
        RequestOptions mo = new RequestOptions();
        mo.diskCacheStrategy(DiskCacheStrategy.ALL);
        mo.centerCrop();
        FrameLayout frameLayoutContain = Util.createLayerFrameContainofLine(this, 0, 0, (int) (heightScreen * 0.06), (int) (heightScreen * 0.06));
        ImageView imageView = Util.createImageView(this, 0, 0, (int) (heightScreen * 0.05), (int) (heightScreen * 0.05));
        // Each thumbnail is loaded from its file path, center-cropped with full disk caching, into
        // a square 5% of the screen height inside a 6% frame.
        Glide.with(MainActivity_New_Transform.this).load(link).apply(mo).into(imageView);
        frameLayoutContain.addView(imageView);
        layoutBoder_Ctrl.addView(frameLayoutContain);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The slot is recorded before the cropper opens, so the crop result can be written
                // back to the same index of both MANAGER_DATA lists.
                index_current_select_crop = number;
                int ratioX = ReadInfor.readRatioImageX(number + 1, AppUtil.getPath_source_effect(name_effect) + "/infor.txt");
                int ratioY = ReadInfor.readRatioImageY(number + 1, AppUtil.getPath_source_effect(name_effect) + "/infor.txt");
                Uri uri = Uri.fromFile(new File(link));
                CropImage.activity(uri).setAspectRatio(ratioX, ratioY).
                        start(MainActivity_New_Transform.this);
            }
        });
        if (is_select_imageview) {
            MaterialCardView cardView;
            cardView = new MaterialCardView(this);
            FrameLayout.LayoutParams paraCardView = new FrameLayout.LayoutParams((int) (witdhScreen * 0.97 * 150.0 / 720.0 * 0.65), (int) (witdhScreen * 0.97 * 150.0 / 720.0 * 0.65));
            paraCardView.gravity = Gravity.CENTER;
            cardView.setLayoutParams(paraCardView);
            cardView.setCardBackgroundColor(Color.TRANSPARENT);
            cardView.setStrokeColor(Color.RED);
            cardView.setStrokeWidth((int) (heightScreen * 0.004));
            frameLayoutContain.addView(cardView);
        }
    }

    public void initTitle() {
        RequestOptions ops = new RequestOptions();
        ops.dontAnimate();
        ops.priority(Priority.HIGH);
        // The title bar is 5% of the screen height and is added straight to layoutRoot, above the
        // scroll areas. The back icon finishes the activity.
        layoutTop = Util.createFrameTop(this, 0, 0, witdhScreen, (int) (heightScreen * 0.05));
        layoutRoot.addView(layoutTop);
        layoutTop.setBackgroundColor(Color.WHITE);
        ImageView icon_back = Util.createImageViewLeft(this, (int) (witdhScreen * 0.04)
                , (int) (heightScreen * 0.0)
                , (int) (heightScreen * 0.027), (int) (heightScreen * 0.027));
        Glide.with(this).load(Uri.parse("file:///android_asset/icon/icon_back_dark.png")).apply(ops).into(icon_back);
        layoutTop.addView(icon_back);
        icon_back.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("ResourceAsColor")
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView textViewBack = new TextView(this);
        FrameLayout.LayoutParams paramTextViewBack = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        paramTextViewBack.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        paramTextViewBack.topMargin = (int) (heightScreen * 0.01);
        textViewBack.setLayoutParams(paramTextViewBack);
        textViewBack.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f);
        textViewBack.setTypeface(textViewBack.getTypeface(), Typeface.NORMAL);
        textViewBack.setTextColor(Color.parseColor("#808080"));
        textViewBack.setText("Music by");

        TextView title = new TextView(this);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
        params.bottomMargin = (int) (heightScreen * 0.01);
        title.setLayoutParams(params);
        Util.setTextAppearance(title, MainActivity_New_Transform.this, android.R.style.TextAppearance_Small);
        title.setTypeface(title.getTypeface(), Typeface.BOLD);
        title.setTextColor(Color.parseColor("#282828"));
        // The title shows the music extra when it is non-empty and falls back to "Magic Slideshow"
        // otherwise.
        name_magic = getIntent().getStringExtra("music");
        if (name_magic != null && !name_magic.equals("")) {
            title.setText(name_magic);
        } else {
            title.setText("Magic Slideshow");
        }
    }

    public void prepear_data_effect() {
        // the layers of an earlier build (new surface, new music) go first
        videoLayout.removeView(top_animation);
        videoLayout.removeView(static_image_view);
        for (View layer : listImageMaskAnimation) videoLayout.removeView(layer);
        listImageAnimation.clear();
        listImageMaskAnimation.clear();
        // Builds one masked photo layer for each slot that has a loaded bitmap. Slots past the end
        // of list_bitmap_photo_link get no views, so both lists can be shorter than number_image.
        // The views start at 0x0, and the first frame update gives them their real size.
        for (int i = 0; i < MANAGER_DATA.number_image; i++) {
            ImageView v = new ImageView(this);
            FrameLayout.LayoutParams p1 = new FrameLayout.LayoutParams(0, 0);
            p1.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
            v.setLayoutParams(p1);
            if (i < MANAGER_DATA.list_bitmap_photo_link.size())
                v.setImageBitmap(MANAGER_DATA.list_bitmap_photo_link.get(i));
            FrameLayout.LayoutParams p = new FrameLayout.LayoutParams(0, 0);
            p.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
            if (MANAGER_DATA.list_bitmap_photo_link.size() > i) {
                // The mask layout starts with the photo itself as its DST_IN mask. Per-frame mask
                // images from the template replace it during playback.
                MaskableFrameLayout maskImage = new MaskableFrameLayout(this, new BitmapDrawable(getResources(), MANAGER_DATA.list_bitmap_photo_link.get(i)), PorterDuff.Mode.DST_IN, false);
                maskImage.setLayoutParams(p);
                maskImage.setPorterDuffXferMode(PorterDuff.Mode.DST_IN);
                maskImage.addView(v);
                videoLayout.addView(maskImage);
                listImageAnimation.add(v);
                listImageMaskAnimation.add(maskImage);
            }
        }
        // The static layer is added before top_animation, so the overlay frame always draws above
        // both the photos and the static image.
        top_animation = new ImageView(this);

        float videoRatio = (float) MANAGER_DATA.video_size_X / MANAGER_DATA.video_size_Y;

        if (videoRatio < 1) {
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams((int) (witdhScreen * 0.6), (int) (witdhScreen * 0.6 / videoRatio));
            layoutParams.gravity = Gravity.CENTER;
            top_animation.setLayoutParams(layoutParams);
        } else {
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams((int) (witdhScreen * 0.96), (int) (witdhScreen * 0.96 / videoRatio));
            layoutParams.gravity = Gravity.CENTER;
            top_animation.setLayoutParams(layoutParams);
        }
        if (ReadInfor.is_have_static_image(AppUtil.getPath_source_effect(name_effect) + "/infor.txt")) {
            static_image_view = new ImageView(this);
            if (videoRatio < 1) {
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams((int) (witdhScreen * 0.6), (int) (witdhScreen * 0.6 / videoRatio));
                layoutParams.gravity = Gravity.CENTER;
                static_image_view.setLayoutParams(layoutParams);
            } else {
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams((int) (witdhScreen * 0.96), (int) (witdhScreen * 0.96 / videoRatio));
                layoutParams.gravity = Gravity.CENTER;
                static_image_view.setLayoutParams(layoutParams);
            }
            videoLayout.addView(static_image_view);
        }
        videoLayout.addView(top_animation);
    }

    /**
     * Deletes the tree depth-first and stops at the first child that cannot be removed. The result
     * is whether the directory itself was deleted, and a plain file is just deleted. If listing
     * fails, for example because File.list returns null, the catch still tries to delete dir and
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
        } catch (Exception ex) {
            dir.delete();
            return false;
        }
        // The directory is now empty so delete it
        return dir.delete();
    }


    /**
     * Does nothing until a Surface exists. Otherwise it resets the player, attaches the surface
     * and prepares the file synchronously. Looping restarts the video at 0 ms, and since the
     * keyframe index comes from the position, the animation loops with it. Playback and
     * allow_running are turned back on from the listeners, and any exception leaves the player
     * reset and silent.
     */
    private void loadMedia(String uri) {
        if (surface == null) {
            return;
        }

        try {
            allow_running = false;
            mediaPlayer.reset();
            mediaPlayer.setSurface(surface);
            mediaPlayer.setDataSource(uri);
            mediaPlayer.prepare();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    allow_running = true;
                    Log.d("xxx", "com");
                }
            });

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
     * Detaches the surface before release and nulls the field, so the null checks elsewhere skip
     * the released player.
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
            // Cancels any running FFmpeg build, so its callback does not load media into a
            // destroyed activity. Errors from either call are ignored so onDestroy always reaches
            // super.
            FFmpeg.cancel();
        } catch (UnsatisfiedLinkError | Exception e) {
        }
        super.onDestroy();
    }

    /**
     * Fills the static MANAGER_DATA from the template off the UI thread. Both callers run
     * MANAGER_DATA.init() first, so lists from an earlier template are not appended to.
     * onPostExecute then builds the player on the UI thread.
     */
    public class loadBitmapPhoto extends AsyncTask<Void, Void, Void> {
        String name_eff, trimVIdeo;

        public loadBitmapPhoto(String name_effect) {
            this.name_eff = name_effect;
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
            RequestOptions mo = new RequestOptions();
            mo.diskCacheStrategy(DiskCacheStrategy.ALL);
            mo.centerCrop();
            String rootFilePath = Environment.getExternalStorageDirectory().getPath();
            // Copies the template's global values from infor.txt (slot count, duration in ms,
            // keyframe count, video size) into MANAGER_DATA before any slot data is read.
            int number_image = ReadInfor.read_number_images(AppUtil.getPath_source_effect(name_eff) + "/infor.txt");
            MANAGER_DATA.name_effect = name_eff;
            MANAGER_DATA.number_image = number_image;
            MANAGER_DATA.duration_video = ReadInfor.read_Duration(AppUtil.getPath_source_effect(name_eff) + "/infor.txt");
            MANAGER_DATA.NUMBER_KEY_FRAME = ReadInfor.read_number_key_frame(AppUtil.getPath_source_effect(name_eff) + "/infor.txt");
            MANAGER_DATA.video_size_X = ReadInfor.read_SizeVideoX(AppUtil.getPath_source_effect(name_eff) + "/infor.txt");
            MANAGER_DATA.video_size_Y = ReadInfor.read_SizeVideoY(AppUtil.getPath_source_effect(name_eff) + "/infor.txt");

            // A 3D value of 0 turns off the X/Y axis rotations, and any other value turns them on.
            // It must be set before the data files are parsed, because the parser reads the extra
            // fields only in 3D mode.
            if (ReadInfor.read_check_3D(AppUtil.getPath_source_effect(name_eff) + "/infor.txt") == 0) {
                MANAGER_DATA.IS_3D = false;
            } else {
                MANAGER_DATA.IS_3D = true;
            }

            // cycle through the six bundled sample photos
            int photoDefault = 0;
            // Sample photos cycle 1 to 6, so eight slots use d1, d2, d3, d4, d5, d6, d1, d2. The
            // bundled image_ex assets are copied out when a sample file is missing.
            for (int i = 1; i <= number_image; i++) {
                photoDefault++;
                if (photoDefault > 6) photoDefault = 1;
                try {
                    if (!Util.checkExitFile(AppUtil.getPath_source_image_ex() + "/d" + photoDefault + ".jpg")) {
                        Util.doCopyAssets(MainActivity_New_Transform.this, getAssets(), "image_ex", AppUtil.getPath_source_image_ex());
                    }
                    int ratioX = ReadInfor.readRatioImageX(i, AppUtil.getPath_source_effect(name_eff) + "/infor.txt");
                    int ratioY = ReadInfor.readRatioImageY(i, AppUtil.getPath_source_effect(name_eff) + "/infor.txt");
                    // Blocks on Glide to decode the sample at the slot's ratio values as pixel
                    // size, center-cropped. A failed slot is skipped, so the photo lists can end
                    // up shorter than number_image.
                    FutureTarget<Bitmap> bitmapFutureTarget = Glide.with(MainActivity_New_Transform.this).asBitmap().load(AppUtil.getPath_source_image_ex() + "/d" + photoDefault + ".jpg").apply(mo)
                            .submit(ratioX, ratioY);
                    Bitmap bitmap = bitmapFutureTarget.get();
                    if (bitmap != null) {
                        MANAGER_DATA.list_photo_link.add(AppUtil.getPath_source_image_ex() + "/d" + photoDefault + ".jpg");
                        MANAGER_DATA.list_bitmap_photo_link.add(bitmap);
                    }
                } catch (Exception e) {
                    e.getMessage();
                }
            }
            //load data

            for (int index = 1; index <= number_image; index++) {
                // Reads data<index>.txt, one keyframe per line. An unreadable file ends the task
                // early, skipping later slots and the static image, although onPostExecute still
                // runs.
                String data = Util.readFileText(AppUtil.getPath_source_effect(name_eff) + "/data" + index + ".txt");
                if (data == null) return null;
                String[] lines = data.split("\n");
                ArrayList<FaceData> array = new ArrayList<>();
                for (int i = 0; i < lines.length; i++) {
                    // The fields are space-separated. Field 0 is not read, fields 1–4 are x, y,
                    // rotate and size, and field 5 is alpha. Fields 6–7 are the X/Y axis
                    // rotations, used only when there are more than 7 fields and the template is
                    // 3D. For example, "0 540 960 15 100 80" gives x 540, y 960, a 15° rotation,
                    // size 100% and alpha 80.
                    String data_cut[] = lines[i].split(" ");
                    float x = Float.parseFloat(data_cut[1]);
                    float y = Float.parseFloat(data_cut[2]);
                    float rotate = Float.parseFloat(data_cut[3]);
                    float size = Float.parseFloat(data_cut[4]);
                    if (data_cut.length > 5) {
                        if (data_cut.length > 7 && MANAGER_DATA.IS_3D) {
                            float alpha = Float.parseFloat(data_cut[5]);
                            FaceData f = new FaceData(x, y, rotate, size, alpha, 0);
                            float x_is = Float.parseFloat(data_cut[6]);
                            float y_is = Float.parseFloat(data_cut[7]);
                            f.setRot_X_Yis(x_is, y_is);
                            array.add(f);
                        } else {
                            float alpha = Float.parseFloat(data_cut[5]);
                            array.add(new FaceData(x, y, rotate, size, alpha, 0));
                        }
                    } else {
                        array.add(new FaceData(x, y, rotate, size));
                    }
                    Log.d("xxxxx" + i, x + " " + y + " " + rotate);
                }
                // arrayObject is appended in slot order, so index i holds slot i + 1. The frame
                // callback depends on this order.
                MANAGER_DATA.arrayObject.add(array);
            }
            try {
                // The static layer is loaded synchronously at its full size. A failure leaves
                // bitmap_static null, and the frame callback then skips drawing it.
                if (ReadInfor.is_have_static_image(AppUtil.getPath_source_effect(name_eff) + "/infor.txt")) {
                    bitmap_static = Glide.with(MainActivity_New_Transform.this).asBitmap().load(AppUtil.getPath_source_effect_static_image(name_eff)).submit().get();
                }
            } catch (Exception e) {
                e.getMessage();
            }
            return null;
        }
    }

    private void createMediaPlayer() {
        mediaPlayer = new MediaPlayer();
    }

    /**
     * Fires once the TextureView has a surface. It wipes the temp folder, builds the overlay
     * layers, and runs the trim-then-mux FFmpeg chain. Playback starts only after the chain
     * succeeds. use_new_music selects the custom-music path and is always false on exit.
     */
    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        // The SurfaceTexture is wrapped in a Surface, which loadMedia needs. Until this runs,
        // loadMedia returns without doing anything.
        this.surface = new Surface(surface);
        resetLayoutAgain();
        if (!use_new_music) {
            deleteDir(new File(AppUtil.getPath_Out_Video_Temp()));
            prepear_data_effect();
            String link_input_video = AppUtil.getPath_source_effect_Video_BACKGROUND(MANAGER_DATA.name_effect);
            if (!Util.checkExitFile(link_input_video)) {
                link_input_video = AppUtil.getPath_source_video_ex();
            }
            String link_add_audio = AppUtil.getPath_Out_Video_Temp("add_audio.mp4");
            String link_trim_audio = AppUtil.getPath_Out_Video_Temp("tri,_audio.mp4");
            // Keeps the music from an earlier build when its file still exists and shows its name.
            // Names longer than 20 characters are cut to the first 19 plus "..", so a 25-character
            // name shows 21 characters. A missing file falls back to the template's own audio.
            String linkAudio_final_put = MANAGER_DATA.LINK_MUSIC;
            if (!Util.checkExitFile(linkAudio_final_put)) {
                linkAudio_final_put = AppUtil.getPath_source_audio(MANAGER_DATA.name_effect);
                MANAGER_DATA.LINK_MUSIC = linkAudio_final_put;
            } else {
                String name = new File(linkAudio_final_put).getName();
                if (name.length() > 20) {
                    name = name.substring(0, 19) + "..";
                }
                name_music.setText(name);
            }
            // The background video is stream-copied from 0 to duration_video (ms, given in seconds).
            // It is then muxed with the chosen audio; -shortest stops at the shorter stream.
            String[] command1 = {"-ss", "0", "-i", link_input_video, "-to", MANAGER_DATA.duration_video / 1000f + "", "-c", "copy", link_trim_audio};
            String[] command2 = {"-i", link_trim_audio, "-i", linkAudio_final_put, "-codec", "copy", "-shortest", "-s", MANAGER_DATA.video_size_X + "x" + MANAGER_DATA.video_size_Y, link_add_audio};
            ArrayList<String[]> listcommad = new ArrayList<>();
            listcommad.add(command1);
            listcommad.add(command2);
            if (!isFinishing()) {
                DialogLoading.getNewIntast(MainActivity_New_Transform.this, "Creating..", false).show();
            }
            exeFFemge(listcommad, 0, link_add_audio);
        } else {
            // The custom-music path stops playback, shows the delete icon and rebuilds the layers.
            // It then runs the same trim step, muxes with link_new_audio into new_audio.mp4, and
            // falls back to the template audio when the chosen file is missing.
            if (mediaPlayer != null) {
                mediaPlayer.stop();
            }
            icon_delete_music.setVisibility(View.VISIBLE);
            String link_output_video = AppUtil.getPath_Out_Video_Temp("new_audio.mp4");
            deleteDir(new File(AppUtil.getPath_Out_Video_Temp()));
            prepear_data_effect();
            String link_input_video = AppUtil.getPath_source_effect_Video_BACKGROUND(MANAGER_DATA.name_effect);
            if (!Util.checkExitFile(link_input_video)) {
                link_input_video = AppUtil.getPath_source_video_ex();
            }
            String link_trim_audio = AppUtil.getPath_Out_Video_Temp("trim_audio.mp4");
            use_new_music = true;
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
            String[] command2 = {"-i", link_trim_audio, "-i", link_new_audio, "-codec", "copy", "-shortest", "-s", MANAGER_DATA.video_size_X + "x" + MANAGER_DATA.video_size_Y, link_output_video};
            String[] command1 = {"-ss", "0:0:0", "-i", link_input_video, "-t", (MANAGER_DATA.duration_video / 1000f) + "", "-c", "copy", link_trim_audio};
            ArrayList<String[]> listcommad = new ArrayList<>();
            listcommad.add(command1);
            listcommad.add(command2);
            if (!isFinishing()) {
                DialogLoading.getNewIntast(MainActivity_New_Transform.this, "Creating..", false).show();
            }
            exeFFemge(listcommad, 0, link_output_video);
        }
        use_new_music = false;
    }

    /**
     * Runs listcommad[cycle] asynchronously and, on success, calls itself for the next index. With
     * two commands, cycle 0 runs the trim and index 1 < 2 starts the mux. After the mux, index 2
     * meets the size, so the dialog closes, the output becomes linkVideo and LINK_VIDEO, and the
     * player loads it. Any non-success code shows a toast and finishes the activity.
     */
    public void exeFFemge(ArrayList<String[]> listcommad, int cycle, String finalOutPut) {
        int index = cycle + 1;
        FFmpeg.executeAsync(listcommad.get(index - 1), new ExecuteCallback() {
            @Override
            public void apply(final long executionId, final int returnCode) {
                if (returnCode == RETURN_CODE_SUCCESS) {
                    if (index >= listcommad.size()) {

                        DialogLoading.dimissedDialog();
                        linkVideo = finalOutPut;
                        MANAGER_DATA.LINK_VIDEO = linkVideo;
                        loadMedia(finalOutPut);
                    } else {
                        exeFFemge(listcommad, index, finalOutPut);
                    }
                } else {
                    DialogLoading.dimissedDialog();
                    Toast.makeText(MainActivity_New_Transform.this, "Fail create video", Toast.LENGTH_LONG).show();
                    finish();
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        if (requestCode == KEY_SElECT_MUSIC) {
            if (resultCode == RESULT_OK) {
                // The music list returns the file path as new_music and the display name as
                // name_music. The name is shortened with the same 19-character-plus-".." rule.
                link_new_audio = data.getStringExtra("new_music");
                String name_new_music = data.getStringExtra("name_music");
                if (name_new_music.length() > 20) {
                    name_new_music = name_new_music.substring(0, 19) + "..";
                }
                name_music.setText(name_new_music);
                use_new_music = true;
                // Without a surface there is nothing to render into. The rebuild then waits for
                // onSurfaceTextureAvailable, which takes the use_new_music branch.
                if (surface != null) {
                    if (mediaPlayer != null) {
                        mediaPlayer.stop();
                    }
                    icon_delete_music.setVisibility(View.VISIBLE);
                    resetLayoutAgain();
                    String link_output_video = AppUtil.getPath_Out_Video_Temp("new_audio.mp4");
                    deleteDir(new File(AppUtil.getPath_Out_Video_Temp()));
                    prepear_data_effect();
                    String link_input_video = AppUtil.getPath_source_effect_Video_BACKGROUND(MANAGER_DATA.name_effect);
                    if (!Util.checkExitFile(link_input_video)) {
                        link_input_video = AppUtil.getPath_source_video_ex();
                    }
                    String link_trim_audio = AppUtil.getPath_Out_Video_Temp("trim_audio.mp4");
                    use_new_music = true;
                    MANAGER_DATA.LINK_MUSIC = link_new_audio;
                    if (!Util.checkExitFile(link_new_audio)) {
                        link_new_audio = AppUtil.getPath_source_audio(MANAGER_DATA.name_effect);
                        MANAGER_DATA.LINK_MUSIC = link_new_audio;
                    } else {
                        if (name_new_music.length() > 20) {
                            name_new_music = name_new_music.substring(0, 19) + "..";
                        }
                        name_music.setText(name_new_music);
                    }
                    String[] command2 = {"-i", link_trim_audio, "-i", link_new_audio, "-codec", "copy", "-shortest", "-s", MANAGER_DATA.video_size_X + "x" + MANAGER_DATA.video_size_Y, link_output_video};
                    String[] command1 = {"-ss", "0:0:0", "-i", link_input_video, "-t", (MANAGER_DATA.duration_video / 1000f) + "", "-c", "copy", link_trim_audio};
                    ArrayList<String[]> listcommad = new ArrayList<>();
                    listcommad.add(command1);
                    listcommad.add(command2);
                    if (!isFinishing()) {
                        DialogLoading.getNewIntast(MainActivity_New_Transform.this, "Creating..", false).show();
                    }
                    exeFFemge(listcommad, 0, link_output_video);
                }
            }
            if (resultCode == RESULT_CANCELED) {
                CANCEL_CHOICE = true;
            }
        }
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode == Activity.RESULT_OK) {
                Uri resultUri = result.getUri();

                // Runs on the UI thread. It rebuilds the whole strip with the cropped slot framed
                // in red and swaps the slot's path for the cropped file. Glide then decodes the
                // crop at the slot's ratio size, and the listener replaces the slot's bitmap when
                // it is ready, so the running preview shows it on its next frame.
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
                            int ratioX = ReadInfor.readRatioImageX(index_current_select_crop + 1, AppUtil.getPath_source_effect(MANAGER_DATA.name_effect) + "/infor.txt");
                            int ratioY = ReadInfor.readRatioImageY(index_current_select_crop + 1, AppUtil.getPath_source_effect(MANAGER_DATA.name_effect) + "/infor.txt");
                            Glide.with(MainActivity_New_Transform.this).asBitmap().load(resultUri.getPath())
                                    .listener(new RequestListener<Bitmap>() {
                                        @Override
                                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                                            return false;
                                        }

                                        @Override
                                        public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                                            MANAGER_DATA.list_bitmap_photo_link.set(index_current_select_crop, resource);
                                            return false;
                                        }
                                    }).
                                    submit(ratioX, ratioY);
                        } catch (Exception ex) {
                            ex.getMessage();
                        }
                    }
                });
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                Exception error = result.getError();

            }
        }
        if (requestCode == KEY_SELECT_PHOTO) {
            if (resultCode == Activity.RESULT_OK) {
                // Rebuilds the thumbnail strip from the current MANAGER_DATA.list_photo_link and
                // hides the "Please select" prompt. The intro screen opens whenever the "intro"
                // preference is false, which is also its default.
                layoutBoder_Ani.removeAllViews();
                numberSelectText.setVisibility(View.INVISIBLE);
                for (int i = 0; i < MANAGER_DATA.list_photo_link.size(); i++) {
                    addButtonBorder_Ani_BitmapSdcard(layoutBoder_Ani, MANAGER_DATA.list_photo_link.get(i), i, false);
                    int ratioX = ReadInfor.readRatioImageX(i + 1, AppUtil.getPath_source_effect(MANAGER_DATA.name_effect) + "/infor.txt");
                    int ratioY = ReadInfor.readRatioImageY(i + 1, AppUtil.getPath_source_effect(MANAGER_DATA.name_effect) + "/infor.txt");
                }
                SharedPreferences sharedPreferences = getSharedPreferences(getPackageName(), MODE_PRIVATE);
                boolean isFrist = sharedPreferences.getBoolean("intro", false);
                if (!isFrist) {
                    Intent intentIntro = new Intent(MainActivity_New_Transform.this, ShowIntroActivity.class);
                    startActivity(intentIntro);
                }
            }
        }
        // After a download, data loading starts only if infor.txt now exists. A cancelled download
        // closes this screen, because there is no template to show.
        if (requestCode == KEY_DOWNLOAD) {
            if (resultCode == Activity.RESULT_OK) {
                if (Util.checkExitFile(AppUtil.getPath_source_effect(name_effect) + "/infor.txt")) {
                    MANAGER_DATA.init();
                    loadBitmapPhoto loadBitmapPhoto = new loadBitmapPhoto(name_effect);
                    loadBitmapPhoto.execute();
                }
            }
            if (resultCode == Activity.RESULT_CANCELED) {
                finish();
            }
        }
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // Returning false tells TextureView not to release the SurfaceTexture itself when the
        // view's surface goes away.
        return false;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

    }
}
