/*
 * Lets the user browse the device's photo albums from MediaStore, pick exactly number_limit photos
 * into a bottom tray, then crop the first pick and cut the body out of it with an image
 * segmentation analyzer. Album and photo queries run on background threads that post their rows to
 * main-thread handlers, and content observers rerun them when the media store changes; handlers
 * and observers are built in onStart and torn down in onStop. The chosen photo passes through the
 * crop screen, CopyFile (decode at the effect's size plus an optional background), applyCutOut
 * (segmentation) and, after an optional interstitial ad, the zoom screen. State moves between
 * screens through the static lists in MANAGER_DATA: the foreground and original go in before the
 * zoom screen opens, and on its OK result the list is rebuilt with number_image effected, masked
 * copies before this screen returns RESULT_OK.
 */
package com.video.newslideshow.UPDATE.templates.cut_body_keep_bg;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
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
 * The static fields below live at class level, so they outlast a single instance; listSelectPaht
 * is cleared in onCreate so picks from an earlier visit to this screen do not carry over.
 */
public class GalleryActivity_CutOut_Keep_Bg extends HelperActivity {
    /**
     * Pixel size of the default display, set in onCreate before the banner is built, because the
     * banner height and its label margin are fractions of heightScreen.
     */
    public static int witdhScreen;
    public static int heightScreen;
    /**
     * Paths the user has picked, in tap order; the grid click caps its size at number_limit, and
     * after a successful crop it is replaced by the single cropped file path.
     */
    public static ArrayList<String> listSelectPaht = new ArrayList<>();
    /**
     * Read from the "limit_number" extra with default 0. With 0 no grid tap can add a path, and
     * the next button then accepts only the empty selection, which leads straight to the "Please
     * select photo" toast.
     */
    public int number_limit=0;
    FrameLayout layoutImageGrid;
    FrameLayout layoutListView;
    TextView titleText;
    private ContentObserver observerAlbum;
    /**
     * Read by index in AlbumLoaderRunnable: index 0 is the bucket id used to keep one row per
     * album, 1 its display name, 2 the file path used as the cover.
     */
    private final String[] projectionAlbum = new String[] {
            MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
            MediaStore.Images.Media.DATA
    };
    LinearLayout layoutContainImageSelect;
    private FrameLayout layoutRoot;
    private ProgressBar progressBar;
    private ListView listViewAlbum;
    /**
     * Shared with adapterAlbum as the same list object, so the 2002 handler refills it in place
     * instead of assigning a new list; otherwise a live adapter would keep showing the old rows.
     */
    private ArrayList<Album> albums;
    private CustomAlbumSelectAdapter adapterAlbum;
    /**
     * Main-thread handler for album messages; nulled in onStop, which makes sendMessageAlbum drop
     * any later message.
     */
    private Handler handlerAblum;
    /**
     * At most one album loader runs, since startThreadAlbum stops and joins the previous one
     * before starting a new one.
     */
    private Thread threadAblum;
    private ContentObserver observer_image;
    /**
     * Read by index in ImageLoaderRunnable: 0 is the row id used to carry selection across
     * reloads, 1 the display name, 2 the file path.
     */
    private final String[] projection_Image = new String[] {
            MediaStore.Images.Media._ID, MediaStore.Images.Media.DISPLAY_NAME,
            MediaStore.Images.Media.DATA
    };
    private GridView gridView_Image;
    /**
     * Same in-place rule as albums: the image adapter and the grid click handler both read this
     * very list.
     */
    private ArrayList<Image> images;
    private CustomImageSelectAdapter adapter_Image;
    private Handler handler_image;
    private Thread thread_image;
    /**
     * Display name of the tapped album, used as the selection argument of the image query; photos
     * are matched by bucket name, so every bucket sharing that name is listed together.
     */
    private String album;
    /**
     * Decides which handler permissionGranted posts to: false loads albums, true loads the photos
     * of the chosen album.
     */
    public boolean isLoadImage=false;
    private ActionMode actionMode_image;
    private int countSelected_image;
    TextView numberSelectText;
    int currentEditImage=0;
    final String KEY_INDEX_NAME="index_name";
    final int SELECT_PHOTO_SAVE=1;
    /**
     * Request code for the zoom screen, matched again in onActivityResult.
     */
    final int KEY_ZOOM=338;

