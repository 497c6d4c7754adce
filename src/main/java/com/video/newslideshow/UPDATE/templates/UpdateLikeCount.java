/*
 * Adds or removes one like for a link by POSTing it to one of two server scripts, chosen when the
 * task is constructed. The request runs in doInBackground, and its result is neither returned nor
 * handed to onPostExecute.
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

public class UpdateLikeCount extends AsyncTask<String, String, String> {
    private static final String TAG_SUCCESS = "success";
    JSONParser jsonParser = new JSONParser();
    private String url_update_product;

    String name;
    int type;
    /**
     * Any type other than 1 picks the subtract script.
     */
    public UpdateLikeCount(String link,int type){
        this.name = link;
        // Only type 1 selects the add script; for example, 0, 2 and -1 all select the subtract
        // script.
        if(type==1){
            url_update_product = AppConst.URL_SEVER + "/public_html/android_ads/update_like_add_glitch.php";
        }
        else {
            url_update_product = AppConst.URL_SEVER + "/public_html/android_ads/update_like_sub_glitch.php";
        }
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
            JSONObject json = jsonParser.makeHttpRequest(
                    url_update_product, "POST", params);
            // The success value is read but ignored; a failed request or a missing field is only
            // printed through the exception handler.
            json.getInt(TAG_SUCCESS);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }



    @Override
    protected void onPostExecute(String file_url) {

    }
}
