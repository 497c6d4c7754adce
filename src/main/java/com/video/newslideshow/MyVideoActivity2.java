/*
 * Shows the finished videos from the app's output folder as a vertical list under a white title
 * bar, with ad placeholder rows mixed in. onCreate builds the title bar and a RecyclerView sized
 * from portrait screen dimensions, then starts loading one native ad. Each onResume (and update)
 * empties the lists and runs LoadFile, which gathers .mp4 and .gif paths off the UI thread and
 * then fills dataContain in reverse sorted order. refreshList copies dataContain into dataAdapter,
 * the list the adapter was built with, so after a refresh an adapter row position is the same
 * index in dataContain that onClickItem reads.
 */
package com.video.newslideshow;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AbsSpinner;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.video.newslideshow.adapter.InforBorder;
import com.video.newslideshow.adapter.RecyleViewAdapter2;
import com.video.newslideshow.lib.AppConst;
import com.video.newslideshow.lib.AppUtil;
import com.video.newslideshow.lib.Util;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class MyVideoActivity2 extends Activity {
    RecyclerView recyclerView;
    public RecyleViewAdapter2 mAdapter;
    public NativeAd mNativeAd;
    /**
     * Filled front-first by LoadFile.onProgressUpdate; every rescan clears it first.
     */
    public ArrayList<File> listDirectionCurrent = new ArrayList<>();
    /**
     * Static, so shared by all instances; onCreate stores the shorter screen side as width and the
     * longer as height.
     */
    public static int width;
    public static int height;
    /**
     * The list the adapter was built with; it is only changed in place (clear, addAll) and each
     * change is followed by notifyDataSetChanged.
     */
    ArrayList<InforBorder> dataAdapter = new ArrayList<>();
    /**
     * Staging list built by LoadFile.onPostExecute in reverse sorted path order; refreshList
     * copies it into dataAdapter.
     */
    ArrayList<InforBorder> dataContain = new ArrayList<>();
    public RewardedAd rewardedAd;

    protected void onCreate(Bundle paramBundle) {
        super.onCreate(paramBundle);
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = getWindow();
                // The window flag that lets the app paint
                // the status bar background; without it the colour set below has no effect.
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                // Dark status bar icons, so they stay visible on the white bar set
                // next.
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                window.setStatusBarColor(Color.parseColor("#ffffff"));
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        setContentView(R.layout.myvideo_layout);
        // Portrait is locked on every version except Android 8.0 (API 26).
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        Display display = getWindowManager().getDefaultDisplay();
        this.width = display.getWidth();
        this.height = display.getHeight();
        // Swaps the sides when the display reports landscape, so width is always the shorter side:
        // 1920x1080 becomes width 1080, height 1920. The title bar, back icon and list sizes all
        // derive from these two values.
        if (this.width > this.height) {
            this.height = this.width;
            this.width = display.getHeight();
        }
        this.listDirectionCurrent.clear();
        this.layoutRoot = (FrameLayout) findViewById(R.id.layout_root);
        // The title bar takes the top 6% of the height; initGrid places the list right under it
        // using the same 0.06 factor.
        this.layoutTitle = Util.createLayerTop(this, 0, 0, this.width, (int) (this.height * 0.06));
        layoutTitle.setBackgroundColor(Color.parseColor("#ffffff"));
        this.layoutRoot.addView(this.layoutTitle);
        // init needs layoutTitle and initGrid needs layoutRoot, so both must run after the lines
        // above; initGrid also creates mAdapter, which onResume uses.
        init();
        initGrid();
        this.layoutRoot.setBackgroundColor(Color.WHITE);
        this.layoutRoot.setBackgroundColor(Color.parseColor("#141426"));
        // The native ad is only fetched and stored in mNativeAd here; nothing in this class shows
        // it, and onDestroy destroys it.
        loadNativeAds(this);

    }

    /**
     * Requests a native ad with video starting muted, only when none is held; the load callback
     * stores the ad in mNativeAd. The AdListener overrides nothing, so load failures are ignored
     * and mNativeAd stays null.
     */
    public void loadNativeAds(Activity activity) {
        if (this.mNativeAd == null) {
            AdLoader.Builder builder = new AdLoader.Builder(activity, AppConst.Native_Setting);
            builder.forNativeAd(new NativeAd.OnNativeAdLoadedListener() {


                public void onNativeAdLoaded(NativeAd nativeAd) {
                    try {
                        MyVideoActivity2.this.mNativeAd = nativeAd;
                    } catch (Exception exception) {
                    }
                }
            });
            VideoOptions videoOptions = new VideoOptions.Builder().setStartMuted(true).build();
            builder.withNativeAdOptions(new NativeAdOptions.Builder().setVideoOptions(videoOptions).build());
            builder.withAdListener(new AdListener() {
            }).build().loadAd(new AdRequest.Builder().build());
        }
    }

    /**
     * Rounds dp to the nearest pixel by adding 0.5 before truncation: at density 1.5, 15 dp gives
     * 22.5 + 0.5 = 23 px.
     */
    public int convertDipToPixels(float dip) {
        return (int) (dip * getResources().getDisplayMetrics().density + 0.5f);
    }

    protected void onPause() {
        super.onPause();


    }

    /**
     * Runs after onCreate, so mAdapter already exists. The adapter is notified right after
     * dataAdapter is emptied so it never shows rows from a cleared list; LoadFile then refills it
     * asynchronously, so each return to this screen rescans the folder.
     */
    protected void onResume() {
        super.onResume();
        if (this.listDirectionCurrent != null) {
            this.listDirectionCurrent.clear();
        }
        if (this.dataAdapter != null) {
            this.dataAdapter.clear();
            this.mAdapter.notifyDataSetChanged();
        }
        if (this.dataContain != null) {
            this.dataContain.clear();
        }
        File file = new File(AppUtil.getPath_Out_Video_final());
        new LoadFile(file).execute(new File[0]);
    }

    /**
     * Releases the native ad if one was loaded.
     */
    protected void onDestroy() {
        super.onDestroy();
        if (this.mNativeAd != null) {
            this.mNativeAd.destroy();
        }
    }


    FrameLayout layoutRoot;
    FrameLayout layoutTitle;

    /**
     * Adds a back icon and a centred title to layoutTitle. Both touch listeners return true so
     * they keep receiving the ACTION_UP that follows ACTION_DOWN; on ACTION_UP they reset the
     * highlight colour and finish the activity, so tapping the title also closes the screen.
     */
    public void init() {
        ImageView back = Util.createImageViewLeft(this, (int) (width * 0.03), (int) (height * 0), (int) (height * 0.045), (int) (height * 0.045));
        back.setBackgroundResource(R.drawable.back_change);
        layoutTitle.addView(back);
        TextView title = Util.createTextViewCenter(this, (int) (width * 0), (int) (height * 0), LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        title.setTextColor(Color.parseColor("#282828"));
        title.setText("MY VIDEO");
        layoutTitle.addView(title);

        back.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        back.setBackgroundColor(Color.parseColor("#e6f131"));
                        break;
                    }
                    case MotionEvent.ACTION_UP: {
                        back.setBackgroundColor(Color.parseColor("#ffffff"));
                        finish();
                        break;
                    }
                }
                return true;
            }
        });
        title.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        title.setTextColor(Color.parseColor("#e6f131"));
                        break;
                    }
                    case MotionEvent.ACTION_UP: {
                        title.setTextColor(Color.parseColor("#ffffff"));
                        finish();
                        break;
                    }
                }
                return true;
            }
        });
    }

    /**
     * Builds a TextView with FrameLayout params of the given size and margins and CENTER gravity.
     */
    public static TextView createTextViewCenter(Context context, int left, int top, int width, int height) {
        TextView textView = new TextView(context);
        LayoutParams fra = new LayoutParams(width, height);
        fra.leftMargin = left;
        fra.topMargin = top;
        fra.gravity = Gravity.CENTER;
        textView.setLayoutParams(fra);
        return textView;
    }


    /**
     * Reloads the folder like onResume does; dataAdapter is left as is until refreshList replaces
     * its contents.
     */
    public void update() {
        this.listDirectionCurrent.clear();
        // Rescans the same video output folder as onResume, from an empty list.
        this.dataContain.clear();
        File file = new File(AppUtil.getPath_Out_Video_final());
        new LoadFile(file).execute(new File[0]);
    }

    /**
     * Scans one folder for video and gif files on a background thread, then builds the list on the
     * UI thread. arrayList is written only in doInBackground and read only in onPostExecute, which
     * AsyncTask runs after doInBackground returns.
     */
    public class LoadFile extends AsyncTask<File, File, Void> {
        File root = null;
        ArrayList<String> arrayList = new ArrayList<>();

        public LoadFile(File file) {
            this.root = file;
        }

        /**
         * Puts each published file at the front of listDirectionCurrent; AsyncTask runs this on
         * the UI thread.
         */
        public void onProgressUpdate(File... fileArr) {
            super.onProgressUpdate(fileArr);
            MyVideoActivity2.this.listDirectionCurrent.add(0, fileArr[0]);
        }

        public Void doInBackground(File... fileArr) {
            // listFiles returns null when root is not a readable directory, so a missing output
            // folder gives an empty result.
            File[] listFiles = this.root.listFiles();
            if (listFiles != null && listFiles.length > 0) {
                for (int i = 0; i < listFiles.length; i++) {
                    // This is a substring test, so a name such as clip.mp4.tmp is also taken, and
                    // case matters: CLIP.MP4 is skipped.
                    if (listFiles[i].getName().contains(".mp4") || listFiles[i].getName().contains(".gif")) {

                        this.arrayList.add(listFiles[i].getPath());

                    }
                }
            }
            return null;
        }

        public void onPostExecute(Void voidR) {
            super.onPostExecute(voidR);
            // An empty folder still reaches refreshList below, which clears the displayed list.
            if (this.arrayList.size() == 0) {
                Toast.makeText(MyVideoActivity2.this, "No Video Create", Toast.LENGTH_SHORT).show();
            }
            // Sorting by full path and then inserting each entry at index 0 leaves dataContain in
            // reverse sorted order.
            Collections.sort(this.arrayList);
            for (int i = 0; i < this.arrayList.size(); i++) {
                // The ad row is inserted before item i, so it ends up just after item i in display
                // order; this happens for i = 2 and for i = 14, 21, 28 and so on. With sorted
                // paths a, b, c the result is c, ad, b, a.
                if (i == 2 || ((i % 7 == 0) && (i > 8))) {
                    MyVideoActivity2.this.dataContain.add(0, new InforBorder("ad", "ad"));
                }
                MyVideoActivity2.this.dataContain.add(0, new InforBorder(this.arrayList.get(i), this.arrayList.get(i), "", "", "", "", "", "", ""));
            }
            MyVideoActivity2.this.refreshList();
        }
    }

    /**
     * Closes the screen for any view passed in.
     */
    public void doThing(View view) {
        view.getId();
        finish();
    }

    /**
     * Recursively drops drawable references under view: background callbacks are detached and
     * ImageView images cleared. AdapterView subclasses are not descended into, because their
     * removeAllViews throws UnsupportedOperationException; other ViewGroups have their children
     * visited first and then removed.
     */
    protected void unbindDrawables(View view) {
        if (view != null) {
            if (view.getBackground() != null) {
                view.getBackground().setCallback(null);
            }
            if (view instanceof ImageView) {
                ((ImageView) view).setImageDrawable(null);
            }
            if ((view instanceof ViewGroup) && !(view instanceof AdapterView)) {

                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    unbindDrawables(((ViewGroup) view).getChildAt(i));
                }
                if (!(view instanceof AbsSpinner) && !(view instanceof AbsListView)) {
                    ((ViewGroup) view).removeAllViews();
                }
            }
        }
    }

    /**
     * Fills the area below the title bar: height minus 6% of it, pushed down by the same 6%. With
     * height 2000 the list is 1880 px tall and starts at y = 120.
     */
    public void initGrid() {
        recyclerView = new RecyclerView(this);
        LayoutParams lParam = new LayoutParams(width, (int) (height - height * 0.06));
        lParam.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        lParam.topMargin = (int) (height * 0.06);
        recyclerView.setLayoutParams(lParam);
        this.layoutRoot.addView(recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        // The adapter is given dataAdapter itself; later code changes that list in place instead
        // of replacing it.
        mAdapter = new RecyleViewAdapter2(this, this.dataAdapter);
        recyclerView.setAdapter(mAdapter);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setClipToPadding(false);
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemViewCacheSize(20);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setBackgroundColor(Color.WHITE);

    }

    /**
     * position indexes dataContain, which matches the adapter rows after refreshList. Only entries
     * whose source_link contains .mp4 open SaveActivityMediaEncoder, passing that link under
     * KEY_LINK_VIDEO; other entries do nothing. An out-of-range index and a failed start both end
     * in the same toast.
     */
    public void onClickItem(int position) {
        try {
            if (this.dataContain.get(position).source_link.contains(".mp4")) {

                try {
                    Intent intent = new Intent(MyVideoActivity2.this, SaveActivityMediaEncoder.class);
                    intent.putExtra("KEY_LINK_VIDEO", MyVideoActivity2.this.dataContain.get(position).source_link);
                    MyVideoActivity2.this.startActivity(intent);

                } catch (Exception exception) {
                    Toast.makeText(MyVideoActivity2.this, "Can't open video ", Toast.LENGTH_SHORT).show();
                }
            }
        } catch (Exception exception) {
            Toast.makeText(MyVideoActivity2.this, "Can't open video ", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Replaces the contents of dataAdapter with dataContain on the UI thread and notifies the
     * adapter; any exception is swallowed.
     */
    public void refreshList() {
        runOnUiThread(new Runnable() {
            public void run() {
                try {
                    MyVideoActivity2.this.dataAdapter.clear();
                    MyVideoActivity2.this.dataAdapter.addAll(MyVideoActivity2.this.dataContain);
                    MyVideoActivity2.this.mAdapter.notifyDataSetChanged();
                } catch (Exception exception) {
                }
            }
        });
    }
}
