/*
 * Backs a grid of albums, where each cell shows an album's cover image (loaded through Glide) and
 * its name. The caller passes the album list and a cell size in pixels. getView recycles cells
 * through a ViewHolder stored as the view's tag and sizes the image from sizeItem on every bind,
 * but positions the name only when a cell is first inflated. setLayoutParams changes sizeItem for
 * later binds, and releaseResources drops the list and context once the grid is done with the
 * adapter.
 */
package com.video.newslideshow.UPDATE.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.video.newslideshow.R;
import com.video.newslideshow.UPDATE.adapter.model.Album;

import java.util.ArrayList;

public class CustomAlbumSelectAdapter extends BaseAdapter {
    protected ArrayList<Album> arrayList;
    protected LayoutInflater layoutInflater;
    Context context;
    /**
     * Cell size in pixels; it sets both the image side and the name's left margin.
     */
    int sizeItem;

    private static class ViewHolder {
        public ImageView imageView;
        public TextView textView;

        private ViewHolder() {
        }
    }

    public long getItemId(int position) {
        return position;
    }

    public CustomAlbumSelectAdapter(Context context, ArrayList<Album> arrayList, int size) {
        this.sizeItem = size;
        this.arrayList = arrayList;
        this.context = context;
        this.layoutInflater = LayoutInflater.from(context);
    }

    public int getCount() {
        return this.arrayList.size();
    }

    public Album getItem(int position) {
        return this.arrayList.get(position);
    }

    /**
     * Only stores the new size. Cells already shown pick it up on their next getView, and only for
     * the image side, since the name margin is fixed when the cell is inflated.
     */
    public void setLayoutParams(int size) {
        this.sizeItem = size;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        try {
            ViewHolder viewHolder;
            // A recycled cell already carries its holder in its tag, so views are looked up and
            // the name laid out only here, once per inflated cell.
            if (convertView == null) {
                convertView = this.layoutInflater.inflate(R.layout.grid_view_item_album_select, null);
                ViewHolder newHolder = new ViewHolder();
                newHolder.imageView = (ImageView) convertView.findViewById(R.id.image_view_album_image);
                newHolder.textView = (TextView) convertView.findViewById(R.id.text_view_album_name);
                convertView.setTag(newHolder);
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
                // The name sits left and vertically centred in the frame, offset from the left by
                // a full cell size.
                layoutParams.leftMargin = this.sizeItem;
                newHolder.textView.setLayoutParams(layoutParams);
                viewHolder = newHolder;
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // The image is scaled to 98% of the cell; for example, 200 px gives (int) 196.0 = 196
            // px on each side.
            viewHolder.imageView.getLayoutParams().width = (int) (this.sizeItem * 0.98d);
            viewHolder.imageView.getLayoutParams().height = (int) (this.sizeItem * 0.98d);
            // Guards against a position past the end of the list; the cell is then returned with
            // whatever image and text it showed before.
            if (position < this.arrayList.size()) {
                viewHolder.textView.setText(this.arrayList.get(position).name);
                RequestOptions requestOptions = new RequestOptions();
                requestOptions.diskCacheStrategy(DiskCacheStrategy.ALL);
                requestOptions.priority(Priority.HIGH);
                requestOptions.centerCrop();
                Glide.with(this.context).load(this.arrayList.get(position).cover).apply(requestOptions).into(viewHolder.imageView);
            }
        } catch (Exception e) {
        }
        // Any exception while binding is swallowed, and the cell is returned unbound or partly
        // bound.
        return convertView;
    }

    public void releaseResources() {
        // After this, getCount and getView dereference a null list, so the grid must no longer be
        // using this adapter.
        this.arrayList = null;
        this.context = null;
    }
}
