/*
 * Runs the app's main screen. It builds the whole layout in code: a tab row, a two-column template
 * grid and a four-icon bottom bar, laid over a settings panel. It asks for storage permission,
 * then fills the grid and copies bundled example assets to storage. The grid is fed through two
 * lists: fillAdapter seeds dataContain with placeholders and starts LoadInforFaceAni on it, and
 * refreshList copies dataContain into dataAdapter on the UI thread for the RecyclerView adapter. A
 * grid tap goes through onClickItem, which either opens PreviewVideoActivity or shows a dialog
 * that opens it after a rewarded ad pays out. Ads are preloaded into fields only while
 * AppConst.STATUS_PURCHASE is false.
 */
package com.video.newslideshow;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.video.newslideshow.adapter.InforBorder;
import com.video.newslideshow.adapter.RecyleViewAdapter;
import com.video.newslideshow.ladyload.AllProductsActivity;
import com.video.newslideshow.lib.AppConst;
import com.video.newslideshow.lib.AppUtil;
import com.video.newslideshow.lib.Util;
import com.video.newslideshow.thread.LoadInforFaceAni;

import java.util.ArrayList;

public class ListDesignSlideshowActivity extends Activity {
    /**
     * Full screen width in pixels, set in onCreate from the real display metrics. It is static so
     * the layout builders and showDialog read one shared value, and code that reads it before
     * onCreate runs gets 0.
     */
    public static int witdhScreen;
    /**
     * Screen height used for layout. onCreate first sets it from the real metrics, then overwrites
     * it with the Display.getSize height, so it can be smaller than the real height while
     * witdhScreen stays the real width.
     */
    public static int heightScreen;

    String icon_link;
    String source_link;


    static String just__icon_select;
    static String just_link_select;


    /**
     * Time of the last back press in milliseconds. It starts at 0, so the first press can never
     * fall inside the exit window.
     */
    long back_pressed;
    LinearLayout layoutContain;
    FrameLayout layoutRoot;
    LinearLayout layoutMain;
    FrameLayout layoutGrid_ALL;
    CardView cardTitle;
    CardView cardBottom;
    FrameLayout layoutGridView;
    FrameLayout layoutType;
    FrameLayout layoutSetting;
    FrameLayout layoutLostConnect;
    boolean click_purahce;

    FrameLayout layoutBottom;
    TextView emtyText;
    /**
     * Request code used by checkPermissonStore; it is the only code given its own case in
     * onRequestPermissionsResult, and other codes go to the superclass.
     */
    final int REQUEST_CODE_ASK_PERMISSIONS_STORE = 289;
    final int REQUEST_CODE_ASK_PERMISSIONS_CAMERA = 290;
    final int REQUEST_CODE_ASK_PERMISSIONS_RECORD = 291;
    final int REQUEST_CODE_ASK_PERMISSIONS_FLA = 292;


    /**
     * Number of storage-permission denials so far; once it passes 10, the next denial opens the
     * system app settings instead of asking again.
     */
    int count = 0;
    ImageView camera;
    ArrayList<FrameLayout> listStyleButton = new ArrayList<>();
    RecyclerView recyclerView;
    RecyleViewAdapter mAdapter;

    final int KEY_EDIT_FACE = 291;
    final int KEY_DOWNLOAD = 17;

    final int KEY_DOWNLOAD_VIDEO_EX = 18;

    ListView lv;

    /**
     * Preloaded ads. Each is requested only while its field is null and is set on a successful
     * load; rewardedAd is consumed in showDialog and mNativeAd is destroyed in onDestroy.
     */
    public InterstitialAd mInterstitialAd;
    public RewardedAd rewardedAd;
    public com.google.android.gms.ads.nativead.NativeAd mNativeAd;

    /**
     * Set once storage permission is granted; checkPermisson asks again only while this is false.
     */
    boolean tempStore;
    boolean tempCa;
    boolean tempFLA;
    boolean tempMirc;

    /**
     * Cleared before each rewarded ad is shown and set by its reward listener; the dismiss
     * callback opens the template only when this is true.
     */
    boolean complete;

    /**
     * The unlock dialog currently built by showDialog; both dismiss paths set it back to null.
     */
    Dialog dialog;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paints the status bar white with dark icons; any failure here is caught so the rest of
        // the layout still gets built.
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

        setContentView(R.layout.activity_met1);


        // Locks portrait orientation on every version except API 26 exactly.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }


        AppUtil appUtil = new AppUtil(this);
        Display display = getWindowManager().getDefaultDisplay();

