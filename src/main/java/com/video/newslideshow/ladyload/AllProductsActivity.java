/*
 * Shows a full-screen page that lists other apps in a two-column grid, with a spinning placeholder
 * until the list arrives, plus Exit and Rate buttons. onCreate stores sizes taken from the display
 * in the static witdhScreen and heightScreen, which LazyAdapter and LoadInforAds read later, and
 * then builds every view in code. It ends by starting a LoadInforAds task. That task refills the
 * shared static LoadInforAds.adsList, reveals the grid and attaches a LazyAdapter. A grid click
 * opens the store page for the "link" value of the adsList entry at the same position, so grid
 * positions must match list indices.
 */
package com.video.newslideshow.ladyload;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.video.newslideshow.R;
import com.video.newslideshow.lib.Util;

import java.util.ArrayList;

public class AllProductsActivity extends Activity {
	LazyAdapter adapter;

	GridView lv;
	/**
	 * These values are static so that adapters and the loading task can size cells without holding
	 * a reference to this activity; each onCreate overwrites them.
	 */
	public static int witdhScreen;
	public static int heightScreen;
	FrameLayout layoutRoot,layoutLoad;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.all_products);

		// The screen is locked to portrait on every API level except Build.VERSION_CODES.O.
		if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O ){

			setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		Display display = getWindowManager().getDefaultDisplay();
		// The widths take 90% of the display width and 70% of its height, then swap so the width
		// is the smaller one. A 1080x1920 display gives 972 and 1344 with no swap. A 1920x1080
		// display gives 1728 and 756, which are swapped to 756 and 1728.
		witdhScreen = (int) (display.getWidth() * 0.9);
		heightScreen = (int) (display.getHeight() * 0.7);
		if (witdhScreen > heightScreen) {
			int tempt = witdhScreen;
			witdhScreen = heightScreen;
			heightScreen = tempt;
		}
		layoutRoot = findViewById(R.id.frameRoot);
		layoutRoot.setBackgroundColor(Color.WHITE);
		// The values are built from heightScreen: 10% of it, and 80% of it as the height. For
		// heightScreen 1344 these are 134 and 1075.
		FrameLayout layoutFrame = Util.createLayerTopCenter(this, 0, (int) (heightScreen*0.1), witdhScreen, (int) (heightScreen-heightScreen*0.2));
		layoutFrame.setBackgroundColor(Color.WHITE);
		layoutRoot.addView(layoutFrame);
		lv = new GridView(AllProductsActivity.this);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(witdhScreen, ViewGroup.LayoutParams.MATCH_PARENT);
		params.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
		lv.setNumColumns(2);
		lv.setLayoutParams(params);
		layoutFrame.addView(lv);
		FrameLayout frameText = new FrameLayout(this);
		// The title strip is as wide as the grid and 10% of heightScreen tall, and sits at the top
		// of the root layout.
		FrameLayout.LayoutParams paramsText = new FrameLayout.LayoutParams(witdhScreen, (int)(heightScreen*0.1));
		paramsText.gravity = Gravity.TOP;
		frameText.setLayoutParams(paramsText);
		layoutRoot.addView(frameText);
		FrameLayout.LayoutParams paramsTextView = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		paramsTextView.gravity = Gravity.CENTER;
		TextView textView = new TextView(this);
		textView.setTextAppearance(this, android.R.style.TextAppearance_Large);
		textView.setLayoutParams(paramsTextView);
		textView.setText("PHOTO APP STUDIO");
		textView.setTextColor(Color.parseColor("#7a7979"));
		frameText.addView(textView);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Clicks do nothing until the list has entries. Any exception, such as a position
				// past the list or no activity to handle the intent, shows a toast instead of
				// crashing. Because finish() follows the start, this page closes once the store
				// page opens.
				if (LoadInforAds.adsList != null && LoadInforAds.adsList.size() != 0){
					try {
						String link = "https://play.google.com/store/apps/details?id=";
						String source_root = LoadInforAds.adsList.get(position).get("link");
						link =link + source_root;
						Intent browserIntent = new Intent(Intent.ACTION_VIEW,
								Uri.parse(link));
						startActivity(browserIntent);
						finish();
					} catch (Exception e) {
						Toast.makeText(AllProductsActivity.this, "Can't open Google Play", Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
		lv.setVerticalScrollBarEnabled(false);
		layoutFrame.setBackgroundColor(Color.parseColor("#f9f9f9"));
		// The grid stays hidden until LoadInforAds.onPostExecute shows it and hides layoutLoad.
		// That happens only when the list is not empty, so on an empty result the spinner remains.
		lv.setVisibility(View.INVISIBLE);
		{
			{
				layoutLoad = new FrameLayout(this);
				{
					FrameLayout.LayoutParams paramsLoad = new FrameLayout.LayoutParams(witdhScreen, heightScreen);
					layoutLoad.setLayoutParams(paramsLoad);
				}
				layoutRoot.addView(layoutLoad);
				ImageView imageView = new ImageView(this);
				imageView.setImageResource(R.drawable.image_placeholder2);
				layoutLoad.addView(imageView);
				imageView.getLayoutParams().width = (int) (witdhScreen*0.3);
				imageView.getLayoutParams().height = (int) (witdhScreen*0.3);
				// The spinner turns two full rotations about its centre every 4000 ms and repeats
				// without end.
				RotateAnimation rotate = new RotateAnimation(0, 360*2,
						Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
				rotate.setDuration(4000);
				rotate.setRepeatCount(Animation.INFINITE);
				imageView.setAnimation(rotate);
			}
			{
				FrameLayout frameLayout = new FrameLayout(this);
				{
					FrameLayout.LayoutParams paramsBottom = new FrameLayout.LayoutParams(witdhScreen, (int)(heightScreen*0.1));
					paramsBottom.topMargin = (int) (heightScreen*0.88); paramsBottom.leftMargin = 0; paramsBottom.gravity = Gravity.BOTTOM;
					frameLayout.setLayoutParams(paramsBottom);
				}
				layoutRoot.addView(frameLayout);
				// The Exit and Rate frames get the same sizes, 33% of witdhScreen by 7% of
				// heightScreen. The two calls differ only in the sign of their first value, ±20%
				// of witdhScreen.
				FrameLayout frameExit = Util.createFrameBottomCenter(this, -(int) (witdhScreen*0.2), (int) (witdhScreen*0.03), (int) (witdhScreen*0.33), (int) (heightScreen*0.07));
				layoutRoot.addView(frameExit);
				GradientDrawable background = new GradientDrawable();
				background.setColor(Color.parseColor("#f1f1f1"));
				background.setCornerRadius((int) (witdhScreen*0.01));
				frameExit.setBackground(background);
				FrameLayout frameRate = Util.createFrameBottomCenter(this, (int) (witdhScreen*0.2), (int) (witdhScreen*0.03), (int) (witdhScreen*0.33), (int) (heightScreen*0.07));
				layoutRoot.addView(frameRate);
				GradientDrawable backgroundRate = new GradientDrawable();
				backgroundRate.setColor(Color.parseColor("#8338ec"));
				backgroundRate.setCornerRadius((int) (witdhScreen*0.01));
				frameRate.setBackground(backgroundRate);
				TextView textExit = new TextView(this);
				FrameLayout.LayoutParams paramsExit = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT); paramsExit.gravity = Gravity.CENTER;
				textExit.setText("Exit");
				textExit.setLayoutParams(paramsExit);
				textExit.setTextAppearance(this, android.R.style.TextAppearance_Medium);
				textExit.setTextColor(Color.parseColor("#494949"));
				frameExit.addView(textExit);
				TextView textRate = new TextView(this);
				FrameLayout.LayoutParams paramsRate = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT); paramsRate.gravity = Gravity.CENTER;
				textRate.setText("Rate");
				textRate.setLayoutParams(paramsRate);
				textRate.setTextAppearance(this, android.R.style.TextAppearance_Medium);
				textRate.setTextColor(Color.parseColor("#ffffff"));
				frameRate.addView(textRate);
				frameExit.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// finishAffinity closes this activity and the activities below it in the
						// task that share its affinity.
						finishAffinity();
					}
				});
				frameRate.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
						// Rate builds the store link from this app's own package name, unlike grid
						// clicks, which use the package in adsList.
						String link = "https://play.google.com/store/apps/details?id=" + getPackageName();
						Intent browserIntent = new Intent(Intent.ACTION_VIEW,
								Uri.parse(link));
						startActivity(browserIntent);
					}
				});
				// The list is reset to empty before the task starts, so a click made while loading
				// finds no entries. doInBackground replaces the list again, and onPostExecute
				// creates its own LazyAdapter and sets it on lv.
				LoadInforAds.adsList = new ArrayList<>();
				new LoadInforAds(this, lv, layoutLoad, true, adapter).execute();
			}
		}
	}
}
