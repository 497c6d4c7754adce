/*
 * Downloads one effect package as an archive, shows percent progress on a ProgressBar and a
 * TextView, unpacks it into the effect folder and finishes the hosting DownloadActivity.
 * doInBackground streams the URL to "<effect folder>/<name>.ip", extracts it and deletes the
 * archive. finishdownload carries the outcome to onPostExecute, which on success bumps the
 * server's download count and returns RESULT_OK, and otherwise deletes the effect folder and
 * returns RESULT_CANCELED. cancelDow stops the copy loop through the volatile flag_cancel.
 */
package com.video.newslideshow.thread;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.video.newslideshow.DownloadActivity;
import com.video.newslideshow.lib.AppUtil;
import com.video.newslideshow.lib.Util;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class DownloadFileDataFace2 extends AsyncTask<Void, String, Void> {
    boolean finishdownload;
    /**
     * Volatile because cancelDow writes it on the UI thread while the copy loop reads it on the
     * worker thread.
     */
    volatile boolean flag_cancel = false;
    DownloadActivity mContext;
    String name;
    TextView percentTextView;
    ProgressBar dialog;
    String urlString;

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        finishdownload = false;
    }

    public DownloadFileDataFace2(DownloadActivity context, ProgressBar dialog, TextView percentTextView, String urlString, String name) {
        this.dialog = dialog;
        this.urlString = urlString;
        this.mContext = context;
        this.name = name;
        this.percentTextView = percentTextView;
        AppUtil.createAllFolderIfNotExit();
        finishdownload = false;
    }

    public boolean isFinish() {
        return this.finishdownload;
    }

    /**
     * cancel(true) interrupts the task, and AsyncTask then calls onCancelled instead of
     * onPostExecute, so neither result branch runs after a cancel.
     */
    public void cancelDow() {
        this.finishdownload = false;
        this.flag_cancel = true;
        cancel(true);
    }

    protected Void doInBackground(Void... params) {
        try {
            // Only spaces are escaped; for example, "my file" becomes "my%20file".
            this.urlString = this.urlString.replace(" ", "%20");
            URL url = new URL(this.urlString);
            URLConnection openConnection = url.openConnection();
            openConnection.connect();
            // This is -1 when the server sends no length; progress is then never published, but
            // the copy still runs.
            int contentLength = openConnection.getContentLength();
            InputStream bufferedInputStream = new BufferedInputStream(openConnection.getInputStream(), 32768);
            Util.createDirIfNotExistsFullPaht(AppUtil.getPath_source_effect());
            String zipPath = AppUtil.getPath_source_effect() + "/" + this.name + ".ip";
            OutputStream outputStream = new FileOutputStream(zipPath);
            byte[] buffer = new byte[1048576];
            long total = 0;
            while (true) {
                int read = bufferedInputStream.read(buffer);
                // finishdownload is still false during the copy, so in practice only end of stream
                // or a cancel ends the loop.
                if (read == -1 || finishdownload || flag_cancel) {
                    break;
                }
                total += read;
                if (contentLength > 0) {
                    // The long product avoids int overflow; for example, 524288 bytes of 1048576
                    // gives 100*524288/1048576 = 50.
                    publishProgress("" + ((int) ((100 * total) / contentLength)));
                }
                outputStream.write(buffer, 0, read);
            }
            outputStream.flush();
            outputStream.close();
            bufferedInputStream.close();
            // A cancelled copy leaves finishdownload false, which takes the cleanup branch below
            // and removes both the effect folder and the partial archive.
            if (!flag_cancel) {
                finishdownload = true;
            }
            if (!finishdownload) {
                String effectPath = AppUtil.getPath_source_effect(this.name);
                Util.deleteDir(new File(effectPath));
                Util.deleteDir(new File(zipPath));
                return null;
            }
            // Sent as a marker that onProgressUpdate does not parse and only shows as text.
            publishProgress("unzip..99");
            Util.unzip(zipPath, AppUtil.getPath_source_effect());
            Util.deleteDir(new File(zipPath));
            return null;
        } catch (Exception e) {
            // Any network, file or unzip failure lands here, which sends onPostExecute down the
            // failure branch.
            this.finishdownload = false;
            return null;
        }
    }

    protected void onProgressUpdate(String... progress) {
        try {
            if (!progress[0].equals("unzip..99")) {
                // A value that does not parse as a number sets the bar to full instead.
                this.dialog.setProgress(Integer.parseInt(progress[0]));
            }
        } catch (NumberFormatException e) {
            this.dialog.setProgress(100);
        } catch (Exception e) {
            this.dialog.setProgress(100);
        }
        // Runs on every update, so the marker is shown as "unzip..99%".
        this.percentTextView.setText("" + progress[0] + "%");
    }

    protected void onPostExecute(Void result) {
        try {
            if (this.finishdownload) {
                // The count update runs as its own task, and the activity finishes without waiting
                // for its result.
                new UpdateDownloadCount(this.name).execute(new String[0]);
                Intent rIntent = new Intent();
                this.mContext.setResult(Activity.RESULT_OK, rIntent);
                rIntent.putExtra("parent_link", this.name);
                this.mContext.finish();
                return;
            }
            Toast.makeText(this.mContext, "Can't connect, Check your connect internet", Toast.LENGTH_SHORT).show();
            // The effect folder for this name, which a failed extraction may have partly filled.
            final String linkFull = AppUtil.getPath_source_effect(this.name);
            Util.deleteDir(new File(linkFull));
            new Thread() {
                public void run() {
                    Util.deleteDir(new File(linkFull));
                }
            }.start();
            Intent intent = new Intent();
            this.mContext.setResult(Activity.RESULT_CANCELED, intent);
            this.mContext.finish();
        } catch (Exception e) {
            Log.e("xx", e.getMessage());
        }
    }
}
