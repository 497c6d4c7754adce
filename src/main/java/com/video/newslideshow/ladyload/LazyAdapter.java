/*
 * Builds each grid cell for the app list: an icon loaded from link and a caption from name at the
 * same position. name must be at least as long as link. Cell sizes come from
 * AllProductsActivity.witdhScreen, and the local sizex and sizey in getView hide the fields of the
 * same names. Each cell starts full width with its icon at the top right. When Glide delivers the
 * image, the listener narrows the cell and centres the icon.
 */
package com.video.newslideshow.ladyload;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.video.newslideshow.R;

public class LazyAdapter extends BaseAdapter {

	private Context activity;
	private String[] link;
	private String[] name;
	private static LayoutInflater inflater=null;
	int sizex, sizey;

	public LazyAdapter(Context a, String[] link,String[] name, int sizex, int sizey) {
		activity = a;
		this.link = link;
		this.sizex = sizex;
		this.sizey = sizey;
		this.name = name;
		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return link.length;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is ignored, so every call inflates a fresh item_frame. Adding the icon and
		// caption to a reused view would stack duplicate children.
		View vi = inflater.inflate(R.layout.item_frame, null);
		// With witdhScreen 972, sizex is 486. sizey is 588, because the integer division gives 486
		// before the multiply by 1.21 (588.06).
		final int sizex = AllProductsActivity.witdhScreen /2;
		final int sizey = (int) (AllProductsActivity.witdhScreen /2*1.21);
		FrameLayout layout = vi.findViewById(R.id.layout_item);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(AllProductsActivity.witdhScreen, sizey);
		layoutParams.gravity = Gravity.CENTER;
		layout.setLayoutParams(layoutParams);
		final ImageView imageView = new ImageView(activity);
		// The icon is a square of 80% of sizex, 388 px for 486, with a top margin of 72 px (15%),
		// pinned to the top right.
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int)(sizex*0.8), (int)(sizex*0.8));
		params.topMargin = (int) (sizex*0.15);
		params.gravity = Gravity.TOP | Gravity.RIGHT;
		imageView.setLayoutParams(params);
		layout.addView(imageView);
		RequestListener target = new RequestListener<Drawable>() {
			public boolean onResourceReady(Drawable drawable, Object obj,
										   Target<Drawable> target, DataSource dataSource, boolean b) {

				// When the image loads, the cell narrows to sizex by sizey and the icon moves to
				// the centre with a top margin of 58 px (12% of 486). Returning false still lets
				// Glide put the drawable into imageView.
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(sizex, sizey);
				layout.setLayoutParams(layoutParams);
				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int)(sizex*0.8), (int)(sizex*0.8));
				params.topMargin = (int) (sizex*0.12);
				params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
				imageView.setLayoutParams(params);
				return false;
			}
			// On failure, returning false leaves Glide's own handling in place, and the cell keeps
			// its first full-width, top-right layout.
			public boolean onLoadFailed(GlideException e, Object obj, Target<Drawable> target, boolean b) {
				return false;
			}
		};
		Glide.with(activity).load(link[position]).listener(target).into(imageView);

		TextView textView = new TextView(activity);
		textView.setText(name[position]);
		textView.setTextColor(Color.BLACK);
		FrameLayout.LayoutParams paramsText = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		paramsText.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
		textView.setGravity(Gravity.CENTER);
		// The caption sits 94% of sizex from the top, 456 px for 486, just under an icon that ends
		// at 446 px after a successful load. Its text size is 12 sp.
		paramsText.topMargin = (int) (sizex*0.94);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		textView.setLayoutParams(paramsText);
		layout.addView(textView);

		return vi;
	}

}
