/*
 * Lets the user pick an exact number of photos from device albums, crops each one to an aspect
 * ratio read from the current effect's infor.txt, cuts the body out of every crop with an image
 * segmentation analyzer, and hands the results back through the shared MANAGER_DATA lists. Two
 * loader threads query MediaStore and post their rows to main-thread handlers, which fill the
 * album list and the photo grid. onStart begins with the album load, and tapping an album starts
 * the photo load for that album. Picked paths collect in the static listSelectPaht. Next runs the
 * crop activity once per path, chained through onActivityResult. After the last crop, CopyFile
 * clears the shared lists, applyCutOut segments the crops one after another, and finishCut masks,
 * saves and returns them with RESULT_OK.
 */
package com.video.newslideshow.UPDATE.templates.MUTIL_CUT_OUT;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.ActionMode;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.huawei.hmf.tasks.OnFailureListener;
import com.huawei.hmf.tasks.OnSuccessListener;
import com.huawei.hmf.tasks.Task;
import com.huawei.hms.mlsdk.MLAnalyzerFactory;
import com.huawei.hms.mlsdk.common.MLFrame;
import com.huawei.hms.mlsdk.imgseg.MLImageSegmentation;
import com.huawei.hms.mlsdk.imgseg.MLImageSegmentationAnalyzer;
import com.huawei.hms.mlsdk.imgseg.MLImageSegmentationSetting;
import com.theartofdev.edmodo.cropper.CropImage;
import com.video.newslideshow.R;
import com.video.newslideshow.UPDATE.adapter.CustomAlbumSelectAdapter;
import com.video.newslideshow.UPDATE.adapter.CustomImageSelectAdapter;
import com.video.newslideshow.UPDATE.adapter.helpers.Constants;
import com.video.newslideshow.UPDATE.adapter.helpers.HelperActivity;
import com.video.newslideshow.UPDATE.adapter.model.Album;
import com.video.newslideshow.UPDATE.adapter.model.Image;
import com.video.newslideshow.UPDATE.lib.AppUtil;
import com.video.newslideshow.UPDATE.lib.Util;
import com.video.newslideshow.UPDATE.staticclass.DialogLoading;
import com.video.newslideshow.ListDesignSlideshowActivity;
import com.video.newslideshow.UPDATE.templates.MANAGER_DATA;
import com.video.newslideshow.UPDATE.templates.ReadInfor;
import com.video.newslideshow.lib.AppConst;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashSet;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageBrightnessFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageGrayscaleFilter;

/**
 * Two screens share one root layout. The album list and the photo grid occupy the same area and
 * swap visibility. The top bar, the bottom tray of picked thumbnails and the ad strip stay fixed.
 */
public class GalleryActivity_MULTI_BODY extends HelperActivity {
    private FrameLayout layoutRoot;

    private ListView listViewAlbum;
    private CustomAlbumSelectAdapter adapterAlbum;
    private ArrayList<Album> albums;
    private ProgressBar progressBar;
    private Handler handlerAblum;
    /**
     * Exact count of photos the user must pick, read from the "limit_number" extra with a default
     * of 0. At 0, no grid tap can add a photo and Next never starts the crop chain.
     */
    public int number_limit = 0;

    FrameLayout layoutImageGrid;
    private GridView gridView_Image;
    private CustomImageSelectAdapter adapter_Image;
    private ArrayList<Image> images;
    private Handler handler_image;
    private ActionMode actionMode_image;
    private ContentObserver observer_image;
    private Thread thread_image;

    private int countSelected_image;

