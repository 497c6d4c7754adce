/*
 * Supplies one image per URL in link to an adapter view; each image is sized to the sizex by sizey
 * given to the constructor. getCount follows link.length, and getItem and getItemId both return
 * the position. getView reuses convertView when it is given, resizes both the item frame and its
 * icon, and starts a Glide load with a placeholder and centre crop.
 */
package com.video.newslideshow.ladyload;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.video.newslideshow.R;

public class BanerAdapter extends BaseAdapter {

    private Context activity;
    private String[] link;
    private String[] name;
    /**
     * The inflater is static, so each new BanerAdapter replaces the one every instance uses.
     */
    private static LayoutInflater inflater=null;
    int sizex, sizey;


    public BanerAdapter(Context a, String[] link,String[] name, int sizex, int sizey) {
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
        View vi = convertView;
        // A reused convertView still has its sizes set and a fresh Glide load issued on every
        // call, so a recycled cell shows the current position's URL and not the previous one.
        if (vi == null)
            vi = inflater.inflate(R.layout.item_frame, null);
        FrameLayout layout = (FrameLayout) vi.findViewById(R.id.layout_item);
        layout.getLayoutParams().width = sizex;
        layout.getLayoutParams().height = sizey;
        ImageView imageView = (ImageView) vi.findViewById(R.id.icon);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(sizex, sizey);
        params.gravity = Gravity.CENTER_HORIZONTAL;
        imageView.setLayoutParams(params);
        RequestOptions requestOptions = new RequestOptions();
        requestOptions.placeholder(R.drawable.image_placeholder2);
        requestOptions.centerCrop();
        Glide.with(activity).load(link[position]).apply(requestOptions).into(imageView);

        return vi;
    }
}