    /**
     * The order here matters: the screen size is read before loadAdViewButtomLayout, which sets
     * HIGHT_ADMOD_VIEW, and that value must exist before setView() sizes the list, grid and bottom
     * panel around the banner.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // Status and navigation bar colours need API 21; the try block keeps a styling failure
            // from stopping the rest of onCreate.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window w = getWindow(); // in Activity's onCreate() for instance
                w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                w.setStatusBarColor(Color.parseColor("#ffffff"));
                w.setNavigationBarColor(Color.parseColor("#6f6f6f"));//set who navigation bar bottom
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        setContentView(R.layout.activity_album_select);
        // On every API level except 26 the orientation is set to unspecified; on API 26 the
        // requested orientation is left as it is.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);//You can also set landscape or portrait orientation
        }
        Display display = getWindowManager().getDefaultDisplay();
        witdhScreen = display.getWidth();
        heightScreen = display.getHeight();

        Intent data = getIntent();
        if (data == null) {
            finish();
        }
        // Two separate extras are read: "limit_number" caps the picks in this screen, while
        // "limit" (default 10) goes into the shared Constants.limit.
        number_limit = getIntent().getIntExtra("limit_number",0);
        layoutRoot = findViewById(R.id.layout_album_select);
        Constants.limit = data.getIntExtra("limit", 10);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar_album_select);
        loadAdViewButtomLayout();
        setView((FrameLayout) findViewById(R.id.layout_album_select));
        // The no-argument setView builds the whole picker UI into layoutRoot, so layoutRoot must
        // already be found and the banner height already computed.
        setView();
        setView(layoutRoot);
        listSelectPaht.clear();
        // Removes the temporary image folder left by a previous run; any error, such as a missing
        // folder, is ignored.
        resetFile();
        layoutRoot.setBackgroundColor(Color.WHITE);

        //Create the transactor object for handling an image segmentation task.
        if (mAnalyzer == null) {
            // One analyzer per activity instance, reused by every applyCutOut call, which expects
            // it to be non-null.
            mAnalyzer = createAnalyzer();
        }
        // Loaded early so the ad has time to be ready by the time segmentation succeeds in
        // applyCutOut.
        loadFullAdmob();
    }
    /**
     * Null until a load succeeds, and set back to null when a load fails or the ad has been shown,
     * so applyCutOut shows each loaded ad at most once.
     */
    private InterstitialAd mInterstitialAd;
    public void loadFullAdmob() {
        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAd.load(this,AppConst.id_full_admob1, adRequest,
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
     * Adaptive banner height plus 0.6% of the screen height; for a 150 px banner on a 2000 px
     * screen it is 150 + 12 = 162 px, and setView reserves exactly this much at the bottom.
     */
    int HIGHT_ADMOD_VIEW;
    /**
     * Builds the bottom banner strip. An ad request is sent only when the purchase flag is false,
     * and the faint "Loading Ad.." label is added after the AdView so it is drawn above the
     * banner's area.
     */
    public void loadAdViewButtomLayout(){
        AdSize adSize = getAdSize();
        HIGHT_ADMOD_VIEW=adSize.getHeightInPixels(this)+(int)(heightScreen*0.006);
        FrameLayout layout_banner_ads= Util.createFrameBottom(this,0,(int)(heightScreen*0.0),witdhScreen,HIGHT_ADMOD_VIEW);
        layoutRoot.addView(layout_banner_ads);
        adView = new AdView(this);
        FrameLayout.LayoutParams params_add=new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,FrameLayout.LayoutParams.WRAP_CONTENT);
        params_add.gravity= Gravity.BOTTOM;
        adView.setLayoutParams(params_add);
        adView.setAdUnitId(AppConst.id_baner_admob1);
        adView.setAdSize(adSize);
        layout_banner_ads.addView(adView);
        layout_banner_ads.setBackgroundColor(Color.parseColor("#6f6f6f"));
        // The purchase flag comes from the UPDATE.lib AppConst, a different class from the
        // imported AppConst that supplies the ad unit ids, hence the full name.
        if(!com.video.newslideshow.UPDATE.lib.AppConst.STATUS_PURCHASE){
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        }
        TextView textAdd=new TextView(this);
        FrameLayout.LayoutParams params=new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity=Gravity.CENTER_HORIZONTAL|Gravity.TOP;
        params.topMargin=(int)(heightScreen*0.02);
        textAdd.setLayoutParams(params);
        textAdd.setTextSize( TypedValue.COMPLEX_UNIT_SP,14);
        textAdd.setTypeface(textAdd.getTypeface(), Typeface.NORMAL);
        textAdd.setTextColor(Color.parseColor("#ffffff"));
        layout_banner_ads.addView(textAdd);
        textAdd.setText("Loading Ad..");
        textAdd.setAlpha(0.5f);
    }
    public void resetFile() {
        try {
            Util.deleteDir(new File(AppUtil.getPath_ImageTemp()));
        } catch (Exception e) {

        }
    }

    // Messages: 1001 load, 2005 no data, 2001 loading started, 2002 loading finished
    @SuppressLint("HandlerLeak")
    public void initLoadImage() {
        // Created on the calling thread, which is the main thread in onStart, so every case below
        // runs where touching views and the adapter is allowed.
        handler_image=new Handler(){
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1001:
                        // Sent by permissionGranted once access is granted; it starts or restarts
                        // the background photo query.
                        loadImages();
                        break;
                    case 2005:
                        progressBar.setVisibility(View.INVISIBLE);
                        break;
                    case 2001:
                        // Sent only on the first load, while no adapter exists, so the empty grid
                        // stays hidden until rows arrive.
                        gridView_Image.setVisibility(View.INVISIBLE);
                        break;
                    case 2002:
                        // The loader's rows go into images here, on the main thread, where the
                        // adapter and the click handler read it. The first result creates the
                        // adapter; later reloads reuse it, since it holds the same images list.
                        images.clear();
                        images.addAll((ArrayList<Image>) msg.obj);
                        if (adapter_Image == null) {
                            // The first adapter gets a cell size of 30% of the main screen width,
                            // which orientationBasedUI replaces right after with its own computed
                            // size.
                            adapter_Image = new CustomImageSelectAdapter(getApplicationContext(), images, (int)(ListDesignSlideshowActivity.witdhScreen*0.3));
                            gridView_Image.setAdapter(adapter_Image);
                            progressBar.setVisibility(View.INVISIBLE);
                            gridView_Image.setVisibility(View.VISIBLE);
                            orientationBasedUI(getResources().getConfiguration().orientation);
                        } else {
                            adapter_Image.notifyDataSetChanged();
                            if (actionMode_image != null) {
                                countSelected_image = msg.arg1;
                                actionMode_image.setTitle(countSelected_image + " Selected");
                            }
                        }
                        break;
                    default:
                        super.handleMessage(msg);
                }
            }
        };
        // Its callbacks run on handler_image, so a media change restarts the photo query from the
        // main thread.
        observer_image = new ContentObserver(handler_image) {
            @Override
            public void onChange(boolean selfChange) {
                loadImages();
            }
        };
        // Watches only the images content Uri itself (notifyForDescendants is false) and stays
        // registered until onStop.
        getContentResolver().registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, false,
                observer_image);

    }

    /**
     * Clears isLoadImage so the first permission grant after onStart posts to the album handler.
     */
    @SuppressLint("HandlerLeak")
    public void initLoadAlum() {
        isLoadImage=false;
        handlerAblum=new Handler(){
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1001:
                        loadAlbums();
                        break;
                    case 2005:
                        progressBar.setVisibility(View.INVISIBLE);
                        break;
                    case 2001:
                        progressBar.setVisibility(View.VISIBLE);
                        listViewAlbum.setVisibility(View.INVISIBLE);
                        break;
                    case 2002:
                        // Refilled on the main thread, where the list view reads it.
                        albums.clear();
                        albums.addAll((ArrayList<Album>) msg.obj);
                        if (adapterAlbum == null) {

                            adapterAlbum = new CustomAlbumSelectAdapter(getApplicationContext(), albums, convertDipToPixels(80));
                            listViewAlbum.setAdapter(adapterAlbum);
                            progressBar.setVisibility(View.INVISIBLE);
                            listViewAlbum.setVisibility(View.VISIBLE);
                            orientationBasedUI(getResources().getConfiguration().orientation);
                        } else {
                            adapterAlbum.notifyDataSetChanged();
                        }
                        break;
                    default:
                        super.handleMessage(msg);
                }
            }
        };
        // Any change to the images collection reruns the album query through loadAlbums, which
        // stops a loader still in progress first.
        observerAlbum = new ContentObserver(handlerAblum) {
            @Override
            public void onChange(boolean selfChange, Uri uri) {
                loadAlbums();
            }
        };
        getContentResolver().registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, false,
                observerAlbum);

    }
    /**
     * Chooses the handler by isLoadImage; both handlers must exist, which holds after onStart. For
     * example, tapping an album calls LoadImage, which sets isLoadImage to true, so the grant
     * posts 1001 to the image handler and starts the photo query.
     */
    @Override
    protected void permissionGranted() {
        if(!isLoadImage){
            Message message = handlerAblum.obtainMessage();
            message.what = 1001;
            message.sendToTarget();
        } else{
            Message message = handler_image.obtainMessage();
            message.what = 1001;
            message.sendToTarget();
        }
    }

    /**
     * Handlers and observers are created before checkPermission because a grant posts straight to
     * them; isLoadImage is reset so returning to this screen reloads the album list.
     */
    @Override
    protected void onStart() {
        super.onStart();
        initLoadAlum();
        initLoadImage();
        isLoadImage=false;
        checkPermission();
    }

    /**
     * Loader threads are stopped and joined first, then observers unregistered, then pending
     * messages dropped and handlers nulled, so no queued 2002 can refill lists after the screen
     * has stopped.
     */
    @Override
    protected void onStop() {
        super.onStop();
        stopThreadAlbum();
        stopThreadImage();
        getContentResolver().unregisterContentObserver(observerAlbum);
        observerAlbum=null;
        getContentResolver().unregisterContentObserver(observer_image);
        observer_image=null;
        if (handlerAblum != null) {
            handlerAblum.removeCallbacksAndMessages(null);
            handlerAblum=null;
        }
        if (handler_image != null) {
            handler_image.removeCallbacksAndMessages(null);
            handler_image=null;
        }
    }

    /**
     * Both views were created in setView during onCreate, so they exist here; the adapters release
     * their own resources before the click listeners are detached.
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

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        orientationBasedUI(newConfig.orientation);
    }

    /**
     * Sizes cells from the current display. For a 1080 px wide screen the album thumbnail is 1080
     * / 4 = 270 px, and the photo cell is (int)(1080 - 1080 / 3.2) / 3 = 742 / 3 = 247 px; the
     * photo grid keeps three columns in either orientation.
     */
    private void orientationBasedUI(int orientation) {
        final WindowManager windowManager =
                (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        final DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);

        if (adapterAlbum != null) {
            int sizePixels = metrics.widthPixels / 4;
            adapterAlbum.setLayoutParams(sizePixels);
        }
        if (adapter_Image != null) {
            int sizePixels = (int) (ListDesignSlideshowActivity.witdhScreen-ListDesignSlideshowActivity.witdhScreen/3.2)/3;
            adapter_Image.setLayoutParams(sizePixels);
        }

        if (gridView_Image != null) {

            gridView_Image.setNumColumns(3);
        }


    }

    /**
     * Two-level navigation: with the photo grid showing (album list invisible) back returns to the
     * album list; otherwise the activity closes as usual.
     */
    @Override
    public void onBackPressed() {
        if(layoutListView!=null){
            if(layoutListView.getVisibility()==View.INVISIBLE){
                layoutListView.setVisibility(View.VISIBLE);
                layoutImageGrid.setVisibility(View.INVISIBLE);
                titleText.setText("Select Photo");
            } else {
                super.onBackPressed();
            }
        } else{
            super.onBackPressed();
        }



    }
    private void loadAlbums() {
        startThreadAlbum(new AlbumLoaderRunnable());
    }
    /**
     * Stopping first keeps a single album loader alive, so two queries can never post competing
     * 2002 results.
     */
    private void startThreadAlbum(Runnable runnable) {
        stopThreadAlbum();
        threadAblum = new Thread(runnable);
        threadAblum.start();
    }
    /**
     * join blocks the calling thread until the old loader reaches its next Thread.interrupted
     * check between cursor rows, or finishes.
     */
    private void stopThreadAlbum() {
        if (threadAblum == null || !threadAblum.isAlive()) {
            return;
        }

        threadAblum.interrupt();
        try {
            threadAblum.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Walks the cursor from last to first; since rows are sorted by DATE_ADDED ascending, that is
     * newest first, and the first existing file met for each bucket id becomes that album's cover.
     * For example, a bucket with images added at times 5 and 9 gets the time-9 image as its cover.
     */
    private class AlbumLoaderRunnable implements Runnable {
        @Override
        public void run() {
            try {
                android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

                // The progress state is sent only before the first result, so later reloads update
                // the list without hiding it.
                if (adapterAlbum == null) {
                    sendMessageAlbum(2001, null);
                }

                ContentResolver contentResolver = getApplicationContext().getContentResolver();

                Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                String sortOrder = MediaStore.Images.Media.DATE_ADDED;

                Cursor cursor = contentResolver.query(uri, projectionAlbum, null, null, sortOrder);

                if (cursor == null) {
                    // A null cursor ends the load with only the progress bar hidden; no list is
                    // sent.
                    sendMessageAlbum(2005, null);
                    return;
                }

                ArrayList<Album> temp = new ArrayList<>(cursor.getCount());

                HashSet<Long> albumSet = new HashSet<>();

                File file;

                if (cursor.moveToLast()) {
                    do {
                        // Thread.interrupted clears the flag as it returns it; on interrupt no
                        // partial list is posted.
                        if (Thread.interrupted()) {
                            return;
                        }

                        long albumId = cursor.getLong(cursor.getColumnIndex(projectionAlbum[0]));
                        String album = cursor.getString(cursor.getColumnIndex(projectionAlbum[1]));
                        String image = cursor.getString(cursor.getColumnIndex(projectionAlbum[2]));

                        // A bucket id is recorded only once a cover with an existing file is
                        // found, so if a bucket's newest file is missing, the next older existing
                        // file becomes the cover.
                        if (!albumSet.contains(albumId)) {

                            /*
                            MediaStore may still list paths of image files that were already
                            deleted, so only images whose file exists are added.
                            */
                            file = new File(image);
                            if (file.exists()) {
                                temp.add(new Album(album,image));
                                albumSet.add(albumId);
                            }
                        }
                    } while (cursor.moveToPrevious());
                }

                cursor.close();

                if (albums == null) {
                    albums = new ArrayList<>();
                }

                // The handler fills albums in place, so an existing adapter sees the new data
                // after notifyDataSetChanged.
                sendMessageAlbum(2002, temp);
            } catch (Exception e){

            }
        }
    }
    /**
     * Returns quietly when onStop has already nulled the handler, so a loader finishing late does
     * not crash.
     */
    private void sendMessageAlbum(final int event, final ArrayList<Album> list) {
        if (handlerAblum == null) {
            return;
        }

        Message message = handlerAblum.obtainMessage();
        message.what = event;
        message.obj = list;
        message.sendToTarget();
    }

    /**
     * Builds the screen in layers over layoutRoot: a top bar taking 6% of the height, the album
     * list and photo grid containers stacked in the same spot, and a bottom panel of 20% height
     * sitting on the banner. The containers are H - 7% H - banner - 20% H tall; on a 2000 px
     * screen with a 162 px banner that is 2000 - 140 - 162 - 400 = 1298 px.
     */
    @SuppressLint({"ClickableViewAccessibility", "UseCompatLoadingForDrawables"})
    protected void setView() {

        HorizontalScrollView hozi;
        getAdSize();
        //create top bar
        FrameLayout layer_top=new FrameLayout(getApplicationContext());
        FrameLayout.LayoutParams params_top=new FrameLayout.LayoutParams(ListDesignSlideshowActivity.witdhScreen,(int)(ListDesignSlideshowActivity.heightScreen*0.06));
        params_top.gravity=Gravity.TOP;
        layer_top.setLayoutParams(params_top);
        layoutRoot.addView(layer_top);

        ImageView icon_back=Util.createImageViewLeft(getApplicationContext(),(int)(ListDesignSlideshowActivity.witdhScreen*0.03),0,(int)(ListDesignSlideshowActivity.heightScreen*0.03),(int)(ListDesignSlideshowActivity.heightScreen*0.03));
        Glide.with(this).load(Uri.parse("file:///android_asset/icon/icon_back_dark.png")).into(icon_back);
        layer_top.addView(icon_back);
        // Same two-level rule as onBackPressed, written out here so the on-screen arrow also steps
        // back from the grid to the album list first.
        icon_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(layoutListView!=null && layoutListView.getVisibility()==View.INVISIBLE){
                    layoutListView.setVisibility(View.VISIBLE);
                    layoutImageGrid.setVisibility(View.INVISIBLE);
                    titleText.setText("Select Photo");
                    return;
                }
                GalleryActivity_CutOut_Keep_Bg.super.onBackPressed();
            }
        });

        titleText=Util.createTextViewCENTERLEFT(this,(int)(ListDesignSlideshowActivity.heightScreen*0.07),0,FrameLayout.LayoutParams.WRAP_CONTENT,FrameLayout.LayoutParams.WRAP_CONTENT);
        titleText.setTextColor(Color.parseColor("#444444"));
        titleText.setText("Select photos");
        layer_top.addView(titleText);

        layoutListView=new FrameLayout(this);
        FrameLayout.LayoutParams params_grid=new FrameLayout.LayoutParams(ListDesignSlideshowActivity.witdhScreen,
                ListDesignSlideshowActivity.heightScreen-(int)(ListDesignSlideshowActivity.heightScreen*0.07)-HIGHT_ADMOD_VIEW-(int)(heightScreen*0.2));
        params_grid.gravity= Gravity.LEFT|Gravity.TOP;
        params_grid.topMargin=(int)(ListDesignSlideshowActivity.heightScreen*0.07);
        layoutListView.setLayoutParams(params_grid);
        layoutRoot.addView(layoutListView);



        //create listview
        listViewAlbum = new ListView(getApplicationContext());
        // Tapping an album records its name, switches to the grid view and calls LoadImage, which
        // goes through checkPermission and permissionGranted to post 1001 to the image handler and
        // start the photo query.
        listViewAlbum.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                album = albums.get(i).name;
                isLoadImage=true;
                if(album!=null){
                    layoutListView.setVisibility(View.INVISIBLE);
                    layoutImageGrid.setVisibility(View.VISIBLE);
                    titleText.setText(album);
                    LoadImage();
                }
            }
        });
        listViewAlbum.setVerticalScrollBarEnabled(false);
        listViewAlbum.setDividerHeight(0);
        FrameLayout.LayoutParams params=new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity= Gravity.TOP|Gravity.LEFT;
        listViewAlbum.setLayoutParams(params);
        layoutListView.addView(listViewAlbum);
        //--create image select
        layoutImageGrid=new FrameLayout(getApplicationContext());
        // Uses the same params_grid as the album container, so both fill exactly the same area and
        // only their visibility decides which is seen.
        layoutImageGrid.setLayoutParams(params_grid);
        layoutRoot.addView(layoutImageGrid);

        gridView_Image=new GridView(this);
        gridView_Image.setLayoutParams(params);
        layoutImageGrid.addView(gridView_Image);
        layoutImageGrid.setVisibility(View.INVISIBLE);
        //create layer bottom


        FrameLayout layer_body=new FrameLayout(getApplicationContext());
        layer_body.setBackgroundColor(Color.parseColor("#f4f2f4"));
        FrameLayout.LayoutParams frame_bottom=new FrameLayout.LayoutParams(ListDesignSlideshowActivity.witdhScreen,(int)(ListDesignSlideshowActivity.heightScreen*0.20));
        frame_bottom.gravity=Gravity.BOTTOM;
        frame_bottom.bottomMargin=HIGHT_ADMOD_VIEW;
        layer_body.setLayoutParams(frame_bottom);
        layoutRoot.addView(layer_body);

        FrameLayout layer_bottom= Util.createLayerBottom(getApplicationContext(),0,(int)(ListDesignSlideshowActivity.heightScreen*0.0), ListDesignSlideshowActivity.witdhScreen,(int)(ListDesignSlideshowActivity.heightScreen*0.13));
        layer_body.addView(layer_bottom);



        hozi=new HorizontalScrollView(this);
        layer_bottom.addView(hozi);
        // Horizontal tray of picked thumbnails inside the scroll view; addImageSelect returns one
        // cell per pick.
        layoutContainImageSelect=Util.createLayerLineroButton(this,0,0,FrameLayout.LayoutParams.WRAP_CONTENT,FrameLayout.LayoutParams.MATCH_PARENT);
         hozi.addView(layoutContainImageSelect);

        ImageView nextSelect=Util.createImageViewRightTop(getApplicationContext(),(int)(ListDesignSlideshowActivity.witdhScreen*0.03),(int)(ListDesignSlideshowActivity.witdhScreen*0.01),(int)(ListDesignSlideshowActivity.heightScreen*0.06*6/3),(int)(ListDesignSlideshowActivity.heightScreen*0.06));
        nextSelect.setBackgroundResource(R.drawable.icon_next_select);
        layer_body.addView(nextSelect);

        ImageView icon_recyle_bin=Util.createImageViewLeftTOP(getApplicationContext(),(int)(ListDesignSlideshowActivity.witdhScreen*0.03),(int)(ListDesignSlideshowActivity.heightScreen*0.0),(int)(ListDesignSlideshowActivity.heightScreen*0.06),(int)(ListDesignSlideshowActivity.heightScreen*0.06));
        icon_recyle_bin.setBackgroundResource(R.drawable.icon_recyle_bin);
        layer_body.addView(icon_recyle_bin);
        // The bin empties the whole selection at once, both the path list and every tray
        // thumbnail.
        icon_recyle_bin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listSelectPaht.clear();
                numberSelectText.setText(listSelectPaht.size()+" Selected");
                layoutContainImageSelect.removeAllViews();
            }
        });

        numberSelectText= Util.createTextView(getApplicationContext(),(int)(ListDesignSlideshowActivity.witdhScreen*0.19),(int)(ListDesignSlideshowActivity.heightScreen*0.02),FrameLayout.LayoutParams.WRAP_CONTENT,FrameLayout.LayoutParams.WRAP_CONTENT);
        numberSelectText.setText("0 Selected");
        numberSelectText.setTextColor(Color.parseColor("#cf7318"));
        layer_body.addView(numberSelectText);




        // A tap adds the photo's path while fewer than number_limit are picked; tapping the same
        // photo twice adds it twice. The tray then scrolls fully right so the newest thumbnail is
        // visible.
        gridView_Image.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                if(listSelectPaht!=null){

                    if(listSelectPaht.size()<number_limit){
                        if(i<images.size()){
                            listSelectPaht.add(images.get(i).path);
                            numberSelectText.setText(listSelectPaht.size()+" Selected");
                            layoutContainImageSelect.addView( addImageSelect(images.get(i).path));
                            ((HorizontalScrollView)layoutContainImageSelect.getParent()).fullScroll(View.FOCUS_RIGHT);
                        }
                    } else{
                        Toast.makeText(getApplicationContext(),"Completed select Images",Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        // The button responds only when exactly number_limit photos are picked. Press shrinks it
        // to 0.8 as feedback; release reads the aspect ratio and opens the crop screen on the
        // first picked path. For example, with number_limit 1 and one pick, release starts the
        // crop; with none picked it shows "Select 1 photos".
        nextSelect.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent motionEvent) {

                if(listSelectPaht.size()==number_limit){
                    if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                        nextSelect.setScaleX(0.8f);
                        nextSelect.setScaleY(0.8f);
                    }
                    if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                        try {
                            nextSelect.setScaleX(1.0f);
                            nextSelect.setScaleY(1.0f);
                        } catch (Exception e) {

                        }

                        // The values read for index 1 of the effect's infor.txt become the crop
                        // aspect ratio, so the cropped photo already matches the effect's frame
                        // shape.
                        xImage = ReadInfor.readRatioImageX(1, AppUtil.getPath_source_effect(MANAGER_DATA.name_effect + "/infor.txt"));
                        yImage = ReadInfor.readRatioImageY(1, AppUtil.getPath_source_effect(MANAGER_DATA.name_effect + "/infor.txt"));
                        if(listSelectPaht.size()==0){
                            Toast.makeText(GalleryActivity_CutOut_Keep_Bg.this,"Please select photo",Toast.LENGTH_SHORT).show();
                            return false;
                        }
                        // The crop screen's result comes back to onActivityResult under
                        // CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE.
                        CropImage.activity(Uri.fromFile(new File(listSelectPaht.get(0))))
                                .setAspectRatio(xImage, yImage).start(GalleryActivity_CutOut_Keep_Bg.this);


                    }
                } else{
                    Toast.makeText(getApplicationContext(),"Select "+number_limit+" photos",Toast.LENGTH_SHORT).show();
                }

                return true;
            }
        });

    }
    TextView titleLoad;
    AdView adView;
    AdSize adSize;
    /**
     * Converts the display width to dp for the adaptive banner; a 1080 px screen at density 2.625
     * gives 411.4, truncated to 411 dp.
     */
    private AdSize getAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthDp = outMetrics.widthPixels / outMetrics.density;
        int adWidth = (int) widthDp;

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);

    }
    /**
     * Adding 0.5 before truncating rounds to the nearest pixel; 80 dip at density 2.625 is 210.0,
     * plus 0.5 gives 210.
     */
    public int convertDipToPixels(float dips)
    {
        return (int) (dips * getResources().getDisplayMetrics().density + 0.5f);
    }
    MLImageSegmentationAnalyzer mAnalyzer;
    /**
     * Called once from onCreate; the analyzer it returns is kept in mAnalyzer and shared by all
     * later cut-outs in this instance.
     */
    public MLImageSegmentationAnalyzer createAnalyzer() {
// Configure the on-device image segmentation detector.
        MLImageSegmentationSetting setting = new MLImageSegmentationSetting.Factory()
                .setExact(true)
                .setAnalyzerType(0)
                .setScene(2)
                .create();
        return MLAnalyzerFactory.getInstance().getImageSegmentationAnalyzer(setting);
    }
    /**
     * Aspect ratio first read when the next button is released, then read again in CopyFile, where
     * it is the decode size in pixels with a 640 x 640 fallback.
     */
    int xImage;
    int yImage;
    /**
     * Every branch needs a non-null returned Intent; a result that comes back with no Intent is
     * ignored and the screen stays open.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
        super.onActivityResult(requestCode, resultCode, imageReturnedIntent);
        if(imageReturnedIntent!=null){
            switch (requestCode) {
                case CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE:
                    // On success the selection is replaced by the single cropped file and CopyFile
                    // takes over; a cancelled or failed crop closes this screen.
                    CropImage.ActivityResult result = CropImage.getActivityResult(imageReturnedIntent);
                    if (resultCode == RESULT_OK && result!=null) {
                        Uri resultUri = result.getUri();
                        listSelectPaht.clear();
                        listSelectPaht.add(resultUri.getPath());
                        new CopyFile().execute();

                    } else {
                        Toast.makeText(this,"Can't crop",Toast.LENGTH_LONG).show();
                        finish();
                    }
                    break;
                // The first bitmap in MANAGER_DATA.list_bitmap_photo_link is taken as the body,
                // then the list is emptied and rebuilt with one result per round. With
                // number_image 3, temp0.png to temp2.png are written and effects 1, 2 and 3 are
                // applied.
                case KEY_ZOOM:
                    if (resultCode == this.RESULT_OK) {
                        Util.deleteDir(new File(AppUtil.getPath_Out_Temp()));
                        AppUtil.createAllFolderIfNotExit();
                        // An empty list after the zoom screen counts as a failed cut and closes
                        // this screen with RESULT_CANCELED.
                        if(MANAGER_DATA.list_bitmap_photo_link.size()>0){
                            Bitmap source_body=MANAGER_DATA.list_bitmap_photo_link.get(0);
                            MANAGER_DATA.list_bitmap_photo_link.clear();
                            int index=0;
                            // Each round saves the placed body and adds its effected, masked copy
                            // (over the background when there is one); index runs 1..number_image.
                            for(int i = 0; i< MANAGER_DATA.number_image; i++){
                                Util.savePhotoBitmap(source_body,AppUtil.getPath_Out_Temp(),"temp"+i+".png");
                                index++;
                                Bitmap source_apply=applyEffectToBody(source_body,index);
                                Bitmap result_cut_bitmap_maskbody=Util.cropBitmapWithMask(source_apply,source_body);
                                if(bk_source!=null){
                                    result_cut_bitmap_maskbody=Util.bitmapOverlayToCenter(bk_source,result_cut_bitmap_maskbody);

                                }
                                MANAGER_DATA.list_bitmap_photo_link.add(result_cut_bitmap_maskbody);
                            }
                            setResult(RESULT_OK, new Intent());
                            finish();
                        } else{
                            Toast.makeText(this,"Can't Cut Image", Toast.LENGTH_LONG).show();
                            setResult(RESULT_CANCELED, new Intent());
                            finish();
                        }

                    }
                    break;
                case 2000:
                    if(resultCode==RESULT_OK){
                        if (imageReturnedIntent != null) {
                            // Forwards the returned Intent unchanged as this activity's own
                            // result, so the caller receives the data it carries.
                            this.setResult(RESULT_OK,imageReturnedIntent);
                            finish();
                        }

                    }
                    break;
            }
        }



    }
    /**
     * The effect type for this index is read from the effect's infor.txt. Type 1 returns a new
     * grayscale bitmap from GPUImage; type 0 and any other value return the input bitmap object
     * itself. For example, index 2 with type 1 yields a grayscale copy of the body.
     */
    public Bitmap applyEffectToBody(Bitmap source_body, int index){
        int effect_type= ReadInfor.readTypeEffect(index, AppUtil.getPath_source_effect(MANAGER_DATA.name_effect)+"/infor.txt");
        if(effect_type==0){
            return source_body;
        } else if(effect_type==1){
            GPUImage mGPUImage = new GPUImage(this);
            GPUImageFilterGroup group=new GPUImageFilterGroup();
            GPUImageGrayscaleFilter grayscaleFilter=new GPUImageGrayscaleFilter();
            GPUImageBrightnessFilter brightnessFilter=new GPUImageBrightnessFilter(0.20f);
            // Only grayscale is in the group; brightnessFilter is built but not added.
            group.addFilter(grayscaleFilter);
            mGPUImage.setFilter(group);
            return mGPUImage.getBitmapWithFilterApplied(source_body);
        }
        return source_body;
    }
    /**
     * Runs segmentation asynchronously on the cropped body; the listeners fire later, after
     * onPostExecute has returned. On success with a foreground, each MANAGER_DATA list is cleared
     * and given exactly one bitmap, the foreground or the original, before the zoom screen opens,
     * which then finds them there.
     */
    public void applyCutOut(Bitmap source_body){
        MLFrame frame = MLFrame.fromBitmap(source_body);
        Task<MLImageSegmentation> task = mAnalyzer.asyncAnalyseFrame(frame);
        task.addOnSuccessListener(new OnSuccessListener<MLImageSegmentation>() {
            @Override
            public void onSuccess(MLImageSegmentation image) {
                try{

                    // The output temp folder is wiped and the folders recreated before each cut,
                    // so the temp files written under KEY_ZOOM never mix with a previous run.
                    Util.deleteDir(new File(AppUtil.getPath_Out_Temp()));
                    AppUtil.createAllFolderIfNotExit();
                    if(image.getForeground() !=null){
                        MANAGER_DATA.list_bitmap_photo_bg.clear();
                        MANAGER_DATA.list_bitmap_photo_link.clear();
                        MANAGER_DATA.list_bitmap_photo_link.add(image.getForeground());
                        MANAGER_DATA.list_bitmap_photo_bg.add(image.getOriginal());

                        if (mInterstitialAd != null) {
                            mInterstitialAd.show(GalleryActivity_CutOut_Keep_Bg.this);
                            // The zoom screen is opened only from these callbacks, after the ad is
                            // dismissed or fails to show, so the ad and the zoom screen never
                            // overlap.
                            mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                                @Override
                                public void onAdDismissedFullScreenContent() {
                                    // Called when fullscreen content is dismissed.
                                    Intent intent = new Intent(GalleryActivity_CutOut_Keep_Bg.this, ZoomBodyCutOutActivity_KeepBG.class);
                                    startActivityForResult(intent, KEY_ZOOM);
                                }

                                @Override
                                public void onAdFailedToShowFullScreenContent(AdError adError) {
                                    // Called when fullscreen content failed to show.
                                    Intent intent = new Intent(GalleryActivity_CutOut_Keep_Bg.this, ZoomBodyCutOutActivity_KeepBG.class);
                                    startActivityForResult(intent, KEY_ZOOM);
                                }

                                @Override
                                public void onAdShowedFullScreenContent() {
                                    // Called when fullscreen content is shown.
                                    // Make sure to set your reference to null so you don't
                                    // show it a second time.
                                    mInterstitialAd = null;
                                }
                            });
                        } else{
                            // With no ad loaded, the zoom screen opens straight away.
                            Intent intent = new Intent(GalleryActivity_CutOut_Keep_Bg.this, ZoomBodyCutOutActivity_KeepBG.class);
                            startActivityForResult(intent, KEY_ZOOM);
                        }

                    } else{
                        // A photo where no foreground was found closes this screen with
                        // RESULT_CANCELED.
                        Intent intent = new Intent();
                        setResult(RESULT_CANCELED, intent);
                        finish();

                    }
                    // Closes the loading dialog opened in CopyFile.onPreExecute once either path
                    // above has run.
                    DialogLoading.dimissedDialog_have_perent();

                }catch (Exception e){

                }

            }
        });
        // A failed segmentation closes the picker with no result, as a photo without a body does.
        task.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                DialogLoading.dimissedDialog_have_perent();
                setResult(RESULT_CANCELED, new Intent());
                finish();
            }
        });
    }
    /**
     * Optional background from the effect's bg_merge_1.jpg, loaded in CopyFile; while it stays
     * null, the KEY_ZOOM rounds keep the masked body without a background.
     */
    Bitmap bk_source;
    @SuppressLint("StaticFieldLeak")
    public class CopyFile extends AsyncTask<Void, Integer, Void> {
        Bitmap source_body;
        String link_body_source;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            DialogLoading.getNewProcess_Have_percent(GalleryActivity_CutOut_Keep_Bg.this,"Loading",false).show();
        }
        @Override
        protected Void doInBackground(Void... voids) {
            RequestOptions requestOptions = new RequestOptions();
            // No disk or memory cache, so a file rewritten at the same path is always decoded
            // again instead of being served from an earlier result.
            requestOptions.diskCacheStrategy(DiskCacheStrategy.NONE);
            requestOptions.skipMemoryCache(true);
            requestOptions.centerCrop();
            // Both shared lists are emptied up front, so a failed load leaves them empty rather
            // than holding a previous run's data.
            MANAGER_DATA.list_bitmap_photo_link.clear();
            MANAGER_DATA.list_photo_link.clear();
            try {

                    xImage = ReadInfor.readRatioImageX(1, AppUtil.getPath_source_effect(MANAGER_DATA.name_effect) + "/infor.txt");
                    yImage = ReadInfor.readRatioImageY(1, AppUtil.getPath_source_effect(MANAGER_DATA.name_effect) + "/infor.txt");
                    // A zero in either value falls back to a square 640 x 640 decode; the values
                    // read are otherwise used directly as the pixel width and height passed to
                    // submit, with centre cropping.
                    if(xImage==0 || yImage==0){
                        xImage = 640;
                        yImage = 640;
                    }
                    source_body = Glide.with(GalleryActivity_CutOut_Keep_Bg.this).asBitmap().load(listSelectPaht.get(0)).
                            apply(requestOptions).submit(xImage, yImage).get();

                    // The background is loaded only if the effect folder holds bg_merge_1.jpg, at
                    // its full size.
                    if(Util.checkExitFile(AppUtil.getPath_source_effect(MANAGER_DATA.name_effect)+"/bg_merge_1.jpg")){
                        bk_source= Glide.with(GalleryActivity_CutOut_Keep_Bg.this).asBitmap().load(AppUtil.getPath_source_effect(MANAGER_DATA.name_effect)+"/bg_merge_1.jpg").
                                apply(requestOptions).submit().get();
                    }

                // Reached only when every load above succeeded, so list_photo_link holds the
                // cropped path only for a good decode.
                MANAGER_DATA.list_photo_link.add(listSelectPaht.get(0));
            } catch (Exception e) {
                String err=e.getMessage();

            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            if (DialogLoading.progressStatus_have_percent != null) {
                if (values[0] != -1) {
                    DialogLoading.progressStatus_have_percent.setMessage(values[0] + 1 + "/" + listSelectPaht.size());
                } else {
                    Toast.makeText(GalleryActivity_CutOut_Keep_Bg.this, "Can't pick phot", Toast.LENGTH_SHORT).show();
                }
            }
        }
        /**
         * Runs on the main thread, where applyCutOut registers its listeners and may later start
         * the zoom screen.
         */
        @SuppressLint("WrongThread")
        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            try {
               // A null source_body (a crop that cannot be read) can make this throw; the picker
               // then closes with no result.
               applyCutOut(source_body);

            } catch (Exception e) {
                DialogLoading.dimissedDialog_have_perent();
                setResult(RESULT_CANCELED, new Intent());
                finish();
            }
        }
    }

    /**
     * Writes the bitmap as a quality-100 JPEG into storepath, creating only that last folder
     * level. Returns the full file path, or an empty string when any step fails.
     */
    public String savePhoto(Bitmap bmp,String storepath,String name){

        File imageFileFolder = new File(storepath);
        imageFileFolder.mkdir();
        File imageFileName = new File(imageFileFolder, name);
        try {
            FileOutputStream out = new FileOutputStream(imageFileName);
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();
            return imageFileName.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
    public String fromInt(int val){
        return String.valueOf(val);

    }
    /**
     * From API 19 one file is scanned with ACTION_MEDIA_SCANNER_SCAN_FILE; older levels broadcast
     * ACTION_MEDIA_MOUNTED for the whole external storage directory.
     */
    public void scanPhoto(final String imageFileName) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Intent intentScan = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            File f=new File(imageFileName);
            Uri contentUri = Uri.fromFile(f);
            intentScan.setData(contentUri);
            sendBroadcast(intentScan);
        } else {
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStorageDirectory())));
        }
    }

    float duration_frame=1;
    /**
     * Picks 1.5 for up to 20 selected paths and 1 for every larger count; for example 12 picks
     * give 1.5 and 30 give 1.
     */
    public void calutationDuration(){
        duration_frame=1f;
        if(listSelectPaht.size()<=20){
            duration_frame=1.5f;
        } else if(listSelectPaht.size()<=50){
            duration_frame=1f;
        }
    }

    /**
     * Builds one tray cell: a square 13% of the screen height holding a 12% thumbnail at its
     * bottom and a remove icon of width/20 at its top left. The path is captured by the remove
     * listener, so each cell removes the pick it was created for.
     */
    @SuppressLint({"RtlHardcoded", "SetTextI18n", "UseCompatLoadingForDrawables"})
    public FrameLayout addImageSelect(final String paht){
        FrameLayout frameLayout=new FrameLayout(getApplicationContext());
        LinearLayout.LayoutParams paramsL=new LinearLayout.LayoutParams((int)(ListDesignSlideshowActivity.heightScreen*0.13),(int)(ListDesignSlideshowActivity.heightScreen*0.13));
        paramsL.gravity=Gravity.BOTTOM;
        frameLayout.setLayoutParams(paramsL);

        ImageView imageView=new ImageView(GalleryActivity_CutOut_Keep_Bg.this);
        FrameLayout.LayoutParams params=new FrameLayout.LayoutParams((int)(ListDesignSlideshowActivity.heightScreen*0.12),(int)(ListDesignSlideshowActivity.heightScreen*0.12));
        params.gravity=Gravity.BOTTOM;
        imageView.setPadding(4,4,4,4);
        imageView.setLayoutParams(params);
        frameLayout.addView(imageView);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        RequestOptions options = new RequestOptions();
        options.diskCacheStrategy(DiskCacheStrategy.ALL);
        options.centerCrop();
        options.placeholder(R.drawable.image_placeholder);
        // Glide loads the thumbnail with full disk caching and a placeholder, using the
        // application context.
        Glide.with(getApplicationContext()).load(paht).apply(options).into(imageView);

        ImageView imageExit=new ImageView(getApplicationContext());
        FrameLayout.LayoutParams params_exit=new FrameLayout.LayoutParams( ListDesignSlideshowActivity.witdhScreen/20, ListDesignSlideshowActivity.witdhScreen/20);
        params_exit.gravity=Gravity.TOP|Gravity.LEFT;
        params_exit.topMargin= ListDesignSlideshowActivity.witdhScreen/50;
        params_exit.leftMargin= ListDesignSlideshowActivity.witdhScreen/100;
        imageExit.setLayoutParams(params_exit);
        imageExit.setBackgroundResource(R.drawable.icon_remove);
        frameLayout.addView(imageExit);




        // Removing a cell clears its images, drops the cell from the tray and removes one matching
        // path from listSelectPaht; if the same photo was picked twice, one occurrence is left and
        // the count drops by one.
        imageExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                imageView.setBackground(null);
                imageView.setImageBitmap(null);
                imageExit.setBackgroundResource(0);
                layoutContainImageSelect.removeView(frameLayout);
                removeStringArray(listSelectPaht,paht);
                numberSelectText.setText(listSelectPaht.size()+" Images");
            }
        });
        return frameLayout;
    }
    /**
     * Removes only the first element equal to value. The break right after remove is required:
     * continuing the for-each over a list that was just changed would throw
     * ConcurrentModificationException.
     */
    public void removeStringArray(ArrayList<String> arr,String value){
        for (String data : arr) {
            if (data.equals(value)) {
                arr.remove(data);
                break;
            }
        }
    }

    /**
     * Goes through checkPermission instead of querying directly, so the photo load starts only
     * through permissionGranted.
     */
    public void LoadImage(){
        isLoadImage=true;
        checkPermission();
    }
    private void loadImages() {
        startThreadImage(new ImageLoaderRunnable());
    }

    /**
     * Stops and joins any running photo loader first, so only one query can post 2002 at a time.
     */
    private void startThreadImage(Runnable runnable) {
        stopThreadImage();
        thread_image = new Thread(runnable);
        thread_image.start();
    }

    /**
     * join waits until the old loader reaches its next Thread.interrupted check, or finishes.
     */
    private void stopThreadImage() {
        if (thread_image == null || !thread_image.isAlive()) {
            return;
        }

        thread_image.interrupt();
        try {
            thread_image.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeps selection across reloads: ids of currently selected images whose files still exist are
     * collected first, then the album is queried again newest first, and each new row is marked
     * selected if its id was in that set. With ids 4 and 9 selected and both still present,
     * selectedImagesCount ends at 2.
     */
    private class ImageLoaderRunnable implements Runnable {
        @Override
        public void run() {
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
            try{
                if (adapter_Image == null) {
                    sendMessageImage(2001);
                }

                HashSet<Long> selectedImages = new HashSet<>();
                Image image;

                if (images != null) {
                    int count = images.size();

                    for (int i = 0; i < count; i++) {
                        image = images.get(i);

                        // Files deleted since the last load are dropped from the carried-over
                        // selection here, before they could be counted.
                        if (new File(image.path).exists() && image.isSelected) {
                            selectedImages.add(image.id);
                        }
                    }
                }

                // The date the media file was added to the database, in seconds since the Unix Epoch
                String orderBy = MediaStore.Images.Media.DATE_ADDED;
                // Only images of the chosen album
                String selection = MediaStore.Images.Media.BUCKET_DISPLAY_NAME+" =?";
                Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        projection_Image, selection, new String[] {album}, orderBy);

                // A null cursor only hides the progress bar; the grid keeps whatever it showed
                // before.
                if (cursor == null) {
                    sendMessageImage(2005);
                    return;
                }

                ArrayList<Image> temp = new ArrayList<>(cursor.getCount());
                int selectedImagesCount = 0;

                if (cursor.moveToLast()) {
                    do {
                        // On interrupt the loader returns without posting, so a stopped load never
                        // replaces the list with partial rows.
                        if (Thread.interrupted()) {
                            return;
                        }

                        long id = cursor.getLong(cursor.getColumnIndex(projection_Image[0]));
                        String name = cursor.getString(cursor.getColumnIndex(projection_Image[1]));
                        String path = cursor.getString(cursor.getColumnIndex(projection_Image[2]));
                        // Counted before the file check, so an id still selected but whose file
                        // has vanished since would raise the count without adding a row.
                        boolean isSelected = selectedImages.contains(id);

                        if (isSelected) {
                            selectedImagesCount++;
                        }

                        /*
                        MediaStore may still list paths of image files that were already
                        deleted, so only images whose file exists are added.
                        */
                        if (new File(path).exists()) {
                            temp.add(new Image(id,name,path, isSelected));
                        }
                    } while (cursor.moveToPrevious());
                }

                cursor.close();

                if (images == null) {
                    images = new ArrayList<>();
                }

                // arg1 carries the selected count for the action mode title, obj the new rows.
                sendMessageImage(2002, selectedImagesCount, temp);
            } catch (Exception e){

            }
        }

    }
    /**
     * Short form for state-only events; sends arg 0 and no list.
     */
    private void sendMessageImage(final int event) {
        sendMessageImage(event, 0, null);
    }

    /**
     * Returns quietly once onStop has nulled handler_image, so a loader finishing late posts
     * nothing.
     */
    private void sendMessageImage(final int event, final int arg, final ArrayList<Image> list) {
        if (handler_image == null) {
            return;
        }

        Message message = handler_image.obtainMessage();
        message.what = event;
        message.arg1 = arg;
        message.obj = list;
        message.sendToTarget();
    }

}
