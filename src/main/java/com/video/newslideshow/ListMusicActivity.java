/*
 * Lets the user choose a soundtrack from a list of local or server-listed audio, or pick any audio
 * file through the system picker. onCreate builds the whole layout in code, checks the audio-read
 * permission and then starts the online load. The Local and Featured tabs swap the list by
 * cancelling the running loader and starting the other one, and every load refills the static
 * dataAdapter that the RecyclerView adapter shows. A picked file goes to TrimMusicActicity; its
 * result drives mergeNewAudio, which cuts the chosen window into a temporary AAC file with FFmpeg.
 * execFFmpegBinary then hands that path back to the caller through setResult.
 */
package com.video.newslideshow;

import static com.arthenica.mobileffmpeg.Config.RETURN_CODE_SUCCESS;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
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

import com.arthenica.mobileffmpeg.ExecuteCallback;
import com.arthenica.mobileffmpeg.FFmpeg;
import com.bumptech.glide.Glide;
import com.github.ybq.android.spinkit.SpinKitView;
import com.github.ybq.android.spinkit.style.DoubleBounce;
import com.video.newslideshow.UPDATE.templates.adapter.InforMusic;
import com.video.newslideshow.adapter.JSONParser;
import com.video.newslideshow.UPDATE.templates.adapter.RecyleViewAdapterMusic;
import com.video.newslideshow.lib.AppUtil;
import com.video.newslideshow.lib.Util;
import com.video.newslideshow.UPDATE.templates.MANAGER_DATA;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListMusicActivity extends Activity {
    /**
     * Request code for TrimMusicActicity. It is distinct from RQS_OPEN_AUDIO_MP3 (3) and from the
     * permission code (289), so onActivityResult can tell the results apart.
     */
    public static final int TRIM_MUSIC = 16;
    public static ArrayList<InforMusic> arrayMusic;
    /**
     * The adapter is built on this very list object, so loads must clear and addAll in place.
     * Assigning a new list here would leave the adapter showing the old one. Being static, the
     * list outlives the activity, which is why each load clears it first.
     */
    public static ArrayList<InforMusic> dataAdapter = new ArrayList<>();
    /**
     * Screen sizes in pixels, set in onCreate from the default display; width equals witdhScreen
     * and height equals heightScreen. Most layout sizes in this class are fractions of them.
     */
    public static int height;
    public static int heightScreen;
    public static int witdhScreen;
    public static int width;
    LinearLayout Layout;
    /**
     * Passed to requestPermissions and matched in onRequestPermissionsResult to start the online
     * load once access is granted.
     */
    final int REQUEST_CODE_ASK_PERMISSIONS_STORE = 289;
    RecyleViewAdapterMusic mAdapter;
    FrameLayout bgLay;
    CardView cardTitle;
    LinearLayout layoutContain;
    FrameLayout layoutList;
    FrameLayout layoutRoot;
    FrameLayout layoutTitle;
    FrameLayout layoutType;
    FrameLayout layout_brower_local;
    MediaPlayer mediaPlayer;
    TextView name;
    String outputAudioTrim;
    ProgressDialog progressStatus;
    RecyclerView recyclerView;
    /**
     * refreshList replaces the shown list with the entries of this list.
     */
    ArrayList<InforMusic> dataContain = new ArrayList<>();
    // The running list load; a new load cancels it, so its entries never reach the other tab's list.
    AsyncTask<?, ?, ?> loader;

    /**
     * The body is empty, so calling this has no effect.
     */
    public void getRandomPicturePath(ListView mListView) {
    }

    /**
     * Fetches the server's music list as JSON, builds one InforMusic per entry off the UI thread,
     * and appends them to dataAdapter in onPostExecute.
     */
    public class LoadDataMusicOnLine extends AsyncTask<String, String, String> {
        public static final String TAG_AUTHOR = "author";
        public static final String TAG_DURATION = "duration";
        public static final String TAG_ICON = "icon";
        public static final String TAG_LINK = "link";
        public static final String TAG_NAME = "name";
        public static final String TAG_PID = "id";
        public static final String TAG_SUCCESS = "success";
        public static final String TAG_TABLE_ADS = "data_music_online";
        public ArrayList<HashMap<String, String>> adsList;
        Activity context;
        JSONParser jParser = new JSONParser();
        /**
         * Set to 1 when the response's success value is not 1, and to 2 when a JSON read throws;
         * it stays 0 otherwise.
         */
        int flag = 0;
        boolean show;
        JSONArray table_ads = null;
        ArrayList<InforMusic> list = new ArrayList<>();
        /**
         * Read from AppUtil once, when the task is constructed.
         */
        private String url_all_products;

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
            this.adsList = new ArrayList<>();
            ArrayList<NameValuePair> params = new ArrayList<>();
            // The request is a GET with no parameters. A null response returns early without
            // publishing progress, so the loading overlay stays visible and onPostExecute appends
            // an empty list.
            JSONObject json = this.jParser.makeHttpRequest(this.url_all_products, "GET", params);
            if (json == null) {
                return "";
            }
            Log.d("All Products: ", json.toString());
            try {
                // Only a success value of exactly 1 reads the array; any other value leaves the
                // list empty and sets flag to 1.
                if (json.getInt("success") == 1) {
                    this.table_ads = json.getJSONArray("data_music_online");
                    this.context.getPackageName();
                    Environment.getExternalStorageDirectory().getPath();
                    this.context.getPackageName();
                    // getString throws JSONException when a key is missing, which ends the loop at
                    // that item. Items added before it stay in the list and are still merged in
                    // onPostExecute; for example, a bad third entry still shows the first two.
                    for (int i = 0; i < this.table_ads.length(); i++) {
                        JSONObject item = this.table_ads.getJSONObject(i);
                        // The id is read and discarded, but a missing id still throws and stops
                        // the loop.
                        item.getString("id");
                        String name = item.getString("name");
                        String link = item.getString("link");
                        String author = item.getString("author");
                        String duration = item.getString("duration");
                        String icon = item.getString("icon");
                        // Runs for each item, making sure the app folders exist.
                        AppUtil.createAllFolderIfNotExit();
                        // InforMusic takes its arguments as name, link, duration, author, icon;
                        // the duration is the server's string as is.
                        this.list.add(new InforMusic(name, link, duration, author, icon));
                        // This is called once per item; the first one hides the loading overlay.
                        // The entries reach dataAdapter in onPostExecute, on the UI thread.
                        publishProgress(new String[0]);
                    }
                } else {
                    this.flag = 1;
                }
            } catch (JSONException e) {
                this.flag = 2;
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
            // This hides the loading overlay once the first item arrives.
            ListMusicActivity.this.bgLay.setVisibility(View.INVISIBLE);
            ListMusicActivity.this.mAdapter.notifyDataSetChanged();
        }

        @Override
        protected void onPostExecute(String file_url) {
            // fillAdapteronlineline cleared dataAdapter before this task started, so after this
            // line the list holds only this load's entries. A cancelled task gets onCancelled
            // instead of onPostExecute from AsyncTask, so its entries never land here.
            ListMusicActivity.dataAdapter.addAll(this.list);
            ListMusicActivity.this.mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Reads the display name and file path of each audio entry in MediaStore and builds the Local
     * list from them.
     */
    public class loadSongClass extends AsyncTask<Void, Void, Void> {
        ArrayList<InforMusic> list = new ArrayList<>();

        public loadSongClass() {
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            try {
                // Any exception here is swallowed, so a failure leaves the list unchanged and may
                // leave the overlay showing.
                ListMusicActivity.dataAdapter.addAll(this.list);
                ListMusicActivity.this.bgLay.setVisibility(View.INVISIBLE);
                ListMusicActivity.this.mAdapter.notifyDataSetChanged();
            } catch (Exception e) {
            }
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // The query has no selection and no sort order, so rows arrive in the provider's
            // default order. A null cursor returns with an empty list; onPostExecute still hides
            // the overlay and shows an empty list.
            Cursor allsongsCursor = ListMusicActivity.this.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[]{"_display_name", "_data"}, null, null, null);
            if (allsongsCursor == null) {
                return null;
            }
            int totalSongs = allsongsCursor.getCount();
            System.out.println("total no of songs are=" + totalSongs);
            while (allsongsCursor.moveToNext()) {
                try {
                    // A file with unreadable metadata makes getDuration throw; the catch below
                    // skips just that row and the loop goes on.
                    String durationAudio = ListMusicActivity.getDuration(new File(allsongsCursor.getString(allsongsCursor.getColumnIndexOrThrow("_data"))));
                    InforMusic infor = new InforMusic(allsongsCursor.getString(allsongsCursor.getColumnIndexOrThrow("_display_name")), allsongsCursor.getString(allsongsCursor.getColumnIndexOrThrow("_data")), durationAudio, "", null);
                    // Inserting at index 0 reverses the cursor order: rows A, B, C end up as C, B,
                    // A.
                    this.list.add(0, infor);
                    // onProgressUpdate here does no more than call super, so the Local list
                    // appears all at once in onPostExecute.
                    publishProgress(new Void[0]);
                } catch (Exception e) {
                }
            }
            // Per-row failures are caught inside the loop, so this close is reached after the last
            // row.
            allsongsCursor.close();
            return null;
        }
    }

    /**
     * Returns true when loading may start now. Any SDK below 33 (TIRAMISU) returns true at once,
     * and that already covers every SDK below M. From 33 up, it checks READ_MEDIA_AUDIO.
     */
    public boolean checkPermissonStore() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        // When the permission is missing, loading waits
        // for onRequestPermissionsResult with REQUEST_CODE_ASK_PERMISSIONS_STORE.
        if (checkSelfPermission("android.permission.READ_MEDIA_AUDIO") != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{"android.permission.READ_MEDIA_AUDIO"}, REQUEST_CODE_ASK_PERMISSIONS_STORE);
            return false;
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An empty result array, as when the request is interrupted, is ignored; nothing loads and
        // the spinner overlay stays up.
        if (grantResults.length <= 0) {
            return;
        }
        if (requestCode != REQUEST_CODE_ASK_PERMISSIONS_STORE) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        } else if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // On a denial, nothing loads, and the list stays empty with the spinner showing until
            // the user taps a tab.
            fillAdapteronlineline();
        }
    }

    @Override
    protected void onDestroy() {
        // Stops any preview the adapter is playing before the activity goes away. mAdapter exists
        // because initGallery runs in onCreate.
        this.mAdapter.stopMedia();
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            // The status bar styling is wrapped in try, so a failure there is only logged and
            // setup carries on.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = getWindow();
                // The flag that draws system bar backgrounds is needed so
                // setStatusBarColor takes effect.
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                // Dark status bar icons, to suit the white status bar.
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                window.setStatusBarColor(Color.parseColor("#ffffff"));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_list_music);
        // Portrait. API 26 is skipped here, and on that version the screen is left at the
        // default orientation.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // The sizes are the default display's pixel width and height, taken once per onCreate.
        Display display = getWindowManager().getDefaultDisplay();
        witdhScreen = display.getWidth();
        width = display.getWidth();
        heightScreen = display.getHeight();
        height = display.getHeight();
        this.layoutRoot = (FrameLayout) findViewById(R.id.layoutRoot);
        this.layoutRoot.setBackgroundColor(Color.WHITE);
        this.layoutContain = new LinearLayout(this);
        this.layoutContain.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        this.layoutContain.setOrientation(LinearLayout.VERTICAL);
        this.layoutRoot.addView(this.layoutContain);
        this.layoutTitle = new FrameLayout(this);
        // The last argument of each LayoutParams is a weight, and the four rows share the height
        // by weight. Their heights are MATCH_PARENT, so the split is not proportional in the usual
        // way. If you change one weight, the rows' relative heights shift.
        this.layoutTitle.setLayoutParams(new LinearLayout.LayoutParams(witdhScreen, LinearLayout.LayoutParams.MATCH_PARENT, 0.9f));
        this.layoutContain.addView(this.layoutTitle);
        this.cardTitle = new CardView(this);
        this.cardTitle.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 0.92f));
        this.layoutContain.addView(this.cardTitle);
        this.cardTitle.setElevation(0.0f);
        this.layout_brower_local = new FrameLayout(this);
        this.layout_brower_local.setLayoutParams(new LinearLayout.LayoutParams(witdhScreen, LinearLayout.LayoutParams.MATCH_PARENT, 0.94f));
        this.layoutContain.addView(this.layout_brower_local);
        // A grey bar 92% of the screen width, centred in the browse row, behind the "Browers.."
        // label.
        FrameLayout bgLay_brower = Util.createFrameCenter(this, 0, 0, (int) (witdhScreen * 0.92d), FrameLayout.LayoutParams.MATCH_PARENT);
        this.layout_brower_local.addView(bgLay_brower);
        bgLay_brower.setBackgroundColor(Color.parseColor("#bdbdbd"));
        this.layoutList = new FrameLayout(this);
        this.layoutList.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 0.24f));
        this.layoutContain.addView(this.layoutList);
        // These three calls fill layoutTitle, cardTitle, layout_brower_local and layoutList. All
        // of those are created above, so the calls must stay after them.
        initTitle();
        initFeature();
        initGallery();
        // The overlay is added to layoutRoot last, so it draws above the list. It is a square 20%
        // of the screen width, for example 216 px on a 1080 px wide screen.
        this.bgLay = Util.createFrameCenter(this, 0, 0, (int) (witdhScreen * 0.2d), (int) (witdhScreen * 0.2d));
        this.bgLay.setBackgroundColor(Color.parseColor("#41c8c0"));
        this.layoutRoot.addView(this.bgLay);
        SpinKitView spinkit = new SpinKitView(this);
        // The spinner's size comes from ListDesignSlideshowActivity.witdhScreen rather than this
        // class's own width field.
        FrameLayout.LayoutParams layoutCenter = new FrameLayout.LayoutParams((int) (ListDesignSlideshowActivity.witdhScreen * 0.15d), (int) (ListDesignSlideshowActivity.witdhScreen * 0.15d));
        layoutCenter.gravity = Gravity.CENTER;
        spinkit.setIndeterminateDrawable(new DoubleBounce());
        spinkit.setLayoutParams(layoutCenter);
        this.bgLay.addView(spinkit);
        // The online (Featured) list is the one loaded first.
        if (checkPermissonStore()) {
            fillAdapteronlineline();
        }
    }

    /**
     * Builds the browse row that opens the system audio picker and the RecyclerView that shows
     * dataAdapter.
     */
    public void initGallery() {
        TextView textBrowse = new TextView(this);
        FrameLayout.LayoutParams layoutDes = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutDes.gravity = Gravity.CENTER;
        textBrowse.setLayoutParams(layoutDes);
        textBrowse.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0f);
        textBrowse.setTextColor(Color.parseColor("#818181"));
        this.layout_brower_local.addView(textBrowse);
        textBrowse.setText("Browers..");
        this.layout_brower_local.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The preview is stopped first, so it does not keep playing while the picker is
                // open.
                ListMusicActivity.this.mAdapter.stopMedia();
                ListMusicActivity.this.pickAudio();
            }
        });
        this.recyclerView = new RecyclerView(this);
        FrameLayout.LayoutParams layoutRecycleView = new FrameLayout.LayoutParams(witdhScreen, FrameLayout.LayoutParams.MATCH_PARENT);
        layoutRecycleView.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        this.recyclerView.setLayoutParams(layoutRecycleView);
        this.layoutList.addView(this.recyclerView);
        // The adapter receives the static dataAdapter object itself, which is why every load edits
        // that list in place.
        this.mAdapter = new RecyleViewAdapterMusic(this, dataAdapter);
        this.recyclerView.setLayoutManager(new LinearLayoutManager(this));
        this.recyclerView.setAdapter(this.mAdapter);
        this.recyclerView.setItemAnimator(new DefaultItemAnimator());
        this.recyclerView.setClipToPadding(false);
        // This tells RecyclerView that its own size does not change with the content, so adapter
        // changes skip a full relayout of the view itself.
        this.recyclerView.setHasFixedSize(true);
        this.recyclerView.setItemViewCacheSize(20);
        this.recyclerView.setNestedScrollingEnabled(false);
    }

    /**
     * Reached from execFFmpegBinary once the last FFmpeg command succeeds, with the output file
     * path. name_music was set from the trim screen's result in onActivityResult.
     */
    public void onClickUseIcon(String path) {
        Intent intentData = new Intent();
        intentData.putExtra("new_music", path);
        intentData.putExtra("name_music", this.name_music);
        // The caller reads the trimmed file path from "new_music".
        setResult(RESULT_OK, intentData);
        finish();
    }

    /**
     * The work is posted to the UI thread, so this can be called from any thread. Any exception
     * during the swap is swallowed.
     */
    public void refreshList() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    ListMusicActivity.dataAdapter.clear();
                    ListMusicActivity.dataAdapter.addAll(ListMusicActivity.this.dataContain);
                    ListMusicActivity.this.mAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Builds the Local and Featured tabs, each in one half of the screen width. Each card is 45%
     * of the width and 6% of the height, for example 486 x 115 px on a 1080 x 1920 screen. The
     * left card sits at the right of its half and the right card at the left of its half, so the
     * two meet near the centre.
     */
    public void initFeature() {
        this.layoutType = Util.createFrameCenter(this, 0, (int) (heightScreen * 0.0d), witdhScreen, FrameLayout.LayoutParams.MATCH_PARENT);
        this.cardTitle.addView(this.layoutType);
        FrameLayout layouLeft = new FrameLayout(this);
        FrameLayout.LayoutParams layoutLeft = new FrameLayout.LayoutParams(witdhScreen / 2, FrameLayout.LayoutParams.MATCH_PARENT);
        layoutLeft.gravity = Gravity.LEFT;
        layouLeft.setLayoutParams(layoutLeft);
        this.layoutType.addView(layouLeft);
        FrameLayout layouRight = new FrameLayout(this);
        FrameLayout.LayoutParams layoutRight = new FrameLayout.LayoutParams(witdhScreen / 2, FrameLayout.LayoutParams.MATCH_PARENT);
        layoutRight.gravity = Gravity.RIGHT;
        layouRight.setLayoutParams(layoutRight);
        this.layoutType.addView(layouRight);
        final CardView todaycardView = new CardView(this);
        FrameLayout.LayoutParams todaylayoutlayout = new FrameLayout.LayoutParams((int) (witdhScreen * 0.45d), (int) (heightScreen * 0.06d));
        todaylayoutlayout.setMargins(5, 5, 5, 5);
        todaylayoutlayout.gravity = Gravity.RIGHT;
        todaycardView.setLayoutParams(todaylayoutlayout);
        layouLeft.addView(todaycardView);
        // The corner radius is 5% of ListDesignSlideshowActivity.witdhScreen, not this class's
        // width.
        todaycardView.setRadius((int) (ListDesignSlideshowActivity.witdhScreen * 0.05d));
        todaycardView.setCardBackgroundColor(Color.parseColor("#282828"));
        todaycardView.setElevation(10.0f);
        final TextView name_today = new TextView(this);
        FrameLayout.LayoutParams layoutDes = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutDes.gravity = Gravity.CENTER;
        name_today.setLayoutParams(layoutDes);
        name_today.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0f);
        name_today.setTextColor(Color.parseColor("#ffffff"));
        todaycardView.addView(name_today);
        name_today.setText("Local");
        final CardView new_cardView = new CardView(this);
        FrameLayout.LayoutParams new_cardViewlayout = new FrameLayout.LayoutParams((int) (witdhScreen * 0.45d), (int) (heightScreen * 0.06d));
        new_cardViewlayout.setMargins(5, 5, 5, 5);
        new_cardViewlayout.gravity = Gravity.LEFT;
        new_cardView.setLayoutParams(new_cardViewlayout);
        layouRight.addView(new_cardView);
        new_cardView.setRadius((int) (ListDesignSlideshowActivity.witdhScreen * 0.05d));
        new_cardView.setElevation(10.0f);
        final TextView name_new = new TextView(this);
        // This reuses the same LayoutParams object as name_today, so a change to layoutDes affects
        // both labels.
        name_new.setLayoutParams(layoutDes);
        name_new.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0f);
        name_new.setTextColor(Color.parseColor("#282828"));
        new_cardView.addView(name_new);
        name_new.setText("Featured");
        todaycardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The handler shows the spinner, swaps the tab colours, and clears the recycled
                // view pool so rows built for the other list are not reused. fillAdapterOffline
                // then cancels the running loader and starts the MediaStore load.
                ListMusicActivity.this.bgLay.setVisibility(View.VISIBLE);
                todaycardView.setCardBackgroundColor(Color.parseColor("#282828"));
                name_today.setTextColor(Color.parseColor("#ffffff"));
                new_cardView.setCardBackgroundColor(Color.parseColor("#ffffff"));
                name_new.setTextColor(Color.parseColor("#282828"));
                ListMusicActivity.this.recyclerView.getRecycledViewPool().clear();
                ListMusicActivity.this.mAdapter.notifyDataSetChanged();
                ListMusicActivity.this.fillAdapterOffline();
                ListMusicActivity.this.mAdapter.stopMedia();
            }
        });
        new_cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Mirror of the Local handler. It highlights Featured and restarts the server load
                // through fillAdapteronlineline.
                ListMusicActivity.this.bgLay.setVisibility(View.VISIBLE);
                new_cardView.setCardBackgroundColor(Color.parseColor("#282828"));
                name_new.setTextColor(Color.parseColor("#ffffff"));
                todaycardView.setCardBackgroundColor(Color.parseColor("#ffffff"));
                name_today.setTextColor(Color.parseColor("#282828"));
                ListMusicActivity.this.recyclerView.getRecycledViewPool().clear();
                ListMusicActivity.this.mAdapter.notifyDataSetChanged();
                ListMusicActivity.this.fillAdapteronlineline();
                ListMusicActivity.this.mAdapter.stopMedia();
            }
        });
    }

    /**
     * Adds a "Library Music" bar on top of layoutRoot, 8% of the height down and 10% tall (153 and
     * 192 px on a 1920 px screen), with a 2 px pink line along its bottom.
     */
    public void initLibraryTitle() {
        FrameLayout layout = Util.createLayerTop(this, 0, (int) (height * 0.08d), width, (int) (height * 0.1d));
        this.layoutRoot.addView(layout);
        FrameLayout layout_bellow = Util.createLayerBottom(this, 0, 0, width, 2);
        layout_bellow.setBackgroundColor(Color.parseColor("#ff73b0"));
        layout.addView(layout_bellow);
        TextView name = Util.createTextViewCenter(getApplicationContext(), (int) (width * 0.0d), 0, FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        name.setTextAppearance(this, android.R.style.TextAppearance_Medium);
        name.setTextColor(Color.parseColor("#ff73b0"));
        name.setText("Library Music");
        layout.addView(name);
    }

    /**
     * The back arrow is a square 4.5% of the width, placed 7% of the width in from the left.
     * Tapping it finishes without calling setResult, so the caller gets RESULT_CANCELED.
     */
    public void initTitle() {
        ImageView imgBack = Util.createImageViewLeftCenter(this, (int) (width * 0.07d), (int) (width * 0.0d), (int) (width * 0.045d), (int) (width * 0.045d));
        Glide.with(this).load(Uri.parse("file:///android_asset/icon/icon_back_dark.png")).into(imgBack);
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ListMusicActivity.this.finish();
            }
        });
        this.layoutTitle.addView(imgBack);
        TextView name = Util.createTextViewCenter(getApplicationContext(), (int) (width * 0.0d), 0, FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        name.setTextAppearance(this, android.R.style.TextAppearance_Medium);
        name.setTextColor(Color.parseColor("#333333"));
        name.setText("Select Music");
        this.layoutTitle.addView(name);
    }

    /**
     * Request code for the system audio picker started in pickAudio.
     */
    int RQS_OPEN_AUDIO_MP3 = 3;
    private String[] mFileStrings;
    private Handler handler = new Handler();

    public void pickAudio() {
        Intent intent = new Intent();
        intent.setType("audio/*");
        intent.setAction("android.intent.action.GET_CONTENT");
        startActivityForResult(Intent.createChooser(intent, "Open Audio (mp3) file"), RQS_OPEN_AUDIO_MP3);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // The trim screen returns the source path, the name, and the start in milliseconds (0 if
        // absent). The clip length is MANAGER_DATA.duration_video, so the audio matches the
        // video's length. Any exception is only logged.
        if (requestCode == TRIM_MUSIC && resultCode == RESULT_OK) {
            try {
                String linkMusic = intent.getStringExtra("link_music");
                this.name_music = intent.getStringExtra("name_music");
                mergeNewAudio(linkMusic, intent.getIntExtra("start_trim", 0), MANAGER_DATA.duration_video);
            } catch (Exception ex) {
                Log.d("erreor", ex.getMessage());
            }
        }
        // A picked file is first resolved to a file path and sent to TrimMusicActicity; its answer
        // comes back above under TRIM_MUSIC. Any exception here, such as a Uri that can't be
        // resolved to a path, is ignored and nothing opens.
        if (requestCode == RQS_OPEN_AUDIO_MP3 && resultCode == RESULT_OK && intent != null) {
            try {
                String pathFromUri = Util.getPathFromUri(this, intent.getData());
                Intent trim = new Intent(this, TrimMusicActicity.class);
                trim.putExtra("link_music", pathFromUri);
                trim.putExtra("name_music", new File(pathFromUri).getName());
                startActivityForResult(trim, TRIM_MUSIC);
            } catch (Exception e) {
            }
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * Cuts a clip from path starting at timeStart ms and lasting timeDuration ms into a fixed
     * temporary AAC file. The work goes through execFFmpegBinary, which returns the result to the
     * caller. For example, timeStart 65000 gives "-ss 1:05", and timeDuration 30500 gives "-t 30",
     * because the integer division drops the remainder.
     */
    public void mergeNewAudio(String path, int timeStart, int timeDuration) {
        this.progressStatus = DialogLoading.getNewIntast(this, "Add Audio...", false);
        this.progressStatus.show();
        // The temporary trim folder is emptied and the app folders are recreated before FFmpeg
        // writes its output.
        Util.deleteDir(new File(AppUtil.getPath_Music_trim_temp()));
        AppUtil.createAllFolderIfNotExit();
        // An empty path does nothing further than close the progress dialog opened above.
        if (!path.equals("")) {
            // A zero duration means the file could not be read as media, so the dialog is closed
            // and nothing is returned.
            if (getDurationAudio(path) == 0L) {
                Toast.makeText(this, "Can't pick music", Toast.LENGTH_SHORT).show();
                DialogLoading.dimissedDialog();
                return;
            }
            String[] aryCmd = null;
            String name = new File(path).getName();
            String outPut = AppUtil.getPath_Out_Music_trim_Temp("new_trim_audio.aac");
            ArrayList<String[]> listcommad = new ArrayList<>();
            // A name containing ".aac" anywhere takes the stream-copy command, which does not
            // re-encode. Every other file is re-encoded with the aac encoder to match the .aac
            // output.
            if (name.contains(".aac")) {
                aryCmd = new String[]{"-ss", "" + formateMilliSeccond(timeStart), "-i", path, "-t", "" + (timeDuration / 1000), "-c", "copy", outPut};
                listcommad.add(aryCmd);
                execFFmpegBinary(0, listcommad, outPut);
            } else {
                aryCmd = new String[]{"-ss", "" + formateMilliSeccond(timeStart), "-i", path, "-t", "" + (timeDuration / 1000), "-c:a", "aac", outPut};
                listcommad.add(aryCmd);
                execFFmpegBinary(0, listcommad, outPut);
            }
        } else {
            DialogLoading.dimissedDialog();
        }
    }

    /**
     * The path is parsed as a Uri and read with the context-based setDataSource. Catching
     * Throwable as well as Exception means any failure, errors included, gives 0.
     */
    public long getDurationAudio(String pathsong) {
        try {
            Uri uri = Uri.parse(pathsong);
            MediaMetadataRetriever mmr = new MediaMetadataRetriever();
            mmr.setDataSource(this, uri);
            // The duration is in milliseconds. Any failure, including a missing key,
            // gives 0.
            return Integer.parseInt(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        } catch (Exception e) {
            return 0;
        } catch (Throwable th) {
            return 0;
        }
    }

    long duration_music = 0;
    /**
     * Set from the trim screen's result and sent back to the caller in onClickUseIcon; it stays ""
     * until a trim returns.
     */
    String name_music = "";
    int FINISH_TRIM = 5;

    /**
     * Runs the commands in listcommad one at a time, starting at index, each from the previous
     * command's callback. For example, with one command and index 0, index_final is 1: it runs
     * command 0 and, on success, 1 >= 1 returns finalOutPut. A failure at any step finishes
     * without a result, so the caller sees RESULT_CANCELED.
     */
    public void execFFmpegBinary(int index, final ArrayList<String[]> listcommad, final String finalOutPut) {
        final int index_final = index + 1;
        FFmpeg.executeAsync(listcommad.get(index_final - 1), new ExecuteCallback() {
            @Override
            public void apply(long executionId, int returnCode) {
                // The toast below is shown from the FFmpeg callback.
                DialogLoading.dimissedDialog();
                if (returnCode != RETURN_CODE_SUCCESS) {
                    Toast.makeText(ListMusicActivity.this, "Fail create video", Toast.LENGTH_LONG).show();
                    ListMusicActivity.this.finish();
                } else if (index_final >= listcommad.size()) {
                    ListMusicActivity.this.onClickUseIcon(finalOutPut);
                } else {
                    ListMusicActivity.this.execFFmpegBinary(index_final, listcommad, finalOutPut);
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * The old task is cancelled before the clear, so it cannot add entries afterwards. The notify
     * right after the clear empties the list on screen at once. The new task is kept in loader so
     * the next tab switch can cancel it.
     */
    private void fillAdapteronlineline() {
        if (this.loader != null) this.loader.cancel(true);
        dataAdapter.clear();
        this.mAdapter.notifyDataSetChanged();
        this.loader = new LoadDataMusicOnLine(this).execute(new String[0]);
    }

    /**
     * Same sequence as fillAdapteronlineline, but it starts the MediaStore load.
     */
    private void fillAdapterOffline() {
        if (this.loader != null) this.loader.cancel(true);
        dataAdapter.clear();
        this.mAdapter.notifyDataSetChanged();
        this.loader = new loadSongClass().execute(new Void[0]);
    }

    /**
     * Reads the duration straight from the file path. Missing duration metadata makes
     * Long.parseLong throw on null; loadSongClass catches that and skips the row.
     */
    private static String getDuration(File file) {
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        mmr.setDataSource(file.getAbsolutePath());
        return formateMilliSeccond(Long.parseLong(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)));
    }

    /**
     * Hours appear only when nonzero, minutes are unpadded, and seconds have two digits. For
     * example, 65000 gives "1:05", 3723000 gives "1:2:03", and 0 gives "0:00".
     */
    public static String formateMilliSeccond(long milliSeconds) {
        int hour = (int) (milliSeconds / 3600000);
        int minute = (int) ((milliSeconds % 3600000) / 60000);
        int second = (int) (((milliSeconds % 3600000) % 60000) / 1000);
        String duration = "";
        if (hour > 0) {
            duration = "" + hour + ":";
        }
        return (duration + minute + ":") + (second < 10 ? "0" + second : second + "");
    }

    /**
     * Appends to arrayListFile the bare names, not full paths, of files in the music folder whose
     * names contain .mp3, .aac, .mid, .ogg or .wav anywhere. mkdir creates only the last folder
     * level, and a null listFiles adds nothing.
     */
    public void loadMusicFromSdcard(ArrayList<String> arrayListFile) {
        String path = AppUtil.get_Path_Music();
        File mFolder = new File(path);
        mFolder.mkdir();
        File[] listFile = mFolder.listFiles();
        if (listFile != null && listFile.length > 0) {
            for (int i = 0; i < listFile.length; i++) {
                String name = listFile[i].getName();
                if (name.contains(".mp3") || name.contains(".aac") || name.contains(".mid") || name.contains(".ogg") || name.contains(".wav")) {
                    arrayListFile.add(listFile[i].getName());
                }
            }
        }
    }

    /**
     * Opens a preview dialog that plays linkFile on a loop and shows its name, duration and a
     * credit line; dismissing it stops and releases the player.
     */
    public void showDialog(String linkFile, String name) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_show_music);
        Window wd = dialog.getWindow();
        // The dialog is 90% of the screen width, with a 1.7 width-to-height ratio; a 1080 px wide
        // screen gives 972 x 571 px.
        wd.setLayout((int) (width * 0.9d), (int) ((width * 0.9d) / 1.7d));
        int witdh = (int) (width * 0.9d);
        int heightDialog = (int) ((width * 0.9d) / 1.7d);
        FrameLayout layoutDialog = (FrameLayout) dialog.findViewById(R.id.layout_root_dialog);
        layoutDialog.setBackgroundColor(Color.parseColor("#ffffff"));
        final FrameLayout buttonCanel = new FrameLayout(getApplicationContext());
        // Each button is half the dialog width and 20% of its height, for example 486 x 114 px on
        // that 972 x 571 dialog.
        FrameLayout.LayoutParams layoutdegaddMusic = new FrameLayout.LayoutParams(witdh / 2, (int) (heightDialog * 0.2d));
        // The two buttons split the bottom row.
        layoutdegaddMusic.gravity = Gravity.BOTTOM | Gravity.LEFT;
        buttonCanel.setLayoutParams(layoutdegaddMusic);
        buttonCanel.setBackgroundColor(Color.parseColor("#b2c7c9"));
        layoutDialog.addView(buttonCanel);
        buttonCanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                buttonCanel.setBackgroundColor(Color.parseColor("#e6245f"));
                dialog.dismiss();
            }
        });
        TextView cancelName = new TextView(getApplicationContext());
        FrameLayout.LayoutParams layoutdegCancel = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutdegCancel.gravity = Gravity.CENTER;
        cancelName.setLayoutParams(layoutdegCancel);
        cancelName.setText("Cancel");
        cancelName.setTextColor(Color.WHITE);
        cancelName.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20.0f);
        buttonCanel.addView(cancelName);
        FrameLayout buttonOK = new FrameLayout(getApplicationContext());
        FrameLayout.LayoutParams layoutdegAddBotton = new FrameLayout.LayoutParams(witdh / 2, (int) (heightDialog * 0.2d));
        layoutdegAddBotton.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        buttonOK.setLayoutParams(layoutdegAddBotton);
        buttonOK.setBackgroundColor(Color.parseColor("#419ea9"));
        TextView nameOK = new TextView(getApplicationContext());
        FrameLayout.LayoutParams layoutdegOKName = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutdegOKName.gravity = Gravity.CENTER;
        nameOK.setLayoutParams(layoutdegOKName);
        nameOK.setText("Add Music");
        nameOK.setTextColor(Color.WHITE);
        nameOK.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20.0f);
        buttonOK.addView(nameOK);
        layoutDialog.addView(buttonOK);
        buttonOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        try {
            // prepare runs synchronously, so start can follow at once. An IOException is ignored,
            // and mediaPlayer still holds the new player.
            this.mediaPlayer = new MediaPlayer();
            this.mediaPlayer.setDataSource(linkFile);
            this.mediaPlayer.prepare();
            this.mediaPlayer.start();
            this.mediaPlayer.setLooping(true);
        } catch (IOException e) {
        }
        this.mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
            }
        });
        ImageView imgplayPauese = Util.createImageView(getApplicationContext(), witdh / 3, (-witdh) / 14, witdh / 6, witdh / 6);
        imgplayPauese.setBackgroundResource(R.drawable.icon_play_music);
        layoutDialog.addView(imgplayPauese);
        imgplayPauese.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Playback toggles only on release.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        imgplayPauese.setBackgroundResource(R.drawable.icon_play_music_press);
                        break;
                    case MotionEvent.ACTION_UP:
                        imgplayPauese.setBackgroundResource(R.drawable.icon_play_music);
                        if (ListMusicActivity.this.mediaPlayer.isPlaying()) {
                            ListMusicActivity.this.mediaPlayer.pause();
                            break;
                        } else {
                            ListMusicActivity.this.mediaPlayer.start();
                            break;
                        }
                }
                return true;
            }
        });
        TextView nameSong = Util.createTextView(getApplicationContext(), witdh / 30, heightDialog / 40, FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        StringBuilder sb = new StringBuilder();
        sb.append("Name: ");
        // Names longer than 20 characters are cut to their first 19 plus "..", so a 25-character
        // name shows as 21 characters.
        sb.append(name.length() > 20 ? name.substring(0, 19) + ".." : name);
        nameSong.setText(sb.toString());
        nameSong.setTextColor(Color.BLACK);
        nameSong.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18.0f);
        layoutDialog.addView(nameSong);
        // getDuration gives milliseconds, which are split into hours, minutes and seconds with no
        // padding; 185000 ms shows as "0:3:5".
        int duration = this.mediaPlayer.getDuration();
        int hours = duration / 3600000;
        int remainder = duration - hours * 1000 * 60 * 60;
        int minutes = remainder / 60000;
        int seconds = (remainder - minutes * 1000 * 60) / 1000;
        TextView textduration = Util.createTextView(getApplicationContext(), witdh / 30, heightDialog / 4, FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        textduration.setText("Duration: " + hours + ":" + minutes + ":" + seconds);
        textduration.setTextColor(Color.BLACK);
        textduration.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18.0f);
        layoutDialog.addView(textduration);
        TextView textCredit = Util.createTextView(getApplicationContext(), witdh / 30, heightDialog / 2, FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        textCredit.setText("Music: Freestockmusic");
        textCredit.setTextColor(Color.BLACK);
        textCredit.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17.0f);
        layoutDialog.addView(textCredit);
        dialog.show();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface arg0) {
                // If stop, reset or release throws, as for a player that failed to prepare, the
                // field is cleared to null instead.
                try {
                    ListMusicActivity.this.mediaPlayer.stop();
                    ListMusicActivity.this.mediaPlayer.reset();
                    ListMusicActivity.this.mediaPlayer.release();
                } catch (Exception ex) {
                    ListMusicActivity.this.mediaPlayer = null;
                }
            }
        });
    }
}