    /**
     * The loader reads id, name and path by indexes 0, 1 and 2 of this array, so the column order
     * matters.
     */
    private final String[] projection_Image = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DISPLAY_NAME, MediaStore.MediaColumns.DATA};

    private Thread threadAblum;
    private ContentObserver observerAlbum;
    /**
     * The loader uses the bucket id as the key that removes duplicate albums, shows the bucket
     * name, and uses the path of the first row kept for each bucket as the album cover.
     */
    private final String[] projectionAlbum = {MediaStore.Images.ImageColumns.BUCKET_ID, MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME, MediaStore.MediaColumns.DATA};
    /**
     * Selects which handler permissionGranted posts to: false means the album list, true (set when
     * an album is tapped) means the photo grid.
     */
    public boolean isLoadImage = false;
    /**
     * Display name of the tapped album; the photo query filters on it.
     */
    private String album;


    FrameLayout layoutListView;
    /**
     * Display size in pixels, captured in onCreate before any layout code reads it.
     */
    public static int heightScreen;
    public static int witdhScreen;

    TextView titleText;
    TextView numberSelectText;
    /**
     * Static, so it outlives the activity instance; onCreate clears it. It holds the picked
     * gallery paths until the last crop, then is refilled with the cropped file paths that
     * applyCutOut reads by index.
     */
    public static ArrayList<String> listSelectPaht = new ArrayList<>();
    LinearLayout layoutContainImageSelect;

    int currentEditImage = 0;
    /**
     * Index in listSelectPaht of the photo currently in the crop activity. Releasing Next resets
     * it to 0, and each crop result that is not the last advances it by one.
     */
    int currentSelect = 0;
    final String KEY_INDEX_NAME = "index_name";
    final int SELECT_PHOTO_SAVE = 1;
    /**
     * Cropped file paths in crop order, copied into listSelectPaht once the last crop returns.
     */
    ArrayList<String> listBodyCutContain = new ArrayList<>();


    final int KEY_ZOOM = 338;
    /**
     * Optional background bitmap. When non-null, each masked cut is centered on it; when null,
     * finishCut uses the cut alone and the KEY_ZOOM branch keeps the unmasked source.
     */
    Bitmap bk_source;
    /**
     * Set by calutationDuration from the number of picked photos.
     */
    float duration_frame = 1.0f;
    /**
     * Aspect ratio for the next crop, read from infor.txt using the photo's 1-based index.
     */
    int xImage;
    int yImage;
    TextView titleLoad;

    /**
     * Null until an ad loads, after a failed load, and once an ad has been shown; applyCutOut
     * shows it only when it is non-null.
     */
    InterstitialAd mInterstitialAd;
    /**
     * Height of the bottom ad strip. loadAdViewButtomLayout sets it, and setView() uses it to size
     * the list area and to lift the tray, so it must be set before setView() runs.
     */
    int HIGHT_ADMOD_VIEW;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Status bar and navigation bar styling applies only on Lollipop and later. Any exception
        // is printed and the screen is still built.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                window.setStatusBarColor(Color.parseColor("#ffffff"));
                window.setNavigationBarColor(Color.parseColor("#6f6f6f"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        setContentView(R.layout.activity_album_select);
        // The requested orientation is reset to unspecified on every SDK level except Oreo (API
        // 26), where this code leaves it unchanged.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O)
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);

        // getWidth and getHeight return the display size in pixels. They are stored in static
        // fields that loadAdViewButtomLayout reads a few lines below.
        Display display = getWindowManager().getDefaultDisplay();
        witdhScreen = display.getWidth();
        heightScreen = display.getHeight();


        Intent intent = getIntent();
        if (intent == null) {
            finish();
        }
        // number_limit comes from "limit_number"; the separate "limit" extra below goes into
        // Constants.limit with a default of 10.
        number_limit = getIntent().getIntExtra("limit_number", 0);


        layoutRoot = findViewById(R.id.layout_album_select);
        Constants.limit = intent.getIntExtra("limit", 10);
        progressBar = findViewById(R.id.progress_bar_album_select);

        // Must run before setView(), because it computes HIGHT_ADMOD_VIEW, which setView subtracts
        // from the list height and uses as the tray's bottom margin.
        loadAdViewButtomLayout();


        setView(findViewById(R.id.layout_album_select));
        setView();
        setView(layoutRoot);
        // Clears the static selection, which may still hold paths from an earlier instance, then
        // deletes the temporary image folder.
        listSelectPaht.clear();
        resetFile();
        layoutRoot.setBackgroundColor(Color.WHITE);
        // The analyzer is built once per instance and reused by every applyCutOut call.
        if (mAnalyzer == null) {
            mAnalyzer = createAnalyzer();

        }
        // Requests the interstitial early so it may already be loaded when the last cut-out
        // finishes.
        loadAdmodFULL();


    }


    /**
     * Requests one interstitial. The callback stores the ad on success and clears the reference on
     * failure, so mInterstitialAd is non-null only while a loaded, unshown ad is ready.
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

    AdView adView;
    AdSize adSize;

    /**
     * Adds a full-width strip at the bottom of the root that holds an adaptive banner and a
     * "Loading Ad.." label. The strip's height is the banner height plus 0.6% of the screen
     * height; for a 2340 px screen that adds (int) 14.04 = 14 px.
     */
    public void loadAdViewButtomLayout() {
        AdSize adSize = getAdSize();
        HIGHT_ADMOD_VIEW = adSize.getHeightInPixels(this) + (int) (heightScreen * 0.006);
        FrameLayout layout = Util.createFrameBottom(this, 0, (int) (heightScreen * 0f), witdhScreen, HIGHT_ADMOD_VIEW);
        layoutRoot.addView(layout);


        adView = new AdView(this);
        FrameLayout.LayoutParams RLP = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        RLP.gravity = Gravity.BOTTOM;
        adView.setLayoutParams(RLP);
        adView.setAdUnitId(AppConst.id_baner_admob1);
        adView.setAdSize(adSize);
        layout.addView(adView);


        layout.setBackgroundColor(Color.parseColor("#6f6f6f"));
        // The banner is requested only when no purchase is recorded. The strip and the label are
        // added either way, so the layout keeps the same space.
        if (!com.video.newslideshow.UPDATE.lib.AppConst.STATUS_PURCHASE) {
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        }


        // The label is added after the banner, so it is drawn over the banner's area at half
        // opacity.
        TextView title = new TextView(this);
        FrameLayout.LayoutParams RLPT = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        RLPT.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        RLPT.topMargin = (int) (heightScreen * 0.02);
        title.setLayoutParams(RLPT);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        title.setTypeface(title.getTypeface(), Typeface.NORMAL);
        title.setTextColor(Color.parseColor("#ffffff"));
        layout.addView(title);
        title.setText("Loading Ad..");
        title.setAlpha(0.5f);

    }


    /**
     * Deletes the temporary image folder and ignores any exception thrown while doing so.
     */
    public void resetFile() {
        try {
            File dir = new File(AppUtil.getPath_ImageTemp());
            Util.deleteDir(dir);
        } catch (Exception e) {
        }
    }

    /**
     * Builds the main-thread handler for the photo grid and an observer that reloads photos when
     * media changes. The handler acts on these codes: 1001 starts a load, 2001 hides the grid,
     * 2005 hides the progress bar, and 2002 delivers rows. onStart calls this method and onStop
     * removes both objects.
     */
    public void initLoadImage() {
        handler_image = new Handler() {
            public void handleMessage(Message message) {
                switch (message.what) {
                    case 1001:
                        loadImages();
                        break;
                    case 2001:
                        gridView_Image.setVisibility(View.INVISIBLE);
                        break;
                    case 2005:
                        progressBar.setVisibility(View.INVISIBLE);
                        break;
                    case 2002:
                        // The list is refilled in place rather than replaced, because the adapter
                        // holds this same ArrayList reference; here, on the main thread, where the
                        // adapter and the click handler read it, just before the notify.
                        images.clear();
                        images.addAll((ArrayList<Image>) message.obj);
                        // The first delivery creates the adapter with an item size of 30% of the
                        // screen width and reveals the grid; later deliveries only notify the
                        // adapter.
                        if (adapter_Image == null) {
                            adapter_Image = new CustomImageSelectAdapter(getApplicationContext(),
                                    images, (int) (ListDesignSlideshowActivity.witdhScreen * 0.3));

                            gridView_Image.setAdapter(adapter_Image);
                            progressBar.setVisibility(View.INVISIBLE);
                            gridView_Image.setVisibility(View.VISIBLE);
                            orientationBasedUI(getResources().getConfiguration().orientation);
                        } else {
                            adapter_Image.notifyDataSetChanged();
                            if (actionMode_image != null) {
                                countSelected_image = message.arg1;
                                actionMode_image.setTitle(countSelected_image + " Selected");
                            }
                        }
                        break;
                    default:
                        super.handleMessage(message);
                }
            }
        };

        // The observer is constructed with handler_image, so onChange runs on the main thread and
        // loadImages starts its worker thread from there.
        observer_image = new ContentObserver(handler_image) {
            @Override
            public void onChange(boolean selfChange) {
                loadImages();
            }
        };
        // With notifyForDescendants set to false, only changes reported for exactly this URI
        // trigger a reload.
        getContentResolver().registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, false, observer_image);

    }


    /**
     * Uses the same handler and observer pattern as initLoadImage, but for the album list. It also
     * resets isLoadImage so that the next permission result loads albums.
     */
    public void initLoadAlum() {
        isLoadImage = false;
        handlerAblum = new Handler() {
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 2001://show progress
                        listViewAlbum.setVisibility(View.INVISIBLE);
                        progressBar.setVisibility(View.VISIBLE);
                        break;
                    case 2005:
                        progressBar.setVisibility(View.INVISIBLE);
                        break;
                    case 1001:
                        loadAlbums();
                        break;
                    case 2002:
                        // Refilled on the main thread, where the list view reads it.
                        albums.clear();
                        albums.addAll((ArrayList<Album>) msg.obj);
                        // Album rows use an 80 dp thumbnail size, converted to pixels.
                        if (adapterAlbum == null) {
                            adapterAlbum = new CustomAlbumSelectAdapter(getApplicationContext(), albums, convertDipToPixels(80));
                            listViewAlbum.setAdapter(adapterAlbum);
                            progressBar.setVisibility(View.INVISIBLE);
                            listViewAlbum.setVisibility(View.VISIBLE);
                            orientationBasedUI(getResources().getConfiguration().orientation);
                        } else
                            adapterAlbum.notifyDataSetChanged();
                        break;

                    default:
                        super.handleMessage(msg);
                }
            }
        };
        // Runs on handlerAblum's thread and reloads the album list on any reported media change.
        observerAlbum = new ContentObserver(handlerAblum) {
            @Override
            public void onChange(boolean selfChange, Uri uri) {
                loadAlbums();
            }
        };
        getContentResolver().registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, false, observerAlbum);
    }


    /**
     * Posts a 1001 load request to the handler of the active screen. Both handlers exist only
     * between onStart and onStop.
     */
    @Override
    protected void permissionGranted() {
        if (!isLoadImage) {
            Message message = handlerAblum.obtainMessage();
            message.what = 1001;
            message.sendToTarget();
        } else {
            Message message = handler_image.obtainMessage();
            message.what = 1001;
            message.sendToTarget();
        }
    }

    /**
     * Recreates the handlers and observers on every start, because onStop nulls them, and then
     * begins with the album list.
     */
    @Override
    protected void onStart() {
        super.onStart();

        initLoadAlum();


        initLoadImage();
        // Forcing false here means a restart reloads the album list, even if the grid was showing.
        isLoadImage = false;
        checkPermission();

    }

    /**
     * Stops both loader threads before tearing down. stopThreadAlbum and stopThreadImage join, so
     * the main thread waits until each loader sees the interrupt at its next row check.
     */
    @Override
    protected void onStop() {
        super.onStop();
        stopThreadAlbum();
        stopThreadImage();
        getContentResolver().unregisterContentObserver(observerAlbum);
        observerAlbum = null;
        getContentResolver().unregisterContentObserver(observer_image);
        observer_image = null;
        // Removing pending messages and nulling the handlers makes sendMessageAlbum and
        // sendMessageImage drop any result posted late.
        if (handlerAblum != null) {
            handlerAblum.removeCallbacksAndMessages(null);
            handlerAblum = null;
        }

        if (handler_image != null) {
            handler_image.removeCallbacksAndMessages(null);
            handler_image = null;
        }

    }

    /**
     * listViewAlbum and gridView_Image are created by setView() in onCreate, so they exist here.
     * The adapters may still be null if no load ever finished.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        albums = null;
        if (adapterAlbum != null) {
            adapterAlbum.releaseResources();
        }
        listViewAlbum.setOnItemClickListener(null);

        images = null;
        if (adapter_Image != null) {
            adapter_Image.releaseResources();
        }
        gridView_Image.setOnItemClickListener(null);

    }

    /**
     * The activity handles configuration changes itself here and only recomputes column sizes.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        orientationBasedUI(newConfig.orientation);
    }

    /**
     * Ignores its argument and reads the current display. Albums get a quarter of the width, so
     * 1080 px gives 270. Photos get (W − W/3.2)/3 from the launcher activity's static width, so
     * 1080 gives (int) 742.5 = 742, then 247 px. The grid always uses three columns.
     */
    private void orientationBasedUI(int orientation) {
        WindowManager windowManager = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);

        if (adapterAlbum != null) {
            int columnWidth = (metrics.widthPixels / 4);
            adapterAlbum.setLayoutParams(columnWidth);

        }
        if (adapter_Image != null) {
            int columnWidth = (int) (ListDesignSlideshowActivity.witdhScreen - ListDesignSlideshowActivity.witdhScreen / 3.2) / 3;
            adapter_Image.setLayoutParams(columnWidth);
        }

        if (gridView_Image != null) {
            gridView_Image.setNumColumns(3);
        }
    }


    /**
     * When the grid is showing (the album list is invisible), back returns to the album list
     * instead of leaving; otherwise back leaves as usual.
     */
    @Override
    public void onBackPressed() {
        if (layoutListView != null) {

            if (layoutListView.getVisibility() == View.INVISIBLE) {
                layoutListView.setVisibility(View.VISIBLE);
                layoutImageGrid.setVisibility(View.INVISIBLE);
                titleText.setText("Select Photo");
            } else {
                super.onBackPressed();
            }

        } else
            super.onBackPressed();


    }


    private void loadAlbums() {
        startThreadAlbum(new AlbumLoaderRunnable());
    }


    /**
     * Stops any running loader first, so the older thread has ended before the new one starts and
     * at most one album thread runs.
     */
    private void startThreadAlbum(Runnable runnable) {
        stopThreadAlbum();
        threadAblum = new Thread(runnable);
        threadAblum.start();
    }


    /**
     * interrupt only sets a flag, and the loader checks that flag once per cursor row. join then
     * blocks the caller until run returns.
     */
    private void stopThreadAlbum() {
        if (threadAblum != null && threadAblum.isAlive()) {
            threadAblum.interrupt();
            try {
                threadAblum.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Drops the result when handlerAblum is null, which is the case after onStop.
     */
    private void sendMessageAlbum(int what, ArrayList<Album> list) {
        if (handlerAblum != null) {
            Message message = handlerAblum.obtainMessage();
            message.what = what;
            message.obj = list;
            message.sendToTarget();
        }
    }


    /**
     * Builds the whole screen in code on layoutRoot: a top bar with a back arrow and title; the
     * album list and photo grid stacked in one area; and a bottom tray with picked thumbnails, a
     * clear button, the selected count and Next. Sizes are fractions of the launcher activity's
     * static screen size.
     */
    protected void setView() {
        getAdSize();


        FrameLayout topLayout = new FrameLayout(getApplicationContext());
        FrameLayout.LayoutParams topLayoutParams = new FrameLayout.LayoutParams(
                ListDesignSlideshowActivity.witdhScreen
                , (int) (ListDesignSlideshowActivity.heightScreen * 0.060));
        topLayoutParams.gravity = Gravity.TOP;
        topLayout.setLayoutParams(topLayoutParams);
        layoutRoot.addView(topLayout);

        ImageView imv_back = Util.createImageViewLeft(getApplicationContext(), (int) (ListDesignSlideshowActivity.witdhScreen * 0.030), 0, (int) (ListDesignSlideshowActivity.heightScreen * 0.030), (int) (ListDesignSlideshowActivity.heightScreen * 0.03));
        Glide.with(this).load(Uri.parse("file:///android_asset/icon/icon_back_dark.png")).into(imv_back);
        topLayout.addView(imv_back);
        imv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (layoutListView != null) {
                    if (layoutListView.getVisibility() == View.INVISIBLE) {
                        layoutListView.setVisibility(View.VISIBLE);
                        layoutImageGrid.setVisibility(View.INVISIBLE);
                        titleText.setText("Select Photo");
                    } else {
                        // Calls the superclass method directly, skipping this class's
                        // onBackPressed override, because the visibility check has already been
                        // made here.
                        GalleryActivity_MULTI_BODY.super.onBackPressed();
                    }

                } else GalleryActivity_MULTI_BODY.super.onBackPressed();
            }
        });


        titleText = Util.createTextViewCENTERLEFT(this, (int) (ListDesignSlideshowActivity.heightScreen * 0.07), 0, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        titleText.setTextColor(Color.parseColor("#444444"));
        titleText.setText("Select photos");
        topLayout.addView(titleText);


        // List area height is H minus the 7% top bar, the ad strip and the 20% tray. For example,
        // H = 2000 with a 150 px strip gives 2000 − 140 − 150 − 400 = 1310 px.
        layoutListView = new FrameLayout(this);
        FrameLayout.LayoutParams layoutListViewLayou = new FrameLayout.LayoutParams(
                ListDesignSlideshowActivity.witdhScreen
                , ListDesignSlideshowActivity.heightScreen - (int) (ListDesignSlideshowActivity.heightScreen * 0.07) - HIGHT_ADMOD_VIEW - (int) (heightScreen * 0.2));
        layoutListViewLayou.gravity = Gravity.TOP | Gravity.LEFT;
        layoutListViewLayou.topMargin = (int) (ListDesignSlideshowActivity.heightScreen * 0.07);
        layoutListView.setLayoutParams(layoutListViewLayou);
        layoutRoot.addView(layoutListView);

        listViewAlbum = new ListView(getApplicationContext());
        // Switches to the grid, shows the album name as the title, and loads that album's photos.
        // LoadImage sets isLoadImage so the permission path posts to the image handler.
        listViewAlbum.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                album = albums.get(position).name;
                isLoadImage = true;
                if (album != null) {
                    layoutListView.setVisibility(View.INVISIBLE);
                    layoutImageGrid.setVisibility(View.VISIBLE);
                    titleText.setText(album);
                    LoadImage();
                }

            }
        });
        listViewAlbum.setVerticalScrollBarEnabled(false);
        listViewAlbum.setDividerHeight(0);
        FrameLayout.LayoutParams listViewAlbumLayou = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        listViewAlbumLayou.gravity = Gravity.LEFT | Gravity.TOP;
        listViewAlbum.setLayoutParams(listViewAlbumLayou);
        layoutListView.addView(listViewAlbum);


        layoutImageGrid = new FrameLayout(getApplicationContext());
        // Reuses the album area's LayoutParams so the grid sits exactly over the list; only one of
        // the two is visible at a time.
        layoutImageGrid.setLayoutParams(layoutListViewLayou);
        layoutRoot.addView(layoutImageGrid);

        gridView_Image = new GridView(this);
        gridView_Image.setLayoutParams(listViewAlbumLayou);
        layoutImageGrid.addView(gridView_Image);
        layoutImageGrid.setVisibility(View.INVISIBLE);


        FrameLayout bottom = new FrameLayout(getApplicationContext());
        bottom.setBackgroundColor(Color.parseColor("#f4f2f4"));
        FrameLayout.LayoutParams frameLayout = new FrameLayout.LayoutParams(ListDesignSlideshowActivity.witdhScreen, (int) (ListDesignSlideshowActivity.heightScreen * 0.2));
        frameLayout.gravity = Gravity.BOTTOM;
        // The bottom margin equal to the ad strip height places the tray directly above the strip.
        frameLayout.bottomMargin = HIGHT_ADMOD_VIEW;


        bottom.setLayoutParams(frameLayout);
        layoutRoot.addView(bottom);


        FrameLayout layerView = Util.createLayerBottom(getApplicationContext(), 0, (int) (ListDesignSlideshowActivity.heightScreen * 0.00), ListDesignSlideshowActivity.witdhScreen, (int) (ListDesignSlideshowActivity.heightScreen * 0.13));
        bottom.addView(layerView);


        HorizontalScrollView scrollHorizontalView = new HorizontalScrollView(this);
        layerView.addView(scrollHorizontalView);

        // Thumbnails are added to this row in pick order inside a horizontal scroller.
        layoutContainImageSelect = Util.createLayerLineroButton(this, 0, 0, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        scrollHorizontalView.addView(layoutContainImageSelect);


        ImageView imv_Nexxt = Util.createImageViewRightTop(getApplicationContext(), (int) (ListDesignSlideshowActivity.witdhScreen * 0.030), (int) (ListDesignSlideshowActivity.witdhScreen * 0.010), (int) (ListDesignSlideshowActivity.heightScreen * 0.060 * 6 / 3), (int) (ListDesignSlideshowActivity.heightScreen * 0.06));
        imv_Nexxt.setBackgroundResource(R.drawable.icon_next_select);
        bottom.addView(imv_Nexxt);


        ImageView imv_recycle = Util.createImageViewLeftTOP(getApplicationContext(), (int) (ListDesignSlideshowActivity.witdhScreen * 0.030), (int) (ListDesignSlideshowActivity.heightScreen * 0.00), (int) (ListDesignSlideshowActivity.heightScreen * 0.060), (int) (ListDesignSlideshowActivity.heightScreen * 0.06));
        imv_recycle.setBackgroundResource(R.drawable.icon_recyle_bin);
        bottom.addView(imv_recycle);
        imv_recycle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empties the selection, the thumbnail row and the count together.
                listSelectPaht.clear();
                numberSelectText.setText("" + listSelectPaht.size() + " Selected");
                layoutContainImageSelect.removeAllViews();
            }
        });


        numberSelectText = Util.createTextView(getApplicationContext(), (int) (ListDesignSlideshowActivity.witdhScreen * 0.19), (int) (ListDesignSlideshowActivity.heightScreen * 0.02), ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        numberSelectText.setText("0 Selected");
        numberSelectText.setTextColor(Color.parseColor("#cf7318"));
        bottom.addView(numberSelectText);


        // Adds the tapped photo while fewer than number_limit are picked. The same photo can be
        // picked more than once. The position is checked against images.size() before it is read.
        gridView_Image.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (listSelectPaht != null) {
                    if (listSelectPaht.size() < number_limit) {
                        if (position < images.size()) {
                            listSelectPaht.add(images.get(position).path);
                            numberSelectText.setText("" + listSelectPaht.size() + " Selected");
                            // Scrolls the tray to its right end so the newest thumbnail is
                            // visible.
                            layoutContainImageSelect.addView(addImageSelect(images.get(position).path));
                            ((HorizontalScrollView) layoutContainImageSelect.getParent()).fullScroll(View.FOCUS_RIGHT);
                        }


                    } else {
                        Toast.makeText(getApplicationContext(), "Completed select Images", Toast.LENGTH_SHORT).show();
                    }
                }

            }
        });

        // Acts only when exactly number_limit photos, and at least one, are picked. Pressing
        // shrinks the button to 80%. Releasing restores it and starts the crop chain with the
        // first photo, using the ratio for index 1. Returning true consumes every event; while the
        // count does not match, each touch event shows the "Select N photos" toast.
        imv_Nexxt.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (listSelectPaht.size() == number_limit && listSelectPaht.size() > 0) {

                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        imv_Nexxt.setScaleX(0.80f);
                        imv_Nexxt.setScaleY(0.80f);
                    }
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        try {
                            imv_Nexxt.setScaleX(1f);
                            imv_Nexxt.setScaleY(1f);
                        } catch (Exception e) {

                        }
                        // Resets the chain state so a repeated run starts from the first photo
                        // with no cropped paths left over.
                        currentSelect = 0;
                        listBodyCutContain.clear();
                        xImage = ReadInfor.readRatioImageX(1, AppUtil.getPath_source_effect(MANAGER_DATA.name_effect) + "/infor.txt");
                        yImage = ReadInfor.readRatioImageY(1, AppUtil.getPath_source_effect(MANAGER_DATA.name_effect) + "/infor.txt");

                        CropImage.activity(Uri.fromFile(new File(listSelectPaht.get(currentSelect))))
                                .setAspectRatio(xImage, yImage)
                                .start(GalleryActivity_MULTI_BODY.this);

                    }


                } else
                    Toast.makeText(getApplicationContext(), "Select " + (number_limit) + " photos", Toast.LENGTH_SHORT).show();
                return true;
            }
        });


    }


    /**
     * Converts the display width to dp for the adaptive banner. For example, 1080 px at density
     * 2.75 gives (int) 392.7 = 392 dp.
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
     * Adding 0.5 before truncating rounds positive values to the nearest pixel. For example, 80 dp
     * at density 1.33125 is 106.5, and 106.5 + 0.5 = 107.
     */
    public int convertDipToPixels(float dips) {
        return (int) (dips * getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Builds the segmentation analyzer with the settings below; one instance serves every frame
     * that applyCutOut analyses.
     */
    public MLImageSegmentationAnalyzer createAnalyzer() {
        MLImageSegmentationSetting setting = new MLImageSegmentationSetting.Factory()
                .setExact(true)
                .setAnalyzerType(0)
                .setScene(2)
                .create();
        return MLAnalyzerFactory.getInstance().getImageSegmentationAnalyzer(setting);
    }

    MLImageSegmentationAnalyzer mAnalyzer;

    @Override
    protected void onActivityResult(int requestCode, final int resultCode,
                                    Intent imageReturnedIntent) {
        super.onActivityResult(requestCode, resultCode, imageReturnedIntent);
        // Returns early when no data Intent came back, so such a result leaves currentSelect and
        // the picked lists unchanged.
        if (imageReturnedIntent == null) {
            return;
        }
        switch (requestCode) {

            // Passes a 2000 result's data straight back to the caller and closes the picker.
            case 2000: {
                if (resultCode == Activity.RESULT_OK) {
                    setResult(Activity.RESULT_OK, imageReturnedIntent);
                    finish();
                }
                break;
            }
            // Takes the first bitmap in the shared list and saves it as temp.png in the output
            // temp folder. When bodies are expected, it adds the masked cut, centered on bk_source
            // when that is set, before finishing with RESULT_OK. When number_body is 0, the list
            // is left empty.
            case KEY_ZOOM: {
                if (resultCode == Activity.RESULT_OK) {

                    try {
                        Util.deleteDir(new File(AppUtil.getPath_Out_Temp()));
                        AppUtil.createAllFolderIfNotExit();
                        Bitmap bitmap_source = MANAGER_DATA.list_bitmap_photo_link.get(0);
                        MANAGER_DATA.list_bitmap_photo_link.clear();
                        Util.savePhotoBitmap(bitmap_source, AppUtil.getPath_Out_Temp(), "temp.png");


                        if (MANAGER_DATA.number_body > 0) {
                            Bitmap cut = Util.cropBitmapWithMask(applyEffectToBody(bitmap_source, 1), bitmap_source);
                            if (bk_source != null) {
                                bitmap_source = Util.bitmapOverlayToCenter(bk_source, cut);
                            }
                            MANAGER_DATA.list_bitmap_photo_link.add(bitmap_source);
                        }
                        setResult(Activity.RESULT_OK, new Intent());
                        finish();
                    } catch (Exception e) {

                        Toast.makeText(GalleryActivity_MULTI_BODY.this, "Can't select photos", Toast.LENGTH_SHORT).show();
                        finish();
                    }


                }
                // falls through to the crop result check
            }
            // Each crop result either ends the chain or starts the next crop. With three picks:
            // after crop 0, 0 < 2, so ratio index 2 is read and photo 1 is cropped; after crop 1,
            // ratio index 3 is read and photo 2 is cropped; after crop 2, 2 >= 2, so the three
            // cropped paths replace listSelectPaht and CopyFile starts the cut-outs.
            case CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE: {
                CropImage.ActivityResult result = CropImage.getActivityResult(imageReturnedIntent);
                if (resultCode == Activity.RESULT_OK && result != null) {
                    if (currentSelect >= listSelectPaht.size() - 1) {
                        Uri resultUri = result.getUri();
                        listBodyCutContain.add(resultUri.getPath());
                        listSelectPaht.clear();
                        for (int r = 0; r < listBodyCutContain.size(); r++) {
                            listSelectPaht.add(listBodyCutContain.get(r));

                        }


                        new CopyFile().execute();

                    } else {
                        Uri resultUri = result.getUri();
                        listBodyCutContain.add(resultUri.getPath());
                        // currentSelect + 2 is the 1-based index of the next photo, read before
                        // currentSelect is advanced.
                        xImage = ReadInfor.readRatioImageX(currentSelect + 2, AppUtil.getPath_source_effect(MANAGER_DATA.name_effect) + "/infor.txt");
                        yImage = ReadInfor.readRatioImageY(currentSelect + 2, AppUtil.getPath_source_effect(MANAGER_DATA.name_effect) + "/infor.txt");
                        currentSelect += 1;

                        CropImage.activity(Uri.fromFile(new File(listSelectPaht.get(currentSelect))))
                                .setAspectRatio(xImage, yImage)
                                .start(this);
                    }


                }


                break;
            }
        }


    }

    /**
     * Looks up the effect type for the 1-based body index in infor.txt. Type 1 returns a copy
     * rendered through GPUImage with a filter group that holds the grayscale filter. Type 0, or
     * any other value, returns the input bitmap itself.
     */
    public Bitmap applyEffectToBody(Bitmap bitmap_source, int index_static) {
        int type = ReadInfor.readTypeEffect(index_static, AppUtil.getPath_source_effect(MANAGER_DATA.name_effect) + "/infor.txt");
        if (type == 0) {
            return bitmap_source;
        } else if (type == 1) {
            GPUImage mGPUImage = new GPUImage(this);
            GPUImageFilterGroup filterGroup = new GPUImageFilterGroup();
            GPUImageGrayscaleFilter grayscaleFilter = new GPUImageGrayscaleFilter();
            GPUImageBrightnessFilter brightnessFilter = new GPUImageBrightnessFilter(0.2f);
            filterGroup.addFilter(grayscaleFilter);
            mGPUImage.setFilter(filterGroup);
            return mGPUImage.getBitmapWithFilterApplied(bitmap_source);
        }


        return bitmap_source;
    }

    /**
     * Turns the segmented foregrounds into final body images. For body r (0-based) it applies
     * effect r+1, masks the source with that result, centers the cut on bk_source when set, saves
     * tempR.png and records the path. Only indexes below both number_body and the list size are
     * processed, so number_body 2 with three foregrounds writes temp0.png and temp1.png.
     */
    public void finishCut() {
        try {
            // Clears the output folder first so files from an earlier run cannot mix in.
            Util.deleteDir(new File(AppUtil.getPath_Out_Temp()));
            AppUtil.createAllFolderIfNotExit();

            ArrayList<Bitmap> list_bitmap_ready = new ArrayList<>();
            MANAGER_DATA.list_photo_link.clear();

            for (int r = 0; r < MANAGER_DATA.number_body; r++) {
                if (r < MANAGER_DATA.list_bitmap_photo_link.size()) {
                    Bitmap bitmap_source = MANAGER_DATA.list_bitmap_photo_link.get(r);
                    Bitmap cut = Util.cropBitmapWithMask(applyEffectToBody(bitmap_source, r + 1), bitmap_source);
                    bitmap_source = bk_source != null ? Util.bitmapOverlayToCenter(bk_source, cut) : cut;

                    list_bitmap_ready.add(bitmap_source);

                    String path_body = Util.savePhotoBitmap(bitmap_source, AppUtil.getPath_Out_Temp(), "temp" + r + ".png");
                    MANAGER_DATA.list_photo_link.add(path_body);
                }


            }


            // Replaces the shared bitmap list with the processed bitmaps, in the same order as
            // list_photo_link.
            MANAGER_DATA.list_bitmap_photo_link.clear();
            MANAGER_DATA.list_bitmap_photo_link.addAll(list_bitmap_ready);

            Intent intent = new Intent();
            setResult(Activity.RESULT_OK, intent);
            finish();
        } catch (Exception e) {

            // On any failure it shows a toast and closes without calling setResult here.
            Toast.makeText(GalleryActivity_MULTI_BODY.this, "Can't select photos", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    /**
     * Segments the crop at index_static, then recurses to the next index from the success
     * callback. Frames are therefore analysed one at a time, and each foreground is appended to
     * list_bitmap_photo_link in photo order. The last success dismisses the loading dialog and
     * calls finishCut, after the interstitial closes when one was loaded. A null foreground clears
     * the list and returns RESULT_CANCELED.
     */
    public void applyCutOut(final ArrayList<String> list_source_body, final int index_static) {

        try {
            MLFrame frame = MLFrame.fromFilePath(this, Uri.fromFile(new File(list_source_body.get(index_static))));
            Task<MLImageSegmentation> task = mAnalyzer.asyncAnalyseFrame(frame);
            task.addOnSuccessListener(new OnSuccessListener<MLImageSegmentation>() {
                @Override
                public void onSuccess(MLImageSegmentation mlImageSegmentation) {
                    // The output temp folder is deleted and recreated on every success; finishCut
                    // clears it once more before writing.
                    Util.deleteDir(new File(AppUtil.getPath_Out_Temp()));
                    AppUtil.createAllFolderIfNotExit();

                    if (mlImageSegmentation.getForeground() != null) {
                        // Only the last index ends the chain; every earlier index appends its
                        // foreground and moves on.
                        if (index_static >= list_source_body.size() - 1) {


                            DialogLoading.dimissedDialog_have_perent();

                            if (mInterstitialAd != null) {
                                mInterstitialAd.show(GalleryActivity_MULTI_BODY.this);
                                // A failure to show the ad goes through the dismiss path, so the
                                // foreground is still added and finishCut still runs.
                                mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                                    @Override
                                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                                        onAdDismissedFullScreenContent();
                                    }

                                    @Override
                                    public void onAdShowedFullScreenContent() {
                                        // Called when fullscreen content is shown.
                                        // Make sure to set your reference to null so you don't
                                        // show it a second time.
                                        mInterstitialAd = null;

                                    }

                                    @Override
                                    public void onAdDismissedFullScreenContent() {
                                        MANAGER_DATA.list_bitmap_photo_link.add(mlImageSegmentation.getForeground());

                                        finishCut();

                                    }
                                });
                            } else {
                                MANAGER_DATA.list_bitmap_photo_link.add(mlImageSegmentation.getForeground());

                                finishCut();

                            }
                        } else {

                            MANAGER_DATA.list_bitmap_photo_link.add(mlImageSegmentation.getForeground());


                            // The recursion reads the static listSelectPaht, which is the same
                            // list CopyFile passed in.
                            applyCutOut(GalleryActivity_MULTI_BODY.listSelectPaht, index_static + 1);

                        }

                    } else {
                        DialogLoading.dimissedDialog_have_perent();
                        MANAGER_DATA.list_bitmap_photo_link.clear();
                        Intent intent = new Intent();
                        setResult(Activity.RESULT_CANCELED, intent);
                        finish();
                    }


                }
            });
            // A failed segmentation, like a crop that cannot be read (below), closes the picker
            // with no result, as a photo without a body does.
            task.addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(Exception e) {
                    DialogLoading.dimissedDialog_have_perent();
                    setResult(Activity.RESULT_CANCELED, new Intent());
                    finish();
                }
            });
        } catch (Exception e) {
            DialogLoading.dimissedDialog_have_perent();
            setResult(Activity.RESULT_CANCELED, new Intent());
            finish();
        }
    }


    /**
     * Writes bmp as a quality-100 JPEG to storepath/name, whatever extension name carries, and
     * returns the file path, or an empty string when writing fails. mkdir creates only the last
     * folder level.
     */
    public String savePhoto(Bitmap bmp, String storepath, String name) {
        File imageFileFolder = new File(storepath);
        imageFileFolder.mkdir();
        FileOutputStream out = null;
        File imageFileName = new File(imageFileFolder, name);
        try {
            out = new FileOutputStream(imageFileName);
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();
            return imageFileName.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public String fromInt(int val) {
        return String.valueOf(val);
    }

    /**
     * On KitKat and later, asks the media scanner to index this single file; on older versions,
     * broadcasts a media-mounted event for the whole external storage root.
     */
    public void scanPhoto(final String imageFileName) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            File file = new File(imageFileName);
            Uri contentUri = Uri.fromFile(file);
            mediaScanIntent.setData(contentUri);
            this.sendBroadcast(mediaScanIntent);
        } else {
            this.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStorageDirectory())));
        }
    }

    /**
     * Up to 20 picked photos gives 1.5. Any larger count gives 1, whether or not it is within 50;
     * for example, 21 and 60 both give 1.
     */
    public void calutationDuration() {
        duration_frame = 1f;
        if (listSelectPaht.size() <= 20) {
            duration_frame = 1.5f;
        } else if (listSelectPaht.size() <= 50) {
            duration_frame = 1f;
        }
    }


    /**
     * Builds one tray thumbnail: a square frame 13% of the screen height, the photo at 12% aligned
     * to its bottom, and a remove icon at its top-left. Removing the thumbnail drops its view and
     * one matching path, then updates the count.
     */
    public FrameLayout addImageSelect(final String paht) {
        final FrameLayout frameLayout = new FrameLayout(getApplicationContext());
        LinearLayout.LayoutParams LP = new LinearLayout.LayoutParams((int) (ListDesignSlideshowActivity.heightScreen * 0.13), (int) (ListDesignSlideshowActivity.heightScreen * 0.13));
        LP.gravity = Gravity.BOTTOM;
        frameLayout.setLayoutParams(LP);
        final ImageView image = new ImageView(this);
        FrameLayout.LayoutParams LPL = new FrameLayout.LayoutParams((int) (ListDesignSlideshowActivity.heightScreen * 0.12), (int) (ListDesignSlideshowActivity.heightScreen * 0.12));
        LPL.gravity = Gravity.BOTTOM;
        image.setPadding(4, 4, 4, 4);
        image.setLayoutParams(LPL);
        frameLayout.addView(image);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        RequestOptions requestOptions = new RequestOptions();
        requestOptions.diskCacheStrategy(DiskCacheStrategy.ALL);
        requestOptions.centerCrop();
        requestOptions.placeholder(R.drawable.image_placeholder);
        Glide.with(getApplicationContext()).load(paht).apply(requestOptions).into(image);


        final ImageView imageExit = new ImageView(getApplicationContext());
        FrameLayout.LayoutParams LPExit = new FrameLayout.LayoutParams(ListDesignSlideshowActivity.witdhScreen / 20, ListDesignSlideshowActivity.witdhScreen / 20);
        LPExit.gravity = Gravity.TOP | Gravity.LEFT;
        LPExit.topMargin = ListDesignSlideshowActivity.witdhScreen / 50;
        LPExit.leftMargin = ListDesignSlideshowActivity.witdhScreen / 100;
        imageExit.setLayoutParams(LPExit);
        imageExit.setBackgroundResource(R.drawable.icon_remove);
        frameLayout.addView(imageExit);

        // Clears the thumbnail's images before detaching its frame from the tray.
        imageExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                image.setBackground(null);
                image.setImageBitmap(null);
                imageExit.setBackgroundResource(0);
                layoutContainImageSelect.removeView(frameLayout);
                // With one path left, the list is simply cleared. Otherwise the first entry equal
                // to paht is removed; for a photo picked twice, that is one of its two copies.
                if (listSelectPaht.size() == 1) {
                    listSelectPaht.clear();
                } else {
                    removeStringArray(listSelectPaht, paht);
                }

                numberSelectText.setText(listSelectPaht.size() + " Images");
            }
        });
        return frameLayout;
    }


    /**
     * Removes only the first equal entry. The break right after remove is required, because
     * continuing a for-each over an ArrayList after removing from it throws
     * ConcurrentModificationException.
     */
    public void removeStringArray(ArrayList<String> list, String name) {
        for (String n : list) {
            if (n.equals(name)) {
                list.remove(n);
                break;
            }
        }
    }


    /**
     * Sets isLoadImage before checkPermission so that permissionGranted posts to the image handler
     * rather than the album handler.
     */
    public void LoadImage() {
        isLoadImage = true;
        checkPermission();
    }


    private void loadImages() {
        startThreadImage(new ImageLoaderRunnable());
    }


    /**
     * Like startThreadAlbum, it ends the previous photo loader before starting a new one.
     */
    private void startThreadImage(Runnable runnable) {
        stopThreadImage();
        thread_image = new Thread(runnable);
        thread_image.start();
    }


    private void stopThreadImage() {
        if (thread_image != null && thread_image.isAlive()) {
            thread_image.interrupt();
            try {
                thread_image.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    private void sendMessageImage(int what) {
        sendMessageImage(what, 0, null);
    }

    /**
     * Drops the message when handler_image is null, which is the case after onStop.
     */
    private void sendMessageImage(int what, int countSelectedImage, ArrayList<Image> list) {
        if (handler_image != null) {
            Message message = handler_image.obtainMessage();
            message.what = what;
            message.arg1 = countSelectedImage;
            message.obj = list;
            message.sendToTarget();
        }
    }


    /**
     * Runs off the main thread. It reads the tapped album's photos from MediaStore, newest first,
     * and hands them over with a 2002 message; it never touches views directly.
     */
    private class ImageLoaderRunnable implements Runnable {

        @Override
        public void run() {
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
            try {
                // Only a load made before the adapter exists hides the grid. Later reloads keep
                // showing the old rows until the new ones arrive.
                if (adapter_Image == null)
                    sendMessageImage(2001);

                int count = 0;

                // Remembers the ids of photos flagged as selected whose files still exist, so the
                // flag survives a reload.
                HashSet<Long> selectedIds = new HashSet<>();
                if (images != null) {
                    for (int i = 0, l = images.size(); i < l; i++) {
                        Image image = images.get(i);
                        if (new File(image.path).exists() && image.isSelected) {
                            selectedIds.add(image.id);
                        }
                    }
                }

                // Filters by display name, so buckets that share a name are listed together. Rows
                // are sorted oldest to newest by DATE_ADDED, and walking from the last row puts
                // the newest first.
                Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        projection_Image, "bucket_display_name =?", new String[]{album}, MediaStore.Images.ImageColumns.DATE_ADDED);
                // A null cursor only hides the progress bar and leaves the grid as it was.
                if (cursor == null) {
                    sendMessageImage(2005);
                    return;
                }

                ArrayList<Image> temp = new ArrayList<>(cursor.getCount());
                if (cursor.moveToLast()) {
                    do {
                        // Checked on every row, so stopThreadImage's interrupt ends the loop at
                        // the next row and the partial list is discarded.
                        if (Thread.interrupted()) {
                            return;
                        }

                        long id = cursor.getLong(cursor.getColumnIndex(projection_Image[0]));
                        String name = cursor.getString(cursor.getColumnIndex(projection_Image[1]));
                        String path = cursor.getString(cursor.getColumnIndex(projection_Image[2]));

                        boolean isSelected = selectedIds.contains(id);
                        if (isSelected) {
                            count++;
                        }

                        File file = new File(path);
                        // Rows whose file no longer exists on disk are skipped.
                        if (file.exists())
                            temp.add(new Image(id, name, path, isSelected));

                    } while (cursor.moveToPrevious());
                }
                cursor.close();

                // Creates images here when it is null, so the 2002 case has a list to refill.
                if (images == null)
                    images = new ArrayList<Image>();

                // Passes the selected count in arg1 so the handler can update the action mode
                // title, and the new rows, which the handler puts in images on the main thread.
                sendMessageImage(2002, count, temp);

            } catch (Exception e) {

            }


        }
    }


    /**
     * Builds one Album per bucket from every image row, walking newest first in the same way as
     * the photo loader.
     */
    private class AlbumLoaderRunnable implements Runnable {

        @Override
        public void run() {
            try {
                android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
                // Hides the list and shows the progress bar only for the first load, before the
                // adapter exists.
                if (adapterAlbum == null)
                    sendMessageAlbum(2001, null);

                Cursor cursor = getApplicationContext().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        projectionAlbum, null, null, MediaStore.Images.ImageColumns.DATE_ADDED);
                if (cursor == null) {
                    sendMessageAlbum(2005, null);
                    return;
                }

                ArrayList<Album> temp = new ArrayList<>(cursor.getCount());
                HashSet<Long> albumSet = new HashSet<>();
                File file;
                if (cursor.moveToLast()) {
                    do {
                        if (Thread.interrupted()) {
                            return;
                        }

                        long albumId = cursor.getLong(cursor.getColumnIndex(projectionAlbum[0]));
                        String albumName = cursor.getString(cursor.getColumnIndex(projectionAlbum[1]));
                        String albumCover = cursor.getString(cursor.getColumnIndex(projectionAlbum[2]));


                        // The first row seen for a bucket id is its newest, so it becomes the
                        // cover. The id is recorded only when that file exists, so a bucket whose
                        // newest file is gone uses the next older existing file as its cover, and
                        // a bucket with no existing files is left out.
                        if (!albumSet.contains(albumId)) {
                            file = new File(albumCover);
                            if (file.exists()) {
                                temp.add(new Album(albumName, albumCover));

                                albumSet.add(albumId);
                            }
                        }
                    } while (cursor.moveToPrevious());
                }
                cursor.close();

                // Creates albums here when it is null, so the 2002 case has a list to refill.
                if (albums == null)
                    albums = new ArrayList<>();

                sendMessageAlbum(2002, temp);

            } catch (Exception e) {
            }
        }
    }


    /**
     * Bridge between the last crop and the cut-outs. It shows the loading dialog with a
     * percentage, clears both shared MANAGER_DATA lists on a worker thread, then starts
     * applyCutOut at index 0 on the main thread. The dialog stays up until applyCutOut dismisses
     * it.
     */
    public class CopyFile extends AsyncTask<Void, Integer, Void> {
        Bitmap source_body;
        String link_body_source;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            DialogLoading.getNewProcess_Have_percent(GalleryActivity_MULTI_BODY.this, "Loading", false).show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            RequestOptions requestOptions = new RequestOptions();
            requestOptions.diskCacheStrategy(DiskCacheStrategy.NONE);
            requestOptions.skipMemoryCache(true);
            requestOptions.centerCrop();
            // Clearing here makes applyCutOut append foregrounds to an empty list, so index r
            // matches photo r in finishCut.
            MANAGER_DATA.list_bitmap_photo_link.clear();
            MANAGER_DATA.list_photo_link.clear();


            return null;

        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            // A value of -1 shows a toast; any other value v shows progress as (v+1)/count, so 0
            // with three photos shows 1/3.
            if (DialogLoading.progressStatus_have_percent != null) {
                if (values[0] != -1)
                    DialogLoading.progressStatus_have_percent.setMessage((values[0] + 1) + "/" + listSelectPaht.size());
                else Toast.makeText(GalleryActivity_MULTI_BODY.this, "Can't pick phot", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            try {

                // applyCutOut catches its own failures and closes with RESULT_CANCELED, so this
                // try only wraps the call.
                applyCutOut(GalleryActivity_MULTI_BODY.listSelectPaht, 0);

            } catch (Exception e) {
            }

        }
    }
}
