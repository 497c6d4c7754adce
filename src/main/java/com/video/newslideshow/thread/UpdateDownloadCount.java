/*
 * Tells the server that the design with this link was downloaded once more, by posting its name to
 * the update script on a background thread. The reply's success value is read but not acted on.
 */
package com.video.newslideshow.thread;

import android.os.AsyncTask;

import com.video.newslideshow.adapter.JSONParser;
import com.video.newslideshow.lib.AppConst;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class UpdateDownloadCount extends AsyncTask<String, String, String> {
    private static final String TAG_SUCCESS = "success";
    private static final String url_update_product = (AppConst.URL_SEVER + "/public_html/android_ads/update_download_magic_slideshow.php");
    JSONParser jsonParser = new JSONParser();
    String name;

    public UpdateDownloadCount(String name) {
        this.name = name;
    }

    protected void onPreExecute() {
        super.onPreExecute();
    }

    protected String doInBackground(String... args) {
        try {
            List<NameValuePair> arrayList = new ArrayList<>();
            arrayList.add(new BasicNameValuePair("link", this.name));
            // A null response or a missing "success" key throws inside the try and is swallowed,
            // so a failed update goes unnoticed.
            this.jsonParser.makeHttpRequest(url_update_product, "POST", arrayList).getInt("success");
            return null;
        } catch (Exception e) {
            return null;
        }
    }

    protected void onPostExecute(String result) {
    }
}
