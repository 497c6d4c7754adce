/*
 * Shows the camera preview through a GLSurfaceView and, on demand, hands each camera frame to a
 * TextureMovieEncoder while an example video plays faintly in a TextureView above it as a guide.
 * The renderer creates the preview SurfaceTexture on the GL thread and posts it through
 * CameraHandler to the UI thread, where handleSetSurfaceTexture opens the camera onto it; every
 * new camera frame then calls requestRender. Button taps flip isRecording on the UI thread and
 * queue changeRecordingState onto the GL thread, and onDrawFrame turns that flag into encoder
 * start, resume or stop. A clip ends when checkFinishRecord sees the example video pass the clip's
 * duration from ManagerVideoAndAudio; clips go to out0.mp4, out1.mp4 and so on, and their paths
 * collect in manager_string_out.
 */
package com.video.newslideshow.UPDATE.FxMagic;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.graphics.Typeface;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.opengl.EGL14;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.TextureView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.video.newslideshow.R;
import com.video.newslideshow.UPDATE.FxMagic.classlib.ProgressSectionsView;
import com.video.newslideshow.UPDATE.FxMagic.gles.FullFrameRect;
import com.video.newslideshow.UPDATE.FxMagic.lib.render.Texture2dProgram;
import com.video.newslideshow.UPDATE.lib.AppUtil;
import com.video.newslideshow.UPDATE.lib.Util;
import com.video.newslideshow.UPDATE.staticclass.DialogLoading;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Captures video from the camera, renders it on a GLSurfaceView and feeds it into the
 * TextureMovieEncoder, while an example video plays on top as a guide.
 */
