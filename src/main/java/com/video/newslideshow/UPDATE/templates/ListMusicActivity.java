/*
 * Shows a list of music tracks, from an online catalogue or from the device's audio library, and
 * hands a trimmed AAC file back to the activity that started it. onCreate builds every view in
 * code, checks the audio permission and starts the online load. The two tab cards start background
 * loaders that replace the static dataAdapter list and refresh mAdapter on the UI thread. The
 * browse strip opens the system picker, sends the chosen file to TrimMusicActicity, cuts it with
 * FFmpeg in mergeNewAudio and returns the output path through onClickUseIcon. mAdapter and bgLay
 * must exist before any loader runs, because the loaders' UI callbacks use both.
 */
package com.video.newslideshow.UPDATE.templates;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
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

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.arthenica.mobileffmpeg.Config;
import com.arthenica.mobileffmpeg.ExecuteCallback;
import com.arthenica.mobileffmpeg.FFmpeg;
import com.bumptech.glide.Glide;
import com.github.ybq.android.spinkit.SpinKitView;
import com.github.ybq.android.spinkit.style.DoubleBounce;
import com.video.newslideshow.R;
import com.video.newslideshow.UPDATE.lib.AppUtil;
import com.video.newslideshow.UPDATE.lib.Util;
import com.video.newslideshow.UPDATE.staticclass.DialogLoading;
import com.video.newslideshow.UPDATE.templates.adapter.InforMusic;
import com.video.newslideshow.UPDATE.templates.adapter.JSONParser;
import com.video.newslideshow.UPDATE.templates.adapter.RecyleViewAdapterMusic;
import com.video.newslideshow.ListDesignSlideshowActivity;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every child view is created in code and placed inside layoutRoot from the content layout. The
 * list, the loading overlay and the preview player are kept in fields that the tab handlers,
 * loaders and dialogs share.
 */
public class ListMusicActivity extends Activity {

    /**
     * Screen size in pixels, set in onCreate. width/height and witdhScreen/heightScreen hold the
     * same two values. They are static, so they can be read without an instance.
     */
    public static int width, height;
    LinearLayout Layout;

    MediaPlayer mediaPlayer;


    FrameLayout layout_brower_local;
    FrameLayout layoutType;
    FrameLayout layoutList;
    FrameLayout layoutTitle;
    FrameLayout layoutRoot;
    CardView cardTitle;


    public static int witdhScreen;
    public static int heightScreen;
    /**
     * The adapter list is static and shared by the online and local loaders. Each loader fills a
     * list of its own in the background and puts it in place of this one on the UI thread.
     */
    public static ArrayList<InforMusic> dataAdapter = new ArrayList();

    RecyclerView recyclerView;
    RecyleViewAdapterMusic mAdapter;


    long duration_music = 0;
    LinearLayout layoutContain;
    /**
     * Request code passed to requestPermissions and matched again in onRequestPermissionsResult.
     */
    final int REQUEST_CODE_ASK_PERMISSIONS_STORE = 289;


    /**
     * The list that refreshList copies into the shown adapter list.
     */
    ArrayList<InforMusic> dataContain = new ArrayList<>();
    /**
     * Request code for the system audio picker, matched in onActivityResult.
     */
    int RQS_OPEN_AUDIO_MP3 = 3;
    int FINISH_TRIM = 5;
    /**
     * Loading overlay. The tab clicks show it, and the loaders' UI-thread callbacks hide it.
     */
    FrameLayout bgLay;
    /**
     * File name returned by the trim screen and sent back with the result. It stays empty until a
     * trim result arrives.
     */
    String name_music = "";
    String outputAudioTrim;

