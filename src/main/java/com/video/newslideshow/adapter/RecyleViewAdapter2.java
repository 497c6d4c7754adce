/*
 * Turns a list of InforBorder entries into RecyclerView rows of two kinds. An entry whose
 * source_link is "ad" gets view type 1 and an empty FrameLayout. Every other entry gets the
 * item_my_video layout, filled with the file name and a Glide thumbnail of the path.
 * getItemViewType is read by RecyclerView when it creates holders, and again in onBindViewHolder
 * to skip the empty rows. The list is the activity's own reference, so the activity's changes to
 * it show here.
 */
package com.video.newslideshow.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.video.newslideshow.MyVideoActivity2;
import com.video.newslideshow.R;

import java.io.File;
import java.util.ArrayList;

/**
 * The rows of My Videos: a made video (source_link = its path) with its first frame and name; a tap opens it
 * through activity.onClickItem. An "ad" row (MyVideoActivity2's native-ad place) stays empty.
 */
public class RecyleViewAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    MyVideoActivity2 activity;
    ArrayList<InforBorder> data;

    public RecyleViewAdapter2(MyVideoActivity2 activity, ArrayList<InforBorder> data) {
        this.activity = activity;
        this.data = data;
    }

    @Override
    public int getItemViewType(int position) {
        // A null source_link throws here. The match is case-sensitive, so "AD" gives a normal
        // video row.
        return data.get(position).source_link.equals("ad") ? 1 : 0;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == 1) {
            // ViewHolder is abstract, so an empty anonymous subclass is needed to wrap the bare
            // layout.
            return new RecyclerView.ViewHolder(new FrameLayout(activity)) {
            };
        }
        // Passing parent with attachToRoot false lets the layout's root resolve its layout params,
        // while RecyclerView does the attaching itself.
        return new RecyclerView.ViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_my_video, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, int position) {
        // The empty FrameLayout has no text_name or image_thumb, so binding it would hit null
        // views.
        if (getItemViewType(position) == 1) {
            return;
        }
        String path = data.get(position).source_link;
        ((TextView) holder.itemView.findViewById(R.id.text_name)).setText(new File(path).getName());
        Glide.with(activity).load(path).apply(new RequestOptions().centerCrop())
                .into((ImageView) holder.itemView.findViewById(R.id.image_thumb));
        // A recycled holder gets a new listener on every bind, which replaces the one from its
        // earlier row.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The holder's current position is read at tap time, so rows inserted or removed
                // since the bind still map correctly. It can be RecyclerView.NO_POSITION (-1) for
                // a row that is being removed.
                activity.onClickItem(holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }
}
