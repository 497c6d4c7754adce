package com.video.newslideshow.ladyload;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.Toast;

import com.video.newslideshow.lib.AppConst;
import com.video.newslideshow.adapter.JSONParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Background Async Task to Load all product by making HTTP Request
 */

public class LoadInforAds extends AsyncTask<String, String, String> {
	// Creating JSON Parser object
	JSONParser jParser = new JSONParser();
	/**
	 * Shared static list: this task and the click handler in AllProductsActivity both read and
	 * replace it.
	 */
	public static ArrayList<HashMap<String, String>> adsList;
	// url to get all products list
	private static String url_all_products;
	// JSON Node names
	public static final String TAG_SUCCESS = "success";
	public static final String TAG_TABLE_ADS = "table_ads";
	public static final String TAG_PID = "pid";
	public static final String TAG_NAME = "name";
	public static final String TAG_IMAGE = "image";
	/**
	 * The key under which the store package id is kept for each entry.
	 */
	public static final String tag_link = "link";

	// products JSONArray
	JSONArray table_ads = null;

	Activity context;
	GridView lv;
	FrameLayout layoutLoad;
	boolean show;
	LazyAdapter adapter;

	public LoadInforAds(Activity context) {
		this.context = context;
		// url_all_products is static, so every constructor call sets it again for all instances.
		url_all_products = AppConst.URL_SEVER + "/public_html/android_ads/get_all_ads.php";
	}

	public LoadInforAds(Activity context, GridView lv, FrameLayout layoutLoad, boolean show, LazyAdapter adapter) {
		this.context = context;
		this.lv = lv;
		this.layoutLoad = layoutLoad;
		this.show = show;
		this.adapter = adapter;
		url_all_products = AppConst.URL_SEVER + "/public_html/android_ads/get_all_ads.php";
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	/**
	 * getting All products from url
	 * */
	protected String doInBackground(String... args) {
		// Building Parameters
		adsList = new ArrayList<HashMap<String, String>>();
		// Any error inside the try leaves adsList holding the entries added before it, or none at
		// all.
		try {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			// getting JSON string from URL
			JSONObject json = jParser.makeHttpRequest(url_all_products, "GET",
					params);
			// Check your log cat for JSON reponse
			Log.d("All Products: ", String.valueOf(json));

			// Checking for SUCCESS TAG (no response counts as a failure)
			int success = json == null ? 0 : json.getInt(TAG_SUCCESS);

			// Any other success value, or no response, shows a toast and leaves the list empty.
			if (success == 1) {
				// products found
				// Getting Array of Products
				table_ads = json.getJSONArray(TAG_TABLE_ADS);

				// looping through All Products, skipping this app itself
				String appName = context.getPackageName();
				// Entries whose link equals this app's own package are skipped, so the app never
				// lists itself.
				for (int i = 0; i < table_ads.length(); i++) {
					JSONObject c = table_ads.getJSONObject(i);

					// Storing each json item in variable
					String id = c.getString(TAG_PID);
					// getString throws if a key is missing, which ends the loop early and keeps
					// only the entries read so far.
					String name = c.getString(TAG_NAME);
					String link = c.getString(TAG_IMAGE);
					String source_link = c.getString(tag_link);
					if (source_link.equals(appName)) {
						continue;
					}
					// creating new HashMap
					HashMap<String, String> map = new HashMap<String, String>();

					// adding each child node to HashMap key => value
					map.put(TAG_PID, id);
					map.put(TAG_NAME, name);
					map.put(TAG_IMAGE, link);
					map.put(tag_link, source_link);
					// adding HashList to ArrayList
					adsList.add(map);
				}
			} else {
				// Toasts must be shown from the UI thread
				context.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(context, "Load Error", Toast.LENGTH_SHORT).show();
					}
				});
			}
		} catch (JSONException e) {
			// Parse errors are only logged; other exceptions are ignored without logging.
			e.printStackTrace();
		} catch (Exception e) {
		}

		return null;
	}

	/**
	 * After completing background task, show the loaded ads in the grid
	 * **/
	protected void onPostExecute(String file_url) {
		try {
			if (show) {
				// When the list is empty the spinner keeps turning and the grid stays hidden for
				// good.
				if (adsList.size() == 0) {
					return;
				}
				lv.setVisibility(View.VISIBLE);
				layoutLoad.setVisibility(View.INVISIBLE);
				String[] linkImage = new String[adsList.size()];
				String[] names = new String[adsList.size()];
				for (int j = 0; j < adsList.size(); j++) {
					// Each icon URL is the server base, then the fixed icon path, then the image
					// filename.
					String linkIcon = AppConst.URL_SEVER + "/public_html/android_ads/image/icon/" + adsList.get(j).get(TAG_IMAGE);
					linkImage[j] = linkIcon;
					names[j] = adsList.get(j).get(TAG_NAME);
				}
				// The two size arguments are ignored by LazyAdapter, which computes its own cell
				// size.
				adapter = new LazyAdapter(context, linkImage, names, (int)(AllProductsActivity.witdhScreen*0.32), (int) (AllProductsActivity.witdhScreen*0.32*1.31));
				lv.setAdapter(adapter);

			}
		} catch (Exception E) {

		}
	}

}