    /**
     * Returns true when loading may start now. Returns false when a permission request was
     * started, in which case loading waits for onRequestPermissionsResult.
     */
    public boolean checkPermissonStore() {

        // READ_MEDIA_AUDIO exists only from API 33, so older devices skip the check and load at
        // once.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            return true;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int audioPermission = checkSelfPermission(Manifest.permission.READ_MEDIA_AUDIO);
            // The request is asynchronous. Returning false stops onCreate from loading before the
            // user has answered.
            if (audioPermission != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.READ_MEDIA_AUDIO}, REQUEST_CODE_ASK_PERMISSIONS_STORE);
                return false;
            }
            return true;
        }

        return true;
    }

    public void getRandomPicturePath(ListView grid) {

    }


    /**
     * Fetches the online track list in the background and hands it to the shared dataAdapter on
     * the UI thread.
     */
    public class LoadDataMusicOnLine extends AsyncTask<String, String, String> {
        /**
         * Rows are collected off the UI thread and only swapped into dataAdapter in onPostExecute,
         * so the adapter's list is never changed from the background thread.
         */
        ArrayList<InforMusic> rows = new ArrayList<>();
        boolean show;
        JSONParser jParser = new JSONParser();

        private String url_all_products;


        // music entries JSONArray
        JSONArray table_ads = null;
        /**
         * Key names in the server's JSON. The response must carry success equal to 1 and an array
         * under data_music_online, and each object in it must have all six keys.
         */
        public static final String TAG_SUCCESS = "success";

        public static final String TAG_TABLE_ADS = "data_music_online";
        public static final String TAG_PID = "id";
        public static final String TAG_NAME = "name";
        public static final String TAG_DURATION = "duration";
        public static final String TAG_AUTHOR = "author";
        public static final String TAG_ICON = "icon";
        public static final String TAG_LINK = "link";


        public ArrayList<HashMap<String, String>> adsList;

        /**
         * Set to 1 when the server reports anything other than success 1, and to 2 when reading
         * the JSON throws. It stays 0 otherwise.
         */
        int flag = 0;
        Activity context;

        /**
         * Keeps the activity for its package name and reads the catalogue URL from AppUtil once,
         * when the task is built.
         */
        public LoadDataMusicOnLine(Activity context) {
            this.context = context;

            this.url_all_products = AppUtil.getURL_SEVER_DATA_MUSIC_ONLINE_PHP();

        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... args) {
            // Building Parameters
            adsList = new ArrayList<HashMap<String, String>>();
            // No query parameters are sent with the GET request.
            ArrayList<NameValuePair> params = new ArrayList<>();
            // getting JSON string from URL
            JSONObject json = jParser.makeHttpRequest(url_all_products, "GET", params);
            // With no JSON object the task ends early. onPostExecute still runs and leaves the
            // list empty, and since no progress update fired, bgLay stays visible.
            if (json == null) {
                return "";
            }
            // Check your log cat for JSON reponse
            Log.d("All Products: ", json.toString());

            try {
                // Checking for SUCCESS TAG
                int success = json.getInt(TAG_SUCCESS);

                if (success == 1) {
                    table_ads = json.getJSONArray(TAG_TABLE_ADS);

                    String root = context.getPackageName();
                    String sdCardRoot = Environment.getExternalStorageDirectory().getPath();
                    root = context.getPackageName();

                    // getString throws for a missing key, which ends the loop with flag 2. Rows
                    // read before that entry are kept and still shown. For example, with 10
                    // entries where the 4th lacks "icon", 3 rows appear.
                    for (int i = 0; i < table_ads.length(); i++) {
                        JSONObject c = table_ads.getJSONObject(i);

                        String id = c.getString(TAG_PID);
                        String name = c.getString(TAG_NAME);
                        String link = c.getString(TAG_LINK);
                        String author = c.getString(TAG_AUTHOR);
                        String duration = c.getString(TAG_DURATION);
                        String icon = c.getString(TAG_ICON);


                        AppUtil.createAllFolderIfNotExit();
                        // InforMusic takes name, link, duration, author and icon in that order.
                        // The folders are ensured once per row.
                        rows.add(new InforMusic(name, link, duration, author, icon));
                        // The update fires once per row, so the spinner hides as soon as the
                        // first entry arrives; the rows show once all are read.
                        publishProgress();
                    }
                } else {
                    flag = 1;
                }
            } catch (JSONException e) {
                flag = 2;
                e.printStackTrace();
            }
            return null;
        }

        /**
         * Runs on the UI thread. dataAdapter still holds the list emptied by
         * fillAdapteronlineline, so the notify here only redraws the empty list.
         */
        protected void onProgressUpdate(String... progress) {

            super.onProgressUpdate(progress);
            bgLay.setVisibility(View.INVISIBLE);
            mAdapter.notifyDataSetChanged();


        }


        @Override
        protected void onPostExecute(String file_url) {
            // The rows replace the list, so those of an earlier load (the other tab) do not mix in.
            dataAdapter.clear();
            dataAdapter.addAll(rows);
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The views are built in a fixed order. Containers come first, then the title, tabs and list
     * (initGallery creates mAdapter), then the overlay, and only after all of that the first load,
     * whose callbacks need mAdapter and bgLay.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {


        // The status bar is styled before super.onCreate. Any exception from it is only logged, so
        // the screen still opens.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = this.getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                this.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                window.setStatusBarColor(Color.parseColor("#ffffff"));
            }
        } catch (Exception a) {
            a.printStackTrace();
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_list_music);
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }


        // get screen size
        Display display = getWindowManager().getDefaultDisplay();
        width = witdhScreen = display.getWidth();
        height = heightScreen = display.getHeight();

        layoutRoot = findViewById(R.id.layoutRoot);
        layoutRoot.setBackgroundColor(Color.WHITE);


        layoutContain = new LinearLayout(this);
        layoutContain.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        layoutContain.setOrientation(LinearLayout.VERTICAL);
        layoutRoot.addView(layoutContain);


        // Each row is MATCH_PARENT tall and carries a weight, so LinearLayout shares out a
        // negative leftover. Four rows of full height H overflow by 3H, and the weights add up to
        // 3.0, so each row ends at H*(1 - weight). That gives title 0.1H, tabs 0.08H, browse strip
        // 0.06H and list 0.76H.
        layoutTitle = new FrameLayout(this);
        layoutTitle.setLayoutParams(new LinearLayout.LayoutParams(witdhScreen, LinearLayout.LayoutParams.MATCH_PARENT, 0.9f));
        layoutContain.addView(layoutTitle);


        cardTitle = new CardView(this);

        cardTitle.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 0.92f));
        layoutContain.addView(cardTitle);
        cardTitle.setElevation(0);

        layout_brower_local = new FrameLayout(this);
        layout_brower_local.setLayoutParams(new LinearLayout.LayoutParams(witdhScreen, LinearLayout.LayoutParams.MATCH_PARENT, 0.94f));
        layoutContain.addView(layout_brower_local);

        // Grey panel 92% of the screen width inside the browse row. The "Browers.." label added in
        // initGallery is drawn over it.
        FrameLayout board = Util.createFrameCenter(this, 0, 0, (int) (witdhScreen * 0.92), LinearLayout.LayoutParams.MATCH_PARENT);
        layout_brower_local.addView(board);
        board.setBackgroundColor(Color.parseColor("#bdbdbd"));


        layoutList = new FrameLayout(this);
        layoutList.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 0.24f));
        layoutContain.addView(layoutList);

        // initFeature fills cardTitle, and initGallery fills layoutList and creates mAdapter,
        // which every loader and onDestroy use.
        initTitle();
        initFeature();
        initGallery();
        // Added to layoutRoot after layoutContain, so the overlay draws above the list. It is a
        // square 20% of the screen width, e.g. 216 px on a 1080 px wide screen.
        bgLay = Util.createFrameCenter(this, 0, 0, (int) (witdhScreen * 0.2), (int) (witdhScreen * 0.2));
        bgLay.setBackgroundColor(Color.parseColor("#41c8c0"));
        layoutRoot.addView(bgLay);

        SpinKitView spin = new SpinKitView(this);

        // The spinner is sized from ListDesignSlideshowActivity's static width, not from this
        // activity's witdhScreen.
        FrameLayout.LayoutParams as = new FrameLayout.LayoutParams((int) (ListDesignSlideshowActivity.witdhScreen * 0.15), (int) (ListDesignSlideshowActivity.witdhScreen * 0.15));
        as.gravity = Gravity.CENTER;
        DoubleBounce doubleBounce = new DoubleBounce();
        spin.setIndeterminateDrawable(doubleBounce);
        spin.setLayoutParams(as);
        bgLay.addView(spin);


        // When this returns false, the load starts from onRequestPermissionsResult instead.
        if (checkPermissonStore()) {

            fillAdapteronlineline();
        }

    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {

        // An empty result array, as with a cancelled request, starts no load, so the list stays
        // empty under the overlay.
        if (grantResults.length > 0) {
            switch (requestCode) {
                case REQUEST_CODE_ASK_PERMISSIONS_STORE:
                    // The online list needs no audio permission: it loads whatever the answer.
                    fillAdapteronlineline();
                    return;
                default:
                    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }

    }


    @Override
    protected void onDestroy() {
        // Stops any preview the adapter is playing before the activity goes away.
        mAdapter.stopMedia();
        super.onDestroy();
    }


    /**
     * Builds the browse strip and the track list, and creates mAdapter on the static dataAdapter
     * list.
     */
    public void initGallery() {
        TextView done = new TextView(this);
        FrameLayout.LayoutParams as = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        as.gravity = Gravity.CENTER;
        done.setLayoutParams(as);
        done.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        done.setTextColor(Color.parseColor("#818181"));
        layout_brower_local.addView(done);
        done.setText("Browers..");


        // A tap anywhere on the browse row first stops the preview, so it does not keep playing
        // behind the picker.
        layout_brower_local.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mAdapter.stopMedia();
                pickAudio();
            }
        });


        recyclerView = new RecyclerView(this);
        FrameLayout.LayoutParams frameLayout = new FrameLayout.LayoutParams(witdhScreen, FrameLayout.LayoutParams.MATCH_PARENT);
        frameLayout.gravity = Gravity.CENTER | Gravity.TOP;

        recyclerView.setLayoutParams(frameLayout);

        layoutList.addView(recyclerView);


        // One adapter serves both tabs. The loaders change dataAdapter and call
        // notifyDataSetChanged instead of building a new adapter.
        mAdapter = new RecyleViewAdapterMusic(ListMusicActivity.this, dataAdapter);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setAdapter(mAdapter);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setClipToPadding(false);
        // The RecyclerView's own size does not depend on its rows, so changes to the rows do not
        // trigger a new layout pass of the parent.
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemViewCacheSize(20);
        recyclerView.setNestedScrollingEnabled(false);

    }

    /**
     * Returns the chosen audio path as "new_music" and the last trimmed name as "name_music" with
     * RESULT_OK, then closes. The FFmpeg chain calls it with the trimmed output file.
     */
    public void onClickUseIcon(String linkMusicadded) {


        Intent intent = new Intent();
        intent.putExtra("new_music", linkMusicadded);
        intent.putExtra("name_music", name_music);


        setResult(Activity.RESULT_OK, intent);
        finish();

    }

    /**
     * Posts to the UI thread, so it can be called from any thread. Any exception while swapping
     * the lists is swallowed.
     */
    public void refreshList() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    dataAdapter.clear();
                    dataAdapter.addAll(dataContain);
                    mAdapter.notifyDataSetChanged();
                } catch (Exception z) {

                }
            }
        });
    }

    TextView name;


    /**
     * Builds the two tab cards, "Local" and "Featured", each in half of the screen width, and
     * wires each one to its loader.
     */
    public void initFeature() {
        layoutType = Util.createFrameCenter(this, 0, (int) (heightScreen * 0.0), witdhScreen, LinearLayout.LayoutParams.MATCH_PARENT);

        cardTitle.addView(layoutType);
        FrameLayout frame_today = new FrameLayout(this);
        // Each half is witdhScreen/2 wide. The cards are 45% of the width and 6% of the height,
        // pinned toward the centre line: Local sits at the right of the left half, Featured at the
        // left of the right half. On a 1080x1920 screen that gives 540 px halves and 486x115 px
        // cards.
        FrameLayout.LayoutParams lay_frame_today = new FrameLayout.LayoutParams(witdhScreen / 2, FrameLayout.LayoutParams.MATCH_PARENT);
        lay_frame_today.gravity = Gravity.LEFT;
        frame_today.setLayoutParams(lay_frame_today);
        layoutType.addView(frame_today);


        FrameLayout new_frame_today = new FrameLayout(this);
        FrameLayout.LayoutParams new_lay_frame_today = new FrameLayout.LayoutParams(witdhScreen / 2, FrameLayout.LayoutParams.MATCH_PARENT);
        new_lay_frame_today.gravity = Gravity.RIGHT;
        new_frame_today.setLayoutParams(new_lay_frame_today);
        layoutType.addView(new_frame_today);


        CardView todaycardView = new CardView(this);
        FrameLayout.LayoutParams lay_card_today = new FrameLayout.LayoutParams((int) (witdhScreen * 0.45), (int) (heightScreen * 0.06));
        lay_card_today.setMargins(5, 5, 5, 5);
        lay_card_today.gravity = Gravity.RIGHT;
        todaycardView.setLayoutParams(lay_card_today);
        frame_today.addView(todaycardView);
        todaycardView.setRadius((int) (ListDesignSlideshowActivity.witdhScreen * 0.05));
        todaycardView.setCardBackgroundColor(Color.parseColor("#282828"));
        todaycardView.setElevation(10);


        TextView name_today = new TextView(this);
        FrameLayout.LayoutParams lay_today = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        lay_today.gravity = Gravity.CENTER;
        name_today.setLayoutParams(lay_today);
        name_today.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        name_today.setTextColor(Color.parseColor("#ffffff"));
        todaycardView.addView(name_today);
        name_today.setText("Local");


        CardView new_cardView = new CardView(this);
        FrameLayout.LayoutParams new_lay_card_today = new FrameLayout.LayoutParams((int) (witdhScreen * 0.45), (int) (heightScreen * 0.06));
        new_lay_card_today.setMargins(5, 5, 5, 5);
        new_lay_card_today.gravity = Gravity.LEFT;
        new_cardView.setLayoutParams(new_lay_card_today);
        new_frame_today.addView(new_cardView);
        new_cardView.setRadius((int) (ListDesignSlideshowActivity.witdhScreen * 0.05));
        new_cardView.setElevation(10);

        TextView name_new = new TextView(this);
        // name_new reuses the same LayoutParams object as name_today, so changing those params
        // changes both labels.
        name_new.setLayoutParams(lay_today);
        name_new.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        name_new.setTextColor(Color.parseColor("#282828"));
        new_cardView.addView(name_new);
        name_new.setText("Featured");


        // The Local tab shows the overlay, swaps the two cards' colours and loads the device
        // library.
        todaycardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                bgLay.setVisibility(View.VISIBLE);
                todaycardView.setCardBackgroundColor(Color.parseColor("#282828"));
                name_today.setTextColor(Color.parseColor("#ffffff"));

                new_cardView.setCardBackgroundColor(Color.parseColor("#ffffff"));
                name_new.setTextColor(Color.parseColor("#282828"));

                // Clearing the pool stops view holders bound to the previous tab's rows from being
                // reused for the new list.
                recyclerView.getRecycledViewPool().clear();
                mAdapter.notifyDataSetChanged();

                fillAdapterOffline();
                mAdapter.stopMedia();
            }
        });

        // The Featured tab mirrors the Local tab but reloads the online catalogue.
        new_cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bgLay.setVisibility(View.VISIBLE);

                new_cardView.setCardBackgroundColor(Color.parseColor("#282828"));
                name_new.setTextColor(Color.parseColor("#ffffff"));

                todaycardView.setCardBackgroundColor(Color.parseColor("#ffffff"));
                name_today.setTextColor(Color.parseColor("#282828"));

                recyclerView.getRecycledViewPool().clear();
                mAdapter.notifyDataSetChanged();


                fillAdapteronlineline();
                mAdapter.stopMedia();
            }
        });

    }

    /**
     * Adds a "Library Music" bar with a 2 px pink line straight onto layoutRoot, so it is drawn
     * over layoutContain rather than placed among its rows.
     */
    public void initLibraryTitle() {

        FrameLayout lay_icon_back = Util.createLayerTop(this, 0, (int) (height * 0.08), width, (int) (height * 0.1));
        layoutRoot.addView(lay_icon_back);

        FrameLayout line = Util.createLayerBottom(this, 0, 0, width, 2);
        line.setBackgroundColor(Color.parseColor("#ff73b0"));
        lay_icon_back.addView(line);

        TextView select_font = Util.createTextViewCenter(getApplicationContext(), (int) (width * 0.0), 0, FrameLayout.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        select_font.setTextAppearance(this, android.R.style.TextAppearance_Medium);
        select_font.setTextColor(Color.parseColor("#ff73b0"));
        select_font.setText("Library Music");

        lay_icon_back.addView(select_font);

    }

    public void initTitle() {
        int padding = (int) (width * 0.07);
        ImageView back = Util.createImageViewLeftCenter(this, padding, (int) (width * 0.0), (int) (width * 0.045), (int) (width * 0.045));

        Glide.with(this)
                .load(Uri.parse("file:///android_asset/icon/icon_back_dark.png"))
                .into(back);

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                finish();

            }
        });

        layoutTitle.addView(back);
        TextView select_font = Util.createTextViewCenter(getApplicationContext(), (int) (width * 0.0), 0, FrameLayout.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        select_font.setTextAppearance(this, android.R.style.TextAppearance_Medium);
        select_font.setTextColor(Color.parseColor("#333333"));
        select_font.setText("Select Music");
        layoutTitle.addView(select_font);
    }


    // Start activity to pick an audio file
    public void pickAudio() {
        Intent intent = new Intent();
        intent.setType("audio/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(
                Intent.createChooser(intent, "Open Audio (mp3) file"),
                RQS_OPEN_AUDIO_MP3);
    }


    /**
     * Handles two steps of one flow. A picked file is sent to the trim screen, and the trim
     * screen's answer is then cut by FFmpeg.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == TRIM_MUSIC) {
            if (resultCode == RESULT_OK) {

                try {
                    String link = data.getStringExtra("link_music");
                    name_music = data.getStringExtra("name_music");
                    int start_trim = data.getIntExtra("start_trim", 0);
                    // The cut length is MANAGER_DATA.duration_video, in milliseconds, not an end
                    // point from the trim screen.
                    int end_trim = MANAGER_DATA.duration_video;
                    // Any exception here, including missing extras, is only logged, and the screen
                    // stays open.
                    mergeNewAudio(link, start_trim, end_trim);

                } catch (Exception r) {
                    Log.d("erreor", r.getMessage());
                }

            }
        }


        if (requestCode == RQS_OPEN_AUDIO_MP3
                && resultCode == Activity.RESULT_OK && data != null) {

            try {
                Uri selectedAudioUri = data.getData();
                // Turns the content Uri into a file path. If that fails, for example with a null
                // path that makes new File throw, the exception is swallowed and nothing opens.
                String link = Util.getPathFromUri(this, selectedAudioUri);
                Intent a = new Intent(this, TrimMusicActicity.class);
                a.putExtra("link_music", link);
                a.putExtra("name_music", new File(link).getName());
                startActivityForResult(a, TRIM_MUSIC);
            } catch (Exception e) {

            }

        }
        // Every result, matched or not, is also passed to super.
        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * start_trim and duration are both in milliseconds. The output always goes to
     * new_trim_audio.aac in the temp trim folder.
     */
    public void mergeNewAudio(String link, int start_trim, int duration) {
        if (!isFinishing()) {
            DialogLoading.getNewIntast(ListMusicActivity.this, "Trim..", false).show();

        }

        // The temp folder is deleted and created again, so no output from an earlier trim is left
        // at the target path.
        File dir = new File(AppUtil.getPath_Music_trim_temp());
        Util.deleteDir(dir);
        AppUtil.createAllFolderIfNotExit();
        // An empty link skips all work.
        if (!link.equals("")) {
            // A duration of 0 means MediaMetadataRetriever could not read the file, so it is
            // rejected before FFmpeg runs.
            if (getDurationAudio(link) == 0) {
                Toast.makeText(ListMusicActivity.this, "Can't pick music", Toast.LENGTH_SHORT).show();
                DialogLoading.dimissedDialog();
                DialogLoading.dimissedDialog_have_perent();
                return;
            }
            String fileName = new File(link).getName();
            String outputAudioTrim = AppUtil.getPath_Out_Music_trim_Temp("new_trim_audio.aac");
            ArrayList<String[]> listCommand = new ArrayList<>();
            // A name containing ".aac" is stream-copied, and anything else is re-encoded to AAC.
            // Fractions are dropped: start 75500 and duration 30500 become "-ss 1:15" and "-t 30".
            if (fileName.contains(".aac")) {
                String[] cmd_trim = {"-ss", formateMilliSeccond(start_trim) + "", "-i", link, "-t", (duration / 1000) + "", "-c", "copy", outputAudioTrim};
                listCommand.add(cmd_trim);
                exeFFemge(listCommand, 0, outputAudioTrim);


            } else {

                String[] cmd_trim = {"-ss", formateMilliSeccond(start_trim) + "", "-i", link, "-t", (duration / 1000) + "", "-c:a", "aac", outputAudioTrim};
                listCommand.add(cmd_trim);
                exeFFemge(listCommand, 0, outputAudioTrim);

            }


        }
    }

    /**
     * Returns the length in milliseconds from the file's metadata. Any failure, including missing
     * metadata that makes parseInt throw, gives 0.
     */
    public long getDurationAudio(String fileNam) {
        try {
            MediaMetadataRetriever mmr = new MediaMetadataRetriever();
            mmr.setDataSource(new File(fileNam).getAbsolutePath());
            String duration = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return Integer.parseInt(duration);
        } catch (Exception t) {
            return 0;
        }


    }

    /**
     * Runs the command at index, and on success chains itself for the next one. After the last
     * command it returns the result through onClickUseIcon.
     */
    public void exeFFemge(ArrayList<String[]> listcommad, int index, String finalOutPut) {
        int index_final = index + 1;
        FFmpeg.executeAsync(listcommad.get(index_final - 1), new ExecuteCallback() {
            @Override
            public void apply(long executionId, final int returnCode) {

                // The loading dialog is dismissed on every callback, before the return code is
                // checked.
                DialogLoading.dimissedDialog();


                if (returnCode == Config.RETURN_CODE_SUCCESS) {

                    // index_final counts the commands done. With one command, index 0 gives
                    // index_final 1, which is not less than the size of 1, so the result is
                    // returned.
                    if (index_final >= listcommad.size()) {

                        onClickUseIcon(finalOutPut);
                    } else {
                        exeFFemge(listcommad, index_final, finalOutPut);

                    }

                } else {
                    // On any failure the screen closes without setResult, so the caller gets
                    // RESULT_CANCELED.
                    Toast.makeText(ListMusicActivity.this, "Fail create video", Toast.LENGTH_LONG).show();
                    finish();


                }

            }
        });

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }


    /**
     * Empties the shown list at once, so the previous tab's rows vanish while loading. execute()
     * queues tasks on AsyncTask's serial executor, so repeated taps run loads one after another,
     * and the list ends with the rows of the last one.
     */
    private void fillAdapteronlineline() {

        dataAdapter.clear();
        mAdapter.notifyDataSetChanged();

        LoadDataMusicOnLine loadDataMusicOnLine = new LoadDataMusicOnLine(this);
        loadDataMusicOnLine.execute();

    }

    /**
     * Same pattern as the online load, but reading the device's audio library.
     */
    private void fillAdapterOffline() {
        dataAdapter.clear();
        mAdapter.notifyDataSetChanged();

        new loadSongClass().execute();

    }


    /**
     * Reads the device audio library and puts each track at the front of its rows, so the list
     * shows rows in reverse cursor order.
     */
    public class loadSongClass extends AsyncTask<Void, Void, Void> {
        /**
         * Filled only in doInBackground and handed to dataAdapter in onPostExecute.
         */
        ArrayList<InforMusic> rows = new ArrayList<>();


        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            try {


                bgLay.setVisibility(View.INVISIBLE);
                // The rows replace the list here, on the UI thread, so those of an earlier load
                // (the other tab) do not mix in.
                dataAdapter.clear();
                dataAdapter.addAll(rows);
                mAdapter.notifyDataSetChanged();

            } catch (Exception c) {

            }
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }


        /**
         * Queries every external audio entry, with no filter or order, for its display name and
         * file path. A null cursor or any other outer failure ends in an empty list.
         */
        protected Void doInBackground(Void... args) {

            try {


                ArrayList<HashMap<String, Object>> al = new ArrayList<>();

                ContentResolver cr = getContentResolver();
                Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;

                String[] projection = {

                        MediaStore.Audio.Media.DISPLAY_NAME,
                        MediaStore.Audio.Media.DATA,
                };


                Cursor cursor = cr.query(uri, projection, null, null, null);
                int count = cursor.getCount();
                System.out.println("total no of songs are=" + count);
                while (cursor.moveToNext()) {

                    try {
                        // The DATA column is the file path. Its duration is read from the file
                        // itself, and a row whose metadata cannot be read throws and is skipped by
                        // the continue below.
                        File file = new File(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA)));
                        String dureation = getDuration(file);
                        InforMusic i = new InforMusic(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DISPLAY_NAME)), cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA)),
                                dureation, "", null);
                        rows.add(0, i);
                        publishProgress();
                    } catch (Exception c) {
                        continue;
                    }

                }

                cursor.close();
            } catch (Exception o) {

            }
            return null;
        }

    }

    /**
     * Releases the retriever before parsing. Missing duration metadata makes Long.parseLong throw
     * NumberFormatException, which the caller treats as a row to skip.
     */
    private static String getDuration(File file) throws IOException {
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        mmr.setDataSource(file.getAbsolutePath());
        String durationStr = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        mmr.release();
        long millSecond = Long.parseLong(durationStr);

        return formateMilliSeccond(millSecond);
    }


    /**
     * Formats milliseconds as [h:]m:ss, with the hours part only when non-zero and only the
     * seconds zero-padded. 75000 gives "1:15", and 3725000 gives "1:2:05".
     */
    public static String formateMilliSeccond(long milliseconds) {
        String finalTimerString = "";
        String secondsString = "";

        int hours = (int) (milliseconds / (1000 * 60 * 60));
        int minutes = (int) (milliseconds % (1000 * 60 * 60)) / (1000 * 60);
        int seconds = (int) ((milliseconds % (1000 * 60 * 60)) % (1000 * 60) / 1000);

        // Add hours if there
        if (hours > 0) {
            finalTimerString = hours + ":";
        }

        if (seconds < 10) {
            secondsString = "0" + seconds;
        } else {
            secondsString = "" + seconds;
        }

        finalTimerString = finalTimerString + minutes + ":" + secondsString;
        return finalTimerString;
    }


    private String[] mFileStrings;


    private Handler handler = new Handler();


    public static final int TRIM_MUSIC = 16;

    /**
     * Adds to list the names of files in the app's music folder whose names contain one of five
     * audio extensions.
     */
    public void loadMusicFromSdcard(ArrayList<String> list) {
        String AUDIO_PATH = AppUtil.get_Path_Music();
        File mFileDir = new File(AUDIO_PATH);
        // mkdir creates only the last folder in the path. listFiles returns null when the path is
        // not a directory, which the check below handles.
        mFileDir.mkdir();
        File[] files = mFileDir.listFiles();
        if (files != null && files.length > 0) {
            for (int i = 0; i < files.length; i++) {
                String name = files[i].getName();
                // contains is used instead of endsWith, so a name such as song.mp3.bak also
                // passes.
                if (name.contains(".mp3") || name.contains(".aac") || name.contains(".mid") || name.contains(".ogg") || name.contains(".wav")) {
                    list.add(files[i].getName());
                }

            }
        }
    }

    public static ArrayList<InforMusic> arrayMusic;

    /**
     * Opens a preview dialog that plays link in a loop and shows its name and duration. Dismissing
     * the dialog tears the player down.
     */
    public void showDialog(final String link, final String name) {


        final Dialog dialog = new Dialog(ListMusicActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_show_music);


        // The dialog is 90% of the screen width, with a width-to-height ratio of 1.7. On a 1080 px
        // wide screen that is 972x571.
        dialog.getWindow().setLayout((int) (width * 0.9), (int) ((width * 0.9) / 1.7));

        int width_dialog = (int) (width * 0.9);
        int height_dialog = (int) ((width * 0.9) / 1.7);

        FrameLayout layout_root_dialog = (FrameLayout) dialog.findViewById(R.id.layout_root_dialog);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width_dialog, height_dialog);
        layout_root_dialog.setBackgroundColor(Color.parseColor("#ffffff"));


        final FrameLayout buttonCanel = new FrameLayout(getApplicationContext());
        FrameLayout.LayoutParams buttonParams = new FrameLayout.LayoutParams(width_dialog / 2, (int) (height_dialog * 0.2));
        buttonParams.gravity = Gravity.BOTTOM | Gravity.LEFT;
        buttonCanel.setLayoutParams(buttonParams);
        buttonCanel.setBackgroundColor(Color.parseColor("#b2c7c9"));
        layout_root_dialog.addView(buttonCanel);

        buttonCanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                buttonCanel.setBackgroundColor(Color.parseColor("#e6245f"));

                dialog.dismiss();

            }
        });


        TextView canel = new TextView(getApplicationContext());
        FrameLayout.LayoutParams lay = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        lay.gravity = Gravity.CENTER;
        canel.setLayoutParams(lay);
        canel.setText("Cancel");
        canel.setTextColor(Color.WHITE);
        canel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
        buttonCanel.addView(canel);


        final FrameLayout addButton = new FrameLayout(getApplicationContext());
        FrameLayout.LayoutParams addButtonParams = new FrameLayout.LayoutParams(width_dialog / 2, (int) (height_dialog * 0.2));
        addButtonParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        addButton.setLayoutParams(addButtonParams);
        addButton.setBackgroundColor(Color.parseColor("#419ea9"));


        TextView addMusic = new TextView(getApplicationContext());
        FrameLayout.LayoutParams addMusicLay = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        addMusicLay.gravity = Gravity.CENTER;
        addMusic.setLayoutParams(addMusicLay);
        addMusic.setText("Add Music");
        addMusic.setTextColor(Color.WHITE);
        addMusic.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
        addButton.addView(addMusic);
        layout_root_dialog.addView(addButton);

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });


        // prepare() is synchronous, so the file is read on the calling thread before playback
        // starts. On IOException the player is left created but not started.
        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(link);
            mediaPlayer.prepare();
            mediaPlayer.start();
            mediaPlayer.setLooping(true);
        } catch (IOException e) {

        }

        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {

            }
        });

        int paddingPlay_x = width_dialog / 3;
        int paddingPlay_y = -width_dialog / 14;
        int widthPlay = width_dialog / 6;
        int heightPlay = width_dialog / 6;
        ImageView play = Util.createImageView(getApplicationContext(), paddingPlay_x, paddingPlay_y, widthPlay, heightPlay);
        play.setBackgroundResource(R.drawable.icon_play_music);
        layout_root_dialog.addView(play);


        // Consumes every touch event. ACTION_DOWN shows the pressed image, and ACTION_UP restores
        // it and toggles between pause and start.
        play.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {

                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        play.setBackgroundResource(R.drawable.icon_play_music_press);
                        break;
                    }
                    case MotionEvent.ACTION_UP: {
                        play.setBackgroundResource(R.drawable.icon_play_music);

                        if (mediaPlayer.isPlaying()) {
                            mediaPlayer.pause();
                        } else {
                            mediaPlayer.start();
                        }
                        break;
                    }
                }

                return true;
            }
        });


        int paddingName_x = width_dialog / 30;
        int paddingName_y = height_dialog / 40;
        int textDesWidth = LinearLayout.LayoutParams.WRAP_CONTENT;
        int textDesHeght = LinearLayout.LayoutParams.WRAP_CONTENT;
        // Names longer than 20 characters keep their first 19 followed by "..". A name of exactly
        // 20 characters is shown whole.
        String nameShort = name.length() > 20 ? name.substring(0, 19) + ".." : name;
        String nameLabel = "Name:" + " " + nameShort;
        TextView textName = Util.createTextView(getApplicationContext(), paddingName_x, paddingName_y, textDesWidth, textDesHeght);
        textName.setText(nameLabel);
        textName.setTextColor(Color.BLACK);
        textName.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        layout_root_dialog.addView(textName);


        // Splits the length into unpadded hours, minutes and seconds, so 125000 ms shows as
        // "Duration: 0:2:5".
        int timeTotalMusic = mediaPlayer.getDuration();
        int hours = timeTotalMusic / 3600000;
        int afterHours = (timeTotalMusic - hours * 1000 * 60 * 60);
        int minutes = afterHours / 60000;
        int afterMinutes = (afterHours - minutes * 1000 * 60);
        int seconds = afterMinutes / 1000;
        String durationLayout = "Duration:" + " " + hours + ":" + minutes + ":" + seconds;


        int paddingDuration_x = width_dialog / 30;
        int paddingDuration_y = height_dialog / 4;
        int durationWidthView = LinearLayout.LayoutParams.WRAP_CONTENT;
        int durationDesHeght = LinearLayout.LayoutParams.WRAP_CONTENT;
        TextView texDuration = Util.createTextView(getApplicationContext(), paddingDuration_x, paddingDuration_y, durationWidthView, durationDesHeght);
        texDuration.setText(durationLayout);
        texDuration.setTextColor(Color.BLACK);
        texDuration.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        layout_root_dialog.addView(texDuration);

        int paddingMusic_x = width_dialog / 30;
        int paddingMusic_y = height_dialog / 2;
        int musicWidthView = LinearLayout.LayoutParams.WRAP_CONTENT;
        int musicHeight = LinearLayout.LayoutParams.WRAP_CONTENT;

        String musicLabel = "Music:" + " " + "Freestockmusic";

        TextView texMusic = Util.createTextView(getApplicationContext(), paddingMusic_x, paddingMusic_y, musicWidthView, musicHeight);
        texMusic.setText(musicLabel);
        texMusic.setTextColor(Color.BLACK);
        texMusic.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
        layout_root_dialog.addView(texMusic);

        dialog.show();
        // Set after show(). Any exception while tearing the player down leaves mediaPlayer null.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                try {
                    mediaPlayer.reset();
                    mediaPlayer.stop();
                    mediaPlayer.release();
                } catch (Exception e) {
                    mediaPlayer = null;
                }
            }
        });


    }

}
