package com.video.newslideshow.UPDATE.thread;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.video.newslideshow.UPDATE.lib.AppUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Downloads a featured track to AppUtil.get_Path_DATA_Music_ONline(name). It shows the dialog it is
 * given, moves its bar with the download and dismisses it at the end, which is what the caller
 * waits for; isFinish() then tells whether the whole track arrived.
 */
public class DownloadFileMusic extends AsyncTask<Void, Integer, Void> {
    boolean finishdownload = false;
    boolean flag_cancel = false;
    ProgressDialog dialog;
    String urlString;
    String name;

    public DownloadFileMusic(Activity context, ProgressDialog dialog, String urlString, String name) {
        this.dialog = dialog;
        this.urlString = urlString;
        this.name = name;
        // Creates the folders on the calling thread, before the task starts.
        AppUtil.createAllFolderIfNotExit();
    }

    public boolean isFinish() {
        return finishdownload;
    }

    public void cancelDow() {
        flag_cancel = true;
        cancel(true);
    }

    @Override
    protected void onPreExecute() {
        dialog.show();
    }

    @Override
    protected Void doInBackground(Void... params) {
        File file = new File(AppUtil.get_Path_DATA_Music_ONline(name));
        try {
            URLConnection connection = new URL(urlString).openConnection();
            // This is -1 when the server sends no length, and then no progress is published.
            int length = connection.getContentLength();
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                long total = 0;
                // The cancel flag is checked before each chunk, so a cancel stops the copy within
                // one buffer.
                for (int n; !flag_cancel && (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                    total += n;
                    // The product is taken in long, so large tracks do not overflow int. 4,000,000
                    // of 8,000,000 bytes gives 50.
                    if (length > 0) publishProgress((int) (100 * total / length));
                }
            }
            // True only when the stream reached its end without a cancel.
            finishdownload = !flag_cancel;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // a part of the track would later be taken for the whole of it
        if (!finishdownload) file.delete();
        return null;
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
        dialog.setProgress(progress[0]);
    }

    @Override
    protected void onPostExecute(Void result) {
        // The caller treats this dismissal as the sign that isFinish() is final.
        dialog.dismiss();
    }
}
