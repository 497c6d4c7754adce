/*
 * Lets the user browse the device's photo albums, pick photos up to a limit, crop the first one,
 * cut a body out of it with on-device segmentation and return the results through the shared
 * MANAGER_DATA lists. On each start, the activity builds one Handler and one ContentObserver for
 * albums and one pair for images. When permissionGranted runs, it posts 1001 to one of the
 * handlers, which starts a background loader thread; each loader queries MediaStore and posts its
 * list back with 2002, and the UI thread copies that list into the adapter's list. The Next button
 * starts the cropper with a ratio read from the effect's infor.txt. The crop result runs CopyFile,
 * which decodes the bitmap and calls applyCutOut; that in turn opens ZoomBody_MULTI_BODY_Activity
 * under KEY_ZOOM, whose result builds one cut-out per effect image and finishes with RESULT_OK.
 * The static listSelectPaht, the static screen sizes, bk_source and xImage/yImage are shared
 * between these steps, so their order matters.
 */
package com.video.newslideshow.UPDATE.templates.cut_out_body;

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
import android.os.Process;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.ActionMode;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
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

import androidx.annotation.NonNull;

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
import com.huawei.hms.mlsdk.MLAnalyzerFactory;
import com.huawei.hms.mlsdk.common.MLFrame;
import com.huawei.hms.mlsdk.imgseg.MLImageSegmentation;
import com.huawei.hms.mlsdk.imgseg.MLImageSegmentationAnalyzer;
import com.huawei.hms.mlsdk.imgseg.MLImageSegmentationScene;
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
import com.video.newslideshow.UPDATE.templates.MUTIL_CUT_OUT.ZoomBody_MULTI_BODY_Activity;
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
 * Extends HelperActivity and overrides its permissionGranted hook, which is where loading of
 * albums or images actually begins.
 */
public class GalleryActivity_CutOut extends HelperActivity {

    private GridView gridView_Image;
    private CustomImageSelectAdapter adapter_Image;
    private ActionMode actionMode_image;
    /**
     * Only written from arg1 of a 2002 image message, and only while actionMode_image is non-null.
     */
    private int countSelected_image;
    /**
     * Comes from the "limit_number" extra, default 0. A grid tap adds a path only while the list
     * is shorter than this, and Next needs the list size to equal it and be above zero, so with 0
     * nothing can be picked or continued.
     */
    public int number_limit = 0;
    private ProgressBar progressBar;
    /**
     * The album loader thread and the handler it reports to. startThreadAlbum interrupts and joins
     * any running loader first, so at most one album thread runs at a time.
     */
    private Thread threadAblum;
    private Handler handlerAblum;
    /**
     * AlbumLoaderRunnable reads these columns by position: index 0 is the bucket id, 1 the bucket
     * name and 2 the file path. Reordering the array changes what each read returns.
     */
    private final String[] projectionAlbum =
            new String[] {
                    MediaStore.Images.Media.BUCKET_ID,
                    MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
                    MediaStore.Images.Media.DATA
            };

    /**
     * ImageLoaderRunnable reads index 0 as the row id, 1 as the display name and 2 as the file
     * path.
     */
    private final String[] projection_Image = new String[] {
            MediaStore.Images.ImageColumns._ID,
            MediaStore.Images.ImageColumns.DISPLAY_NAME,
            MediaStore.Images.ImageColumns.DATA};

    private ContentObserver observerAlbum;
    private ContentObserver observer_image;
    private Thread thread_image;
    private Handler handler_image;
    /**
     * The bucket display name of the tapped album. The image query filters on the name, not the
     * bucket id, so images from all buckets sharing that name appear together.
     */
    private String album;
    /**
     * Decides which handler permissionGranted sends 1001 to: false loads albums, true loads the
     * chosen album's images.
     */
    public boolean isLoadImage = false;
    int currentEditImage = 0;
    private CustomAlbumSelectAdapter adapterAlbum;
    private ArrayList<Album> albums;
    private ArrayList<Image> images;
    /**
     * Static, so it outlives this instance; onCreate clears it. It holds picked paths in tap
     * order, and after a crop it holds only the cropped file's path.
     */
    public static ArrayList<String> listSelectPaht =  new ArrayList<String>();
    final String KEY_INDEX_NAME = "index_name";
    final int SELECT_PHOTO_SAVE = 1;
    final int KEY_ZOOM = 338;

