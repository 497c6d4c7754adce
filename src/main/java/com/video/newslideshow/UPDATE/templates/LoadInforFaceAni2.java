/*
 * Fetches theme entries for the current style from a server in the background and merges them into
 * a caller-supplied list of InforBorder items on the UI thread. doInBackground posts the style,
 * then reads the returned JSON array into adsList, one string map per entry. onPostExecute
 * dismisses the loading dialog and, when show is set, turns each map into an InforBorder. Each new
 * item fills the first placeholder whose source_link is "color", or is appended at the end, and ad
 * markers are inserted at fixed positions as the list grows. adsList is the only state passed from
 * the background phase to the UI phase.
 */
package com.video.newslideshow.UPDATE.templates;

import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import com.video.newslideshow.PreviewVideoActivity;
import com.video.newslideshow.UPDATE.lib.AppConst;
import com.video.newslideshow.UPDATE.lib.AppUtil;
import com.video.newslideshow.UPDATE.staticclass.DialogLoading;
import com.video.newslideshow.UPDATE.templates.adapter.InforBorder;
import com.video.newslideshow.UPDATE.templates.adapter.JSONParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoadInforFaceAni2 extends AsyncTask<String, String, String> {
    JSONParser jParser = new JSONParser();
    JSONArray table_ads = null;

    PreviewVideoActivity context;

    boolean show;

    /**
     * The URL is stored in a static field, so each new instance overwrites it rather than holding
     * its own copy.
     */
    public LoadInforFaceAni2(PreviewVideoActivity context, ArrayList<InforBorder> listData, boolean show) {
        super();
        this.context = context;
        this.show = show;
        this.listData = listData;
        url_all_products = AppUtil.getURL_SEVER_THEME_LIB_ANI_PHP();
    }

    /**
     * Mutated in place by onPostExecute through set and add, so the caller sees the merged entries
     * without any return value.
     */
    ArrayList<InforBorder> listData;

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    public static final String TAG_DOWNLOAD = "download_count";

    public static final String TAG_NAME = "text_name";

    public static final String TAG_YOUTUBE = "youtube";

    public static final String TAG_SIZE = "size_mb";
    public static final String TAG_LIKE = "like_photo";

    public static final String TAG_MUSIC = "music";

    /**
     * Used both as the request parameter name and as a per-entry key in the response.
     */
    public static final String TAG_TYPE = "style";

    /**
     * Key of the JSON array that holds the entries in the response.
     */
    public static final String TAG_TABLE_ADS = "table_glitch_slideshow";

    public static final String TAG_PID = "id";

    public static final String TAG_ICON = "icon";

    public static final String TAG_LINK = "link";

    public static final String TAG_LOCK = "lock";
    public static final String TAG_SUCCESS = "success";
    public static final String TAG_NEW_HOT = "new_or_hot";

    private static String url_all_products;
    /**
     * Recreated at the start of every doInBackground run and read afterwards by onPostExecute.
     */
    public ArrayList<HashMap<String, String>> adsList;

    @Override
    protected String doInBackground(String... args) {
        adsList = new ArrayList<HashMap<String, String>>();
        try {
            // Building Parameters
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair(TAG_TYPE, AppConst.CURRENT_STYLE
                    + ""));
            // A null result ends the task with an empty adsList and returns "", which
            // onPostExecute does not read.
            JSONObject json = jParser.makeHttpRequest(url_all_products, "POST",
                    params);
            if (json == null) {
                return "";
            }

            Log.d("All Products: ", json.toString());
            // Any value other than 1 leaves adsList empty, and a missing success key throws
            // JSONException, which is caught below.
            int success = json.getInt(TAG_SUCCESS);

            if (success == 1) {
                table_ads = json.getJSONArray(TAG_TABLE_ADS);

                context.getPackageName();
                Environment
                        .getExternalStorageDirectory().getPath();

                for (int i = 0; i < table_ads.length(); i++) {
                    JSONObject c = table_ads.getJSONObject(i);

                    // getString throws JSONException if an entry lacks any of these keys, which
                    // stops the loop; entries added before it stay in adsList.
                    String pid = c.getString(TAG_PID);
                    String icon = c.getString(TAG_ICON);

                    String link = c.getString(TAG_LINK);
                    String lock = c.getString(TAG_LOCK);
                    String youtube = c.getString(TAG_YOUTUBE);
                    String type = c.getString(TAG_TYPE);
                    String name = c.getString(TAG_NAME);
                    String download = c.getString(TAG_DOWNLOAD);

                    String size = c.getString(TAG_SIZE);
                    String like = c.getString(TAG_LIKE);
                    String music = c.getString(TAG_MUSIC);
                    String new_hot = c.getString(TAG_NEW_HOT);
                    AppUtil.createAllFolderIfNotExit();

                    // One map per entry, keyed by the same names as the JSON fields.
                    HashMap<String, String> map = new HashMap<String, String>();
                    // adding each child node to HashMap key => value
                    map.put(TAG_PID, pid);
                    map.put(TAG_ICON, icon);
                    map.put(TAG_LINK, link);
                    map.put(TAG_LOCK, lock);
                    map.put(TAG_YOUTUBE, youtube);
                    map.put(TAG_NAME, name);
                    map.put(TAG_DOWNLOAD, download);
                    map.put(TAG_SIZE, size);
                    map.put(TAG_LIKE, like);
                    map.put(TAG_MUSIC, music);
                    map.put(TAG_TYPE, type);
                    map.put(TAG_NEW_HOT, new_hot);
                    adsList.add(map);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The return value is not read by onPostExecute; results travel through adsList.
        return null;
    }


    @Override
    protected void onPostExecute(String file_url) {
        try {
            // The dialog is dismissed before the empty check, so it closes even when nothing was
            // fetched.
            DialogLoading.dimissedDialog();
            if (adsList.size() == 0)
                return;

            // When show is false, the fetched data stays only in adsList and listData is
            // untouched.
            if (show) {
                for (int i = 0; i < adsList.size(); i++) {
                    String link = adsList.get(i).get(TAG_LINK);
                    String icon =adsList.get(i).get(TAG_ICON);
                    String lock = adsList.get(i).get(TAG_LOCK);
                    String youtube = adsList.get(i).get(TAG_YOUTUBE);
                    String name = adsList.get(i).get(TAG_NAME);
                    String download = adsList.get(i).get(TAG_DOWNLOAD);
                    String size = adsList.get(i).get(TAG_SIZE);
                    String like = adsList.get(i).get(TAG_LIKE);
                    String music = adsList.get(i).get(TAG_MUSIC);
                    String type = adsList.get(i).get(TAG_TYPE);
                    String new_hot = adsList.get(i).get(TAG_NEW_HOT);


                    // Replace the first "color" placeholder, otherwise append
                    boolean createdp = false;
                    for (int m = 0; m < listData.size(); m++) {
                        InforBorder dp = listData.get(m);
                        // Only the first placeholder is filled per entry, so N entries fill up to
                        // N placeholders in list order before any appending starts.
                        if (dp.source_link.equals("color")) {
                            dp = new InforBorder(link,icon, lock, youtube, type, name, download, size, like, music,new_hot);
                            listData.set(m, dp);
                            // The ad marker goes in at index m and pushes the new item to m+1.
                            // This happens for m == 2 and for m = 10, 15, 20 (multiples of 5 above
                            // 5). For example, filling slot 2 leaves the ad at index 2 and the
                            // item at index 3.
                            if (m == 2 || (m % 5 == 0 && m > 5))
                                listData.add(m, new InforBorder("ad", "ad"));
                            createdp = true;
                            break;
                        }
                    }

                    if (!createdp) {

                        InforBorder dp = new InforBorder(link,icon, lock, youtube, type, name, download, size, like, music,new_hot);
                        listData.add(dp);
                        // Sizes are checked after the append. Size 2 adds an ad as the third
                        // element, and sizes 14, 21, 28 (multiples of 7 above 8) add one as well.
                        // For example, appending the 14th item makes the list 15 long with the ad
                        // last.
                        if (listData.size() == 2
                                || (listData.size() % 7 == 0 && listData.size() > 8))
                            listData.add(new InforBorder("ad", "ad"));

                    }
                }

            }

        } catch (Exception e) {

        }
    }
}
