/*
 * Binds a list of InforMusic entries to rows whose views are built in code. Tapping a row expands
 * it and previews the track through one MediaPlayer shared by the whole adapter; when the file is
 * on neither the local nor the downloaded path, DownloadFileMusic fetches it first and playback
 * starts once its progress dialog is dismissed. Tapping the banner of an expanded row checks the
 * track's length and opens TrimMusicActicity for a result. Every holder registers its row, spinner
 * and banner in three shared lists, so expanding one row can collapse all the others. The player
 * is stopped before the trim screen is launched.
 */
package com.video.newslideshow.UPDATE.templates.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.github.ybq.android.spinkit.SpinKitView;
import com.github.ybq.android.spinkit.sprite.Sprite;
import com.github.ybq.android.spinkit.style.DoubleBounce;
import com.google.android.gms.ads.AdView;
import com.video.newslideshow.R;
import com.video.newslideshow.UPDATE.lib.AppUtil;
import com.video.newslideshow.UPDATE.lib.Util;
import com.video.newslideshow.ListDesignSlideshowActivity;
import com.video.newslideshow.UPDATE.templates.ListMusicActivity;
import com.video.newslideshow.UPDATE.templates.MANAGER_DATA;
import com.video.newslideshow.UPDATE.templates.TrimMusicActicity;
import com.video.newslideshow.UPDATE.thread.DownloadFileMusic;

import java.util.ArrayList;
import java.util.List;

public class RecyleViewAdapterMusic extends RecyclerView.Adapter<RecyleViewAdapterMusic.MyViewHolder> {
    AdView adBannerView;
    /**
     * Single player for every row. Each row tap releases the current player before it creates a
     * new one, so only one preview is kept at a time. stopMedia sets it back to null.
     */
    MediaPlayer mediaPlayer;
    String[] color = {"#ffa500", "#019dd8", "#00ffff", "#ffaacc", "#ffaacc", "#fff2df"};
    /**
     * Each holder's banner, added when the holder is created, in the same order as listRoot and
     * listLoad. Index i in all three lists belongs to the same holder, and the collapse loops
     * depend on that. The lists only grow.
     */
    ArrayList<ImageView> listUse = new ArrayList<>();
    ArrayList<FrameLayout> listRoot=new ArrayList<>();
    ArrayList<SpinKitView> listLoad=new ArrayList<>();
    private static final int COLOR = 2;
    /**
     * getItemViewType returns only MENU_ITEM_VIEW_TYPE, so every row uses the same layout.
     */
    private static final int MENU_ITEM_VIEW_TYPE = 0;
    private static final int UNIFIED_NATIVE_AD_VIEW_TYPE = 1;
    /**
     * Stored as the caller's list, so changes the caller makes to it show up here once the adapter
     * is notified.
     */
    private List<InforMusic> listData;
    private Activity activity;

    public RecyleViewAdapterMusic(Activity activity, List<InforMusic> moviesList) {
        listData = moviesList;
        this.activity = activity;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Only the root comes from item_frame1; MyViewHolder adds every child view in code.
        // viewType is passed on but is always MENU_ITEM_VIEW_TYPE.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_frame1, parent, false);
        return new MyViewHolder(view, viewType);
    }

    /**
     * Stops and releases the shared player and clears the field. Any exception is swallowed, so
     * callers such as the trim launch and the collapse path carry on either way.
     */
    public  void stopMedia(){
        if (mediaPlayer!=null){
            try{
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer=null;
            }catch (Exception e){}
        }
    }
    /**
     * Reads the duration metadata, which MediaMetadataRetriever reports in milliseconds. It
     * returns 0 on any failure, including a missing key (parseInt of null throws), so unreadable
     * files fail the length check in the banner listener.
     */
    public int getDuration(String src) {
        try {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            retriever.setDataSource(src);
            String out = retriever
                    .extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return Integer.parseInt(out);
        } catch (Exception e) {
            return 0;
        }

    }