    /**
     * Raw display size from onCreate. The ad strip sizing reads these fields, while most view
     * sizes use the fields of the same name on ListDesignSlideshowActivity.
     */
    public static int witdhScreen,heightScreen;
    TextView titleText;
    FrameLayout layoutListView;
    FrameLayout layoutImageGrid;
    float duration_frame = 1.0f;
    private ListView listViewAlbum;
    private FrameLayout layoutRoot;
    /**
     * Height of the bottom ad strip. loadAdViewButtomLayout sets it, and setView subtracts it when
     * sizing the album list, so it must be set first.
     */
    int HIGHT_ADMOD_VIEW;
    AdView adView;
    LinearLayout layoutContainImageSelect;
    MLImageSegmentationAnalyzer mAnalyzer;
    /**
     * Optional background loaded by CopyFile when the effect folder has bg_merge_1.jpg; the
     * KEY_ZOOM result centers each cut-out on it.
     */
    Bitmap bk_source;
    /**
     * Read from infor.txt. They serve as the cropper's aspect ratio and as the pixel size CopyFile
     * decodes to, and CopyFile falls back to 640 by 640 when either is 0.
     */
    int xImage,yImage;
    AdSize adSize;
    /**
     * Null until a load succeeds, and null again after a failed load or once the ad has shown. No
     * new load is made afterwards, so at most one interstitial per onCreate.
     */
    InterstitialAd mInterstitialAd;
    TextView titleLoad,numberSelectText;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Status and navigation bar styling; any exception is only printed, so the screen still
        // builds.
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
        // Orientation is left unspecified on every API level except 26.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
        // Cached in static fields before any view is built, because the layout methods below read
        // them.
        Display display = getWindowManager().getDefaultDisplay();
        witdhScreen = display.getWidth();
        heightScreen = display.getHeight();
        final Intent intent = getIntent();
        if (intent == null) {
            finish();
        }
        // Two separate extras: "limit_number" caps this screen's selection, while "limit" (default
        // 10) goes to the shared Constants.limit.
        number_limit = getIntent().getIntExtra("limit_number", 0);
        layoutRoot = (FrameLayout) findViewById(R.id.layout_album_select);
        Constants.limit = intent.getIntExtra("limit", 10);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar_album_select);
        // Must follow the assignment of layoutRoot and come before setView, since it adds the ad
        // strip to layoutRoot and computes HIGHT_ADMOD_VIEW.
        loadAdViewButtomLayout();
        setView((FrameLayout) findViewById(R.id.layout_album_select));

        setView();
        setView(layoutRoot);
        // Clears paths left over from an earlier visit, because the list is static.
        listSelectPaht.clear();
        resetFile();
        layoutRoot.setBackgroundColor(Color.parseColor("#ffffff"));

        // Created once per activity; applyCutOut uses it without a null check.
        if (mAnalyzer == null) {
            mAnalyzer = createAnalyzer();
        }
        // The interstitial loads in the background; applyCutOut shows it only if it has arrived by
        // then.
        loadAdmodFULL();
    }

    /**
     * Loads one interstitial asynchronously. The callbacks only set or clear mInterstitialAd and
     * never retry.
     */
    public void loadAdmodFULL(){
        AdRequest adRequest = new AdRequest.Builder()
                .build();

        InterstitialAd.load(this, AppConst.id_full_admob1, adRequest,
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
    /**
     * Builds the bottom strip as tall as the adaptive banner plus 0.6% of the screen height. For
     * example, a banner reporting 150 px on a 2000 px screen gives 150 + 12 = 162.
     */
    public void loadAdViewButtomLayout() {
        AdSize adSize = getAdSize();
        HIGHT_ADMOD_VIEW = adSize.getHeightInPixels(this) + (int) (heightScreen * 0.006);
        FrameLayout bottomLayout = Util.createFrameBottom(this,0,(int)(heightScreen * 0.0),witdhScreen,HIGHT_ADMOD_VIEW);
        layoutRoot.addView(bottomLayout);
        adView = new AdView(this);
        FrameLayout.LayoutParams adParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,  FrameLayout.LayoutParams.WRAP_CONTENT);
        adParams.gravity = Gravity.BOTTOM;
        adView.setLayoutParams(adParams);
        adView.setAdUnitId(AppConst.id_baner_admob1);
        adView.setAdSize(adSize);
        bottomLayout.addView(adView);
        bottomLayout.setBackgroundColor(Color.parseColor("#6f6f6f"));
         // The purchase flag is read from the UPDATE.lib AppConst, a different class from the
         // imported AppConst that holds the ad unit ids. A purchased state leaves the banner
         // empty.
         if (!com.video.newslideshow.UPDATE.lib.AppConst.STATUS_PURCHASE){
             AdRequest adRequest = new AdRequest.Builder().build();
             adView.loadAd(adRequest);
         }
        // A local label that is added after the banner, so it draws above it at the top of the
        // strip at half opacity; its text never changes here.
        TextView titleLoad = new TextView(this);
        FrameLayout.LayoutParams titleParam = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,FrameLayout.LayoutParams.WRAP_CONTENT);
        titleParam.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        titleParam.topMargin = (int)(heightScreen * 0.02);
        titleLoad.setLayoutParams(titleParam);
        titleLoad.setTextSize(TypedValue.COMPLEX_UNIT_SP,14);
        titleLoad.setTypeface(titleLoad.getTypeface(), Typeface.NORMAL);
        titleLoad.setTextColor(Color.parseColor("#ffffff"));
        bottomLayout.addView(titleLoad);
        titleLoad.setText("Loading Ad..");
        titleLoad.setAlpha(0.5f);

    }
    /**
     * Deletes the temporary image folder at startup; any failure is ignored.
     */
    public void resetFile() {
        try {
            Util.deleteDir(new File(AppUtil.getPath_ImageTemp()));
        } catch (Exception e) {

        }
    }
    /**
     * The handler is built on the thread that runs onStart, so its messages are handled on the UI
     * thread. Code 2001 hides the grid, 2005 hides the progress bar, 1001 starts a loader thread
     * and 2002 delivers a loaded list.
     */
    public void initLoadImage() {
        //handler load image

        handler_image =
                new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        switch (msg.what) {
                            case 2001:
                                // Only sent while no adapter exists, so the grid is hidden during
                                // the first load only.
                                gridView_Image.setVisibility(View.INVISIBLE);
                                break;

                            case 2005:
                                progressBar.setVisibility(View.INVISIBLE);
                                break;

                            case 1001:
                                loadImages();
                                break;
                            case 2002:
                                // The loader's new list goes into the adapter's list here, on the
                                // UI thread, together with the notify.
                                if (images == null) {
                                    images = new ArrayList<>();
                                }
                                images.clear();
                                // The cast holds because only ImageLoaderRunnable posts 2002 to
                                // this handler, with an ArrayList<Image> as obj.
                                images.addAll((ArrayList<Image>) msg.obj);
                                if (adapter_Image == null) {
                                    // The adapter is made once and keeps a reference to images, so
                                    // later loads only clear and refill that same list and notify.
                                    // Thumbnails are 30% of the screen width.
                                    adapter_Image = new CustomImageSelectAdapter(
                                            getApplicationContext(), images, (int)(ListDesignSlideshowActivity.witdhScreen * 0.3));
                                    gridView_Image.setAdapter(adapter_Image);
                                    progressBar.setVisibility(View.INVISIBLE);
                                    gridView_Image.setVisibility(View.VISIBLE);
                                    // Item sizes can only be set once the adapter exists, so they
                                    // are applied here on the first delivery.
                                    orientationBasedUI(getResources().getConfiguration().orientation);
                                } else {
                                    adapter_Image.notifyDataSetChanged();

                                    if (actionMode_image != null) {
                                        countSelected_image = msg.arg1;
                                        actionMode_image.setTitle(
                                                countSelected_image + " Selected");
                                    }
                                }
                                break;
                            default:
                                super.handleMessage(msg);
                                break;
                        }
                    }
                };

        // Any change directly under the external images URI starts a reload. onChange runs on
        // handler_image's thread and only spawns a loader thread.
        observer_image = new ContentObserver(handler_image) {
            @Override
            public void onChange(boolean selfChange) {
                loadImages();
            }
        };
        // Registered in every onStart and unregistered in onStop, so the registrations stay
        // paired.
        this.getContentResolver()
                .registerContentObserver(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, false, observer_image);
    }

    /**
     * Resets isLoadImage so that the next permissionGranted loads albums. The handler mirrors the
     * image handler, except that 2001 also shows the progress bar.
     */
    public void initLoadAlum() {
        isLoadImage = false;

        handlerAblum =    new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        switch (msg.what) {

                            case 2001:
                                progressBar.setVisibility(View.VISIBLE);
                                listViewAlbum.setVisibility(View.INVISIBLE);
                                break;

                            case 2005:
                                progressBar.setVisibility(View.INVISIBLE);
                                break;

                            case 1001:
                                loadAlbums();
                                break;

                            case 2002:
                                if (albums == null) {
                                    albums = new ArrayList<>();
                                }
                                albums.clear();
                                albums.addAll((ArrayList<Album>) msg.obj);
                                // Made once; album rows start at 80dp and are resized by
                                // orientationBasedUI.
                                if (adapterAlbum == null) {
                                    adapterAlbum =  new CustomAlbumSelectAdapter(
                                                    getApplicationContext(), albums, convertDipToPixels(80));

                                    listViewAlbum.setAdapter(adapterAlbum);
                                    progressBar.setVisibility(View.INVISIBLE);
                                    listViewAlbum.setVisibility(View.VISIBLE);
                                    orientationBasedUI(
                                            getResources().getConfiguration().orientation);

                                } else {
                                    adapterAlbum.notifyDataSetChanged();
                                }

                                break;
                            default:
                                super.handleMessage(msg);
                                break;
                        }
                    }
                };

        // Overrides the two-argument onChange, so a change to the images URI reloads the album
        // list.
        observerAlbum = new ContentObserver(handlerAblum) {
                    @Override
                    public void onChange(boolean selfChange, Uri uri) {
                        loadAlbums();
                    }
                };
        this.getContentResolver()
                .registerContentObserver(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, false, observerAlbum);

    }

    /**
     * Needs the handlers from onStart. The 1001 message makes the handler call loadAlbums or
     * loadImages on the UI thread, which then starts a background thread.
     */
    @Override
    protected void permissionGranted() {
        if (!isLoadImage) {
            Message message = handlerAblum.obtainMessage();
            message.what = 1001;
            message.sendToTarget();
        }else {
            Message message = handler_image.obtainMessage();
            message.what = 1001;
            message.sendToTarget();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        initLoadAlum();

        initLoadImage();
        // initLoadAlum has already cleared the flag; as a result, each start, including a return
        // from the cropper, reloads the album list rather than the images.
        isLoadImage = false;
        checkPermission();
    }

    /**
     * Loader threads are interrupted and joined before the handlers are nulled, so no loader is
     * still running when the handlers go away. The loaders also skip posting once a handler is
     * null.
     */
    @Override
    protected void onStop() {
        super.onStop();
        stopThreadAlbum();
        stopThreadImage();

        //remove observer

        this.getContentResolver().unregisterContentObserver(observerAlbum);
        observerAlbum = null;

        this.getContentResolver().unregisterContentObserver(observer_image);
        observer_image= null;

        //remove handler callbacks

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
     * Adapters release their resources and the click listeners are detached. The views exist
     * because setView ran in onCreate.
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
     * Only called when the manifest lets the activity handle configuration changes itself;
     * otherwise the activity is recreated instead.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        orientationBasedUI(newConfig.orientation);
    }

    /**
     * Album rows are a quarter of the current width: 1080 px gives 270. Image cells use (int)(W -
     * W/3.2) / 3; for W = 1080 that is (int)742.5 / 3 = 247. The grid always has 3 columns in both
     * orientations.
     */
    private void orientationBasedUI(int orientation) {

        WindowManager windowManager = (WindowManager) getApplicationContext()
                        .getSystemService(Context.WINDOW_SERVICE);
        final DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);

        if (adapterAlbum != null) {
            int size = 4;
            int length = metrics.widthPixels / size;
            adapterAlbum.setLayoutParams(length);
        }
        if (adapter_Image != null) {
            int size =
                    orientation == Configuration.ORIENTATION_PORTRAIT
                            ? 3
                            : 3;
            int length = (int)(ListDesignSlideshowActivity.witdhScreen  - ListDesignSlideshowActivity.witdhScreen / 3.2) / size;
            adapter_Image.setLayoutParams(length);
        }
        if (gridView_Image != null) {
            int size = 3;
            gridView_Image.setNumColumns(size);
        }
    }
    /**
     * While the grid is showing, the album list is invisible, so back returns to the list and
     * restores the title instead of leaving.
     */
    @Override
    public void onBackPressed() {
        if (layoutListView != null) {
            if (layoutListView.getVisibility() == View.INVISIBLE){
                layoutListView.setVisibility(View.VISIBLE);
                layoutImageGrid .setVisibility(View.INVISIBLE);
                titleText.setText("Select Photo");
            }else {
                super.onBackPressed();
            }

        }else  super.onBackPressed();
    }
    private void loadAlbums() {
        // Each call replaces any running album load with a fresh one.
        startThreadAlbum(new AlbumLoaderRunnable());
    }

    private void startThreadAlbum(Runnable runnable) {
        // join waits on the calling thread until the old loader sees its interrupt; the loader
        // checks the flag once per cursor row.
        stopThreadAlbum();
        threadAblum = new Thread(runnable);
        threadAblum.start();
    }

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
     * Becomes a no-op after onStop nulls the handler.
     */
    private void sendMessageAlbum(int what) {
        if (handlerAblum == null) {
            return;
        }
        Message message = handlerAblum.obtainMessage();
        message.what = what;
        message.sendToTarget();
    }

    /**
     * Runs the album query off the UI thread. Rows are sorted by DATE_ADDED ascending and walked
     * from last to first, so the newest existing image in each bucket becomes that album's cover
     * path.
     */
    private class AlbumLoaderRunnable implements Runnable {

        @Override
        public void run() {
            try {
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

            // Only the first load hides the list, so observer-driven reloads do not blank it.
            if (adapterAlbum == null) {
                sendMessageAlbum(2001);
            }

            Cursor cursor =  getApplicationContext()
                            .getContentResolver()
                            .query(
                                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                    projectionAlbum,
                                    null,
                                    null,
                                    MediaStore.Images.ImageColumns.DATE_ADDED);
            // With no cursor, only the progress bar is hidden and no list is delivered.
            if (cursor == null) {
                sendMessageAlbum(2005);
                return;
            }
            ArrayList<Album> list = new ArrayList<>(cursor.getCount());
            HashSet<Long> albumSet = new HashSet<>();
            File file;
            String bucket;
            long bucketId;
            if (cursor.moveToLast()) {
                do {
                    // Thread.interrupted clears the flag, and returning here lets
                    // stopThreadAlbum's join finish.
                    if (Thread.interrupted()) {
                        cursor.close();
                        return;
                    }
                    bucketId = cursor.getLong(cursor.getColumnIndex(projectionAlbum[0]));
                    bucket = cursor.getString(cursor.getColumnIndex(projectionAlbum[1]));
                    String path = cursor.getString(cursor.getColumnIndex(projectionAlbum[2]));
                    // A bucket is marked as seen only once a row with an existing file is found.
                    // For example, if a bucket's newest file has been deleted, the next older file
                    // becomes the cover.
                    if (!albumSet.contains(bucketId)) {
                        file = new File(path);
                        if (file.exists()) {
                            list.add(new Album(bucket, path));
                            albumSet.add(bucketId);
                        }
                    }
                } while (cursor.moveToPrevious());
            }
            cursor.close();

            // The new list is handed to the UI thread, which puts it into the adapter's list.
            if (handlerAblum != null) {
                handlerAblum.obtainMessage(2002, list).sendToTarget();
            }
            }catch (Exception e){}
        }
    }
    /**
     * Builds the whole screen in code. The album list frame and the image grid frame share one
     * LayoutParams and overlap, with only one visible at a time; the selection bar sits above the
     * ad strip.
     */
    protected void setView() {
        getAdSize();
        FrameLayout headerLayout = new FrameLayout(getApplicationContext());
        // The header takes the top 6% of the height; the content below starts at 7%.
        FrameLayout.LayoutParams param_headerLayout = new FrameLayout.LayoutParams(ListDesignSlideshowActivity.witdhScreen,(int)(ListDesignSlideshowActivity.heightScreen * 0.06));
        param_headerLayout.gravity = Gravity.TOP;
        headerLayout.setLayoutParams(param_headerLayout);
        layoutRoot.addView(headerLayout);

        ImageView buttonBack = Util.createImageViewLeft(getApplicationContext(),(int)(ListDesignSlideshowActivity.witdhScreen * 0.03), 0, (int)(ListDesignSlideshowActivity.heightScreen * 0.03), (int)(ListDesignSlideshowActivity.heightScreen * 0.03));
        Glide.with(this).load(Uri.parse("file:///android_asset/icon/icon_back_dark.png")).into(buttonBack);

        headerLayout.addView(buttonBack);
        // Repeats the onBackPressed logic but calls the superclass directly.
        buttonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (layoutListView != null) {
                    if (layoutListView.getVisibility() == View.INVISIBLE){
                        layoutListView.setVisibility(View.VISIBLE);
                        layoutImageGrid .setVisibility(View.INVISIBLE);
                        titleText.setText("Select Photo");
                    }else {
                        GalleryActivity_CutOut.super.onBackPressed();
                    }

                }else  GalleryActivity_CutOut.super.onBackPressed();
            }
        });
        titleText = Util.createTextViewCENTERLEFT(this, (int) (ListDesignSlideshowActivity.heightScreen * 0.07), 0, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        titleText.setTextColor(Color.parseColor("#444444"));

        titleText.setText("Select photos");
        headerLayout.addView(titleText);

        layoutListView = new FrameLayout(this);
        // Height = H - 7% of H - ad strip - 20% of H. With both heights at 2000 and a 162 px
        // strip: 2000 - 140 - 162 - 400 = 1298.
        FrameLayout.LayoutParams param_layoutListView = new FrameLayout.LayoutParams(ListDesignSlideshowActivity.witdhScreen,ListDesignSlideshowActivity.heightScreen - (int)(ListDesignSlideshowActivity.heightScreen * 0.07) - HIGHT_ADMOD_VIEW - (int)(heightScreen * 0.2));
        param_layoutListView.gravity = Gravity.LEFT | Gravity.TOP;
        param_layoutListView.topMargin = (int)(ListDesignSlideshowActivity.heightScreen * 0.07);
        layoutListView.setLayoutParams(param_layoutListView);
        layoutRoot.addView(layoutListView);

        //list view album

        listViewAlbum = new ListView(getApplicationContext());
        // albums.get(position) reads the same list the adapter shows, so positions match. The flag
        // is set before the swap so that permissionGranted routes to the image loader.
        listViewAlbum.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {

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

        FrameLayout.LayoutParams params_listViewAlbum = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        params_listViewAlbum.gravity = Gravity.LEFT | Gravity.TOP;
        listViewAlbum.setLayoutParams(params_listViewAlbum);
        layoutListView.addView(listViewAlbum);

        layoutImageGrid = new FrameLayout(getApplicationContext());
        // The same LayoutParams object is shared, so the grid frame sits in exactly the album
        // list's place.
        layoutImageGrid.setLayoutParams(param_layoutListView);
        layoutRoot.addView(layoutImageGrid);

        gridView_Image = new GridView(this);
        gridView_Image.setLayoutParams(params_listViewAlbum);

        layoutImageGrid.addView(gridView_Image);
        layoutImageGrid.setVisibility(View.INVISIBLE);

        FrameLayout bottomLayout = new FrameLayout(getApplicationContext());
        bottomLayout.setBackgroundColor(Color.parseColor("#f4f2f4"));
        // Takes 20% of the height, and its bottom margin lifts it above the ad strip.
        FrameLayout.LayoutParams param_bottomLayout = new FrameLayout.LayoutParams(ListDesignSlideshowActivity.witdhScreen,(int)(ListDesignSlideshowActivity.heightScreen * 0.2));
        param_bottomLayout.gravity = Gravity.BOTTOM;
        param_bottomLayout.bottomMargin = HIGHT_ADMOD_VIEW;
        bottomLayout.setLayoutParams(param_bottomLayout);
        layoutRoot.addView(bottomLayout);

        FrameLayout layerBottom = Util.createLayerBottom(getApplicationContext(),0,(int)(ListDesignSlideshowActivity.heightScreen * 0.0),ListDesignSlideshowActivity.witdhScreen,(int)(ListDesignSlideshowActivity.heightScreen * 0.13));
        bottomLayout.addView(layerBottom);
        HorizontalScrollView scrollView = new HorizontalScrollView(this);
        layerBottom.addView(scrollView);
        // Thumbnails of picked photos are added here in tap order; the HorizontalScrollView is
        // this layout's parent.
        layoutContainImageSelect = Util.createLayerLineroButton(this,0,0,LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.MATCH_PARENT);
        scrollView.addView(layoutContainImageSelect);

        // Twice as wide as tall: 0.06 × 2 = 12% of the height, so 240 by 120 px on a 2000 px
        // screen.
        final ImageView nextSelect = Util.createImageViewRightTop(getApplicationContext(),(int)(ListDesignSlideshowActivity.witdhScreen * 0.03),(int)(ListDesignSlideshowActivity.witdhScreen * 0.01),(int)((ListDesignSlideshowActivity.heightScreen * 0.06) * 6.0f / 3.0f),(int)(ListDesignSlideshowActivity.heightScreen * 0.06));
        nextSelect.setBackgroundResource(R.drawable.icon_next_select);
        bottomLayout.addView(nextSelect);
        ImageView deleteAllSelect = Util.createImageViewLeftTOP(getApplicationContext(),(int)(ListDesignSlideshowActivity.witdhScreen * 0.03),(int)(ListDesignSlideshowActivity.heightScreen * 0.0),(int)(ListDesignSlideshowActivity.heightScreen * 0.06),(int)(ListDesignSlideshowActivity.heightScreen * 0.06));
        deleteAllSelect.setBackgroundResource(R.drawable.icon_recyle_bin);
        bottomLayout.addView(deleteAllSelect);
        // Empties the selection, the counter and the thumbnail strip; the grid adapter's own
        // selection flags are not changed.
        deleteAllSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listSelectPaht.clear();
                numberSelectText.setText(listSelectPaht.size() + " Selected");
                layoutContainImageSelect.removeAllViews();
            }
        });
         numberSelectText = Util.createTextView(getApplicationContext(),(int)(ListDesignSlideshowActivity.witdhScreen * 0.19),(int)(ListDesignSlideshowActivity.heightScreen * 0.02),LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        numberSelectText.setText("0 Selected");
        numberSelectText.setTextColor(Color.parseColor("#cf7318"));
        bottomLayout.addView(numberSelectText);
        // Appends the tapped image's path while under the limit. Tapping the same image twice adds
        // it twice.
        gridView_Image.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

                if (listSelectPaht != null) {
                    if (listSelectPaht.size() < number_limit) {
                        // The bounds check protects against taps past the end of images.
                        if (position < images.size()) {
                            listSelectPaht.add(images.get(position).path);
                            numberSelectText.setText(listSelectPaht.size() + " Selected");
                            layoutContainImageSelect.addView(addImageSelect(images.get(position).path));
                            ((HorizontalScrollView)layoutContainImageSelect.getParent()).fullScroll(View.FOCUS_RIGHT);
                        }
                    } else {
                        Toast.makeText(getApplicationContext(), "Completed select Images", Toast.LENGTH_SHORT).show();
                    }

                }
            }
        });
        // Acts as a click handler: the button shrinks on press, and on release it restores its
        // size and opens the cropper for the first selected path only. Returning true consumes
        // every touch.
        nextSelect.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent motionEvent) {

                if (listSelectPaht.size() == number_limit && listSelectPaht.size() > 0) {

                    if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                        nextSelect.setScaleX(0.8f);
                        nextSelect.setScaleY(0.8f);
                    }
                    if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                        try {
                            nextSelect.setScaleX(1.0f);
                            nextSelect.setScaleY(1.0f);
                        } catch (Exception e) {}
                        // Ratio entries for position 1 of the current effect's infor.txt; they fix
                        // the crop's aspect ratio.
                        xImage = ReadInfor.readRatioImageX(1, AppUtil.getPath_source_effect(MANAGER_DATA.name_effect) + "/infor.txt");
                        yImage = ReadInfor.readRatioImageY(1, AppUtil.getPath_source_effect(MANAGER_DATA.name_effect) + "/infor.txt");
                        CropImage.activity(Uri.fromFile(new File(listSelectPaht.get(0))))
                                        .setAspectRatio(xImage, yImage)
                                        .start(GalleryActivity_CutOut.this);
                    }
                } else {
                    Toast.makeText(getApplicationContext(),"Select " + number_limit + " photos",Toast.LENGTH_SHORT).show();
                }
                return true;
            }
        });
    }
    /**
     * The adaptive banner width is given in dp. For example, 1080 px at density 2.75 gives
     * (int)392.7 = 392.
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

    /** Method to convert dip to pixels */
    public int convertDipToPixels(float dips) {
        return (int)
                (dips * getResources().getDisplayMetrics().density
                        + 0.5f);
    }

    /**
     * Exact body segmentation with the foreground-only scene, so applyCutOut reads the foreground
     * bitmap from the result.
     */
    public MLImageSegmentationAnalyzer createAnalyzer() {
        MLImageSegmentationSetting setting = new MLImageSegmentationSetting.Factory()
                        .setExact(true).setAnalyzerType(MLImageSegmentationSetting.BODY_SEG)
                        .setScene(MLImageSegmentationScene.FOREGROUND_ONLY)
                        .create();
        return MLAnalyzerFactory.getInstance().getImageSegmentationAnalyzer(setting);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
        super.onActivityResult(requestCode, resultCode, imageReturnedIntent);
        // A result with no intent is ignored in every case.
        if (imageReturnedIntent != null) {
            switch (requestCode) {
                // On RESULT_OK the first bitmap in the shared list is taken as the body, and the
                // list is rebuilt with one cut-out per effect image. For example, with
                // number_image 3 it writes temp0 to temp2.png, applies effects 1 to 3 and leaves
                // three bitmaps before finishing.
                case KEY_ZOOM :
                    try {
                        if (resultCode == RESULT_OK) {

                                Util.deleteDir(new File(AppUtil.getPath_Out_Temp()));
                                AppUtil.createAllFolderIfNotExit();
                                // An empty list throws here; the catch shows a toast and finishes.
                                Bitmap body = MANAGER_DATA.list_bitmap_photo_link.get(0);
                                MANAGER_DATA.list_bitmap_photo_link.clear();
                                for (int i = 0;i < MANAGER_DATA.number_image;i++) {
                                    Util.savePhotoBitmap(body,AppUtil.getPath_Out_Temp(),"temp" + i + ".png");
                                    // The effect uses a 1-based position, so index i reads the
                                    // infor.txt entry i+1.
                                    Bitmap cutOutBitmap = Util.cropBitmapWithMask(applyEffectToBody(body,i+1), body);
                                    if (bk_source != null) {
                                        cutOutBitmap = Util.bitmapOverlayToCenter(bk_source,cutOutBitmap);
                                    }
                                    MANAGER_DATA.list_bitmap_photo_link.add(cutOutBitmap);
                                }
                                setResult(RESULT_OK, new Intent());
                                finish();
                        }
                    }catch (Exception e){

                        Toast.makeText(this,"Can't select photos", Toast.LENGTH_SHORT).show();
                        finish();
                    }
                    // continues into the crop result check

                case CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE:
                    // Replaces the selection with the cropped file's path and decodes it in
                    // CopyFile, which leads on to applyCutOut.
                    CropImage.ActivityResult result = CropImage.getActivityResult(imageReturnedIntent);
                    if (resultCode ==  RESULT_OK) {
                        if (result != null) {
                            Uri resultUri = result.getUri();
                            listSelectPaht.clear();
                            listSelectPaht.add(resultUri.getPath());
                            CopyFile copyFile = new CopyFile();
                            copyFile.execute();
                        }
                    }
                    break;

                // Passes the returned intent through unchanged as this activity's result and
                // closes.
                case 2000:

                    if (resultCode == RESULT_OK && imageReturnedIntent != null) {
                        setResult(RESULT_OK, imageReturnedIntent);
                        finish();
                    }
                    break;

                default:

                    break;
            }
        }
    }
    /**
     * Effect type 1 gives a grayscale copy; type 0 and any other value return the input bitmap.
     */
    public Bitmap applyEffectToBody(Bitmap body,int position){
        int type_effect = ReadInfor.readTypeEffect(position,AppUtil.getPath_source_effect(MANAGER_DATA.name_effect) + "/infor.txt");
        if (type_effect == 0){
           return body;
        }else if (type_effect == 1){
            GPUImage mGPUImage = new GPUImage(this);
            GPUImageFilterGroup filters = new GPUImageFilterGroup();
            GPUImageGrayscaleFilter filter = new GPUImageGrayscaleFilter();
           GPUImageBrightnessFilter temFilter = new GPUImageBrightnessFilter(0.2f);
             filters.addFilter(filter);
            mGPUImage.setFilter(filters);
            // Reassigning the parameter only changes what is returned; the caller's body reference
            // is unchanged.
            body = mGPUImage.getBitmapWithFilterApplied(body);
            return body;
        }
        return body;
    }
    /**
     * Segments a body from input using mAnalyzer, which onCreate creates. On a foreground result
     * it opens the finishing activity under KEY_ZOOM; if there is no foreground or the analysis
     * fails it finishes with RESULT_CANCELED. The loading dialog is dismissed in every case.
     * Exceptions inside the success callback are swallowed.
     */
    public void applyCutOut(final Bitmap input){
        // Wraps the already decoded and cropped bitmap for the analyzer.
        final MLFrame frame = MLFrame.fromBitmap(input);

         mAnalyzer.asyncAnalyseFrame(frame).addOnSuccessListener(new OnSuccessListener<MLImageSegmentation>() {
            @Override
            public void onSuccess(MLImageSegmentation mlImageSegmentation) {

                try {
                    // Clears the output folder before the next activity opens; the KEY_ZOOM result
                    // writes into it.
                    Util.deleteDir(new File(AppUtil.getPath_Out_Temp()));
                    AppUtil.createAllFolderIfNotExit();
                    if (mlImageSegmentation.getForeground() != null) {
                        if (mInterstitialAd != null) {
                            mInterstitialAd.show(GalleryActivity_CutOut.this);
                            // The callback is attached after show(), so it relies on the callbacks
                            // arriving later on this thread. If the ad fails to show, the finishing
                            // activity opens as after a dismissal.
                            mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                                @Override
                                public void onAdDismissedFullScreenContent() {
                                    // The foreground is appended to the shared list, which
                                    // CopyFile cleared. The KEY_ZOOM result later reads index 0 as
                                    // the body.
                                    MANAGER_DATA.list_bitmap_photo_link.add(mlImageSegmentation.getForeground());
                                    Intent intent = new Intent(GalleryActivity_CutOut.this, ZoomBody_MULTI_BODY_Activity.class);
                                    startActivityForResult(intent, KEY_ZOOM);
                                }

                                @Override
                                public void onAdFailedToShowFullScreenContent(AdError adError) {
                                    onAdDismissedFullScreenContent();
                                }

                                @Override
                                public void onAdShowedFullScreenContent() {
                                    // Cleared once shown, so a later cut-out in this activity
                                    // opens the next screen directly.
                                    mInterstitialAd = null;
                                }
                            });
                        } else {
                            MANAGER_DATA.list_bitmap_photo_link.add(mlImageSegmentation.getForeground());
                            Intent intent = new Intent(GalleryActivity_CutOut.this, ZoomBody_MULTI_BODY_Activity.class);
                            startActivityForResult(intent, KEY_ZOOM);
                        }
                    } else {
                        setResult(RESULT_CANCELED, new Intent());
                        finish();
                    }
                    // Runs straight after the ad is shown or the activity is started, not after
                    // either of them ends.
                    DialogLoading.dimissedDialog_have_perent();
                }catch (Exception e){

                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                // A failed analysis ends like one that finds no foreground.
                DialogLoading.dimissedDialog_have_perent();
                setResult(RESULT_CANCELED, new Intent());
                finish();
            }
        });



    }
    /**
     * Creates only the last folder level, writes the bitmap as JPEG at quality 100, and returns
     * the file path, or an empty string if writing throws.
     */
    public String savePhoto(Bitmap bmp, String storepath, String name) {
        File dir = new File(storepath);
        dir.mkdir();
        File imageFile = new File(dir, name);
        try {
            FileOutputStream fOut = new FileOutputStream(imageFile);
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
            fOut.flush();
            fOut.close();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
        return imageFile.toString();
    }

    public String fromInt(int val) {
        return (String.valueOf(val));
    }

    /**
     * On API 19 and above the media scanner is asked to index this one file; older versions get a
     * MEDIA_MOUNTED broadcast for all external storage.
     */
    public void scanPhoto(final String imageFileName) {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            File f = new File(imageFileName);
            Uri contentUri = Uri.fromFile(f);
            mediaScanIntent.setData(contentUri);
            sendBroadcast(mediaScanIntent);
        } else {
            sendBroadcast(
                    new Intent(
                            Intent.ACTION_MEDIA_MOUNTED,
                            Uri.parse("file://" + Environment.getExternalStorageDirectory())));
        }
    }

    /**
     * Up to 20 picks gives 1.5 and any larger count gives 1.0. For example, 10 gives 1.5, while 25
     * or 80 gives 1.0.
     */
    public void calutationDuration() {
        duration_frame = 1.0f;
        if (listSelectPaht.size() <= 20) {
            duration_frame = 1.5f;
        } else if (listSelectPaht.size() <= 50) {
            duration_frame = 1.0f;
        }
    }

    /**
     * Builds one thumbnail cell: a square 13% of the height, holding a 12% image and a remove icon
     * of W/20 at the top left. For W = 1080 the icon is 54 px, with margins of 21 and 10.
     */
    public FrameLayout addImageSelect(final String paht) {
        FrameLayout layoutRoot = new FrameLayout(getApplicationContext());
        LinearLayout.LayoutParams param_layoutRoot = new LinearLayout.LayoutParams((int)(ListDesignSlideshowActivity.heightScreen * 0.13),(int)(ListDesignSlideshowActivity.heightScreen * 0.13));
        param_layoutRoot.gravity = Gravity.BOTTOM;
        layoutRoot.setLayoutParams(param_layoutRoot);

        final ImageView image = new ImageView(this);
        FrameLayout.LayoutParams param_Image = new FrameLayout.LayoutParams((int)(ListDesignSlideshowActivity.heightScreen * 0.12),(int)(ListDesignSlideshowActivity.heightScreen * 0.12));
        param_Image.gravity = Gravity.BOTTOM;
        image.setPadding(4,4,4,4);
        image.setLayoutParams(param_Image);
        layoutRoot.addView(image);
        image .setScaleType(ImageView.ScaleType.CENTER_CROP);

        RequestOptions requestOptions = new RequestOptions();
        requestOptions.diskCacheStrategy(DiskCacheStrategy.ALL);
        requestOptions.centerCrop();
        requestOptions.placeholder(R.drawable.image_placeholder);
        Glide.with(getApplicationContext()).load(paht).apply(requestOptions).into(image);

        final ImageView  imageExit = new ImageView(getApplicationContext());
        FrameLayout.LayoutParams paramResizeImage = new FrameLayout.LayoutParams(ListDesignSlideshowActivity.witdhScreen / 20, ListDesignSlideshowActivity.witdhScreen / 20);
        paramResizeImage.gravity = Gravity.LEFT | Gravity.TOP;
        paramResizeImage.topMargin = ListDesignSlideshowActivity.witdhScreen / 50;
        paramResizeImage.leftMargin = ListDesignSlideshowActivity.witdhScreen / 100;
        imageExit.setLayoutParams(paramResizeImage);
        imageExit.setBackgroundResource(R.drawable.icon_remove);
        layoutRoot.addView(imageExit);

        imageExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Drops the image references before the cell is detached from the strip.
                image.setBackground(null);
                image.setImageBitmap(null);
                imageExit.setBackgroundResource(0);
                layoutContainImageSelect.removeView(layoutRoot);
                // A list of one is cleared outright; otherwise only the first entry equal to this
                // path is removed, so one copy of a duplicate goes per tap.
                if (listSelectPaht.size() == 1)  {
                    listSelectPaht.clear();
                }else {
                    removeStringArray(listSelectPaht, paht);
                }
                numberSelectText.setText(listSelectPaht.size() + " Images");
            }
        });
        return layoutRoot;
    }
    /**
     * The break right after remove is required: continuing the for-each after changing the list
     * would throw ConcurrentModificationException.
     */
    public void removeStringArray(ArrayList<String> listImageSelect, String paht) {

        for (String source : listImageSelect) {
            if (source.equals(paht)) {
                listImageSelect.remove(source);
                break;
            }
        }
    }