        // Real metrics include the system bars; below API 17 only the plain display size is
        // available.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            DisplayMetrics realMetrics = new DisplayMetrics();
            display.getRealMetrics(realMetrics);
            ListDesignSlideshowActivity.witdhScreen = realMetrics.widthPixels;
            ListDesignSlideshowActivity.heightScreen = realMetrics.heightPixels;
        } else {
            ListDesignSlideshowActivity.witdhScreen = display.getWidth();
            ListDesignSlideshowActivity.heightScreen = display.getHeight();
        }

        // getSize reports the area available to the app, which can leave out system decorations
        // such as a navigation bar.
        Point size = new Point();
        display.getSize(size);

        int width = size.x;
        int height = size.y;

        // Only the height is written back from getSize, and the layout percentages below scale
        // from it; the local width is not stored.
        ListDesignSlideshowActivity.heightScreen = height;

        layoutRoot = findViewById(R.id.main_content);



        // Starts on the first tab, matching the tab row in initTitleType, whose Today card is
        // drawn selected at first.
        AppConst.KIND_LOAD = 1;
        layoutMain = new LinearLayout(this);
        FrameLayout.LayoutParams layoutMainParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        layoutMain.setOrientation(LinearLayout.VERTICAL);
        layoutMain.setLayoutParams(layoutMainParams);


        cardTitle = new CardView(this);
        // All three rows ask for MATCH_PARENT height with weights 0.9, 0.2 and 0.9, summing to
        // 2.0, and LinearLayout shares the negative leftover by weight. On a height H each row
        // measures H and the leftover is H - 3H = -2H. The title gets H - 0.9H = 0.1H, the grid H
        // - 0.2H = 0.8H and the bottom bar 0.1H.
        LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 0.9f);
        titleParams.gravity = Gravity.TOP;

        cardTitle.setLayoutParams(titleParams);


        layoutMain.addView(cardTitle);
        cardTitle.setElevation(0);



        // The settings panel is added to layoutRoot before layoutMain, so it is drawn beneath it.
        // The setting tab reveals it by hiding the grid and tab row rather than by raising the
        // panel.
        layoutSetting = Util.createFrameBottom(this, 0, (int) (ListDesignSlideshowActivity.heightScreen * 0.06), witdhScreen, heightScreen);
        layoutRoot.addView(layoutSetting);


        layoutRoot.addView(layoutMain);


        layoutGridView = new FrameLayout(this);
        LinearLayout.LayoutParams gridParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 0.2f);
        gridParams.gravity = Gravity.TOP;

        layoutGridView.setLayoutParams(gridParams);
        layoutMain.addView(layoutGridView);


        cardBottom = new CardView(this);
        LinearLayout.LayoutParams bottomParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 0.9f);
        bottomParams.gravity = Gravity.BOTTOM;

        cardBottom.setLayoutParams(bottomParams);
        cardBottom.setRadius(0);
        cardBottom.setElevation(convertDipToPixels(10));

        layoutMain.addView(cardBottom);


        // Container from the XML layout; initLostConection adds the lost-connection banner to it.
        layoutGrid_ALL = (FrameLayout) findViewById(R.id.layoutGrid);
        // The grid container starts visible and the settings panel invisible, so the home tab's
        // content is what shows first.
        layoutGrid_ALL.setVisibility(View.VISIBLE);
        layoutSetting.setVisibility(View.INVISIBLE);



        // Order matters here. The init calls build into the views created above, and initGridview
        // must create mAdapter before fillAdapter or a tab click notifies it.
        initGridview();

        initTitleType();

        initLostConection();

        initBottoomLayout();

        initSettingLayout();

        // From API 23 the grid load and asset copy wait for storage permission through
        // checkPermisson. Older versions grant permissions at install, so both start at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            checkPermisson();
        } else {
            fillAdapter();

            SetupCopy setupCopy = new SetupCopy();
            setupCopy.execute();

        }

        // Initializes the mobile ads library; the listener ignores the status, and the loads below
        // are issued without waiting for it.
        MobileAds.initialize(this,
                new OnInitializationCompleteListener() {
                    @Override
                    public void onInitializationComplete(InitializationStatus initializationStatus) {
                    }
                });


        // Ads are preloaded only while nothing is purchased (the rate tab is hidden once purchased).
        // The rewarded ad also gates locked templates in showDialog.
        if (!AppConst.STATUS_PURCHASE) {
            loadFULL(this);

            loadRewardAd(this);

            loadNativeAds(this);

        }


    }

    /**
     * Requests one native ad for the AppConst.Native_Setting unit when none is held, and stores it
     * in mNativeAd. Video inside the ad starts muted. The AdListener overrides nothing, so a
     * failed load leaves mNativeAd null and a later call can try again.
     */
    public void loadNativeAds(Activity activity) {

        if (mNativeAd == null) {
            AdLoader.Builder builder = new AdLoader.Builder(activity, AppConst.Native_Setting);

            builder.forNativeAd(
                    new NativeAd.OnNativeAdLoadedListener() {
                        // OnLoadedListener implementation.
                        @Override
                        public void onNativeAdLoaded(NativeAd nativeAd) {

                            try {

                                mNativeAd = nativeAd;

                            } catch (Exception e) {

                            }


                        }
                    }
            );


            VideoOptions videoOptions =
                    new VideoOptions.Builder()
                            .setStartMuted(true)
                            .build();

            NativeAdOptions adOptions =
                    new NativeAdOptions.Builder()
                            .setVideoOptions(videoOptions)
                            .build();

            builder.withNativeAdOptions(adOptions);

            AdLoader adLoader =
                    builder
                            .withAdListener(
                                    new AdListener() {

                                    })
                            .build();

            adLoader.loadAd(new AdRequest.Builder().build());
        }


    }

    /**
     * Loads a rewarded ad only when none is held. A caller that wants a fresh ad must null
     * rewardedAd first, as the dismiss callback in showDialog does. A failed load leaves the field
     * null.
     */
    public void loadRewardAd(Activity activity) {
        if (rewardedAd == null) {
            AdRequest adRequest = new AdRequest.Builder().build();
            RewardedAd.load(activity, AppConst.id_reward_admob,
                    adRequest, new RewardedAdLoadCallback() {
                        @Override
                        public void onAdFailedToLoad(LoadAdError loadAdError) {
                            rewardedAd = null;
                        }

                        @Override
                        public void onAdLoaded(@NonNull RewardedAd ad) {
                            rewardedAd = ad;
                        }
                    });
        }


    }

    /**
     * Same load-once pattern for the interstitial: a request is made only while mInterstitialAd is
     * null, and the loaded ad, or null on failure, lands in that field.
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
     * Returns the screen height minus the content view's top, the action bar and the status bar.
     * For example, a 2000 px getSize height with content top 0, no action bar and a 63 px status
     * bar gives 2000 - 0 - 0 - 63 = 1937.
     */
    public int getDisplayContentHeight() {
        final WindowManager windowManager = getWindowManager();
        final Point size = new Point();
        int screenHeight = 0, actionBarHeight = 0, statusBarHeight = 0;
        // Calculate ActionBar height
        if (getActionBar() != null) {
            actionBarHeight = getActionBar().getHeight();
        }
        // Calculate status bar height
        int resourceId = getResources().getIdentifier("status_bar_height",
                "dimen", "android");
        if (resourceId > 0) {
            statusBarHeight = getResources().getDimensionPixelSize(resourceId);
        }
        int contentViewTop = ((ViewGroup) findViewById(android.R.id.content)).getTop();


        // Calculate screen height
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            windowManager.getDefaultDisplay().getSize(size);
            screenHeight = size.y;
        } else {
            screenHeight = windowManager.getDefaultDisplay().getHeight();
        }

        return screenHeight - contentViewTop - actionBarHeight
                - statusBarHeight;
    }

    /**
     * Issues a request and returns false when storage permission is missing; the answer arrives in
     * onRequestPermissionsResult. When permission is already granted on API 23+, it starts the
     * grid load and asset copy itself before returning true. Below API 23 it returns true and
     * starts neither.
     */
    public boolean checkPermissonStore() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {

                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        REQUEST_CODE_ASK_PERMISSIONS_STORE);
                return false;
            }

            fillAdapter();
            SetupCopy setupCopy = new SetupCopy();
            setupCopy.execute();

        }

        return true;
    }

    /**
     * Guarded by tempStore, so the grant branch of onRequestPermissionsResult, which calls this
     * after setting the flag, neither asks nor loads a second time.
     */
    public void checkPermisson() {
        if (!tempStore) {
            checkPermissonStore();
        }


    }

    /**
     * Same check-then-request shape for the camera, using REQUEST_CODE_ASK_PERMISSIONS_CAMERA. Its
     * answer falls to the default case of onRequestPermissionsResult. It returns true below API 23
     * or when permission is granted.
     */
    public boolean checkPermissonCamera() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int hasCameraPermission = checkSelfPermission(Manifest.permission.CAMERA);
            if (hasCameraPermission != PackageManager.PERMISSION_GRANTED) {

                requestPermissions(new String[]{Manifest.permission.CAMERA},
                        REQUEST_CODE_ASK_PERMISSIONS_CAMERA);
                return false;
            }

            return true;
        }

        return true;
    }

    /**
     * Opens this app's system details page so the user can grant permission there.
     * FLAG_ACTIVITY_NEW_TASK is added because the page is started from the application context,
     * not the activity.
     */
    public void openAppSettings() {
        Toast.makeText(this, "Please grant Permission to use app", Toast.LENGTH_SHORT).show();
        Uri packageURI = Uri.fromParts("package", getApplicationContext().getPackageName(), null);
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(packageURI);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getApplicationContext().startActivity(intent);
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] results) {
        // An empty results array, as when the request is interrupted, is ignored and no new
        // request is made.
        if (results.length > 0) {
            switch (requestCode) {
                case REQUEST_CODE_ASK_PERMISSIONS_STORE:

                    if (results[0] == PackageManager.PERMISSION_GRANTED) {
                        tempStore = true;
                        // Folders are created here as well as in SetupCopy, since the grant is the
                        // first moment writing to storage is allowed.
                        AppUtil.createAllFolderIfNotExit();
                        checkPermisson();
                        fillAdapter();
                        SetupCopy setupCopy = new SetupCopy();
                        setupCopy.execute();


                    } else {
                        // With count starting at 0, denials 1 to 11 show a toast and ask again.
                        // The 12th denial, with count at 11, sends the user to app settings, and
                        // count keeps growing after that.
                        if (count > 10) {
                            openAppSettings();
                        } else {
                            Toast.makeText(this, "Storege Permission Denied", Toast.LENGTH_SHORT).show();
                            checkPermisson();
                        }
                        count++;

                    }
                    break;
                default:
                    super.onRequestPermissionsResult(requestCode, permissions, results);
                    break;

            }
        }

    }

    /**
     * Builds the bottom bar inside cardBottom: four cells, each a quarter of the screen width and
     * a tenth of its height, with an asset icon loaded by Glide. The selected icon is drawn at
     * full alpha and the others at half. Each icon shrinks to 0.7 while pressed and acts on
     * release. Home and setting switch between the grid and the settings panel, gallery opens
     * MyVideoActivity2, and rate opens AllProductsActivity unless purchased.
     */
    public void initBottoomLayout() {

        layoutBottom = Util.createFrameCenter(this, 0, 0, witdhScreen, FrameLayout.LayoutParams.MATCH_PARENT);
        cardBottom.addView(layoutBottom);
        layoutBottom.setBackgroundColor(Color.parseColor("#ffffff"));


        FrameLayout home_img = Util.createLayerLeft(this, 0, 0, witdhScreen / 4, (int) (heightScreen * 0.1));
        layoutBottom.addView(home_img);


        FrameLayout gallery_img = Util.createLayerLeft(this, witdhScreen / 4, 0, witdhScreen / 4, (int) (heightScreen * 0.1));
        layoutBottom.addView(gallery_img);

        FrameLayout rate_img = Util.createLayerRight(this, witdhScreen / 4, 0, witdhScreen / 4, (int) (heightScreen * 0.1));
        layoutBottom.addView(rate_img);


        FrameLayout setting_img = Util.createLayerRight(this, witdhScreen * 0 / 4, 0, witdhScreen / 4, (int) (heightScreen * 0.1));
        layoutBottom.addView(setting_img);


        RequestOptions requestOptions = new RequestOptions();

        ImageView home = new ImageView(this);
        // Icon sizes are fractions of heightScreen. On a 2000 px height the home icon is 220 px
        // square, gallery and rate are 200 px, and setting is 220 by 200.
        FrameLayout.LayoutParams homeParams = new FrameLayout.LayoutParams((int) (ListDesignSlideshowActivity.heightScreen * 0.11), (int) (ListDesignSlideshowActivity.heightScreen * 0.11));
        homeParams.gravity = Gravity.CENTER;
        home.setLayoutParams(homeParams);
        home_img.addView(home);
        Glide.with(this).load(Uri.parse("file:///android_asset/menu_new/home.png")).apply(requestOptions).into(home);


        ImageView setting = new ImageView(this);
        FrameLayout.LayoutParams settingParams = new FrameLayout.LayoutParams((int) (ListDesignSlideshowActivity.heightScreen * 0.11), (int) (ListDesignSlideshowActivity.heightScreen * 0.1));
        settingParams.gravity = Gravity.CENTER;
        setting.setLayoutParams(settingParams);
        setting_img.addView(setting);
        Glide.with(this).load(Uri.parse("file:///android_asset/menu_new/setting.png")).apply(requestOptions).into(setting);


        ImageView gallery = new ImageView(this);
        FrameLayout.LayoutParams galleryParams = new FrameLayout.LayoutParams((int) (ListDesignSlideshowActivity.heightScreen * 0.1), (int) (ListDesignSlideshowActivity.heightScreen * 0.1));
        galleryParams.gravity = Gravity.CENTER;
        gallery.setLayoutParams(galleryParams);
        gallery_img.addView(gallery);
        Glide.with(this).load(Uri.parse("file:///android_asset/menu_new/myphoto.png")).apply(requestOptions).into(gallery);


        ImageView rate = new ImageView(this);
        FrameLayout.LayoutParams rateParams = new FrameLayout.LayoutParams((int) (ListDesignSlideshowActivity.heightScreen * 0.1), (int) (ListDesignSlideshowActivity.heightScreen * 0.1));
        rateParams.gravity = Gravity.CENTER;
        rate.setLayoutParams(rateParams);
        // When purchased, the rate icon is never attached to its cell, so it is neither drawn nor
        // touchable, even though its image load and listener are still set up.
        if (!AppConst.STATUS_PURCHASE) {
            rate_img.addView(rate);
        }

        Glide.with(this).load(Uri.parse("file:///android_asset/menu_new/rate.png")).apply(requestOptions).into(rate);


        // Home starts highlighted, matching the grid that is visible at start.
        home.setAlpha(1.0f);
        gallery.setAlpha(0.5f);
        rate.setAlpha(0.5f);
        setting.setAlpha(0.5f);


        home.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Every icon listener returns true, consuming the whole gesture so that ACTION_UP
                // arrives here; the release undoes the press scale.
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    home.setScaleX(0.7f);
                    home.setScaleY(0.7f);

                }
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    gallery.setAlpha(0.5f);
                    home.setAlpha(1.0f);
                    rate.setAlpha(0.5f);
                    setting.setAlpha(0.5f);

                    home.setScaleX(1.0f);
                    home.setScaleY(1.0f);


                    // Restores the grid and tab row and takes the settings panel out of layout
                    // with GONE.
                    layoutGridView.setVisibility(View.VISIBLE);
                    layoutType.setVisibility(View.VISIBLE);
                    layoutSetting.setVisibility(View.GONE);


                }
                return true;
            }
        });


        gallery.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {

                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    gallery.setScaleX(0.7f);
                    gallery.setScaleY(0.7f);

                }
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    gallery.setScaleX(1.0f);
                    gallery.setScaleY(1.0f);
                    gallery.setAlpha(1.0f);
                    home.setAlpha(0.5f);
                    rate.setAlpha(0.5f);
                    setting.setAlpha(0.5f);
                    // A new MyVideoActivity2 is started on every release, and gallery stays
                    // highlighted when the user comes back.
                    Intent intent = new Intent(ListDesignSlideshowActivity.this, MyVideoActivity2.class);
                    startActivity(intent);
                }
                return true;
            }
        });

        rate.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {

                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    rate.setScaleX(0.7f);
                    rate.setScaleY(0.7f);

                }
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {

                    gallery.setAlpha(0.5f);
                    home.setAlpha(0.5f);
                    rate.setAlpha(1.0f);
                    setting.setAlpha(0.5f);
                    rate.setScaleX(1.0f);
                    rate.setScaleY(1.0f);


                    // Purchase state is read at tap time, not when the bar was built.
                    if (!AppConst.STATUS_PURCHASE) {
                        Intent intent = new Intent(ListDesignSlideshowActivity.this, AllProductsActivity.class);
                        ListDesignSlideshowActivity.this.startActivity(intent);
                    } else {
                        Toast.makeText(ListDesignSlideshowActivity.this, "The Ads not show when you purchased! ", Toast.LENGTH_SHORT).show();
                    }
                }
                return true;
            }
        });


        setting.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    setting.setScaleX(0.7f);
                    setting.setScaleY(0.7f);

                }
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    gallery.setAlpha(0.5f);
                    home.setAlpha(0.5f);
                    rate.setAlpha(0.5f);
                    setting.setAlpha(1.0f);

                    setting.setScaleX(1.0f);
                    setting.setScaleY(1.0f);

                    // INVISIBLE keeps the space of the grid and tab row, so layoutMain does not
                    // relayout; the settings panel beneath shows through the emptied area.
                    layoutGridView.setVisibility(View.INVISIBLE);
                    layoutType.setVisibility(View.INVISIBLE);
                    layoutSetting.setVisibility(View.VISIBLE);
                    layoutBottom.setVisibility(View.VISIBLE);

                }
                return true;
            }
        });


    }

    /**
     * Fills the settings panel with two rounded cards, each 60% of the screen width and 8% of its
     * height, centered horizontally. Their top margins of 20% and 30% of the height leave a 2% gap
     * between them. At a 2000 px height, privacy spans 400 to 560 and review 600 to 760.
     */
    public void initSettingLayout() {
        layoutSetting.setBackgroundColor(Color.WHITE);

        CardView cardPrivacy = new CardView(this);
        FrameLayout.LayoutParams privacyParams = new FrameLayout.LayoutParams((int) (witdhScreen * 0.6), (int) (heightScreen * 0.08));
        privacyParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
        privacyParams.topMargin = (int) (heightScreen * 0.2);
        cardPrivacy.setLayoutParams(privacyParams);
        layoutSetting.addView(cardPrivacy);
        cardPrivacy.setRadius(convertDipToPixels(20));
        cardPrivacy.setElevation(convertDipToPixels(10));

        TextView title_privacy = new TextView(this);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER;
        title_privacy.setLayoutParams(lp);
        title_privacy.setText("PRIVACY POLICY");
        cardPrivacy.addView(title_privacy);


        CardView cardReview = new CardView(this);
        FrameLayout.LayoutParams reviewParams = new FrameLayout.LayoutParams((int) (witdhScreen * 0.6), (int) (heightScreen * 0.08));
        reviewParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
        reviewParams.topMargin = (int) (heightScreen * 0.3);
        cardReview.setLayoutParams(reviewParams);
        layoutSetting.addView(cardReview);
        cardReview.setRadius(convertDipToPixels(20));
        cardReview.setElevation(convertDipToPixels(10));

        TextView title_review = new TextView(this);
        // Reuses the privacy title's LayoutParams object, which centers this text in its own card
        // too.
        title_review.setLayoutParams(lp);
        title_review.setText("Review App");
        cardReview.addView(title_review);


        cardPrivacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the policy page under AppConst.URL_SEVER in whatever app handles
                // ACTION_VIEW. If none does, the exception is swallowed and the tap does nothing.
                try {
                    String url = AppConst.URL_SEVER + "/policy/policy.html";

                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(url));
                    startActivity(i);
                }catch (Exception e){

                }


            }
        });

        cardReview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Builds the store listing address from this package's name, so it always
                    // matches the installed app id.
                    String url = "https://play.google.com/store/apps/details?id=" + getPackageName();

                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(url));
                    startActivity(i);
                }catch (Exception e){

                }



            }
        });

    }

    /**
     * Creates the lost-connection banner in layoutGrid_ALL, hidden at first. It is a tenth of the
     * height tall, offset a tenth down, with a red layer at 80% opacity under white text.
     * fillAdapter hands the banner to LoadInforFaceAni; tapping it hides it and calls fillAdapter
     * to reload the current tab.
     */
    public void initLostConection() {

        layoutLostConnect = Util.createFrameTop(ListDesignSlideshowActivity.this, 0, (int) (heightScreen * 0.1), witdhScreen, (int) (heightScreen * 0.1));
        layoutGrid_ALL.addView(layoutLostConnect);


        FrameLayout colorLay = Util.createFrameTop(ListDesignSlideshowActivity.this, 0, 0, witdhScreen, (int) (heightScreen * 0.1));
        colorLay.setBackgroundColor(Color.RED);
        colorLay.setAlpha(0.8f);
        layoutLostConnect.addView(colorLay);


        layoutLostConnect.setVisibility(View.INVISIBLE);

        TextView textView = Util.createTextViewCentral(this, 0, 0, FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        // Uses the version-aware helper below so the small text style applies on every API level.
        setTextAppearance(textView, this, android.R.style.TextAppearance_Small);
        textView.setTextColor(Color.WHITE);

        textView.setText("No internet! Press to load again");
        layoutLostConnect.addView(textView);


        layoutLostConnect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                layoutLostConnect.setVisibility(View.GONE);
                fillAdapter();

            }
        });
    }

    /**
     * Scales dp by screen density and rounds to the nearest pixel by adding 0.5 before truncating.
     * At density 2.75, 10 dp gives 27.5 + 0.5 = 28 px.
     */
    public int convertDipToPixels(float dips) {
        return (int) (dips * getResources().getDisplayMetrics().density + 0.5f);
    }


    @Override
    protected void onDestroy() {
        // Detaching the adapter lets the RecyclerView drop its item views; the native ad is
        // released here along with the activity that loaded it.
        recyclerView.setAdapter(null);
        recyclerView = null;
        if (mNativeAd != null) {
            mNativeAd.destroy();
        }

        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Two presses within 1000 ms end the app: the task is moved to the back, then the process
        // is killed. The timestamp is updated on both paths. Presses at t=0 and t=800 exit, while
        // a second press at t=1500 only shows the toast again.
        if (back_pressed + 1000 > System.currentTimeMillis()) {
            moveTaskToBack(true);
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(1);

        } else
            Toast.makeText(getBaseContext(), "Press once again to exit!", Toast.LENGTH_SHORT).show();
        back_pressed = System.currentTimeMillis();
    }

    /**
     * Builds the three-tab row inside cardTitle: Today, Trending and Most Like, each a rounded
     * card centered in a third of the width. The selected tab is dark with white text and the
     * others light with dark text, and Today starts selected. Each click restyles all three cards,
     * empties the grid, sets AppConst.KIND_LOAD to 1, 2 or 3 and reloads through fillAdapter.
     */
    public void initTitleType() {


        layoutType = Util.createFrameCenter(this, 0, (int) (heightScreen * 0.0), witdhScreen, LinearLayout.LayoutParams.MATCH_PARENT);
        layoutType.setBackgroundColor(Color.parseColor("#ffffff"));
        cardTitle.addView(layoutType);


        FrameLayout layoutTodat = new FrameLayout(this);
        FrameLayout.LayoutParams todayParams = new FrameLayout.LayoutParams(witdhScreen / 3, FrameLayout.LayoutParams.MATCH_PARENT);
        todayParams.gravity = Gravity.LEFT;
        layoutTodat.setLayoutParams(todayParams);
        layoutType.addView(layoutTodat);


        FrameLayout layoutNew = new FrameLayout(this);
        FrameLayout.LayoutParams newParams = new FrameLayout.LayoutParams(witdhScreen / 3, FrameLayout.LayoutParams.MATCH_PARENT);
        newParams.gravity = Gravity.LEFT;
        newParams.leftMargin = witdhScreen / 3;
        layoutNew.setLayoutParams(newParams);
        layoutType.addView(layoutNew);


        FrameLayout layoutLike = new FrameLayout(this);
        FrameLayout.LayoutParams likeParams = new FrameLayout.LayoutParams(witdhScreen / 3, FrameLayout.LayoutParams.MATCH_PARENT);
        likeParams.gravity = Gravity.RIGHT;
        layoutLike.setLayoutParams(likeParams);
        layoutType.addView(layoutLike);


        final CardView todaycardView = new CardView(this);
        // Cards are 22% of the width with a 2.2 to 1 aspect. At 1080 px that is 237.6 truncated to
        // 237 wide and 237.6 / 2.2 = 108 tall.
        FrameLayout.LayoutParams cardViewParams = new FrameLayout.LayoutParams((int) ((witdhScreen) * 0.22), (int) ((witdhScreen * 0.22) / 2.2));
        cardViewParams.setMargins(5, 5, 5, 5);
        cardViewParams.gravity = Gravity.CENTER;
        todaycardView.setLayoutParams(cardViewParams);
        layoutTodat.addView(todaycardView);
        // Corner radius is 5% of the width, 54 px at a 1080 px width.
        todaycardView.setRadius((int) (witdhScreen * 0.05));
        todaycardView.setCardBackgroundColor(Color.parseColor("#282828"));
        todaycardView.setElevation(10);


        final TextView name_today = new TextView(this);
        FrameLayout.LayoutParams textParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        textParams.gravity = Gravity.CENTER;
        name_today.setLayoutParams(textParams);
        name_today.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        name_today.setTextColor(Color.parseColor("#ffffff"));
        todaycardView.addView(name_today);
        name_today.setText("Today");


        final CardView new_cardView = new CardView(this);
        // All three cards share one LayoutParams object, so they always stay the same size.
        new_cardView.setLayoutParams(cardViewParams);
        layoutNew.addView(new_cardView);
        new_cardView.setRadius((int) (witdhScreen * 0.05));
        new_cardView.setCardBackgroundColor(Color.parseColor("#ebebeb"));
        new_cardView.setElevation(10);


        final TextView name_new = new TextView(this);
        name_new.setLayoutParams(textParams);
        name_new.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        name_new.setTextColor(Color.parseColor("#282828"));
        new_cardView.addView(name_new);
        name_new.setText("Trending");


        final CardView like_cardView = new CardView(this);
        like_cardView.setLayoutParams(cardViewParams);
        layoutLike.addView(like_cardView);
        like_cardView.setRadius((int) (witdhScreen * 0.05));
        like_cardView.setCardBackgroundColor(Color.parseColor("#ebebeb"));
        like_cardView.setElevation(10);


        final TextView name_trending = new TextView(this);
        name_trending.setLayoutParams(textParams);
        name_trending.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        name_trending.setTextColor(Color.parseColor("#282828"));
        like_cardView.addView(name_trending);
        name_trending.setText("Most Like");

        todaycardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                todaycardView.setCardBackgroundColor(Color.parseColor("#282828"));
                name_today.setTextColor(Color.parseColor("#ffffff"));

                new_cardView.setCardBackgroundColor(Color.parseColor("#ebebeb"));
                name_new.setTextColor(Color.parseColor("#282828"));

                like_cardView.setCardBackgroundColor(Color.parseColor("#ebebeb"));
                name_trending.setTextColor(Color.parseColor("#282828"));


                // Clearing dataContain and refreshing empties the visible grid before fillAdapter
                // reseeds the placeholders. KIND_LOAD must be set before fillAdapter, because the
                // load task started there reads the tab choice from it.
                dataContain.clear();
                refreshList();
                mAdapter.notifyDataSetChanged();

                AppConst.KIND_LOAD = 1;
                fillAdapter();
            }
        });


        new_cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new_cardView.setCardBackgroundColor(Color.parseColor("#282828"));
                name_new.setTextColor(Color.parseColor("#ffffff"));

                todaycardView.setCardBackgroundColor(Color.parseColor("#ebebeb"));
                name_today.setTextColor(Color.parseColor("#282828"));

                like_cardView.setCardBackgroundColor(Color.parseColor("#ebebeb"));
                name_trending.setTextColor(Color.parseColor("#282828"));


                dataContain.clear();
                refreshList();
                mAdapter.notifyDataSetChanged();

                AppConst.KIND_LOAD = 2;
                fillAdapter();

            }
        });


        like_cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                like_cardView.setCardBackgroundColor(Color.parseColor("#282828"));
                name_trending.setTextColor(Color.parseColor("#ffffff"));

                todaycardView.setCardBackgroundColor(Color.parseColor("#ebebeb"));
                name_today.setTextColor(Color.parseColor("#282828"));

                new_cardView.setCardBackgroundColor(Color.parseColor("#ebebeb"));
                name_new.setTextColor(Color.parseColor("#282828"));


                dataContain.clear();
                refreshList();
                mAdapter.notifyDataSetChanged();

                AppConst.KIND_LOAD = 3;
                fillAdapter();


            }
        });

    }


    /**
     * Uses the two-argument TextView.setTextAppearance below API 23, where the one-argument form
     * does not exist.
     */
    public void setTextAppearance(TextView view, Context context, int style) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            view.setTextAppearance(context, style);
        } else {
            view.setTextAppearance(style);
        }

    }


    /**
     * Same platform dimension lookup as in getDisplayContentHeight, returning 0 when the resource
     * is not found.
     */
    public int getStatusBarHeight() {
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Creates the RecyclerView in layoutGridView with a two-column vertical staggered grid over
     * dataAdapter. The adapter is kept in mAdapter, which refreshList and the tab clicks notify,
     * so this must run before any of them. Fixed size tells the view that adapter changes do not
     * alter its own size, and 20 item views are cached off screen.
     */
    public void initGridview() {


        recyclerView = new RecyclerView(this);
        // Full screen width, with a height that wraps its content inside the grid row, which takes
        // 80% of layoutMain.
        FrameLayout.LayoutParams re = new FrameLayout.LayoutParams(witdhScreen, FrameLayout.LayoutParams.WRAP_CONTENT);
        re.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
        recyclerView.setLayoutParams(re);

        layoutGridView.addView(recyclerView);


        mAdapter = new RecyleViewAdapter(ListDesignSlideshowActivity.this, dataAdapter);
        RecyclerView.LayoutManager mLayoutManager;
        mLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(mLayoutManager);


        recyclerView.setAdapter(mAdapter);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        recyclerView.setClipToPadding(false);
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemViewCacheSize(20);
        recyclerView.setNestedScrollingEnabled(false);


    }

    private static final int FETCH_DATA_TASK_DURATION = 500;

    /**
     * Copies dataContain into the grid again each time the screen returns, so the adapter matches
     * the working list; any error is ignored.
     */
    @Override
    public void onResume() {
        super.onResume();


        try {

            refreshList();


        } catch (Exception e) {
        }

    }

    /**
     * Routes a grid tap. Out-of-range positions return at once, and placeholders, whose
     * source_link is "color", show a connection toast. Purchasing users go straight to
     * PreviewVideoActivity. Others go there only if the item's lock is "1" or both video.mp4 and
     * infor.txt exist in its example folder, and otherwise see the unlock dialog.
     */
    public void onClickItem(int position) {
        if (position >= dataAdapter.size()) {
            return;
        }

        if (!(dataAdapter.get(position).source_link.equals("color"))) {

            if (AppConst.STATUS_PURCHASE) {
                Intent intent = new Intent(this, PreviewVideoActivity.class);
                // These six extras are the same set the unlock dialog sends, so
                // PreviewVideoActivity gets one shape of input from every path.
                intent.putExtra("download", dataAdapter.get(position).download);
                intent.putExtra("like", dataAdapter.get(position).like);
                intent.putExtra("source_link", dataAdapter.get(position).source_link);
                intent.putExtra("icon_link", dataAdapter.get(position).icon_link);
                intent.putExtra("name", dataAdapter.get(position).name);
                intent.putExtra("music", dataAdapter.get(position).music);
                startActivity(intent);

            } else {
                // Both files must exist; a folder holding only video.mp4 still leads to the
                // dialog.
                if (dataAdapter.get(position).lock.equals("1") || (Util.checkExitFile(AppUtil.getPath_source_effect_video_example(dataAdapter.get(position).source_link) + "/video.mp4") && Util.checkExitFile(AppUtil.getPath_source_effect_video_example(dataAdapter.get(position).source_link) + "/infor.txt"))) {
                    Intent intent = new Intent(ListDesignSlideshowActivity.this, PreviewVideoActivity.class);
                    intent.putExtra("download", dataAdapter.get(position).download);
                    intent.putExtra("like", dataAdapter.get(position).like);
                    intent.putExtra("source_link", dataAdapter.get(position).source_link);
                    intent.putExtra("icon_link", dataAdapter.get(position).icon_link);
                    intent.putExtra("name", dataAdapter.get(position).name);
                    intent.putExtra("music", dataAdapter.get(position).music);
                    startActivity(intent);
                } else {
                    showDialog(this, dataAdapter.get(position));
                }
            }


        } else {
            Toast.makeText(this, "Can't connect! Please check you connect internet", Toast.LENGTH_SHORT).show();
        }


    }

    /**
     * Shows the unlock dialog for one item. It holds a header image, a free-unlock button and a
     * no-thanks button in a black rounded box, square at 70% of the width. The unlock button shows
     * the rewarded ad, and only a dismissal after the reward was earned closes the dialog and
     * opens PreviewVideoActivity with the item's fields. Any exception while building is
     * swallowed.
     */
    public void showDialog(Activity activity, InforBorder infor) {

        try {

            dialog = new Dialog(activity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // The dialog is shown as non-cancelable and made cancelable right after, so from then
            // on back and outside taps dismiss it.
            dialog.setCancelable(false);
            dialog.setContentView(R.layout.layout_rate);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

            dialog.show();

            dialog.setCancelable(true);



            FrameLayout frameContain = dialog.findViewById(R.id.layoutRoot);
            FrameLayout rootLayerBack = Util.createFrameCenter(activity,0,0,FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT);
            frameContain.addView(rootLayerBack);

            // At a 1080 px width the box is 756 px square, with a corner radius of 1080 / 24 = 45
            // px by integer division.
            FrameLayout.LayoutParams dialogParams= new FrameLayout.LayoutParams((int) (ListDesignSlideshowActivity.witdhScreen*0.7),(int) (ListDesignSlideshowActivity.witdhScreen*0.7));
            dialogParams.gravity= Gravity.CENTER;
            frameContain.setLayoutParams(dialogParams);

            final GradientDrawable gradientDrawable= new GradientDrawable();
            gradientDrawable.setColor(Color.parseColor("#000000"));
            gradientDrawable.setCornerRadius(ListDesignSlideshowActivity.witdhScreen/24);

            rootLayerBack.setBackground(gradientDrawable);

            rootLayerBack.setAlpha(1.0f);

            ImageView imageView = new ImageView(activity);
            // The header image is half the width and 144/261 of that tall: at 1080 px, 540 by 297
            // px, placed 3% of the width from the top.
            FrameLayout.LayoutParams imageParams = new FrameLayout.LayoutParams((int) (witdhScreen*0.5), (int) (witdhScreen*0.5*144/261));
            imageParams.gravity = Gravity.CENTER | Gravity.TOP;

            imageParams.topMargin = (int) (witdhScreen*0.03);
            imageView.setLayoutParams(imageParams);
            frameContain.addView(imageView);

            try {
                // Each image load is skipped once the activity is finishing, and any load error
                // leaves that image blank.
                if (!isFinishing()) {
                    Glide.with(activity).load(Uri.parse("file:///android_asset/menu_new/ti2.png")).into(imageView);
                }

            } catch (Exception e) {

            }

            ImageView btnPurchase = new ImageView(activity);
            // At 1080 px the unlock button is 594 by 138 px, 226 px above the box bottom. The
            // no-thanks button below it is 486 by 113 px at 32 px, so its top sits at 145 px and
            // the two do not overlap.
            FrameLayout.LayoutParams purchaseParams = new FrameLayout.LayoutParams((int) (witdhScreen*0.55), (int) (witdhScreen*0.55*112/479));
            purchaseParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
            purchaseParams.bottomMargin = (int) (witdhScreen*0.21);
            btnPurchase.setLayoutParams(purchaseParams);
            frameContain.addView(btnPurchase);

            try {
                if (!isFinishing()) {
                    Glide.with(activity).load(Uri.parse("file:///android_asset/menu_new/free_unlock.png")).into(btnPurchase);
                }

            } catch (Exception e) {

            }

            ImageView btnNoThanks = new ImageView(activity);
            FrameLayout.LayoutParams noThanksParams = new FrameLayout.LayoutParams((int) (witdhScreen*0.45), (int) (witdhScreen*0.45*112/479));
            noThanksParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
            noThanksParams.bottomMargin = (int) (witdhScreen*0.03);
            btnNoThanks.setLayoutParams(noThanksParams);
            frameContain.addView(btnNoThanks);

            try {
                if (!isFinishing()) {
                    Glide.with(activity).load(Uri.parse("file:///android_asset/menu_new/no_thanks1.png")).into(btnNoThanks);
                }

            } catch (Exception e) {

            }


            click_purahce = false;

            btnNoThanks.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {


                        // Closes the dialog without opening anything.
                        dialog.dismiss();
                        dialog = null;

                    } catch (Exception e) {

                    }


                }
            });



            btnPurchase.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {


                    // With no ad held, the tap shows a toast and starts a new load, so a later tap
                    // may succeed.
                    if (rewardedAd != null) {
                        // Cleared before showing, so a reward earned from an earlier ad cannot
                        // open this item.
                        complete = false;
                        rewardedAd.show(ListDesignSlideshowActivity.this,
                                new OnUserEarnedRewardListener() {
                                    @Override
                                    public void onUserEarnedReward(@NonNull RewardItem rewardItem) {

                                        complete = true;
                                    }
                                });

                        // The content callback is attached after show() is called; dismissal is
                        // the only event it handles beyond calling super.
                        rewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                                super.onAdFailedToShowFullScreenContent(adError);
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                                super.onAdShowedFullScreenContent();
                            }

                            @Override
                            public void onAdDismissedFullScreenContent() {
                                super.onAdDismissedFullScreenContent();

                                // A shown ad cannot show again, so the next tap gets a fresh one.
                                rewardedAd = null;
                                loadRewardAd(ListDesignSlideshowActivity.this);

                                // Closing the ad early leaves the dialog open and opens nothing.
                                if (!complete){
                                    return;
                                }

                                try {
                                    if (dialog != null) {
                                        dialog.dismiss();
                                    }
                                    dialog = null;

                                } catch (Exception e) {

                                }

                                // Uses the infor passed to showDialog, so the item opened is the
                                // one tapped even if the grid lists changed during the ad.
                                Intent intent = new Intent(ListDesignSlideshowActivity.this, PreviewVideoActivity.class);
                                intent.putExtra("download", infor.download);
                                intent.putExtra("like", infor.like);
                                intent.putExtra("source_link", infor.source_link);
                                intent.putExtra("icon_link", infor.icon_link);
                                intent.putExtra("name", infor.name);
                                intent.putExtra("music", infor.music);
                                ListDesignSlideshowActivity.this.startActivity(intent);
                            }

                            @Override
                            public void onAdImpression() {
                                super.onAdImpression();
                            }
                        });


                    } else {
                        Toast.makeText(ListDesignSlideshowActivity.this, "Ad not available", Toast.LENGTH_LONG).show();
                        loadRewardAd(ListDesignSlideshowActivity.this);
                    }


                }
            });


        } catch (Exception e) {

        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * dataAdapter is the list the RecyclerView adapter was built over and is rewritten only in
     * refreshList. dataContain is the working list that fillAdapter seeds and hands to
     * LoadInforFaceAni.
     */
    ArrayList<InforBorder> dataAdapter = new ArrayList<>();
    ArrayList<InforBorder> dataContain = new ArrayList<>();

    /**
     * Replaces dataContain with placeholders, shows them, then starts LoadInforFaceAni on that
     * same list with the lost-connection banner. The loop runs i = 0 to 10 inclusive, giving 11
     * placeholders, and onClickItem treats their source_link "color" as not yet loaded.
     * refreshList is called again after the task is started.
     */
    private void fillAdapter() {

        if (dataContain != null) {
            dataContain.clear();
        }


        // placeholder items shown while the real list loads
        for (int i = 0; i <=10; i++) {

            InforBorder inforBorder = new InforBorder("color", "color", "", "", "", "", "", "", "");
            dataContain.add(inforBorder);
        }


        refreshList();
        LoadInforFaceAni loadInforFaceAni = new LoadInforFaceAni(this, dataContain, layoutLostConnect, true);
        loadInforFaceAni.execute();


        refreshList();
    }


    /**
     * Copies dataContain into dataAdapter and notifies the adapter on the UI thread. runOnUiThread
     * runs this at once when already on that thread and posts it otherwise. Errors, such as
     * mAdapter still being null, are swallowed.
     */
    public void refreshList() {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    dataAdapter.clear();
                    dataAdapter.addAll(dataContain);
                    mAdapter.notifyDataSetChanged();
                } catch (Exception e) {

                }
            }
        });

    }


    /**
     * Background task that creates the app folders and copies the bundled asset folders video_ex
     * and image_ex to storage when their check files are missing. Once those files exist it does
     * no copying, so starting it again is cheap. Any exception or NoSuchMethodError is swallowed,
     * and the pre and post hooks only call super.
     */
    public class SetupCopy extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                AppUtil.createAllFolderIfNotExit();


                // The video copy is keyed on the path returned by getPath_source_video_ex; the
                // image copy below is keyed on d1.jpg.
                if (!Util.checkExitFile(AppUtil.getPath_source_video_ex(ListDesignSlideshowActivity.this))) {
                    Util.doCopyAssets(ListDesignSlideshowActivity.this, ListDesignSlideshowActivity.this.getAssets(), "video_ex", AppUtil.getPath_source_video_ex_no_child());
                }

                if (!Util.checkExitFile(AppUtil.getPath_source_image_ex()+"/d1.jpg")) {
                    Util.doCopyAssets(ListDesignSlideshowActivity.this, ListDesignSlideshowActivity.this.getAssets(), "image_ex", AppUtil.getPath_source_image_ex());
                }





            } catch (NoSuchMethodError | Exception e) {

            }


            return null;
        }
    }


    /**
     * Gives each grid cell insets so the columns share the spacing evenly. With spanCount 2 and
     * spacing 20 and edges included, column 0 gets left 20 and right 10 and column 1 gets left 10
     * and right 20, so the outer edges and the middle gap are all 20. Without edges, column 0 gets
     * 0 and 10 and column 1 gets 10 and 0, so only the middle gap is 20.
     */
    public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {
        private int spanCount;
        private int spacing;
        private boolean includeEdge;

        public GridSpacingItemDecoration(int spanCount, int spacing, boolean includeEdge) {
            this.spanCount = spanCount;
            this.spacing = spacing;
            this.includeEdge = includeEdge;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int position = parent.getChildAdapterPosition(view); // item position
            int column = position % spanCount; // item column

            if (includeEdge) {
                outRect.left = spacing - column * spacing / spanCount; // spacing - column * ((1f / spanCount) * spacing)
                outRect.right = (column + 1) * spacing / spanCount; // (column + 1) * ((1f / spanCount) * spacing)

                if (position < spanCount) { // top edge
                    outRect.top = spacing;
                }
                outRect.bottom = spacing; // item bottom
            } else {
                outRect.left = column * spacing / spanCount; // column * ((1f / spanCount) * spacing)
                outRect.right = spacing - (column + 1) * spacing / spanCount; // spacing - (column + 1) * ((1f /    spanCount) * spacing)
                // Without edges the first row gets no top inset, so vertical spacing appears only
                // between rows.
                if (position >= spanCount) {
                    outRect.top = spacing; // item top
                }
            }
        }
    }


}
