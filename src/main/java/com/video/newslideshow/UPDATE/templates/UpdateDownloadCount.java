/*
 * Reports a download for one link by POSTing it to the server's download-count script on a
 * background thread. Nothing about the outcome reaches the caller.
 */
package com.video.newslideshow.UPDATE.templates;

import android.os.AsyncTask;

import com.video.newslideshow.UPDATE.lib.AppConst;
import com.video.newslideshow.UPDATE.templates.adapter.JSONParser;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class UpdateDownloadCount extends AsyncTask<String, String, String> {
    private static final String TAG_SUCCESS = "success";
    JSONParser jsonParser = new JSONParser();
    private static final String url_update_product = AppConst.URL_SEVER + "/public_html/android_ads/update_download_biugo.php";

    String name;

    /**
     * The link sent to the server comes from this constructor; any arguments passed to execute are
     * ignored.
     */
    public UpdateDownloadCount(String link){
        this.name = link;
    }
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(String... args) {
        try {
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("link", name ));
            // The success field is read but not used. Any exception, including a null response, is
            // swallowed without logging.
            JSONObject json = jsonParser.makeHttpRequest(
                    url_update_product, "POST", params);
            json.getInt(TAG_SUCCESS);
        } catch (Exception e) {

        }

        return null;
    }



    @Override
    protected void onPostExecute(String file_url) {

    }
}