public class CameraCaptureActivity extends Activity implements SurfaceTexture.OnFrameAvailableListener,
        AdapterView.OnItemSelectedListener, TextureView.SurfaceTextureListener {
    /**
     * Log tag used by the activity, its handler and its renderer.
     */
    private static final String TAG = "xxxx";
    /**
     * Compile-time switch; while it is false the per-frame log line in onFrameAvailable never
     * runs.
     */
    private static final boolean VERBOSE = false;

    // Camera filters
    static final int FILTER_NONE = 0;
    static final int FILTER_BLACK_WHITE = 1;
    static final int FILTER_BLUR = 2;
    static final int FILTER_SHARPEN = 3;
    static final int FILTER_EDGE_DETECT = 4;
    static final int FILTER_EMBOSS = 5;
    /**
     * These codes are the switch keys of updateFilter and the value passed through
     * changeFilterMode; any value outside 0 to 7 makes updateFilter throw on the GL thread.
     */
    static final int TEXTURE_EXT_SEPIA = 6;
    static final int TEXTURE_EXT_FISHEYE = 7;

    // Requested values; actual may differ.
    private static final int REQ_CAMERA_WIDTH = 1280;
    private static final int REQ_CAMERA_HEIGHT = 720;
    /**
     * Multiplied by 1000 before use, because the Camera fps API counts thousandths of a frame per
     * second, so 30 becomes 30000.
     */
    private static final int REQ_CAMERA_FPS = 30;

    /**
     * Static, and set to -1 by every new renderer; since mNewFilter starts at FILTER_NONE (0), the
     * first drawn frame with a known size sees -1 != 0 and runs updateFilter.
     */
    public static int mCurrentFilter;
    /**
     * Static bitmap list that onSurfaceCreated empties each time a GL surface is created.
     */
    public static ArrayList<Bitmap> list = new ArrayList<Bitmap>();
    /**
     * Carries the preview SurfaceTexture from the GL thread, where the renderer creates it, to the
     * UI thread, where the camera is opened and attached. The activity is held weakly so a message
     * still in the queue does not keep a closed activity alive.
     */
    static class CameraHandler extends Handler {
        public static final int MSG_SET_SURFACE_TEXTURE = 0;

        // Weak reference to the Activity; only access this from the UI thread.
        private WeakReference<CameraCaptureActivity> mWeakActivity;

        public CameraHandler(CameraCaptureActivity activity) {
            mWeakActivity = new WeakReference<CameraCaptureActivity>(activity);
        }

        /**
         * Points the handler at an activity again after invalidateHandler cleared it; swicthCamera
         * calls this after creating the new renderer, and because swicthCamera runs on the UI
         * thread, the new renderer's texture message is handled only after this has run.
         */
        public void reset(CameraCaptureActivity activity) {
            mWeakActivity = new WeakReference<CameraCaptureActivity>(activity);
        }

        /**
         * Clears the weak reference, so messages already queued reach handleMessage with a null
         * activity and are dropped with a warning.
         */
        public void invalidateHandler() {
            mWeakActivity.clear();
        }

        @Override  // runs on UI thread
        public void handleMessage(Message inputMessage) {
            int what = inputMessage.what;
            Log.d(TAG, "CameraHandler [" + this + "]: what=" + what);

            // The activity may be collected or the reference cleared by invalidateHandler; in both
            // cases the message is ignored.
            CameraCaptureActivity activity = mWeakActivity.get();
            if (activity == null) {
                Log.w(TAG, "CameraHandler.handleMessage: activity is null");
                return;
            }

            switch (what) {
                case MSG_SET_SURFACE_TEXTURE:
                    activity.handleSetSurfaceTexture((SurfaceTexture) inputMessage.obj);
                    break;
                default:
                    // The renderer's onSurfaceCreated sends only MSG_SET_SURFACE_TEXTURE; any
                    // other code crashes the UI thread here.
                    throw new RuntimeException("unknown msg " + what);
            }
        }
    }
    /**
     * States of the encoder state machine in onDrawFrame. OFF means no session; ON means frames
     * are being encoded; RESUMED means a session may still be open, and the next frame either
     * hands it the current EGL context (recording) or stops it (not recording).
     */
    private static final int RECORDING_OFF = 0;
    private static final int RECORDING_ON = 1;
    private static final int RECORDING_RESUMED = 2;
    protected ProgressSectionsView mProgressView;
    private CameraSurfaceRenderer mRenderer;
    private GLSurfaceView mGLView;
    private CameraHandler mCameraHandler;
    /**
     * Opened only by openCamera and released only by releaseCamera; openCamera throws, and then
     * closes the screen, if this is not null, so it must be released before a reopen.
     */
    private Camera mCamera;
    /**
     * One encoder for the activity's life; every renderer gets this same object and asks it in
     * onSurfaceCreated whether a recording is still open.
     */
    private TextureMovieEncoder sVideoEncoder = new TextureMovieEncoder(this);
    /**
     * Holds one of the RECORDING_* values; the renderer constructor sets it to -1 and
     * onSurfaceCreated gives it a real state before the first onDrawFrame, where -1 would reach
     * the throwing default branch.
     */
    private int mRecordingStatus;
    /**
     * Set by the landscape discard button and by the back key; the landscape countdown's onFinish
     * reads it so a recording does not start once the user is leaving.
     */
    boolean exit_activity = false;
    /**
     * While true, onDrawFrame no longer latches or draws camera frames and no further clip end is
     * detected; it is set after the last clip and cleared by the renderer constructor and each
     * record start.
     */
    boolean stopVideo = false;
    boolean hasPause;
    /**
     * Display size in pixels read once in onCreate; overlay sizes, margins and the progress bar
     * geometry in drawBox are all fractions of these two values.
     */
    int heightScreen;
    int witdhScreen;
    TextView countTimeText, showdirectionText;
    private ImageView ani;
    FrameLayout layoutRoot;
    ImageView delete_record;
    private MediaPlayer mMediaPlayer;
    /**
     * UI-thread recording flag; it reaches the renderer's own flag only through queued
     * changeRecordingState calls, which read this field when they run on the GL thread, not when
     * they were queued.
     */
    private boolean isRecording;

    /**
     * TextureView that shows the example video; the MediaPlayer draws into a Surface built from
     * its SurfaceTexture.
     */
    private TextureView mSurfaceView;
    private SurfaceHolder mSurfaceHolder;
    /**
     * True once the example player has finished prepareAsync; error listeners and initshowVideo
     * clear it. It decides between resume and reload in clickPlayVideo and gates the position
     * reads in checkFinishRecord and drawBox.
     */
    boolean MEDIA_LOAD_READY = false;
    /**
     * Tracks whether the TextureView's texture exists; the portrait record button ignores taps
     * while it is false, because clickPlayVideo needs that texture.
     */
    private boolean mSurfaceTextureReady = false;
    String linkVideo = "testt/theme24/video.mp4";
    /**
     * Starts on the front camera.
     */
    int CURRENT_CAMERA_USING = Camera.CameraInfo.CAMERA_FACING_FRONT;

    /**
     * Returning true lets the TextureView release the SurfaceTexture itself after this callback.
     */
    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {

        mSurfaceTextureReady = false;
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Full-screen flags hide the status bar so the preview can cover the whole display.
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // requestWindowFeature must come before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_camera_capture);
        Log.d("yyy", "onCreate");
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        Display display = getWindowManager().getDefaultDisplay();
        witdhScreen = display.getWidth();
        heightScreen = display.getHeight();
        // All views added below go into this FrameLayout, which stacks them in the order they are
        // added.
        layoutRoot = (FrameLayout) findViewById(R.id.layoutroot);

        // Created before the renderer, whose constructor takes it.
        mCameraHandler = new CameraHandler(this);

        mGLView = new GLSurfaceView(this);

        // grow the 9:16 preview until it covers the whole screen height
        int w = witdhScreen, h = heightScreen;
        // The view is grown to 9:16 until it is at least as tall as the screen, so the preview
        // covers the screen and is cropped at the sides. Example: a 1080x2340 screen ends at w =
        // 1317, viewHeight = 2341, because 1316 gives only 2339.
        int viewHeight = w * 16 / 9;
        if (viewHeight < h) {
            while (viewHeight < h) {
                w++;
                viewHeight = w * 16 / 9;
            }
        }

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(w, viewHeight);
        params.gravity = Gravity.CENTER;
        mGLView.setLayoutParams(params);
        // Added before the example layer and the controls, so those later children sit above the
        // preview in the FrameLayout.
        layoutRoot.addView(mGLView);
        // GLSurfaceView accepts the client version only before setRenderer starts its render
        // thread.
        mGLView.setEGLContextClientVersion(2);     // select GLES 2.0
        // Deletes the temporary clip folder and recreates the folders, so no file from an earlier
        // session sits next to the new out0.mp4.
        Util.deleteDir(new File(AppUtil.getPath_Out_Video_Temp()));
        AppUtil.createAllFolderIfNotExit();
        isRecording = false;
        // KIND_SCREEN_CAMERA 1 builds the portrait controls; any other value builds the landscape
        // set.
        if (ManagerVideoAndAudio.KIND_SCREEN_CAMERA == 1)
            initRecordButton();
        else
            initRecordButtonLandScape();

        // The record button ani is passed in, so the controls must be built before this line.
        mRenderer = new CameraSurfaceRenderer(mCameraHandler, sVideoEncoder, null, ani);
        mGLView.setRenderer(mRenderer);
        // Draws only when onFrameAvailable calls requestRender, so the draw and encode rate
        // follows the camera's frame rate.
        mGLView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        Log.d(TAG, "onCreate complete: " + this);
    }

    /**
     * Builds the landscape controls: a bottom bar with record and discard buttons, a full-screen
     * layer with camera-switch and timer buttons turned 90 degrees, a large red countdown text, a
     * hint text, and finally the countdown picker. Both control layers start hidden;
     * onSurfaceCreated shows them once a preview texture exists.
     */
    public void initRecordButtonLandScape() {
        exit_activity = false;
        // The example-video layer is built first so every control added after it draws on top of
        // it.
        initshowVideo();
        layoutBottom = Util.createFrameBottom(this, 0, 0, witdhScreen, (int) (heightScreen * 0.2));
        layoutRoot.addView(layoutBottom);
        layoutLeft = Util.createFrameBottom(this, 0, 0, witdhScreen, heightScreen);
        layoutRoot.addView(layoutLeft);
        ani = new ImageView(this);
        // The record button is a square 23% of the screen width, e.g. 248 px on a 1080 px wide
        // screen.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int) (witdhScreen * 0.23), (int) (witdhScreen * 0.23));
        params.gravity = Gravity.CENTER;
        ani.setLayoutParams(params);
        layoutBottom.addView(ani);
        Glide.with(this).load(Uri.parse("file:///android_asset/icon/icon_record.png")).into(ani);
        countTimeText = new TextView(this);
        FrameLayout.LayoutParams paramCount = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        paramCount.gravity = Gravity.CENTER;
        countTimeText.setLayoutParams(paramCount);

        countTimeText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 156);
        countTimeText.setTypeface(countTimeText.getTypeface(), Typeface.BOLD);
        countTimeText.setTextColor(Color.RED);
        layoutRoot.addView(countTimeText);
        countTimeText.setVisibility(View.INVISIBLE);

        // In mode 2 the countdown and hint texts are turned 90 degrees, like the switch and timer
        // icons below.
        if (ManagerVideoAndAudio.KIND_SCREEN_CAMERA == 2)
            countTimeText.setRotation(90);


        showdirectionText = new TextView(this);
        FrameLayout.LayoutParams paramDr = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        paramDr.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
        // A negative left margin of 10% of the width pushes the hint past the left edge, e.g. -108
        // px on a 1080 px screen.
        paramDr.leftMargin = -(int) (witdhScreen * 0.1);
        showdirectionText.setLayoutParams(paramDr);
        showdirectionText.setGravity(Gravity.CENTER);
        showdirectionText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 26);
        showdirectionText.setTextColor(Color.parseColor("#ffffff"));
        layoutRoot.addView(showdirectionText);

        if (ManagerVideoAndAudio.KIND_SCREEN_CAMERA == 2)
            showdirectionText.setRotation(90);

        // The first hint string shows before recording; pauseRecording swaps in the second after a
        // clip.
        if (ManagerVideoAndAudio.getDirection_string().size() != 0)
            showdirectionText.setText(ManagerVideoAndAudio.getDirection_string().get(0));

        RequestOptions requestOptions = new RequestOptions();
        requestOptions.dontAnimate();
        requestOptions.priority(Priority.HIGH);


        delete_record = new ImageView(this);
        FrameLayout.LayoutParams delete_rs =
                new FrameLayout.LayoutParams((int) (witdhScreen * 0.1), (int) (witdhScreen * 0.1));
        // The discard button sits 10% of the width in from the left of the bottom bar and stays
        // hidden until recording starts.
        delete_rs.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
        delete_rs.setMargins((int) (witdhScreen * 0.1), 0, 0, 0);
        delete_record.setLayoutParams(delete_rs);
        layoutBottom.addView(delete_record);
        delete_record.setVisibility(View.INVISIBLE);


        Glide.with(this).load(Uri.parse("file:///android_asset/icon/record_cancel.png")).apply(requestOptions).into(delete_record);
        // Discard stops recording on the GL thread, marks the session failed through setFinishFail
        // and closes the screen; exit_activity keeps a countdown that is still running from
        // starting a recording afterwards.
        delete_record.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                exit_activity = true;
                isRecording = false;
                ManagerVideoAndAudio.setFinishFail();
                // The queued runnable reads isRecording when it runs on the GL thread, and by then
                // it is already false.
                mGLView.queueEvent(new Runnable() {
                    @Override
                    public void run() {

                        mRenderer.changeRecordingState(isRecording);
                    }
                });
                Glide.with(CameraCaptureActivity.this).load(Uri.parse("file:///android_asset/icon/icon_record.png")).into(ani);
                // With isRecording false this pauses the example video and resets the stored
                // positions.
                clickPlayVideo();
                delete_record.setVisibility(View.INVISIBLE);
                layoutLeft.setVisibility(View.VISIBLE);

                finish();
            }
        });

        // A tap while idle starts recording, at once or after the chosen countdown; a tap while
        // recording stops it, calls setFinishFail and leaves the discard button visible.
        ani.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                showdirectionText.setVisibility(View.INVISIBLE);
                if (isRecording) {
                    isRecording = false;
                    ManagerVideoAndAudio.setFinishFail();
                    mGLView.queueEvent(new Runnable() {
                        @Override
                        public void run() {

                            mRenderer.changeRecordingState(isRecording);
                        }
                    });
                    Glide.with(CameraCaptureActivity.this).load(Uri.parse("file:///android_asset/icon/icon_record.png")).into(ani);
                    clickPlayVideo();
                    delete_record.setVisibility(View.VISIBLE);
                } else {
                    // Clears the end-of-session flag so onDrawFrame latches and draws camera
                    // frames again.
                    stopVideo = false;

                    // The controls hide while the countdown text shows; the zero-delay branch
                    // below brings the bottom bar back at once.
                    countTimeText.setVisibility(View.VISIBLE);
                    layoutBottom.setVisibility(View.INVISIBLE);
                    layoutLeft.setVisibility(View.INVISIBLE);


                    // timer_count_down is in milliseconds, and zero means record without a
                    // countdown.
                    if (ManagerVideoAndAudio.timer_count_down == 0) {
                        ani.setImageResource(R.drawable.icon_recording);
                        layoutBottom.setVisibility(View.VISIBLE);

                        countTimeText.setVisibility(View.INVISIBLE);

                        imageViewShowExample.setVisibility(View.INVISIBLE);

                        delete_record.setVisibility(View.VISIBLE);
                        isRecording = true;
                        // Here clickPlayVideo runs on the GL thread, right after the renderer's
                        // flag has changed.
                        mGLView.queueEvent(new Runnable() {
                            @Override
                            public void run() {

                                mRenderer.changeRecordingState(isRecording);
                                clickPlayVideo();
                            }
                        });
                    } else {
                        // The stored delays are one second above their labels (4000 for 3s);
                        // CountDownTimer ticks as soon as it starts, with just under 4000 ms left,
                        // so integer division shows 3, then 2 and 1.
                        new CountDownTimer(ManagerVideoAndAudio.timer_count_down, 1000) {

                            public void onTick(long millisUntilFinished) {

                                countTimeText.setText("" + millisUntilFinished / 1000);

                            }

                            public void onFinish() {
                                // The timer keeps running after the screen closes or the user
                                // discards; these checks stop it from touching views or starting a
                                // recording then.
                                if (isFinishing())
                                    return;
                                if (exit_activity)
                                    return;
                                ani.setImageResource(R.drawable.icon_recording);
                                layoutBottom.setVisibility(View.VISIBLE);

                                countTimeText.setVisibility(View.INVISIBLE);

                                imageViewShowExample.setVisibility(View.INVISIBLE);

                                delete_record.setVisibility(View.VISIBLE);
                                isRecording = true;
                                // The renderer's flag changes on the GL thread first;
                                // clickPlayVideo is then posted back to the UI thread.
                                mGLView.queueEvent(new Runnable() {
                                    @Override
                                    public void run() {

                                        mRenderer.changeRecordingState(isRecording);
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                clickPlayVideo();
                                            }
                                        });


                                    }
                                });
                            }

                        }.start();
                    }


                }
            }
        });

        ImageView switchband = new ImageView(this);
        FrameLayout.LayoutParams switch_rs =
                new FrameLayout.LayoutParams((int) (witdhScreen * 0.12), (int) (witdhScreen * 0.12));
        // The camera-switch button sits at the top right, 5% of the height down and 3% of the
        // width in.
        switch_rs.gravity = Gravity.RIGHT | Gravity.TOP;
        switch_rs.setMargins(0, (int) (heightScreen * 0.05), (int) (witdhScreen * 0.03), 0);
        switchband.setLayoutParams(switch_rs);
        layoutLeft.addView(switchband);
        Glide.with(this).load(Uri.parse("file:///android_asset/icon/icon_switch.png")).apply(requestOptions).into(switchband);

        switchband.setRotation(90);


        ImageView countTimeBand = new ImageView(this);
        FrameLayout.LayoutParams countTime_rs =
                new FrameLayout.LayoutParams((int) (witdhScreen * 0.12), (int) (witdhScreen * 0.12));
        countTime_rs.gravity = Gravity.RIGHT | Gravity.TOP;
        countTime_rs.setMargins(0, (int) (heightScreen * 0.2), (int) (witdhScreen * 0.03), 0);
        countTimeBand.setLayoutParams(countTime_rs);
        layoutLeft.addView(countTimeBand);


        countTimeBand.setRotation(90);

        // Toggles the countdown picker in place of the bottom bar; opening it also marks the
        // stored delay again, and only the five listed values have a button to mark.
        countTimeBand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (layoutCount.getVisibility() == View.VISIBLE) {
                    layoutCount.setVisibility(View.INVISIBLE);
                    layoutBottom.setVisibility(View.VISIBLE);
                } else {
                    layoutCount.setVisibility(View.VISIBLE);
                    layoutBottom.setVisibility(View.INVISIBLE);
                    if (ManagerVideoAndAudio.timer_count_down == 0)
                        off_con.setBackgroundResource(R.drawable.corner);
                    if (ManagerVideoAndAudio.timer_count_down == 4000)
                        con_3.setBackgroundResource(R.drawable.corner);
                    if (ManagerVideoAndAudio.timer_count_down == 6000)
                        con_5.setBackgroundResource(R.drawable.corner);
                    if (ManagerVideoAndAudio.timer_count_down == 11000)
                        con_10.setBackgroundResource(R.drawable.corner);
                    if (ManagerVideoAndAudio.timer_count_down == 16000)
                        con_15.setBackgroundResource(R.drawable.corner);
                }
            }
        });

        Glide.with(this).load(Uri.parse("file:///android_asset/icon/icon_timer.png")).apply(requestOptions).into(countTimeBand);
        switchband.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                layoutBottom.setVisibility(View.INVISIBLE);
                layoutLeft.setVisibility(View.INVISIBLE);
                // The new Handler belongs to the UI thread, where clicks arrive, so swicthCamera
                // runs there 100 ms after the controls were hidden.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        swicthCamera();
                    }
                }, 100);
            }
        });

        // Both control layers stay hidden until onSurfaceCreated posts them visible.
        layoutBottom.setVisibility(View.INVISIBLE);
        layoutLeft.setVisibility(View.INVISIBLE);

        initCountTimeChoice();
    }

    /**
     * Views made by the control and picker builders; swicthCamera removes them all and builds new
     * ones.
     */
    FrameLayout layoutBottom, con_10, con_3, con_5, con_15, layoutLeft;
    FrameLayout off_con;
    FrameLayout layoutCount;
    /**
     * Delay chosen in the picker, in milliseconds; it becomes timer_count_down only when the
     * confirm button is tapped.
     */
    int select_choice;


    /**
     * Ends the current clip when called from onDrawFrame on the GL thread: the button and hint
     * changes go through runOnUiThread, the renderer flag goes back through queueEvent, and
     * clickPlayVideo pauses the example video.
     */
    public void pauseRecording(final ImageView ani1) {
        // Written on the GL thread here; the button handlers read it on the UI thread.
        isRecording = false;

        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                ani.setImageBitmap(null);
                ani.setImageResource(R.drawable.icon_record);

                delete_record.setVisibility(View.INVISIBLE);
                // The second hint string replaces the first only when at least two exist.
                if (showdirectionText != null && ManagerVideoAndAudio.getDirection_string().size() > 1) {
                    showdirectionText.setVisibility(View.VISIBLE);
                    showdirectionText.setText(ManagerVideoAndAudio.getDirection_string().get(1));
                }

            }
        });

        // Queued behind the frame that called this method, so the renderer, whose flag onDrawFrame
        // already cleared, sets it to false once more.
        mGLView.queueEvent(new Runnable() {
            @Override
            public void run() {

                mRenderer.changeRecordingState(isRecording);
            }
        });
        // With isRecording false this pauses the player and moves the stored position values.
        clickPlayVideo();
    }

    /**
     * Builds the portrait controls with the same layout as the landscape builder, except that
     * nothing is rotated, the hint sits above the bottom bar, and record taps are ignored until
     * the example video's texture exists.
     */
    public void initRecordButton() {
        initshowVideo();
        layoutBottom = Util.createFrameBottom(this, 0, 0, witdhScreen, (int) (heightScreen * 0.2));
        layoutRoot.addView(layoutBottom);
        layoutLeft = Util.createFrameBottom(this, 0, 0, witdhScreen, heightScreen);
        layoutRoot.addView(layoutLeft);
        ani = new ImageView(this);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int) (witdhScreen * 0.23), (int) (witdhScreen * 0.23));
        params.gravity = Gravity.CENTER;
        ani.setLayoutParams(params);
        layoutBottom.addView(ani);
        ani.setImageResource(R.drawable.icon_record);
        countTimeText = new TextView(this);
        FrameLayout.LayoutParams paramCount = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        paramCount.gravity = Gravity.CENTER;
        countTimeText.setLayoutParams(paramCount);
        countTimeText.setLayoutParams(paramCount);
        countTimeText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 156);
        countTimeText.setTypeface(countTimeText.getTypeface(), Typeface.BOLD);
        countTimeText.setTextColor(Color.RED);
        layoutRoot.addView(countTimeText);
        countTimeText.setVisibility(View.INVISIBLE);

        showdirectionText = new TextView(this);
        FrameLayout.LayoutParams paramDr = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        paramDr.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        // The hint sits 18% of the height above the bottom edge, e.g. 421 px on a 2340 px tall
        // screen.
        paramDr.bottomMargin = (int) (heightScreen * 0.18);
        showdirectionText.setLayoutParams(paramDr);
        showdirectionText.setGravity(Gravity.CENTER);
        showdirectionText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
        showdirectionText.setTextColor(Color.parseColor("#ffffff"));
        layoutRoot.addView(showdirectionText);

        if (ManagerVideoAndAudio.KIND_SCREEN_CAMERA == 2)
            showdirectionText.setRotation(90);

        if (ManagerVideoAndAudio.getDirection_string().size() > 0)
            showdirectionText.setText(ManagerVideoAndAudio.getDirection_string().get(0));

        RequestOptions requestOptions = new RequestOptions();
        requestOptions.dontAnimate();
        requestOptions.priority(Priority.HIGH);


        delete_record = new ImageView(this);
        FrameLayout.LayoutParams delete_rs =
                new FrameLayout.LayoutParams((int) (witdhScreen * 0.1), (int) (witdhScreen * 0.1));
        delete_rs.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
        delete_rs.setMargins((int) (witdhScreen * 0.1), 0, 0, 0);
        delete_record.setLayoutParams(delete_rs);
        layoutBottom.addView(delete_record);
        delete_record.setVisibility(View.INVISIBLE);


        Glide.with(this).load(Uri.parse("file:///android_asset/icon/record_cancel.png")).apply(requestOptions).into(delete_record);
        // Discard stops recording on the GL thread, calls setFinishFail, restores the record icon
        // and closes the screen.
        delete_record.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isRecording = false;
                ManagerVideoAndAudio.setFinishFail();
                mGLView.queueEvent(new Runnable() {
                    @Override
                    public void run() {

                        mRenderer.changeRecordingState(isRecording);
                    }
                });
                ani.setImageResource(R.drawable.icon_record);
                clickPlayVideo();
                delete_record.setVisibility(View.INVISIBLE);
                layoutLeft.setVisibility(View.VISIBLE);
                finish();
            }
        });

        // A tap while idle starts recording, at once or after the countdown; a tap while recording
        // stops it, calls setFinishFail and leaves the discard button visible.
        ani.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Taps before the TextureView's texture exists are dropped, because clickPlayVideo
                // builds the player's Surface from that texture.
                if (!mSurfaceTextureReady)
                    return;
                showdirectionText.setVisibility(View.INVISIBLE);
                if (isRecording) {
                    isRecording = false;
                    ManagerVideoAndAudio.setFinishFail();
                    mGLView.queueEvent(new Runnable() {
                        @Override
                        public void run() {

                            mRenderer.changeRecordingState(isRecording);
                        }
                    });
                    ani.setImageResource(R.drawable.icon_record);
                    clickPlayVideo();
                    delete_record.setVisibility(View.VISIBLE);
                } else {
                    stopVideo = false;


                    countTimeText.setVisibility(View.VISIBLE);
                    layoutBottom.setVisibility(View.INVISIBLE);
                    layoutLeft.setVisibility(View.INVISIBLE);


                    // timer_count_down is in milliseconds; zero skips the countdown.
                    if (ManagerVideoAndAudio.timer_count_down == 0) {
                        ani.setImageResource(R.drawable.icon_recording);
                        layoutBottom.setVisibility(View.VISIBLE);

                        countTimeText.setVisibility(View.INVISIBLE);

                        imageViewShowExample.setVisibility(View.INVISIBLE);

                        delete_record.setVisibility(View.VISIBLE);
                        isRecording = true;
                        mGLView.queueEvent(new Runnable() {
                            @Override
                            public void run() {

                                // The renderer's flag changes first, then clickPlayVideo starts
                                // the example video, both on the GL thread.
                                mRenderer.changeRecordingState(isRecording);
                                clickPlayVideo();
                            }
                        });
                    } else {
                        // Same countdown as the landscape builder: 4000 ms first shows 3 after
                        // integer division.
                        new CountDownTimer(ManagerVideoAndAudio.timer_count_down, 1000) {

                            public void onTick(long millisUntilFinished) {

                                countTimeText.setText("" + millisUntilFinished / 1000);

                            }

                            public void onFinish() {
                                ani.setImageResource(R.drawable.icon_recording);
                                layoutBottom.setVisibility(View.VISIBLE);

                                countTimeText.setVisibility(View.INVISIBLE);

                                imageViewShowExample.setVisibility(View.INVISIBLE);

                                delete_record.setVisibility(View.VISIBLE);
                                isRecording = true;
                                // The renderer flag changes on the GL thread and clickPlayVideo is
                                // posted back to the UI thread.
                                mGLView.queueEvent(new Runnable() {
                                    @Override
                                    public void run() {

                                        mRenderer.changeRecordingState(isRecording);
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                clickPlayVideo();
                                            }
                                        });


                                    }
                                });
                            }

                        }.start();
                    }

                }
            }
        });

        ImageView switchband = new ImageView(this);
        FrameLayout.LayoutParams switch_rs =
                new FrameLayout.LayoutParams((int) (witdhScreen * 0.12), (int) (witdhScreen * 0.12));
        switch_rs.gravity = Gravity.RIGHT | Gravity.TOP;
        switch_rs.setMargins(0, (int) (heightScreen * 0.05), (int) (witdhScreen * 0.03), 0);
        switchband.setLayoutParams(switch_rs);
        layoutLeft.addView(switchband);
        Glide.with(this).load(Uri.parse("file:///android_asset/icon/icon_switch.png")).apply(requestOptions).into(switchband);


        ImageView countTimeBand = new ImageView(this);
        FrameLayout.LayoutParams countTime_rs =
                new FrameLayout.LayoutParams((int) (witdhScreen * 0.12), (int) (witdhScreen * 0.12));
        countTime_rs.gravity = Gravity.RIGHT | Gravity.TOP;
        countTime_rs.setMargins(0, (int) (heightScreen * 0.2), (int) (witdhScreen * 0.03), 0);
        countTimeBand.setLayoutParams(countTime_rs);
        layoutLeft.addView(countTimeBand);

        // Toggles the countdown picker in place of the bottom bar.
        countTimeBand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (layoutCount.getVisibility() == View.VISIBLE) {
                    layoutCount.setVisibility(View.INVISIBLE);
                    layoutBottom.setVisibility(View.VISIBLE);
                } else {
                    layoutCount.setVisibility(View.VISIBLE);
                    layoutBottom.setVisibility(View.INVISIBLE);
                }
            }
        });

        Glide.with(this).load(Uri.parse("file:///android_asset/icon/icon_timer.png")).apply(requestOptions).into(countTimeBand);
        switchband.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                layoutBottom.setVisibility(View.INVISIBLE);
                layoutLeft.setVisibility(View.INVISIBLE);
                // swicthCamera runs on the UI thread 100 ms after the controls were hidden.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        swicthCamera();
                    }
                }, 100);
            }
        });

        layoutBottom.setVisibility(View.INVISIBLE);
        layoutLeft.setVisibility(View.INVISIBLE);

        initCountTimeChoice();
    }

    /**
     * Builds the hidden countdown picker: a 90% opaque black panel 27% of the screen tall with
     * close and confirm icons, a title and five choices. A choice tap highlights itself and stores
     * its delay in select_choice; confirm copies that into timer_count_down and close leaves the
     * stored delay unchanged.
     */
    public void initCountTimeChoice() {

        // Starts from the saved delay, so confirming without picking keeps it.
        select_choice = ManagerVideoAndAudio.timer_count_down;
        layoutCount = Util.createFrameBottom(this, 0, 0, witdhScreen, (int) (heightScreen * 0.27));
        FrameLayout abluer = Util.createFrameBottom(this, 0, 0, witdhScreen, (int) (heightScreen * 0.27));
        abluer.setBackgroundColor(Color.BLACK);
        layoutCount.addView(abluer);
        abluer.setAlpha(0.9f);
        layoutRoot.addView(layoutCount);


        layoutCount.setVisibility(View.INVISIBLE);
        ImageView close_image = Util.createImageViewLeftTop(this, (int) (witdhScreen * 0.04), (int) (witdhScreen * 0.04), (int) (witdhScreen * 0.06), (int) (witdhScreen * 0.06));
        Glide.with(this).load(Uri.parse("file:///android_asset/icon/icon_cancel_2.png")).into(close_image);
        layoutCount.addView(close_image);

        close_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                layoutCount.setVisibility(View.INVISIBLE);
                layoutBottom.setVisibility(View.VISIBLE);
            }
        });


        ImageView yes_image = Util.createImageViewRightTop(this, (int) (witdhScreen * 0.04), (int) (witdhScreen * 0.04), (int) (witdhScreen * 0.06), (int) (witdhScreen * 0.06));
        Glide.with(this).load(Uri.parse("file:///android_asset/icon/icon_ok_white_2.png")).into(yes_image);
        layoutCount.addView(yes_image);
        yes_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                layoutCount.setVisibility(View.INVISIBLE);
                layoutBottom.setVisibility(View.VISIBLE);
                ManagerVideoAndAudio.timer_count_down = select_choice;
            }
        });


        TextView label = new TextView(this);
        FrameLayout.LayoutParams countTime_rs =
                new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        countTime_rs.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        countTime_rs.setMargins(0, (int) (witdhScreen * 0.04), 0, 0);
        label.setLayoutParams(countTime_rs);
        label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        label.setTypeface(label.getTypeface(), Typeface.NORMAL);
        label.setTextColor(Color.parseColor("#ffffff"));
        layoutCount.addView(label);

        label.setText("Countdown");


        // The five choices differ only in their first offset: 0.39, 0.21, 0, -0.21 and -0.39 of
        // the width for off, 3s, 5s, 10s and 15s.
        off_con = Util.createFrameCenter(this, (int) (witdhScreen * 0.39), -(int) (heightScreen * 0.02), (int) (witdhScreen * 0.1), (int) (witdhScreen * 0.06));
        final TextView off = new TextView(this);
        FrameLayout.LayoutParams early_sum =
                new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        early_sum.gravity = Gravity.CENTER;
        off.setLayoutParams(early_sum);
        off.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        off.setTypeface(label.getTypeface(), Typeface.NORMAL);
        off.setTextColor(Color.parseColor("#ffffff"));
        off_con.addView(off);
        off.setText("off");
        layoutCount.addView(off_con);


        con_15 = Util.createFrameCenter(this, -(int) (witdhScreen * 0.39), -(int) (heightScreen * 0.02), (int) (witdhScreen * 0.1), (int) (witdhScreen * 0.06));
        final TextView time_15 = new TextView(this);
        FrameLayout.LayoutParams fifteen =
                new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        fifteen.gravity = Gravity.CENTER;
        time_15.setLayoutParams(fifteen);
        time_15.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        time_15.setTypeface(label.getTypeface(), Typeface.NORMAL);
        time_15.setTextColor(Color.parseColor("#ffffff"));
        time_15.setText("15s");
        con_15.addView(time_15);
        layoutCount.addView(con_15);


        con_3 = Util.createFrameCenter(this, (int) (witdhScreen * 0.21), -(int) (heightScreen * 0.02), (int) (witdhScreen * 0.1), (int) (witdhScreen * 0.06));
        final TextView time_3 = new TextView(this);
        FrameLayout.LayoutParams threesum =
                new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        threesum.gravity = Gravity.CENTER;
        time_3.setLayoutParams(threesum);
        time_3.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        time_3.setTypeface(label.getTypeface(), Typeface.NORMAL);
        time_3.setTextColor(Color.parseColor("#ffffff"));
        time_3.setText("3s");
        con_3.addView(time_3);
        layoutCount.addView(con_3);


        con_10 = Util.createFrameCenter(this, -(int) (witdhScreen * 0.21), -(int) (heightScreen * 0.02), (int) (witdhScreen * 0.1), (int) (witdhScreen * 0.06));
        final TextView time_10 = new TextView(this);
        FrameLayout.LayoutParams tensum =
                new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        tensum.gravity = Gravity.CENTER;
        time_10.setLayoutParams(threesum);
        time_10.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        time_10.setTypeface(label.getTypeface(), Typeface.NORMAL);
        time_10.setTextColor(Color.parseColor("#ffffff"));
        time_10.setText("10s");
        con_10.addView(time_10);

        layoutCount.addView(con_10);


        con_5 = Util.createFrameCenter(this, -(int) (witdhScreen * 0.00), -(int) (heightScreen * 0.02), (int) (witdhScreen * 0.1), (int) (witdhScreen * 0.06));

        final TextView time_5 = new TextView(this);
        FrameLayout.LayoutParams fivesum =
                new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        fivesum.gravity = Gravity.CENTER;
        time_5.setLayoutParams(threesum);
        time_5.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        time_5.setTypeface(label.getTypeface(), Typeface.NORMAL);
        time_5.setTextColor(Color.parseColor("#ffffff"));
        time_5.setText("5s");
        con_5.addView(time_5);
        layoutCount.addView(con_5);

        // Each choice listener first resets all five labels to white and clears all five
        // backgrounds, then highlights its own label and frame, so only one choice is marked at a
        // time.
        off_con.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                off.setTextColor(Color.parseColor("#ffffff"));
                time_3.setTextColor(Color.parseColor("#ffffff"));
                time_5.setTextColor(Color.parseColor("#ffffff"));
                time_10.setTextColor(Color.parseColor("#ffffff"));
                time_15.setTextColor(Color.parseColor("#ffffff"));
                off_con.setBackgroundResource(R.drawable.corner);
                con_3.setBackgroundResource(0);
                con_5.setBackgroundResource(0);
                con_10.setBackgroundResource(0);
                con_15.setBackgroundResource(0);
                // Zero means record with no countdown.
                select_choice = 0;

                off.setTextColor(Color.parseColor("#f86000"));
            }
        });

        con_3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                off.setTextColor(Color.parseColor("#ffffff"));
                time_3.setTextColor(Color.parseColor("#ffffff"));
                time_5.setTextColor(Color.parseColor("#ffffff"));
                time_10.setTextColor(Color.parseColor("#ffffff"));
                time_15.setTextColor(Color.parseColor("#ffffff"));
                con_3.setBackgroundResource(R.drawable.corner);
                off_con.setBackgroundResource(0);
                con_5.setBackgroundResource(0);
                con_10.setBackgroundResource(0);
                con_15.setBackgroundResource(0);
                // 4000 ms for the 3s label; each stored delay is one second above its label so the
                // countdown text starts at the label's number.
                select_choice = 4000;
                time_3.setTextColor(Color.parseColor("#f86000"));
            }
        });

        con_5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                off.setTextColor(Color.parseColor("#ffffff"));
                time_3.setTextColor(Color.parseColor("#ffffff"));
                time_5.setTextColor(Color.parseColor("#ffffff"));
                time_10.setTextColor(Color.parseColor("#ffffff"));
                time_15.setTextColor(Color.parseColor("#ffffff"));
                con_5.setBackgroundResource(R.drawable.corner);
                con_3.setBackgroundResource(0);
                off_con.setBackgroundResource(0);
                con_10.setBackgroundResource(0);
                con_15.setBackgroundResource(0);
                // 6000 ms for the 5s label.
                select_choice = 6000;
                time_5.setTextColor(Color.parseColor("#f86000"));
            }
        });


        con_10.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                off.setTextColor(Color.parseColor("#ffffff"));
                time_3.setTextColor(Color.parseColor("#ffffff"));
                time_5.setTextColor(Color.parseColor("#ffffff"));
                time_10.setTextColor(Color.parseColor("#ffffff"));
                time_15.setTextColor(Color.parseColor("#ffffff"));
                con_10.setBackgroundResource(R.drawable.corner);
                con_3.setBackgroundResource(0);
                con_5.setBackgroundResource(0);
                off_con.setBackgroundResource(0);
                con_15.setBackgroundResource(0);
                // 11000 ms for the 10s label.
                select_choice = 11000;
                time_10.setTextColor(Color.parseColor("#f86000"));
            }
        });
        con_15.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                off.setTextColor(Color.parseColor("#ffffff"));
                time_3.setTextColor(Color.parseColor("#ffffff"));
                time_5.setTextColor(Color.parseColor("#ffffff"));
                time_10.setTextColor(Color.parseColor("#ffffff"));
                time_15.setTextColor(Color.parseColor("#ffffff"));
                con_15.setBackgroundResource(R.drawable.corner);
                con_3.setBackgroundResource(0);
                con_5.setBackgroundResource(0);
                con_10.setBackgroundResource(0);
                off_con.setBackgroundResource(0);
                // 16000 ms for the 15s label.
                select_choice = 16000;
                time_15.setTextColor(Color.parseColor("#f86000"));
            }
        });

        // Marks whichever of the five delays is stored; any other value leaves no choice marked.
        if (ManagerVideoAndAudio.timer_count_down == 0) {
            off_con.setBackgroundResource(R.drawable.corner);
            off.setTextColor(Color.parseColor("#f86000"));
        }
        if (ManagerVideoAndAudio.timer_count_down == 4000) {
            con_3.setBackgroundResource(R.drawable.corner);
            time_3.setTextColor(Color.parseColor("#f86000"));
        }
        if (ManagerVideoAndAudio.timer_count_down == 6000) {
            con_5.setBackgroundResource(R.drawable.corner);
            time_5.setTextColor(Color.parseColor("#f86000"));
        }
        if (ManagerVideoAndAudio.timer_count_down == 11000) {
            con_10.setBackgroundResource(R.drawable.corner);
            time_10.setTextColor(Color.parseColor("#f86000"));
        }
        if (ManagerVideoAndAudio.timer_count_down == 16000) {
            con_15.setBackgroundResource(R.drawable.corner);
            time_15.setTextColor(Color.parseColor("#f86000"));
        }
    }


    /**
     * Makes the example video follow isRecording. When recording it fades the TextureView in to
     * 40% and hides the still, then resumes a prepared player, reloads one that is not ready, or
     * builds a player if there is none; reloaded and new players start in onPrepared. When not
     * recording it pauses the player and sets the stored positions, closing the screen if the
     * duration lookup throws.
     */
    public void clickPlayVideo() {
        if (isRecording) {
            if (mMediaPlayer != null) {
                try {


                    mSurfaceView.setAlpha(0.4f);
                    imageViewShowExample.setVisibility(View.INVISIBLE);
                    // A player that finished preparing earlier, for example in
                    // onSurfaceTextureAvailable, resumes where it was paused.
                    if (MEDIA_LOAD_READY) {
                        Log.d("error", "Load media readly");
                        mMediaPlayer.start();
                    } else {
                        Log.d("error", "Load media again");
                        // reset() leaves the player idle: it needs its source and surface again
                        mMediaPlayer.reset();
                        mMediaPlayer.setDataSource(AppUtil.getPath_source_video_exmaple(ManagerBitmapEffect.getCurrentParent()));
                        mMediaPlayer.setSurface(new Surface(mSurfaceView.getSurfaceTexture()));
                        mMediaPlayer.prepareAsync();
                        mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                            @Override
                            public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                                // Clearing the flag sends the next call to the reload branch;
                                // returning false also makes the player call its completion
                                // listener, which checkFinishRecord uses to end a clip.
                                MEDIA_LOAD_READY = false;
                                return false;
                            }
                        });

                        mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                            @Override
                            public void onPrepared(MediaPlayer mediaPlayer) {
                                // Marks the player ready and starts it at once, because recording
                                // is already on.
                                MEDIA_LOAD_READY = true;
                                mediaPlayer.start();
                            }
                        });
                    }
                } catch (Exception e) {

                }

            } else {
                // Builds a player from scratch when none exists; its sound plays on the music
                // stream.
                try {
                    Surface surface = new Surface(mSurfaceView.getSurfaceTexture());
                    mMediaPlayer = new MediaPlayer();
                    mMediaPlayer.setDataSource(AppUtil.getPath_source_video_exmaple(ManagerBitmapEffect.getCurrentParent()));
                    mMediaPlayer.setSurface(surface);
                    mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    mMediaPlayer.prepareAsync();
                    mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                        @Override
                        public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                            // Clearing the flag sends the next call to the reload branch, and
                            // returning false makes the player call its completion listener.
                            MEDIA_LOAD_READY = false;
                            return false;
                        }
                    });

                    mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mediaPlayer) {
                            // Marks the player ready and starts it, because recording is already
                            // on.
                            MEDIA_LOAD_READY = true;
                            mediaPlayer.start();
                        }
                    });
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (SecurityException e) {
                    e.printStackTrace();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } else {
            // Pausing keeps the player's position, so the next recording resumes from there while
            // MEDIA_LOAD_READY holds.
            if (mMediaPlayer != null && mMediaPlayer.isPlaying())
                mMediaPlayer.pause();
            try {
                // Both values become get_duration_item_clip(0); checkFinishRecord subtracts
                // total_lenght from the player position to measure the current clip, e.g. 8200 -
                // 5000 = 3200 ms.
                ManagerVideoAndAudio.current_positon_video = ManagerVideoAndAudio.get_duration_item_clip(0);
                total_lenght = ManagerVideoAndAudio.get_duration_item_clip(0);
            } catch (Exception e) {
                // A failed duration lookup closes the screen and skips the rest of the method.
                finish();
                return;
            }
        }
    }


    /**
     * Stops and frees the example player and nulls the field, so clickPlayVideo or
     * onSurfaceTextureAvailable builds a new one.
     */
    private void releaseMediaPlayer() {
        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    /**
     * Player position in milliseconds where the current clip's count starts; checkFinishRecord
     * subtracts it, and it is zero until clickPlayVideo runs with recording off.
     */
    int total_lenght = 0;
    /**
     * Frames drawn while RECORDING_ON in the current clip; copied to TOTAL_COUNT_FRAME when a clip
     * ends and reset for the next one.
     */
    int countFrame = 0;


    /**
     * When the TextureView gets its texture, a player is created on it and prepared without
     * starting; clickPlayVideo starts it when recording begins.
     */
    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {

        Log.d("yyy", "onSurfaceTextureAvailable");

        mSurfaceTextureReady = true;
        Surface mSurface = new Surface(surface);
        try {
            // Each new texture resets the saved example position to the start.
            ManagerVideoAndAudio.current_positon_video = 0;
            DialogLoading.dimissedDialog();
            // initshowVideo clears MEDIA_LOAD_READY before attaching this listener, so the first
            // texture takes this branch; a texture arriving while a prepared player exists closes
            // the screen instead.
            if (!MEDIA_LOAD_READY) {
                mMediaPlayer = new MediaPlayer();
                mMediaPlayer.setDataSource(AppUtil.getPath_source_video_exmaple(ManagerBitmapEffect.getCurrentParent()));
                mMediaPlayer.setSurface(mSurface);
                MEDIA_LOAD_READY = false;
                mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mMediaPlayer.prepareAsync();
                mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                        MEDIA_LOAD_READY = false;
                        Log.d("error", "error media ");
                        return false;

                    }
                });
                mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mediaPlayer) {
                        // Only marks readiness; playback waits for a record tap.
                        MEDIA_LOAD_READY = true;
                    }
                });
            } else {
                finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the example layer: an AspectFrameLayout sized to cover the screen at 9:16, a
     * half-transparent still of the example's opening frame, and a fully transparent TextureView
     * that the example player draws into. It also drops any earlier player so
     * onSurfaceTextureAvailable prepares a new one.
     */
    public void initshowVideo() {
        int w = witdhScreen, h = heightScreen;
        int viewHeight = w * 16 / 9;
        heightCameraInScreen = viewHeight;
        witdhCameraInScreen = w;
        // The same cover sizing as the GL view in onCreate, so the example lines up with the
        // preview; the final size is kept for drawBox.
        if (viewHeight < h) {
            while (viewHeight < h) {
                w++;
                viewHeight = w * 16 / 9;
                heightCameraInScreen = viewHeight;
                witdhCameraInScreen = w;
            }
        }
        layoutVideo = new AspectFrameLayout(this);
        // The height is recomputed from the width and equals heightCameraInScreen.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(witdhCameraInScreen, witdhCameraInScreen * 16 / 9);
        params.gravity = Gravity.CENTER;
        layoutVideo.setLayoutParams(params);
        layoutRoot.addView(layoutVideo);
        imageViewShowExample = new ImageView(this);
        imageViewShowExample.setLayoutParams(params);
        layoutVideo.addView(imageViewShowExample);
        imageViewShowExample.setAlpha(0.5f);
        imageViewShowExample.setVisibility(View.VISIBLE);
        RequestOptions requestOptions = new RequestOptions();
        requestOptions.skipMemoryCache(true);
        requestOptions.diskCacheStrategy(DiskCacheStrategy.NONE);

        try {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            // Takes the sync frame nearest to 0 ms of the example file as the guide still.
            retriever.setDataSource(AppUtil.getPath_source_effect_video_example(ManagerBitmapEffect.getCurrentParent()) + "/video.mp4");
            Bitmap bitmap = retriever.getFrameAtTime(0, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);

            imageViewShowExample.setImageBitmap(bitmap);
        } catch (Exception e) {
            // If extraction throws, Glide loads the still from the same file instead, unless the
            // screen is closing; caching is off for that load.
            if (!isFinishing())
                Glide.with(this).load(Uri.fromFile(new File(AppUtil.getPath_source_effect_video_example(ManagerBitmapEffect.getCurrentParent()) + "/video.mp4"))).apply(requestOptions).into(imageViewShowExample);
        }

        FrameLayout.LayoutParams paramsVideo = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        paramsVideo.gravity = Gravity.CENTER;
        mSurfaceView = new TextureView(this);
        mSurfaceView.setLayoutParams(paramsVideo);
        // Any earlier player is released, and the ready flag is cleared before the listener is
        // attached, so onSurfaceTextureAvailable takes its create branch instead of closing the
        // screen.
        releaseMediaPlayer();
        MEDIA_LOAD_READY = false;
        mSurfaceView.setSurfaceTextureListener(this);
        layoutVideo.addView(mSurfaceView);
        // Fully transparent until clickPlayVideo raises it to 0.4 when recording starts.
        mSurfaceView.setAlpha(0);
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }

    /**
     * Holds the still and the example TextureView, sized like the GL view so both cover the screen
     * the same way.
     */
    AspectFrameLayout layoutVideo;
    /**
     * Half-transparent still of the example's opening frame; hidden when recording starts and
     * shown again by onSurfaceCreated.
     */
    ImageView imageViewShowExample;

    /**
     * Size of the 9:16 cover area from initshowVideo; drawBox uses the height to find the screen's
     * top edge inside the GL surface.
     */
    int heightCameraInScreen, witdhCameraInScreen;

    /**
     * Rebuilds everything for the other camera. It releases the camera, queues the old renderer's
     * cleanup on the GL thread, pauses the old view, detaches the handler and removes every view;
     * then it flips the facing, opens the new camera, makes a new GL view and renderer and
     * rebuilds the controls. The new renderer's onSurfaceCreated sends a fresh texture, which
     * attaches the camera and starts the preview.
     */
    public void swicthCamera() {
        releaseCamera();
        mPendingSurfaceTexture = null;   // released below with the old renderer; the new one sends its own
        mGLView.queueEvent(new Runnable() {
            @Override
            public void run() {
                // release the old renderer's GL resources
                mRenderer.notifyPausing();
                mRenderer = null;
            }
        });
        // onPause waits until the old render thread has paused.
        mGLView.onPause();
        // Messages still queued from the old renderer are dropped until reset below.
        mCameraHandler.invalidateHandler();
        // The GL view, example layer, controls and picker all go; each is rebuilt below.
        layoutRoot.removeAllViews();
        mGLView = null;
        // Toggles between back and front; any value other than back becomes back.
        if (CURRENT_CAMERA_USING == Camera.CameraInfo.CAMERA_FACING_BACK)
            CURRENT_CAMERA_USING = Camera.CameraInfo.CAMERA_FACING_FRONT;
        else
            CURRENT_CAMERA_USING = Camera.CameraInfo.CAMERA_FACING_BACK;


        // mCamera is null after releaseCamera above, so openCamera does not hit its already-open
        // check.
        openCamera(REQ_CAMERA_WIDTH, REQ_CAMERA_HEIGHT);      // updates mCameraPreviewWidth/Height
        mGLView = new GLSurfaceView(this);

        int w = witdhScreen, h = heightScreen;
        int viewHeight = w * 16 / 9;
        // Same 9:16 cover sizing as in onCreate.
        if (viewHeight < h) {
            while (viewHeight < h) {
                w++;
                viewHeight = w * 16 / 9;
            }
        }

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(w, viewHeight);
        params.gravity = Gravity.CENTER;
        mGLView.setLayoutParams(params);
        layoutRoot.addView(mGLView);


        mGLView.setEGLContextClientVersion(2);     // select GLES 2.0
        // Deletes any clips already in the temp folder, so after a switch the session starts over.
        Util.deleteDir(new File(AppUtil.getPath_Out_Video_Temp()));
        AppUtil.createAllFolderIfNotExit();
        mRenderer = new CameraSurfaceRenderer(mCameraHandler, sVideoEncoder, null, ani);
        mGLView.setRenderer(mRenderer);
        mGLView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        // The handler is reattached only once the new renderer exists.
        mCameraHandler.reset(CameraCaptureActivity.this);
        // tell the renderer the size of the camera preview
        mGLView.queueEvent(new Runnable() {
            @Override
            public void run() {
                // Until this runs, the incoming size is -1 and onDrawFrame skips drawing.
                mRenderer.setCameraPreviewSize(mCameraPreviewWidth, mCameraPreviewHeight);
            }
        });
        // The switch always leaves the screen not recording; the rebuilt controls show the idle
        // record icon.
        isRecording = false;
        if (ManagerVideoAndAudio.KIND_SCREEN_CAMERA == 1)
            initRecordButton();
        else
            initRecordButtonLandScape();

    }

    /**
     * Preview size actually chosen by openCamera, in camera pixels, handed to the renderer with
     * setCameraPreviewSize.
     */
    private int mCameraPreviewWidth, mCameraPreviewHeight;
    private SurfaceTexture mPendingSurfaceTexture;   // the GL thread's preview texture, for the permission answer and onResume

    @Override
    protected void onResume() {
        Log.d("yyy", "onResume -- acquiring camera");
        super.onResume();
        if (PermissionHelper.hasCameraPermission(this)) {
            // Three cases: a known texture with a released camera, as after onPause, goes through
            // handleSetSurfaceTexture; no texture yet opens the camera alone and the texture
            // attaches later; a camera that is still open is left as is.
            if (mCamera == null && mPendingSurfaceTexture != null) {
                handleSetSurfaceTexture(mPendingSurfaceTexture);   // back from onPause: the camera opens onto the preview again
            } else if (mCamera == null) {
                openCamera(REQ_CAMERA_WIDTH, REQ_CAMERA_HEIGHT);      // updates mCameraPreviewWidth/Height
            }
        } else {
            // The answer arrives in onRequestPermissionsResult.
            PermissionHelper.requestCameraPermission(this, false);
        }

        // GLSurfaceView must be resumed with the activity; this restarts its render thread.
        mGLView.onResume();
        mGLView.queueEvent(new Runnable() {
            @Override
            public void run() {
                // Queued on every resume; while the value is zero or negative onDrawFrame still
                // latches frames but skips drawing.
                mRenderer.setCameraPreviewSize(mCameraPreviewWidth, mCameraPreviewHeight);
            }
        });
        Log.d(TAG, "onResume complete: " + this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Other apps may use the camera while this screen is away; onResume opens it again.
        releaseCamera();
    }

    @Override
    public void onBackPressed() {
        // Lets a running landscape countdown's onFinish see that the screen is closing.
        exit_activity = true;
        super.onBackPressed();
    }


    /**
     * Releases the camera, player and encoder, then queues the renderer cleanup and pauses the GL
     * view so its render thread can run it. Exceptions are caught so super.onDestroy is still
     * reached.
     */
    @Override
    protected void onDestroy() {
        try {
            DialogLoading.dimissedDialog();
            releaseCamera();
            releaseMediaPlayer();
            hasPause = true;
            if (sVideoEncoder != null) {
                sVideoEncoder.releaseEncoder();
            }
            if (mGLView != null) {
                // notifyPausing releases GL objects, so it must run on the render thread, not
                // here.
                mGLView.queueEvent(new Runnable() {
                    @Override
                    public void run() {
                        // Tell the renderer that it's about to be paused so it can clean up.
                        if (mRenderer != null) {
                            mRenderer.notifyPausing();
                        }
                    }
                });
                mGLView.onPause();
            }
            if (mCameraHandler != null) {
                // Queued camera messages are dropped once the reference is cleared.
                mCameraHandler.invalidateHandler();
            }
            Log.d(TAG, "onPause complete");
        } catch (Exception e) {

        }
        super.onDestroy();
    }

    /**
     * Handles the camera permission answer. Without it, the screen shows a toast, opens the app's
     * settings and closes; with it, a waiting preview texture gets the camera through
     * handleSetSurfaceTexture, otherwise the camera opens alone and the texture attaches when it
     * arrives.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (!PermissionHelper.hasCameraPermission(this)) {
            Toast.makeText(this, "Camera permission is needed to run this application", Toast.LENGTH_LONG).show();
            PermissionHelper.launchPermissionSettings(this);
            finish();
        } else if (mPendingSurfaceTexture != null) {
            handleSetSurfaceTexture(mPendingSurfaceTexture);   // opens the camera and starts the preview
        } else {
            openCamera(REQ_CAMERA_WIDTH, REQ_CAMERA_HEIGHT);
        }
    }

    /**
     * The parent must be a Spinner; its selected position is used as the filter code and applied
     * on the GL thread by updateFilter on the next drawn frame.
     */
    @Override
    public void onItemSelected(final AdapterView<?> parent, View view, int pos, long id) {
        // Set the camera filter.
        final int filterNum = ((Spinner) parent).getSelectedItemPosition();

        Log.d(TAG, "onItemSelected: " + filterNum);
        mGLView.queueEvent(new Runnable() {
            @Override
            public void run() {
                mRenderer.changeFilterMode(filterNum);
            }
        });
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        // Do nothing.
    }

    /**
     * Result of CameraUtils.chooseFixedPreviewFps for a request of 30000.
     */
    int mCameraPreviewThousandFps;

    /**
     * Opens a camera, and attempts to establish preview mode at the specified width and height.
     * <p>
     * Sets mCameraPreviewWidth and mCameraPreviewHeight to the actual width/height of the preview.
     */
    private void openCamera(int desiredWidth, int desiredHeight) {
        try {
            // Callers must release first; a second open throws here, and the catch below then
            // shows the busy toast and closes the screen.
            if (mCamera != null) {
                throw new RuntimeException("camera already initialized");
            }

            Camera.CameraInfo info = new Camera.CameraInfo();

            // Try to find a camera facing the currently selected direction.
            int numCameras = Camera.getNumberOfCameras();
            // Takes the first camera whose facing matches CURRENT_CAMERA_USING; an exception while
            // probing ends the search early.
            for (int i = 0; i < numCameras; i++) {
                try {
                    Camera.getCameraInfo(i, info);
                    if (info.facing == CURRENT_CAMERA_USING) {
                        mCamera = Camera.open(i);

                        break;
                    }
                } catch (Exception e) {
                    break;
                }
            }
            // Camera.open() opens the first back-facing camera, for example when no camera has the
            // requested facing.
            if (mCamera == null) {
                Log.d(TAG, "No front-facing camera found; opening default");
                mCamera = Camera.open();
            }
            // Camera.open() returns null on a device without a back camera.
            if (mCamera == null) {
                throw new RuntimeException("Unable to open camera");
            }

            Camera.Parameters parms = mCamera.getParameters();

            // CameraUtils sets the preview size on parms; the size in use is read back after
            // setParameters.
            CameraUtils.choosePreviewSize(parms, desiredWidth, desiredHeight);

            mCameraPreviewThousandFps = CameraUtils.chooseFixedPreviewFps(parms, REQ_CAMERA_FPS * 1000);

            // Give the camera a hint that we're recording video.
            parms.setRecordingHint(true);

            // continuous autofocus for video
            if (parms.getSupportedFocusModes().contains(
                    Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
                parms.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
            }
            int[] fpsrange = new int[2];

            Camera.Size mCameraPreviewSize = parms.getPreviewSize();
            parms.getPreviewFpsRange(fpsrange);
            String previewFacts = mCameraPreviewSize.width + "x" + mCameraPreviewSize.height;
            if (fpsrange[0] == fpsrange[1]) {
                previewFacts += " @" + (fpsrange[0] / 1000.0) + "fps";
            } else {
                previewFacts += " @[" + (fpsrange[0] / 1000.0) +
                        " - " + (fpsrange[1] / 1000.0) + "]fps";
            }

            // cap the preview at a fixed 30 fps
            int currentFPS = fpsrange[1];
            // The fps range is in thousandths of a frame per second, and the preview is pinned to
            // one fixed rate. Example: [15000, 60000] becomes 30000-30000, and [15000, 24000]
            // becomes 24000-24000. A fixed rate the camera does not list is not set; the range read
            // above stays.
            for (int[] supported : parms.getSupportedPreviewFpsRange()) {
                if (supported[0] == supported[1] && supported[1] == Math.min(currentFPS, 30000)) {
                    if (currentFPS > 30000) {
                        parms.setPreviewFpsRange(30000, 30000);
                    } else {
                        parms.setPreviewFpsRange(fpsrange[1], fpsrange[1]);
                    }
                }
            }

            // Changes to parms reach the camera only here; unsupported values make this throw, and
            // the catch closes the screen.
            mCamera.setParameters(parms);

            // Read after setParameters so the renderer gets the size the camera accepted.
            Camera.Size previewSize = parms.getPreviewSize();
            mCameraPreviewWidth = previewSize.width;
            mCameraPreviewHeight = previewSize.height;

            WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            Display display = windowManager.getDefaultDisplay();
            // ROTATION_0 gets 90 degrees and ROTATION_270 gets 180; other rotations keep the
            // camera's default.
            if (display.getRotation() == Surface.ROTATION_0) {
                mCamera.setDisplayOrientation(90);
            } else if (display.getRotation() == Surface.ROTATION_270) {
                mCamera.setDisplayOrientation(180);
            }

        } catch (Exception e) {
            // Any failure above, including a camera already in use elsewhere, shows a toast and
            // closes the screen.
            Toast.makeText(CameraCaptureActivity.this, "Camera busy", Toast.LENGTH_SHORT).show();
            finish();
        }

    }

    /**
     * Stops camera preview, and releases the camera to the system.
     */
    private void releaseCamera() {
        // A null camera makes this a no-op, so onPause, onDestroy and swicthCamera can all call it
        // without checking.
        if (mCamera != null) {
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
            Log.d(TAG, "releaseCamera -- done");
        }
    }

    /**
     * Connects the SurfaceTexture to the Camera preview output, and starts the preview.
     */
    private void handleSetSurfaceTexture(SurfaceTexture st) {
        // Runs on the UI thread from CameraHandler. The frame listener is attached before the
        // preview starts so the first frames already trigger requestRender. Any failure here ends
        // in finish(); without the camera permission the texture waits for its answer.
        try {
            st.setOnFrameAvailableListener(this);
            // Kept so onResume and the permission answer can attach a reopened camera to the same
            // texture.
            mPendingSurfaceTexture = st;
            if (mCamera == null) {
                if (PermissionHelper.hasCameraPermission(this)) {
                    openCamera(REQ_CAMERA_WIDTH, REQ_CAMERA_HEIGHT);      // updates mCameraPreviewWidth/Height
                } else {
                    // onResume has asked already (a second request is answered at once, empty,
                    // which would close the screen); onRequestPermissionsResult attaches it
                    return;
                }
            }
            // The preview is stopped before the texture changes, because the camera accepts a new
            // preview texture only while its preview is stopped.
            mCamera.stopPreview();
            mCamera.setPreviewTexture(st);
            mCamera.startPreview();
        } catch (Exception e) {
            finish();
        }

    }

    @Override
    public void onFrameAvailable(SurfaceTexture st) {
        // The SurfaceTexture uses this to signal the availability of a new frame.  The buffer
        // is latched with updateTexImage() on the GLSurfaceView thread in onDrawFrame().
        // requestRender() can be called from any thread.
        if (VERBOSE) Log.d(TAG, "ST onFrameAvailable");
        mGLView.requestRender();
    }


    /**
     * Code for rendering a texture onto the screen using OpenGL ES 2.0.
     */
    class CameraSurfaceRenderer implements GLSurfaceView.Renderer {

        private ImageView ani;
        private CameraHandler mCameraHandler;
        private TextureMovieEncoder mVideoEncoder;
        /**
         * File for the next encoder session; setmOutputFile replaces it for each clip.
         */
        private File mOutputFile;
        private FullFrameRect mFullScreen;
        /**
         * 4x4 texture transform read from the SurfaceTexture every frame and passed to drawFrame.
         */
        private final float[] mSTMatrix = new float[16];
        /**
         * -1 until onSurfaceCreated creates the external texture.
         */
        private int mTextureId;
        private SurfaceTexture mSurfaceTexture;
        /**
         * GL-thread recording flag, set by changeRecordingState and cleared by onDrawFrame when a
         * clip ends.
         */
        private boolean isRecording;
        private int mFrameCount;
        /**
         * Set by the player's completion listener; once true, checkFinishRecord reports the clip
         * done on every call that passes its readiness checks.
         */
        boolean complete_video_play = false;

        // width/height of the incoming camera preview frames
        private boolean mIncomingSizeUpdated;
        private int mIncomingWidth;
        private int mIncomingHeight;

        /**
         * Requested filter code; onDrawFrame compares it with the static mCurrentFilter each
         * frame.
         */
        private int mNewFilter;
        Bitmap bitmap;

        Texture2dProgram mLogoProgram;

        /**
         * Runs on the UI thread, before the GL thread exists, and only resets shared state:
         * stopVideo, mRecordingStatus to -1, mCurrentFilter to -1 and the frame counters. GL
         * objects are made later in onSurfaceCreated.
         */
        public CameraSurfaceRenderer(CameraHandler cameraHandler,
                                     TextureMovieEncoder movieEncoder, File outputFile, ImageView ani) {
            this.ani = ani;
            mCameraHandler = cameraHandler;
            mVideoEncoder = movieEncoder;
            mOutputFile = outputFile;
            mTextureId = -1;
            stopVideo = false;
            mRecordingStatus = -1;
            isRecording = false;
            mFrameCount = -1;
            mIncomingSizeUpdated = false;
            mIncomingWidth = mIncomingHeight = -1;
            mCurrentFilter = -1;
            mNewFilter = CameraCaptureActivity.FILTER_NONE;
            ManagerVideoAndAudio.TOTAL_COUNT_FRAME = 0;
            countFrame = 0;
        }

        /**
         * Sets the file for the next encoder session and appends its path to manager_string_out,
         * which so lists the clip files in order, e.g. out0.mp4 then out1.mp4.
         */
        public void setmOutputFile(String link) {
            mOutputFile = new File(link);
            ManagerVideoAndAudio.manager_string_out.add(link);
        }

        /**
         * Must run on the GL thread while its context is current. It releases the preview texture
         * and the drawing program and forgets the incoming size, so onDrawFrame skips drawing
         * until setCameraPreviewSize runs again.
         */
        public void notifyPausing() {
            if (mSurfaceTexture != null) {
                Log.d(TAG, "renderer pausing -- releasing SurfaceTexture");
                mSurfaceTexture.release();
                mSurfaceTexture = null;
            }
            if (mFullScreen != null) {
                mFullScreen.release(false);     // assume the GLSurfaceView EGL context is about
                mFullScreen = null;             //  to be destroyed
            }
            mIncomingWidth = mIncomingHeight = -1;
        }

        /**
         * Only stores the flag; onDrawFrame acts on it on the next frame, so the encoder starts
         * and stops on the GL thread.
         */
        public void changeRecordingState(boolean isRecording) {
            Log.d(TAG, "changeRecordingState: was " + this.isRecording + " now " + isRecording);
            this.isRecording = isRecording;
        }

        /**
         * Only stores the code; onDrawFrame applies it through updateFilter on the next frame.
         */
        public void changeFilterMode(int filterMode) {
            mNewFilter = filterMode;
        }

        /**
         * Maps mNewFilter to a shader program type and an optional 3x3 kernel. A new program is
         * made only when the type changes, and the texture size is then sent again; the kernel is
         * set on whichever program is current. Must run on the GL thread.
         */
        public void updateFilter() {
            Texture2dProgram.ProgramType programType;
            float[] kernel = null;
            float colorAdj = 0.0f;

            Log.d(TAG, "Updating filter to " + mNewFilter);
            switch (mNewFilter) {
                case CameraCaptureActivity.FILTER_NONE:
                    programType = Texture2dProgram.ProgramType.TEXTURE_EXT;
                    break;
                case CameraCaptureActivity.FILTER_BLACK_WHITE:
                    programType = Texture2dProgram.ProgramType.TEXTURE_EXT_BW;
                    break;
                case CameraCaptureActivity.FILTER_BLUR:
                    programType = Texture2dProgram.ProgramType.TEXTURE_EXT_FILT;
                    // The weights add up to 16/16 = 1, so a flat area keeps its brightness.
                    kernel = new float[]{
                            1f / 16f, 2f / 16f, 1f / 16f,
                            2f / 16f, 4f / 16f, 2f / 16f,
                            1f / 16f, 2f / 16f, 1f / 16f};
                    break;
                case CameraCaptureActivity.FILTER_SHARPEN:
                    programType = Texture2dProgram.ProgramType.TEXTURE_EXT_FILT;
                    // The weights add up to 5 - 4 = 1, so flat areas stay the same and edges gain
                    // contrast.
                    kernel = new float[]{
                            0f, -1f, 0f,
                            -1f, 5f, -1f,
                            0f, -1f, 0f};
                    break;
                case CameraCaptureActivity.FILTER_EDGE_DETECT:
                    programType = Texture2dProgram.ProgramType.TEXTURE_EXT_FILT;
                    // The weights add up to 8 - 8 = 0, so flat areas go to zero and only changes
                    // in brightness remain.
                    kernel = new float[]{
                            -1f, -1f, -1f,
                            -1f, 8f, -1f,
                            -1f, -1f, -1f};
                    break;
                case CameraCaptureActivity.FILTER_EMBOSS:
                    programType = Texture2dProgram.ProgramType.TEXTURE_EXT_FILT;
                    // The weights add up to 2 - 1 - 1 = 0, like edge detection; colorAdj 0.5 is
                    // passed to setKernel with them.
                    kernel = new float[]{
                            2f, 0f, 0f,
                            0f, -1f, 0f,
                            0f, 0f, -1f};
                    colorAdj = 0.5f;
                    break;
                case CameraCaptureActivity.TEXTURE_EXT_SEPIA:
                    programType = Texture2dProgram.ProgramType.TEXTURE_EXT_SEPIA;
                    break;
                case CameraCaptureActivity.TEXTURE_EXT_FISHEYE:
                    programType = Texture2dProgram.ProgramType.TEXTURE_EXT_FISHEYE;
                    break;
                default:
                    // Any code outside 0 to 7 throws here, on the GL thread.
                    throw new RuntimeException("Unknown filter mode " + mNewFilter);
            }

            // Do we need a whole new program?
            if (programType != mFullScreen.getProgram().getProgramType()) {
                mFullScreen.changeProgram(new Texture2dProgram(programType));
                // A fresh program has not seen the texture size; onDrawFrame checks this flag
                // right after updateFilter on the same frame and sends it.
                mIncomingSizeUpdated = true;
            }

            // Update the filter kernel (if any).
            if (kernel != null) {
                mFullScreen.getProgram().setKernel(kernel, colorAdj);
            }

            // mCurrentFilter is static, so it holds the last filter applied by any renderer.
            mCurrentFilter = mNewFilter;
        }

        /**
         * Whether checkFinishRecord has already set the player's completion listener.
         */
        boolean register = false;

        /**
         * Recorded frames since this renderer was made; unlike countFrame it does not restart for
         * each clip.
         */
        int index = 0;

        /**
         * Called through queueEvent from the UI thread; stores the camera's frame size and flags
         * it for the next drawn frame.
         */
        public void setCameraPreviewSize(int width, int height) {
            Log.d(TAG, "setCameraPreviewSize");
            mIncomingWidth = width;
            mIncomingHeight = height;
            mIncomingSizeUpdated = true;
        }

        @Override
        public void onSurfaceCreated(GL10 unused, EGLConfig config) {
            Log.d(TAG, "onSurfaceCreated");
            // Every new GL surface empties the shared bitmap list.
            list.clear();
            // We're starting up or coming back.  Either way we've got a new EGLContext that will
            // need to be shared with the video encoder, so figure out if a recording is already
            // in progress.
            isRecording = mVideoEncoder.isRecording();
            if (isRecording) {
                mRecordingStatus = RECORDING_RESUMED;
            } else {
                mRecordingStatus = RECORDING_OFF;
            }


            // Set up the texture blitter that will be used for on-screen display.
            mFullScreen = new FullFrameRect(
                    new Texture2dProgram(Texture2dProgram.ProgramType.TEXTURE_EXT));

            // Create a texture object and bind it.  This will be the color buffer that's sent
            // to the video encoder.
            mTextureId = mFullScreen.createTextureObject();

            // Create a SurfaceTexture, with an external texture, in this EGL context.  We don't
            // have a Looper in this thread -- GLSurfaceView doesn't create one -- so the frame
            // available messages will arrive on the main thread.
            mSurfaceTexture = new SurfaceTexture(mTextureId);

            // The texture goes to the UI thread, where handleSetSurfaceTexture opens or reuses the
            // camera and starts its preview onto it.
            mCameraHandler.sendMessage(mCameraHandler.obtainMessage(CameraHandler.MSG_SET_SURFACE_TEXTURE, mSurfaceTexture));
            // The controls and the guide still appear only now, once a preview texture exists.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    layoutLeft.setVisibility(View.VISIBLE);
                    layoutBottom.setVisibility(View.VISIBLE);
                    imageViewShowExample.setVisibility(View.VISIBLE);
                }
            });
            // Every new GL surface restarts the clip session.
            initBeforeStartRecord();
        }

        /**
         * Resets the session: clip index 0, an empty clip list, a cleared temp folder, out0.mp4 as
         * the next output and stopEncode off.
         */
        public void initBeforeStartRecord() {
            ManagerVideoAndAudio.setCurrentITEM_CLIP(0);
            ManagerVideoAndAudio.manager_string_out.clear();
            ManagerVideoAndAudio.TOTAL_COUNT_FRAME = 0;
            countFrame = 0;
            Util.deleteDir(new File(AppUtil.getPath_Out_Video_Temp()));
            AppUtil.createAllFolderIfNotExit();
            // Adds out0.mp4 to the list just cleared, so the first recording in onDrawFrame sees
            // one entry and skips its own setup of out0.mp4.
            setmOutputFile(AppUtil.getPath_Out_Video_Temp("out0.mp4"));
            ManagerVideoAndAudio.stopEncode = false;
        }

        @Override
        public void onSurfaceChanged(GL10 unused, int width, int height) {
            Log.d(TAG, "onSurfaceChanged " + width + "x" + height);
        }

        /**
         * Runs on the GL thread for each requested render. It first moves the encoder state
         * machine to match isRecording, then latches the newest camera frame, hands it to the
         * encoder and draws it, then draws the progress bar and, while recording, checks whether
         * the example video has reached the end of the current clip.
         */
        @Override
        public void onDrawFrame(GL10 unused) {

            if (isRecording) {
                switch (mRecordingStatus) {
                    // First recording frame: starts an encoder session on mOutputFile with the
                    // current EGL context, then switches to ON.
                    case RECORDING_OFF:
                        Log.d(TAG, "START recording");
                        // Mode 1 passes 720x1280 and other modes 1280x720, both with 10000000 as
                        // the next argument.
                        if (ManagerVideoAndAudio.KIND_SCREEN_CAMERA == 1) {
                            // out0.mp4 is set up here only when the clip list is empty; after
                            // initBeforeStartRecord or a finished clip the file is already chosen.
                            if (ManagerVideoAndAudio.manager_string_out.size() == 0) {
                                Util.deleteDir(new File(AppUtil.getPath_Out_Video_Temp()));
                                AppUtil.createAllFolderIfNotExit();
                                setmOutputFile(AppUtil.getPath_Out_Video_Temp("out0.mp4"));
                            }
                            // start recording
                            mVideoEncoder.startRecording(new TextureMovieEncoder.EncoderConfig(
                                    mOutputFile, 720, 1280, 10000000, EGL14.eglGetCurrentContext()));
                        } else {
                            if (ManagerVideoAndAudio.manager_string_out.size() == 0) {
                                Util.deleteDir(new File(AppUtil.getPath_Out_Video_Temp()));
                                AppUtil.createAllFolderIfNotExit();
                                setmOutputFile(AppUtil.getPath_Out_Video_Temp("out0.mp4"));
                            }
                            // start recording
                            mVideoEncoder.startRecording(new TextureMovieEncoder.EncoderConfig(
                                    mOutputFile, 1280, 720, 10000000, EGL14.eglGetCurrentContext()));
                        }


                        mRecordingStatus = RECORDING_ON;
                        ManagerVideoAndAudio.stopEncode = false;
                        break;
                    // Recording with a session that may still be open: the encoder is kept and
                    // handed the current EGL context, e.g. after the GL surface was recreated
                    // during a recording.
                    case RECORDING_RESUMED:
                        Log.d(TAG, "RESUME recording");
                        mVideoEncoder.updateSharedContext(EGL14.eglGetCurrentContext());
                        mRecordingStatus = RECORDING_ON;
                        ManagerVideoAndAudio.stopEncode = false;
                        break;
                    case RECORDING_ON:
                        // already recording
                        break;
                    default:
                        throw new RuntimeException("unknown status " + mRecordingStatus);
                }
            } else {
                switch (mRecordingStatus) {
                    // Recording turned off: an open session is stopped, whether it was running or
                    // only resumed.
                    case RECORDING_ON:
                    case RECORDING_RESUMED:
                        // stop recording
                        Log.d(TAG, "STOP recording");
                        if (mVideoEncoder != null)
                            mVideoEncoder.stopRecording();
                        mRecordingStatus = RECORDING_OFF;
                        break;
                    case RECORDING_OFF:
                        // already stopped
                        break;
                    default:
                        throw new RuntimeException("unknown status " + mRecordingStatus);
                }
            }
            // After the last clip stopVideo stays true, so the preview freezes and no more frames
            // reach the encoder.
            if (!stopVideo) {
                try {
                    // updateTexImage latches the newest camera frame into mTextureId; it needs
                    // this thread's EGL context, which is why it runs here and not in
                    // onFrameAvailable.
                    mSurfaceTexture.updateTexImage();
                    mVideoEncoder.setTextureId(mTextureId);
                    // The encoder is handed every frame, even before the size is known and drawing
                    // is skipped below.
                    mVideoEncoder.frameAvailable(mSurfaceTexture);
                    if (mIncomingWidth <= 0 || mIncomingHeight <= 0) {
                        // Texture size isn't set yet.  This is only used for the filters, but to be
                        // safe we can just skip drawing while we wait for the various races to resolve.
                        Log.i(TAG, "Drawing before incoming texture size set; skipping");
                        // Returning here also skips the progress bar and the clip-end check for
                        // this frame.
                        return;
                    }
                    // Update the filter, if necessary.
                    if (mCurrentFilter != mNewFilter) {
                        // The screen program and the encoder switch filters on the same frame.
                        updateFilter();
                        mVideoEncoder.updateFilter();
                    }
                    // Draw the video frame.
                    if (mIncomingSizeUpdated) {
                        // Sent once after each size change or program change, then the flag is
                        // cleared.
                        mFullScreen.getProgram().setTexSize(mIncomingWidth, mIncomingHeight);
                        mIncomingSizeUpdated = false;
                    }
                    mSurfaceTexture.getTransformMatrix(mSTMatrix);
                    mFullScreen.drawFrame(mTextureId, mSTMatrix);
                } catch (Exception e) {

                }
            }
            boolean show_duration = false;
            // Frames count only in the ON state; the first recording frame counts, because the
            // state machine above has already switched to ON.
            if (mRecordingStatus == RECORDING_ON)
                show_duration = true;

            if (show_duration) {
                countFrame++;
                index++;
            }

            // The bar is drawn on every frame that gets this far, recording or not.
            drawBox(index);

            // A clip ends when checkFinishRecord reports the example video past the clip's
            // duration; stopVideo blocks a second end after the last clip.
            if (show_duration && checkFinishRecord(countFrame, show_duration) && !stopVideo) {
                // the last clip ends the recording, otherwise pause and prepare the next clip's file
                if (ManagerVideoAndAudio.getCurrentItemtClipSelectIndex() == ManagerVideoAndAudio.get_NUMBER_VIDEO_CLIP() - 1) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            // Hides both control layers once the final clip is done.
                            hidenButtonUser();
                        }
                    });

                    // Setting RESUMED while the flag is false makes the next frame stop the
                    // encoder, which closes the last clip.
                    isRecording = false;
                    mRecordingStatus = RECORDING_RESUMED;
                    stopVideo = true;
                    // The player's position is saved only while it is prepared.
                    mMediaPlayer.pause();
                    if (MEDIA_LOAD_READY)
                        ManagerVideoAndAudio.current_positon_video = mMediaPlayer.getCurrentPosition();
                } else {

                    // Another clip follows: the frame count is published, the encoder stops on the
                    // next frame, and the next file is out plus index plus one, e.g. out1.mp4
                    // after index 0.
                    ManagerVideoAndAudio.TOTAL_COUNT_FRAME = countFrame;
                    isRecording = false;
                    mRecordingStatus = RECORDING_RESUMED;
                    // Called on the GL thread; pauseRecording posts its view changes to the UI
                    // thread.
                    pauseRecording(ani);
                    AppUtil.createAllFolderIfNotExit();
                    setmOutputFile(AppUtil.getPath_Out_Video_Temp("out" + (ManagerVideoAndAudio.getCurrentItemtClipSelectIndex() + 1) + ".mp4"));

                    // The frame count restarts for the next clip.
                    countFrame = 0;
                }

            }
        }

        /**
         * Decides on the GL thread whether the current clip is done. The clip position is the
         * player position minus total_lenght; the clip is done once that reaches
         * get_duration_item_clip(), the player reaches its own duration, or the completion flag is
         * set, and then stopEncode is set and the player paused. Example: total_lenght 0, duration
         * 3000, position 3040 gives 3040 >= 3000, so true.
         */
        public boolean checkFinishRecord(int countFrame, boolean show_duration) {
            if (mMediaPlayer != null)
                Log.d("show current", "" + mMediaPlayer.getCurrentPosition());
            // No player or no recording means the clip cannot be over.
            if (mMediaPlayer == null || !show_duration)
                return false;

            // Positions are read only from a prepared player.
            if (!MEDIA_LOAD_READY)
                return false;

            int current;

            if (MEDIA_LOAD_READY) {
                current = mMediaPlayer.getCurrentPosition() - total_lenght;
            } else {
                current = 0;
            }
            int duration = ManagerVideoAndAudio.get_duration_item_clip();

            // A zero duration closes the screen and stops further frames through stopVideo.
            if (duration == 0) {
                stopVideo = true;
                finish();
                return false;
            }
            // The completion listener is set once per renderer, here on the GL thread.
            if (!register) {
                CameraCaptureActivity.this.mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mediaPlayer) {
                        Log.d("time_video_complite", "," + mMediaPlayer.getDuration());
                        complete_video_play = true;


                    }
                });
                register = true;
            }
            // Still inside the clip and inside the video, and the video has not completed: no end
            // yet.
            if (current < duration && mMediaPlayer.getCurrentPosition() < mMediaPlayer.getDuration() && !complete_video_play) {
                if (CameraCaptureActivity.this.mMediaPlayer != null && !CameraCaptureActivity.this.mMediaPlayer.isPlaying()) {
                    // restart the example video if it stopped early
                    Log.d("time_video_stope", current + "," + CameraCaptureActivity.this.mMediaPlayer.getDuration());
                    // Within the last 150 ms the video is not restarted: with duration 3000 and
                    // current 2900, 2900 >= 2850, so it stays stopped.
                    duration = duration - 150;
                    if (current < duration)
                        CameraCaptureActivity.this.mMediaPlayer.start();
                }
                return false;
            }
            // The clip is done: stopEncode is raised and the example video paused at the clip
            // boundary.
            ManagerVideoAndAudio.stopEncode = true;
            CameraCaptureActivity.this.mMediaPlayer.pause();
            return true;

        }

        /**
         * Frame counter for the blinking bar colour in drawBox.
         */
        int isgreen = 0;

        // draws the playback progress bar at the top of the preview
        private void drawBox(int posn) {
            try {
                if (mMediaPlayer != null) {
                    if (!MEDIA_LOAD_READY)
                        return;
                    int duration = mMediaPlayer.getDuration();
                    // A zero duration is replaced by 11 so the division below never divides by
                    // zero.
                    if (duration == 0)
                        duration = 11;

                    // Bar thickness is 1/50 of the screen height, e.g. 46 px on a 2340 px tall
                    // screen.
                    int boxHeight = heightScreen / 50;
                    // The player position is scaled to the screen width, e.g. 1500 ms of 3000 on a
                    // 1080 px screen gives 540 px.
                    int boxCurrent = mMediaPlayer.getCurrentPosition() * witdhScreen / (duration);
                    GLES20.glEnable(GLES20.GL_SCISSOR_TEST);
                    // The cover surface overhangs the screen by this much at the top and bottom,
                    // e.g. (2341 - 2340) / 2 = 0 with integer division.
                    int h_camera = (heightCameraInScreen - heightScreen) / 2;
                    // Scissor y counts up from the surface bottom, so heightScreen + h_camera is
                    // the screen's top edge and the strip lies just below it; its width is the bar
                    // length plus one thickness.
                    GLES20.glScissor(0, heightScreen + h_camera - heightScreen / 50, boxCurrent + boxHeight, boxHeight);
                    // Beyond 85% of the width the bar blinks: in a 16-frame cycle it is green for
                    // 9 frames and yellow for 7; from 98% it stays green.
                    if (boxCurrent >= witdhScreen * 0.85) {
                        if (boxCurrent >= witdhScreen * 0.98) {
                            // glClearColor clamps its values to 0..1, so 255 means full intensity:
                            // (0, 255, 0) is green and (255, 255, 0) is yellow.
                            GLES20.glClearColor(0.0f, 255.0f, 0.0f, 1.0f);
                        } else {
                            if (isgreen >= 8) {
                                GLES20.glClearColor(255.0f, 255.0f, 0.0f, 1.0f);
                                if (isgreen >= 16) {
                                    isgreen = 0;
                                }
                            }
                            if (isgreen <= 8) {
                                GLES20.glClearColor(0.0f, 255.0f, 0.0f, 1.0f);
                            }
                        }
                        isgreen++;
                    } else {
                        // Before 85% the bar is plain yellow.
                        GLES20.glClearColor(255.0f, 255.0f, 0.0f, 1.0f);
                    }
                    // With the scissor test on, glClear paints only the bar strip.
                    GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

                    // The scissor test is turned off again so the next frame's preview draw is not
                    // clipped.
                    GLES20.glDisable(GLES20.GL_SCISSOR_TEST);
                }
            } catch (Exception e) {

            }
        }

    }

    /**
     * Hides both control layers; onDrawFrame posts this to the UI thread after the last clip.
     */
    public void hidenButtonUser() {
        layoutBottom.setVisibility(View.INVISIBLE);
        layoutLeft.setVisibility(View.INVISIBLE);
    }
}
