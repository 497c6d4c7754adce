/*
 * getItemViewType sorts rows by their source_link. onCreateViewHolder makes a bare FrameLayout,
 * and MyViewHolder sizes it and, only for template rows, builds its icon and two text lines in
 * code. onBindViewHolder then fills those views by type. Holders are created per view type, so a
 * bound holder always has the child views its type needs.
 */
package com.video.newslideshow.adapter;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.video.newslideshow.ListDesignSlideshowActivity;
import com.video.newslideshow.lib.AppUtil;
import com.video.newslideshow.lib.Util;

import java.util.List;

/**
 * The home screen's template grid. A "color" row is a placeholder shown until the list loads, an "ad"
 * row is the native-ad slot (empty while no native ad is loaded), any other row a template card with its
 * icon, name, like and download counts. A tap on a placeholder or a card hands the position to the
 * activity's onClickItem.
 */
public class RecyleViewAdapter extends RecyclerView.Adapter<RecyleViewAdapter.MyViewHolder> {
    private static final int TEMPLATE = 0;
    private static final int AD = 1;
    private static final int COLOR = 2;
    /**
     * Placeholder tints, cycled by position: row 7 takes 7 % 5 = 2, "#00ffff".
     */
    String[] color = {"#ffa500", "#019dd8", "#00ffff", "#ffaacc", "#fff2df"};
    private List<InforBorder> listData;
    private ListDesignSlideshowActivity activity;

    public RecyleViewAdapter(ListDesignSlideshowActivity activity, List<InforBorder> listData) {
        this.listData = listData;
        this.activity = activity;
    }

    @Override
    public int getItemViewType(int position) {
        String link = listData.get(position).source_link;
        // Exact, case-sensitive match; any other link, null included, is a template card.
        return "color".equals(link) ? COLOR : "ad".equals(link) ? AD : TEMPLATE;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new MyViewHolder(new FrameLayout(activity), viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, final int position) {
        InforBorder infor = listData.get(position);
        if (holder.viewType == COLOR) {
            // The tint depends only on the position, so a recycled placeholder is recoloured for
            // its new row.
            holder.root.setBackgroundColor(Color.parseColor(color[position % color.length]));
        } else if (holder.viewType == TEMPLATE) {
            holder.name.setText(infor.name);
            // For example, like 12 and download 340 read "♥ 12   ↓ 340".
            holder.count.setText("\u2665 " + infor.like + "   \u2193 " + infor.download);
            Glide.with(activity).load(AppUtil.getURL_SEVER_THEME_LIB_ANI_ICON(infor.icon_link)).into(holder.icon);
        }
        // the ad slot's taps belong to the ad: its row has no lock or name for onClickItem
        if (holder.viewType != AD) holder.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Binding again replaces this listener, so a recycled holder reports the position
                // of its latest row.
                activity.onClickItem(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return listData.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        FrameLayout root;
        ImageView icon;
        TextView name;
        TextView count;
        int viewType;

        public MyViewHolder(FrameLayout view, int viewType) {
            super(view);
            this.root = view;
            this.viewType = viewType;
            // Cards are half the screen wide and 1.4 times as tall: a 1080 px screen gives 540 x
            // 756. Ad rows get zero height and so take no space.
            int w = ListDesignSlideshowActivity.witdhScreen / 2;
            int h = viewType == AD ? 0 : (int) (w * 1.4f);
            view.setLayoutParams(new RecyclerView.LayoutParams(w, h));
            // Placeholder and ad rows keep no children, which is why onBindViewHolder touches
            // name, count and icon only for templates.
            if (viewType != TEMPLATE) return;
            view.setBackgroundColor(Color.parseColor("#f2f2f2"));
            // The square icon fills the top w x w of the card.
            icon = Util.createImageView(activity, 0, 0, w, w);
            ((FrameLayout.LayoutParams) icon.getLayoutParams()).gravity = Gravity.TOP;
            icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
            view.addView(icon);
            // Name and count are both 0.2w tall with a 20 px left inset. The name is lifted 0.2w
            // off the bottom, so with w = 540 it sits in the 108 px band just above the count's
            // bottom band.
            name = Util.createTextViewCENTERLEFT(activity, 20, 0, w - 20, (int) (w * 0.2f));
            ((FrameLayout.LayoutParams) name.getLayoutParams()).gravity = Gravity.LEFT | Gravity.BOTTOM;
            ((FrameLayout.LayoutParams) name.getLayoutParams()).bottomMargin = (int) (w * 0.2f);
            name.setTextColor(Color.BLACK);
            view.addView(name);
            count = Util.createTextViewCENTERLEFT(activity, 20, 0, w - 20, (int) (w * 0.2f));
            ((FrameLayout.LayoutParams) count.getLayoutParams()).gravity = Gravity.LEFT | Gravity.BOTTOM;
            count.setTextColor(Color.DKGRAY);
            view.addView(count);
        }
    }
}
