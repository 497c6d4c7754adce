/*
 * Backs a grid of image thumbnails, with one square cell per Image path, loaded through Glide with
 * a placeholder and center crop. getView reuses cells through a ViewHolder kept in the view's tag.
 * On every bind it sets the cell frame to sizeItem on both sides, so a size given through
 * setLayoutParams reaches each cell when it is next bound. releaseResources drops the list and
 * context once the grid no longer uses the adapter.
 */
package com.video.newslideshow.UPDATE.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.video.newslideshow.R;
import com.video.newslideshow.UPDATE.adapter.model.Image;

import java.util.ArrayList;

public class CustomImageSelectAdapter extends BaseAdapter {
    Context context;
    ArrayList<Image> images;
    protected LayoutInflater layoutInflater;
    /**
     * Side length of each square cell, in pixels.
     */
    int sizeItem;

    private static class ViewHolder {
        public ImageView imageView;
        public FrameLayout layoutItem;

        private ViewHolder() {
        }
    }

    public long getItemId(int position) {
        return position;
    }

    public CustomImageSelectAdapter(Context context, ArrayList<Image> images, int size) {
        this.sizeItem = size;
        this.images = images;
        this.layoutInflater = LayoutInflater.from(context);
        this.context = context;
    }

    public Image getItem(int position) {
        return this.images.get(position);
    }

    public int getCount() {
        return this.images.size();
    }

    public void setLayoutParams(int size) {
        this.sizeItem = size;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        try {
            ViewHolder viewHolder;
            // Holder lookups happen only when a cell is first inflated; recycled cells read the
            // holder back from the tag.
            if (convertView == null) {
                convertView = this.layoutInflater.inflate(R.layout.grid_view_item_image_select, null);
                ViewHolder newHolder = new ViewHolder();
                newHolder.imageView = (ImageView) convertView.findViewById(R.id.image_view_image_select);
                newHolder.layoutItem = (FrameLayout) convertView.findViewById(R.id.layoutItem);
                convertView.setTag(newHolder);
                viewHolder = newHolder;
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // Sizing the outer frame rather than the image keeps every cell square at sizeItem
            // whatever the picture's aspect ratio, and centerCrop then fills it.
            viewHolder.layoutItem.getLayoutParams().width = sizeItem;
            viewHolder.layoutItem.getLayoutParams().height = sizeItem;
            RequestOptions requestOptions = new RequestOptions();
            requestOptions.diskCacheStrategy(DiskCacheStrategy.ALL);
            requestOptions.priority(Priority.HIGH);
            // There is no fade-in and the memory cache stays on, so a thumbnail scrolled back into
            // view shows at once; the placeholder fills the cell until a load ends.
            requestOptions.dontAnimate();
            requestOptions.skipMemoryCache(false);
            requestOptions.placeholder(R.drawable.image_placeholder);
            requestOptions.centerCrop();
            // There is no bounds check here, so an out-of-range position throws inside the try and
            // the cell is returned as it was.
            Glide.with(this.context).load(this.images.get(position).path).apply(requestOptions).into(viewHolder.imageView);
        } catch (Exception e) {
        }
        return convertView;
    }

    public void releaseResources() {
        // After this, getCount dereferences a null list, so the grid must no longer hold this
        // adapter.
        this.images = null;
        this.context = null;
    }
}