/**
 * Sets the flag first so that permissionGranted routes to the image loader.
 */
public void LoadImage(){
    isLoadImage = true;
    checkPermission();
}
   private void loadImages() {
       // Each call replaces any running image load with a fresh one.
       startThreadImage(new ImageLoaderRunnable());
    }

    private void startThreadImage(Runnable runnable) {
        // As with albums, join waits on the calling thread until the old loader returns.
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
        sendMessageImage(what, 0);
    }
    /**
     * arg1 carries a count for 2002; the message is dropped once onStop has nulled the handler.
     */
    private void sendMessageImage(int what, int arg1) {
        if (handler_image == null) {
            return;
        }

        Message message = handler_image.obtainMessage();
        message.what = what;
        message.arg1 = arg1;
        message.sendToTarget();
    }
    /**
     * Keeps selection across reloads. It collects the ids of currently selected images whose files
     * exist, re-queries the album by name oldest-first, walks it newest-first, marks ids found in
     * that set and counts them, and skips rows whose file is missing.
     */
    private class ImageLoaderRunnable implements Runnable {

        @Override
        public void run() {

            // Background priority keeps the query and file checks from competing with the UI
            // thread.
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
            try {
            // Only the first load hides the grid, so reloads keep it on screen.
            if (adapter_Image == null) {
                sendMessageImage(2001);
            }

            HashSet<Long> select = new HashSet<>();

            if (images != null) {
                final int count = images.size();
                for (int i = 0; i < count; i++) {

                    Image image = images.get(i);
                    if (new File(image.path).exists()) {
                        boolean isSelected = image.isSelected;
                        if (isSelected) {
                            select.add(image.id);
                        }
                    }
                }
            }
            Cursor cursor  =  getContentResolver()
                            .query(
                                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                    projection_Image, MediaStore.Images.Media.BUCKET_DISPLAY_NAME + " =?",
                                    new String[]{album},
                                    MediaStore.Images.Media.DATE_ADDED);

            // With no cursor, only the progress bar is hidden and no list is delivered.
            if (cursor == null) {
                sendMessageImage(2005);
                return;
            }
            ArrayList<Image> temp = new ArrayList<>(cursor.getCount());

            int count = 0;

            File file;
            long id;
            String name;
            String path;
            boolean isSelected;
            if (cursor.moveToLast()) {
                do {
                    // Returning on interrupt ends the thread so stopThreadImage's join can finish.
                    if (Thread.interrupted()) {
                        cursor.close();
                        return;
                    }
                    id = cursor.getLong(cursor.getColumnIndex(projection_Image[0]));
                    name =  cursor.getString(cursor.getColumnIndex(projection_Image[1]));
                    path = cursor.getString(cursor.getColumnIndex(projection_Image[2]));
                    isSelected = select.contains(id);
                    if (isSelected) {
                        count++;
                    }
                    file = new File(path);
                    if (file.exists()) {
                        temp.add(new Image(id, name, path, isSelected));
                    }

                } while (cursor.moveToPrevious());
            }
            cursor.close();

            // The new list is handed to the UI thread, which puts it into the adapter's list; arg1
            // carries the number of still-selected images, which the handler shows as the
            // action-mode title.
            if (handler_image != null) {
                handler_image.obtainMessage(2002, count, 0, temp).sendToTarget();
            }
            }catch (Exception e){}
        }
    }

    /**
     * Runs the dialog and the results on the UI thread and the decoding in the background. The
     * first selected path is decoded at xImage by yImage, along with the optional background; on
     * failure -1 is published, and onPostExecute either closes the dialog or starts the cut-out.
     */
    public class CopyFile extends AsyncTask<Void, Integer,Void> {
        Bitmap source_body;
        String link_body_source;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            DialogLoading.getNewProcess_Have_percent(GalleryActivity_CutOut.this, "Loading", false).show();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            RequestOptions requestOptions = new RequestOptions();
            // With caching off, each run decodes the file again rather than reusing a cached
            // bitmap.
            requestOptions.diskCacheStrategy(DiskCacheStrategy.NONE);
            requestOptions.skipMemoryCache(true);
            requestOptions.centerCrop();
            // Both shared lists are emptied before new data is added, so index 0 refers to this
            // photo.
            MANAGER_DATA.list_bitmap_photo_link.clear();

            MANAGER_DATA.list_photo_link.clear();
            try{
                xImage = ReadInfor.readRatioImageX(1, AppUtil.getPath_source_effect(MANAGER_DATA.name_effect) + "/infor.txt");
                yImage = ReadInfor.readRatioImageY(1, AppUtil.getPath_source_effect(MANAGER_DATA.name_effect) + "/infor.txt");

                if (xImage == 0 || yImage == 0) {
                    xImage = 640;
                    yImage = 640;
                }

            // submit(...).get() blocks this background thread until Glide has decoded and
            // center-cropped the file to exactly xImage by yImage pixels.
            source_body =  Glide.with(GalleryActivity_CutOut.this).asBitmap().load(listSelectPaht.get(0)).apply(requestOptions).submit(xImage, yImage).get();
                if (Util.checkExitFile(AppUtil.getPath_source_effect(MANAGER_DATA.name_effect) + "/bg_merge_1.jpg")){
                    bk_source = Glide.with(GalleryActivity_CutOut.this).asBitmap().load(AppUtil.getPath_source_effect(MANAGER_DATA.name_effect) + "/bg_merge_1.jpg").apply(requestOptions).submit(xImage, yImage).get();
                }
                // The source path is recorded only after both decodes succeed.
                MANAGER_DATA.list_photo_link.add(listSelectPaht.get(0));
            }catch (Exception e){
                String error = e.getMessage();
                // -1 signals a failed decode to onProgressUpdate; source_body then stays null.
                publishProgress(-1);
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            // The toast also needs the dialog's progress object to exist. -1 is the only value
            // published in this class, so the "n/total" message branch is not reached here.
            if (DialogLoading.progressStatus_have_percent != null) {
                if (values[0] != -1) {
                    DialogLoading.progressStatus_have_percent.setMessage((String.valueOf(values[0] + 1) + "/" + String.valueOf((listSelectPaht.size() ))));
                }else {
                    Toast.makeText(GalleryActivity_CutOut.this,"Can't pick phot",Toast.LENGTH_SHORT).show();
                }
            }
        }
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
                try {
                    // A photo that could not be decoded was reported above; the dialog closes and
                    // the user can pick again.
                    if (source_body == null) {
                        DialogLoading.dimissedDialog_have_perent();
                        return;
                    }
                    // applyCutOut's callbacks dismiss the dialog; here it is only dismissed on the
                    // null or exception paths.
                    applyCutOut(source_body);
                } catch (Exception e) {
                    DialogLoading.dimissedDialog_have_perent();
                }
        }
    }
}