    /**
     * Each bind installs fresh listeners that capture this position and holder, then fills the
     * text views and loads the album art.
     */
    @SuppressLint("NewApi")
    @Override
    public void onBindViewHolder(@NonNull final MyViewHolder holder, final int position) {
        // Two independent checks: first the entry's own full_name path, then the downloaded copy
        // under AppUtil.get_Path_DATA_Music_ONline. When a check passes, the row collapses, and if
        // the track is long enough the trim screen opens.
        holder.icon_use.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Util.checkExitFile(listData.get(position).full_name)) {
                    holder.icon_use.setVisibility(View.GONE);
                    // Collapsed height is 13% of screen height; with heightScreen 2000 that is 260
                    // px, against 400 px (20%) when expanded.
                    holder.layoutRot.getLayoutParams().height = (int) (ListDesignSlideshowActivity.heightScreen * 0.13);
                    // Example: a 30000 ms track against a duration_video of 45000 shows "Music too
                    // short", and the row stays collapsed with no trim screen.
                    if (getDuration(listData.get(position).full_name)>= MANAGER_DATA.duration_video) {
                        // Stops and releases the preview before another activity takes the screen.
                        stopMedia();
                        Intent intent = new Intent(activity, TrimMusicActicity.class);
                        intent.putExtra("link_music", listData.get(position).full_name);
                        intent.putExtra("name_music", listData.get(position).name);
                        // The trim result comes back to the hosting activity under request code
                        // ListMusicActivity.TRIM_MUSIC.
                        activity.startActivityForResult(intent, ListMusicActivity.TRIM_MUSIC);
                    } else {
                        Toast.makeText(activity, "Music too short", Toast.LENGTH_LONG).show();
                    }


                }
                if (Util.checkExitFile(AppUtil.get_Path_DATA_Music_ONline(listData.get(position).full_name))){
                    holder.icon_use.setVisibility(View.GONE);
                    holder.layoutRot.getLayoutParams().height = (int) (ListDesignSlideshowActivity.heightScreen * 0.13);

                    // The same length rule is applied to the downloaded copy's path, which is also
                    // what is passed as link_music.
                    if (getDuration(AppUtil.get_Path_DATA_Music_ONline(listData.get(position).full_name))>= MANAGER_DATA.duration_video) {
                        stopMedia();

                        Intent intent = new Intent(activity, TrimMusicActicity.class);
                        intent.putExtra("link_music", AppUtil.get_Path_DATA_Music_ONline(listData.get(position).full_name));
                        intent.putExtra("name_music", listData.get(position).name);
                        activity.startActivityForResult(intent, ListMusicActivity.TRIM_MUSIC);
                    } else {
                        Toast.makeText(activity, "Music too short", Toast.LENGTH_LONG).show();
                    }
                }
            }
        });

        // Acts as a toggle. If this row's banner is visible, the row is the expanded one, so every
        // row collapses and playback stops. Otherwise this row expands and plays, after a download
        // when neither path passes Util.checkExitFile.
        holder.layoutRot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    if (holder.icon_use.getVisibility() == View.VISIBLE) {
                        for (int i = 0; i < listUse.size(); i++) {
                            listUse.get(i).setVisibility(View.GONE);
                        }
                        // listUse.size() also bounds listRoot and listLoad, which holds because
                        // every holder constructor adds one entry to each of the three lists.
                        for (int i=0;i<listUse.size();i++){
                            listRoot.get(i).getLayoutParams().height=(int) (ListDesignSlideshowActivity.heightScreen*0.13);
                            listLoad.get(i).setVisibility(View.GONE);
                        }
                        stopMedia();
                    }
                    else {
                        if (Util.checkExitFile(listData.get(position).full_name)) {
                            for (int i = 0; i < listUse.size(); i++) {
                                listUse.get(i).setVisibility(View.GONE);
                            }
                            for (int i=0;i<listUse.size();i++){
                                listRoot.get(i).getLayoutParams().height=(int) (ListDesignSlideshowActivity.heightScreen*0.13);
                                listLoad.get(i).setVisibility(View.GONE);
                            }
                            // The spinner stays visible until onPrepared hides it, and the banner
                            // is shown so the next tap on this row collapses it.
                            holder.loading.setVisibility(View.VISIBLE);
                            holder.layoutRot.getLayoutParams().height = (int) (ListDesignSlideshowActivity.heightScreen * 0.2);
                            holder.icon_use.setVisibility(View.VISIBLE);
                            // Frees the previous row's player before replacing it, so an earlier
                            // preview does not keep running.
                            if (mediaPlayer!=null){
                                mediaPlayer.release();
                            }
                            mediaPlayer = null;
                            mediaPlayer = new MediaPlayer();
                            try {
                                mediaPlayer.setDataSource(listData.get(position).full_name);
                                // prepare() is synchronous and runs on the UI thread inside the
                                // click handler, so the tap blocks until the file is ready.
                                mediaPlayer.prepare(); // might take long! (for buffering, etc)
                                // Playback and hiding the spinner both happen only in this
                                // callback.
                                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                                    @Override
                                    public void onPrepared(MediaPlayer mp) {
                                        mediaPlayer.start();
                                        holder.loading.setVisibility(View.GONE);
                                    }
                                });
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            // The second source: the downloaded copy, played the same way as the
                            // local file.
                            if (Util.checkExitFile(AppUtil.get_Path_DATA_Music_ONline(listData.get(position).full_name))) {
                                for (int i = 0; i < listUse.size(); i++) {
                                    listUse.get(i).setVisibility(View.GONE);
                                }
                                for (int i=0;i<listUse.size();i++){
                                    listRoot.get(i).getLayoutParams().height=(int) (ListDesignSlideshowActivity.heightScreen*0.13);
                                    listLoad.get(i).setVisibility(View.GONE);
                                }
                                holder.loading.setVisibility(View.VISIBLE);
                                holder.layoutRot.getLayoutParams().height = (int) (ListDesignSlideshowActivity.heightScreen * 0.2);
                                holder.icon_use.setVisibility(View.VISIBLE);
                                if (mediaPlayer!=null){
                                    mediaPlayer.release();
                                }
                                mediaPlayer = null;
                                mediaPlayer = new MediaPlayer();
                                try {
                                    mediaPlayer.setDataSource(AppUtil.get_Path_DATA_Music_ONline(listData.get(position).full_name));
                                    mediaPlayer.prepare(); // might take long! (for buffering, etc)
                                    mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                                        @Override
                                        public void onPrepared(MediaPlayer mp) {
                                            mediaPlayer.start();
                                            holder.loading.setVisibility(View.GONE);
                                        }
                                    });
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                // Horizontal 0–100 dialog that DownloadFileMusic receives. It is
                                // cancelable, so Back dismisses it, and dismissal is what the
                                // listener below reacts to.
                                final ProgressDialog mProgressDialog = new ProgressDialog(activity);
                                mProgressDialog.setMessage("Downloading file. Please wait...");
                                mProgressDialog.setIndeterminate(false);
                                mProgressDialog.setMax(100);
                                mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                                mProgressDialog.setCancelable(true);
                                String linkmusic = AppUtil.getSEVER_DATA_MUSIC_ONLINE(listData.get(position).full_name);
                                // Only spaces are encoded: "my song.mp3" becomes "my%20song.mp3",
                                // and other characters pass through unchanged.
                                linkmusic = linkmusic.replace(" ", "%20");
                                // The task gets the dialog, the URL and the entry's full_name;
                                // execute() starts it right away.
                                final DownloadFileMusic d = new DownloadFileMusic(activity, mProgressDialog, linkmusic,listData.get(position).full_name);
                                d.execute();
                                // Every outcome goes through dismissal. If d.isFinish() is false,
                                // the download is cancelled through cancelDow and the user is
                                // told. Otherwise the saved file is checked and played as in the
                                // branches above.
                                mProgressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialogInterface) {
                                        if (!d.isFinish()){
                                            d.cancelDow();
                                            Toast.makeText(activity,"Download is canceled",Toast.LENGTH_SHORT).show();
                                        }
                                        else {
                                            try {
                                                // If the file is still not found after finishing,
                                                // nothing changes and no message is shown.
                                                if (Util.checkExitFile(AppUtil.get_Path_DATA_Music_ONline(listData.get(position).full_name))) {
                                                    for (int i = 0; i < listUse.size(); i++) {
                                                        listUse.get(i).setVisibility(View.GONE);
                                                    }
                                                    for (int i=0;i<listUse.size();i++){
                                                        listRoot.get(i).getLayoutParams().height=(int) (ListDesignSlideshowActivity.heightScreen*0.13);
                                                        listLoad.get(i).setVisibility(View.GONE);
                                                    }
                                                    holder.loading.setVisibility(View.VISIBLE);
                                                    holder.layoutRot.getLayoutParams().height = (int) (ListDesignSlideshowActivity.heightScreen * 0.2);
                                                    holder.icon_use.setVisibility(View.VISIBLE);
                                                    if (mediaPlayer!=null){
                                                        mediaPlayer.release();
                                                    }
                                                    mediaPlayer = null;
                                                    mediaPlayer = new MediaPlayer();
                                                    try {
                                                        mediaPlayer.setDataSource(AppUtil.get_Path_DATA_Music_ONline(listData.get(position).full_name));
                                                        mediaPlayer.prepare(); // might take long! (for buffering, etc)
                                                        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                                                            @Override
                                                            public void onPrepared(MediaPlayer mp) {
                                                                mediaPlayer.start();
                                                                holder.loading.setVisibility(View.GONE);
                                                            }
                                                        });
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            }catch (Exception e){
                                                Toast.makeText(activity,"Download failed!",Toast.LENGTH_SHORT).show();
                                            }

                                        }
                                    }
                                });

                            }
                        }
                    }
                }catch (Exception e){}
            }
        });

        RequestOptions options = new RequestOptions();
        options.fitCenter();
        // Long names are cut to 35 characters plus "..": a 40-character title shows its first 35
        // characters and then "..", 37 in total.
        if (listData.get(position).name != null && !(listData.get(position).name.equals(""))) {
            String temp = listData.get(position).name;
            if (temp.length() > 35) {
                temp = temp.substring(0, 35) + "..";
            }
            holder.name.setText("" + temp);
        } else {
            // Fallback label for a null or empty name.
            holder.name.setText("#unny Video");
        }
        // An item without author or duration shows none, not the one a recycled holder had.
        if (listData.get(position).author != null) {
            holder.authorTextView.setText(listData.get(position).author);
        } else {
            holder.authorTextView.setText("");
        }
        // The duration string is shown exactly as stored; an empty string clears any text left by
        // a recycled holder.
        if (listData.get(position).duration != null && !(listData.get(position).duration.equals(""))) {
            String time = listData.get(position).duration;
            holder.timeTextView.setText(time);
        } else {
            holder.timeTextView.setText("");
        }
        if ((position < 0) && (position > listData.size() - 1)) {
            Glide.with(activity).clear(holder.image);
            return;
        }
        // Clears the previous bitmap so a recycled holder does not briefly show another track's
        // art while Glide loads.
        holder.image.setImageBitmap(null);

        // Disk-cache the decoded resource, load at high priority and bypass the memory cache.
        // These options are applied only to the downloaded-path loads below, not to the local-path
        // load.
        RequestOptions requestOptions= new RequestOptions();
        requestOptions.diskCacheStrategy(DiskCacheStrategy.RESOURCE);
        requestOptions.priority(Priority.HIGH);
        requestOptions.skipMemoryCache(true);
        // Art for a local file comes from its MediaStore album. If getAudioAlbumImageContentUri
        // returns null or loading fails, Glide shows logo_music as the error drawable.
        if (Util.checkExitFile(listData.get(position).full_name)){
            Glide.with(activity).load(getAudioAlbumImageContentUri(activity,listData.get(position).full_name)).error(R.drawable.logo_music).into(holder.image);
        }
        else {
            Uri uri_link=getAudioAlbumImageContentUri(activity, AppUtil.get_Path_DATA_Music_ONline(listData.get(position).full_name));
            if (uri_link!=null){
                Glide.with(activity).load(uri_link).apply(requestOptions).error(R.drawable.logo_music).into(holder.image);
            }
            else {
                // Here uri_link is null and only a placeholder is set, so logo_music stays in
                // place of artwork.
                Glide.with(activity).load(uri_link).apply(requestOptions).placeholder(R.drawable.logo_music).into(holder.image);
            }
        }

    }

    public Uri getAudioAlbumImageContentUri(Context context, String filePath) {
        try {
            Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            String[] projection = new String[] { MediaStore.Audio.Media._ID, MediaStore.Audio.Media.ALBUM_ID };
            String selection = MediaStore.Audio.Media.DATA + "=? ";
            String[] selectionArgs = new String[] { filePath };
            String sortOrder = null;
            Cursor cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, sortOrder);
            Uri result = null;
            if (cursor == null) {
                // query failed
            } else if (!cursor.moveToFirst()) {
                // no media entry for this path
            } else {
                // ALBUM_ID is in the projection, so getColumnIndex finds it.
                int albumIdColmun = cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID);
                long albumId = cursor.getLong(albumIdColmun);
                Uri sArtworkUri = Uri.parse("content://media/external/audio/albumart");
                result = ContentUris.withAppendedId(sArtworkUri, albumId);
                cursor.close();
            }
            return result;
        } catch (Exception e) {
            return null;
        }
    }
    @Override
    public int getItemCount() {
        // One row per entry; no extra rows are inserted between them.
        return listData.size();
    }

    /**
     * An inner class, so it reads the adapter's activity and appends its row, spinner and banner
     * to the adapter's shared lists. It builds a fixed tree: container, then thumbnail with
     * spinner, text lines and banner.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {

        TextView name, timeTextView, authorTextView,size_download,count_down,count_love;
        ImageView image,loveIcon;
        FrameLayout layoutCotain;
        public FrameLayout layoutLogo,layoutRot;
        ImageView icon_use;
        SpinKitView loading;

        public MyViewHolder(View view, int viewType) {
            super(view);


            layoutRot = (FrameLayout) view.findViewById(R.id.layout_item);
            listRoot.add(layoutRot);
            // The row starts collapsed: 95% of screen width and 13% of screen height.
            layoutRot.getLayoutParams().width = (int) (ListDesignSlideshowActivity.witdhScreen*0.95);
            layoutRot.getLayoutParams().height = (int) (ListDesignSlideshowActivity.heightScreen * 0.13);

            // Centered container that is as wide as the row and fills its height; the expanded row
            // gives it room for the banner.
            layoutCotain = new FrameLayout(activity);
            LayoutParams paramLayoutCotain = new LayoutParams((int) (ListDesignSlideshowActivity.witdhScreen*0.95), LayoutParams.MATCH_PARENT);
            paramLayoutCotain.gravity = Gravity.CENTER;
            layoutCotain.setLayoutParams(paramLayoutCotain);
            layoutRot.addView(layoutCotain);

            name = new TextView(activity);
            LayoutParams paramText = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            paramText.gravity = Gravity.TOP | Gravity.LEFT;
            // The 11%-of-height left margin clears the thumbnail. With a width of 1080 and a
            // height of 2000, the logo spans 21–201 px and the text starts at 220 px.
            paramText.leftMargin = (int) (ListDesignSlideshowActivity.heightScreen * 0.11);
            paramText.topMargin = (int) (ListDesignSlideshowActivity.heightScreen * 0.02);
            name.setLayoutParams(paramText);
            name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            name.setTextColor(Color.parseColor("#000000"));
            layoutCotain.addView(name);
            name.setText("Loading...");

            // Square box, 9% of screen height per side, that stacks the album art and the loading
            // spinner in the same spot.
            layoutLogo = new FrameLayout(activity);
            LayoutParams paramLogo = new LayoutParams((int) (ListDesignSlideshowActivity.heightScreen * 0.09f), (int) (ListDesignSlideshowActivity.heightScreen * 0.09f));
            paramLogo.leftMargin = (int) (ListDesignSlideshowActivity.witdhScreen * 0.02);
            paramLogo.topMargin = (int) (ListDesignSlideshowActivity.heightScreen * 0.02);
            paramLogo.gravity = Gravity.TOP | Gravity.LEFT;
            layoutLogo.setLayoutParams(paramLogo);
            layoutCotain.addView(layoutLogo);

            image = new ImageView(activity);
            LayoutParams paramThump = new LayoutParams((int) (ListDesignSlideshowActivity.heightScreen * 0.09f), (int) (ListDesignSlideshowActivity.heightScreen * 0.09f));
            paramThump.gravity = Gravity.CENTER;
            image.setLayoutParams(paramThump);
            layoutLogo.addView(image);

            // Sized from screen width (9%) and centered over the art. It is hidden until a row
            // begins preparing playback and is registered in listLoad so collapse can hide it.
            loading=new SpinKitView(activity);
            LayoutParams paramsLoad = new LayoutParams((int) (ListDesignSlideshowActivity.witdhScreen * 0.09), (int) (ListDesignSlideshowActivity.witdhScreen * 0.09));
            paramsLoad.gravity = Gravity.CENTER;
            Sprite doubleBounce = new DoubleBounce();
            loading.setIndeterminateDrawable(doubleBounce);
            loading.setLayoutParams(paramsLoad);
            layoutLogo.addView(loading);
            listLoad.add(loading);
            loading.setVisibility(View.GONE);

            icon_use = new ImageView(activity);
            // The banner is 90% of screen width and one sixth as tall; 1080 px gives 972 × 162 px.
            // It sits at the bottom center and is hidden until its row is expanded.
            LayoutParams paramTick = new LayoutParams((int) (ListDesignSlideshowActivity.witdhScreen * 0.9), (int) ((ListDesignSlideshowActivity.witdhScreen * 0.9)/6));
            paramTick.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
            icon_use.setLayoutParams(paramTick);
            layoutCotain.addView(icon_use);
            icon_use.setVisibility(View.GONE);
            listUse.add(icon_use);
            // The banner image is loaded from the app's assets folder.
            Glide.with(activity).load(Uri.parse("file:///android_asset/icon/icon_use.png")).into(icon_use);


            // The text lines stack at 2% (name), 5.5% (author) and 8.5% (time) of screen height
            // from the top.
            timeTextView = new TextView(activity);
            LayoutParams paramTime = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            paramTime.gravity = Gravity.TOP | Gravity.LEFT;
            paramTime.leftMargin = (int) (ListDesignSlideshowActivity.heightScreen * 0.11);
            paramTime.topMargin = (int) (ListDesignSlideshowActivity.heightScreen * 0.085);
            timeTextView.setLayoutParams(paramTime);
            timeTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
            timeTextView.setTextColor(Color.parseColor("#d7d7d7"));
            layoutCotain.addView(timeTextView);
            timeTextView.setText("Loading...");

            authorTextView = new TextView(activity);
            LayoutParams paramAuthor = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            paramAuthor.gravity = Gravity.TOP | Gravity.LEFT;
            paramAuthor.leftMargin = (int) (ListDesignSlideshowActivity.heightScreen * 0.11);
            paramAuthor.topMargin = (int) (ListDesignSlideshowActivity.heightScreen * 0.055);
            authorTextView.setLayoutParams(paramAuthor);
            authorTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
            authorTextView.setTextColor(Color.parseColor("#d7d7d7"));
            layoutCotain.addView(authorTextView);
        }
    }

    /**
     * Every position reports the same type, matching the single layout built in
     * onCreateViewHolder.
     */
    @Override
    public int getItemViewType(int position) {
        return MENU_ITEM_VIEW_TYPE;
    }
}
