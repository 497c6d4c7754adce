/*
 * Fetches the list of slideshow designs from the server and merges it into the activity's list.
 * doInBackground posts the current style and load kind and, when success is 1, turns each entry of
 * the "table_magic_slideshow" array into a string map in adsList. onPostExecute closes the loading
 * dialog and shows layoutLost when nothing came back. Otherwise, when show is set, it turns each
 * map into an InforBorder that either fills the first "color" slot or is appended, inserts "ad"
 * entries at fixed positions, and calls refreshList on the activity after each change.
 */
package com.video.newslideshow.thread;

import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import com.video.newslideshow.DialogLoading;
import com.video.newslideshow.ListDesignSlideshowActivity;
import com.video.newslideshow.adapter.InforBorder;
import com.video.newslideshow.adapter.JSONParser;
import com.video.newslideshow.lib.AppConst;
import com.video.newslideshow.lib.AppUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoadInforFaceAni extends AsyncTask<String, String, String> {
    public static final String TAG_DOWNLOAD = "download_count";
    public static final String TAG_ICON = "icon";
    public static final String TAG_LIKE = "like_photo";
    public static final String TAG_LINK = "link";
    public static final String TAG_LOCK = "lock";
    public static final String TAG_MUSIC = "music";
    public static final String TAG_NAME = "text_name";
    public static final String TAG_PID = "id";
    public static final String TAG_SIZE = "size_mb";
    public static final String TAG_SUCCESS = "success";
    public static final String TAG_TABLE_ADS = "table_magic_slideshow";
    public static final String TAG_YOUTUBE = "youtube";
    /**
     * This is static, so each new instance overwrites the address for all instances; it is set
     * from AppUtil in the constructor.
     */
    private static String url_all_products;
    /**
     * Rebuilt on each doInBackground run. It stays empty when there is no response or no success,
     * and after a JSON error it keeps only the entries parsed so far.
     */
    public ArrayList<HashMap<String, String>> adsList;
    JSONParser jParser = new JSONParser();
    JSONArray table_ads = null;
    /**
     * Owned by the activity and changed in place here; refreshList is how the activity learns of
     * each change.
     */
    ArrayList<InforBorder> listData;
    FrameLayout layoutLost;
    ListDesignSlideshowActivity context;
    boolean show;

    public LoadInforFaceAni(ListDesignSlideshowActivity context,
                               ArrayList<InforBorder> listData, FrameLayout frameLayout, boolean isShow) {
        this.context = context;
        this.layoutLost = frameLayout;
        this.show = isShow;
        this.listData = listData;
        url_all_products = AppUtil.getURL_SEVER_THEME_LIB_ANI_PHP();

    }

    protected void onPreExecute() {
        super.onPreExecute();
    }

    protected String doInBackground(String... args) {
        adsList = new ArrayList<>();
        try {
            List arrayList = new ArrayList();

            // Both values are sent as POST form fields and read from shared AppConst state at the
            // moment the task runs.
            arrayList.add(new BasicNameValuePair("style", AppConst.CURRENT_STYLE + ""));
            arrayList.add(new BasicNameValuePair("kind_load", AppConst.KIND_LOAD + ""));

            JSONObject response = jParser.makeHttpRequest(url_all_products, "POST", arrayList);
            // No response leaves adsList empty, which onPostExecute treats as nothing found.
            if (response == null) {
                return "";
            }
            Log.d("All Products: ", response.toString());
            if (response.getInt("success") == 1) {
                this.table_ads = response.getJSONArray("table_magic_slideshow");
                this.context.getPackageName();
                Environment.getExternalStorageDirectory().getPath();
                for (int i = 0; i < this.table_ads.length(); i++) {
                    // getString throws JSONException when any of the ten keys is absent, which
                    // ends the loop; entries already added stay in adsList.
                    JSONObject jSONObject = this.table_ads.getJSONObject(i);
                    String id = jSONObject.getString("id");
                    String icon = jSONObject.getString("icon");
                    String link = jSONObject.getString("link");
                    String lock = jSONObject.getString("lock");
                    String youtube = jSONObject.getString("youtube");
                    String textName = jSONObject.getString("text_name");
                    String downloadCount = jSONObject.getString("download_count");
                    String sizeMb = jSONObject.getString("size_mb");
                    String likePhoto = jSONObject.getString("like_photo");
                    String music = jSONObject.getString("music");
                    AppUtil.createAllFolderIfNotExit();
                    HashMap<String, String> hashMap = new HashMap<>();
                    hashMap.put("id", id);
                    hashMap.put("icon", icon);
                    hashMap.put("link", link);
                    hashMap.put("lock", lock);
                    hashMap.put("youtube", youtube);
                    hashMap.put("text_name", textName);
                    hashMap.put("download_count", downloadCount);
                    hashMap.put("size_mb", sizeMb);
                    hashMap.put("like_photo", likePhoto);
                    hashMap.put("music", music);
                    this.adsList.add(hashMap);
                }
            }
            return null;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    protected void onPostExecute(String result) {
        // Any exception while merging is swallowed, leaving the list with whatever had been placed
        // so far.
        try {
            DialogLoading.dimissedDialog();
            // layoutLost is shown for an empty result whatever the value of show.
            if (this.adsList.size() == 0) {
                this.layoutLost.setVisibility(View.VISIBLE);
                return;
            }
            // When show is false, the fetched entries stay in adsList but are never added to the
            // list.
            if (this.show) {
                this.layoutLost.setVisibility(View.INVISIBLE);
                for (int i = 0; i < this.adsList.size(); i++) {
                    String link = this.adsList.get(i).get("link");
                    String icon = this.adsList.get(i).get("icon");
                    String lock = this.adsList.get(i).get("lock");
                    String youtube = this.adsList.get(i).get("youtube");
                    String textName = this.adsList.get(i).get("text_name");
                    String downloadCount = this.adsList.get(i).get("download_count");
                    String sizeMb = this.adsList.get(i).get("size_mb");
                    String likePhoto = this.adsList.get(i).get("like_photo");
                    String music = this.adsList.get(i).get("music");
                    int replaced = 0;
                    // Fill the first "color" placeholder slot, otherwise append
                    for (int j = 0; j < this.listData.size(); j++) {
                        if (this.listData.get(j).source_link.equals("color")) {
                            InforBorder inforBorder = new InforBorder(link, icon, lock, youtube, textName, downloadCount, sizeMb, likePhoto, music);
                            this.listData.set(j, inforBorder);
                            // The ad is inserted at j, which shifts the new entry to j+1. With j =
                            // 2 the ad lands at index 2 and the design at 3; the same happens for
                            // j = 10, 15 and so on, while j = 5 gets no ad.
                            if (j == 2 || (j % 5 == 0 && j > 5)) {
                                this.listData.add(j, new InforBorder("ad", "ad"));
                            }
                            this.context.refreshList();
                            replaced = 1;
                            break;
                        }
                    }
                    // No "color" slot was found, so the entry goes at the end.
                    if (replaced == 0) {
                        InforBorder inforBorder = new InforBorder(link, icon, lock, youtube, textName, downloadCount, sizeMb, likePhoto, music);
                        this.listData.add(inforBorder);
                        // The size is tested after appending. A list that reaches 2 entries, or
                        // 10, 15 and so on, gets an ad appended after the new entry, while a list
                        // of 5 does not.
                        if (this.listData.size() == 2 || (this.listData.size() % 5 == 0 && this.listData.size() > 5)) {
                            this.listData.add(new InforBorder("ad", "ad"));
                        }
                    }
                    this.context.refreshList();
                }
                this.context.refreshList();
            }
        } catch (Exception e) {
        }
    }
}
