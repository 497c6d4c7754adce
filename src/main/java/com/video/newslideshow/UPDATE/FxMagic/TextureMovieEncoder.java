package com.video.newslideshow.UPDATE.FxMagic;

import android.app.Activity;
import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLExt;
import android.opengl.EGLSurface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Surface;

import com.video.newslideshow.UPDATE.FxMagic.gles.FullFrameRect;
import com.video.newslideshow.UPDATE.FxMagic.lib.render.Texture2dProgram;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Records the camera texture of CameraCaptureActivity into one MP4 clip per recording. Each recording runs on its
 * own thread, with an EGL context shared with the GL view's: every frame is drawn into the input surface of an
 * H.264 MediaCodec encoder, whose output MediaMuxer writes to the EncoderConfig's file. The calls come from the GL
 * thread. When a clip that ran its full time (ManagerVideoAndAudio.stopEncode) is complete, the session moves on
 * to the next clip, and after the last one the clips are joined.
 */
public class TextureMovieEncoder implements Runnable {
    private static final String TAG = "TextureMovieEncoder";
    private static final String MIME_TYPE = "video/avc";
    /**
     * Only configures the encoder. Frame timing comes from the camera timestamps
     * (eglPresentationTimeANDROID).
     */
    private static final int FRAME_RATE = 30;
    /**
     * The EGL_ANDROID_recordable attribute is not in EGL14. It asks for a config whose surfaces
     * can feed a video encoder.
     */
    private static final int EGL_RECORDABLE_ANDROID = 0x3142;

    private static final int MSG_START_RECORDING = 0;
    private static final int MSG_STOP_RECORDING = 1;
    private static final int MSG_FRAME_AVAILABLE = 2;
    private static final int MSG_SET_TEXTURE_ID = 3;
    private static final int MSG_UPDATE_SHARED_CONTEXT = 4;
    private static final int MSG_UPDATE_FILTER = 5;

    /** Program type and kernel of each CameraCaptureActivity filter number (FILTER_NONE .. TEXTURE_EXT_FISHEYE). */
    private static final Texture2dProgram.ProgramType[] FILTER_TYPES = {Texture2dProgram.ProgramType.TEXTURE_EXT,
            Texture2dProgram.ProgramType.TEXTURE_EXT_BW, Texture2dProgram.ProgramType.TEXTURE_EXT_FILT,
            Texture2dProgram.ProgramType.TEXTURE_EXT_FILT, Texture2dProgram.ProgramType.TEXTURE_EXT_FILT,
            Texture2dProgram.ProgramType.TEXTURE_EXT_FILT, Texture2dProgram.ProgramType.TEXTURE_EXT_SEPIA,
            Texture2dProgram.ProgramType.TEXTURE_EXT_FISHEYE};
    /**
     * Indexed by filter number, like FILTER_TYPES, so a new filter needs an entry in both. null
     * means the program has no kernel. The first two kernels keep brightness (weights sum to 1).
     * The next two sum to 0, so flat areas come out black unless newProgram's colour adjust lifts
     * them.
     */
    private static final float[][] FILTER_KERNELS = {null, null,
            {1f / 16f, 2f / 16f, 1f / 16f, 2f / 16f, 4f / 16f, 2f / 16f, 1f / 16f, 2f / 16f, 1f / 16f},
            {0f, -1f, 0f, -1f, 5f, -1f, 0f, -1f, 0f},
            {-1f, -1f, -1f, -1f, 8f, -1f, -1f, -1f, -1f},
            {2f, 0f, 0f, 0f, -1f, 0f, 0f, 0f, -1f}, null, null};

    /** What to record: the output file, the frame size, the bit rate, and the EGL context holding the texture. */
    public static class EncoderConfig {
        final File mOutputFile;
        final int mWidth, mHeight, mBitRate;
        final EGLContext mEglContext;

        public EncoderConfig(File outputFile, int width, int height, int bitRate, EGLContext sharedEglContext) {
            mOutputFile = outputFile;
            mWidth = width;
            mHeight = height;
            mBitRate = bitRate;
            mEglContext = sharedEglContext;
        }
    }

    private final Activity mActivity;
    /**
     * Guards mReady, mRunning, mStopping and mHandler. notifyAll wakes startRecording when the
     * thread is ready and when it ends.
     */
    private final Object mReadyFence = new Object();
    /**
     * mReady: the handler exists. mRunning: the thread is alive. mStopping: the stop has been sent
     * and the thread is ending.
     */
    private boolean mReady, mRunning, mStopping;
    private Handler mHandler;

    // encoder thread only
    private EGLDisplay mEglDisplay = EGL14.EGL_NO_DISPLAY;
    private EGLContext mEglContext = EGL14.EGL_NO_CONTEXT;
    private EGLSurface mEglSurface = EGL14.EGL_NO_SURFACE;
    private FullFrameRect mFullScreen;
    private int mTextureId;
    private MediaCodec mEncoder;
    private Surface mInputSurface;
    private MediaMuxer mMuxer;
    private int mTrackIndex;
    private boolean mMuxerStarted;
    private final MediaCodec.BufferInfo mBufferInfo = new MediaCodec.BufferInfo();

    /** Touches nothing of the activity here: it is built in the activity's field initializer. */
    public TextureMovieEncoder(Activity activity) {
        mActivity = activity;
    }

    /** Starts the encoder thread, once the previous recording's thread has finished its file. */
    public void startRecording(EncoderConfig config) {
        synchronized (mReadyFence) {
            // The flags are cleared at the end of run(). If interrupted here, the recording is not
            // started.
            while (mRunning && mStopping) {
                try {
                    mReadyFence.wait();
                } catch (InterruptedException ie) {
                    return;
                }
            }
            // A second start while recording is ignored and its config is dropped.
            if (mRunning) {
                Log.w(TAG, "Encoder thread already running");
                return;
            }
            mRunning = true;
            mStopping = false;
            new Thread(this, TAG).start();
            // Interrupts do not end this wait, because mHandler must exist before the start
            // message.
            while (!mReady) {
                try {
                    mReadyFence.wait();
                } catch (InterruptedException ie) {
                    // keep waiting
                }
            }
            // This is sent while still holding the lock, so START is always the first message the
            // thread receives. No frame or stop can come before it.
            mHandler.sendMessage(mHandler.obtainMessage(MSG_START_RECORDING, config));
        }
    }

    /** Ends the clip. If its time was used up (stopEncode), the session then moves on to the next clip. */
    public void stopRecording() {
        // stopEncode is read now, on the calling thread. The decision reaches the encoder thread
        // as arg1.
        stop(ManagerVideoAndAudio.stopEncode);
    }

    /** Ends a running recording without moving the session on (the screen is closing). */
    public void releaseEncoder() {
        stop(false);
    }

    private void stop(boolean clipDone) {
        synchronized (mReadyFence) {
            // A stop before the thread is ready, or a second stop, is dropped.
            if (!mReady || mStopping) return;
            mStopping = true;
            mHandler.sendMessage(mHandler.obtainMessage(MSG_STOP_RECORDING, clipDone ? 1 : 0, 0));
        }
    }

    public boolean isRecording() {
        synchronized (mReadyFence) {
            // Stays true while stopping, until the thread has left its loop.
            return mRunning;
        }
    }

    /** The GL view has a new EGL context (it was recreated): the encoder draws from the texture in that one. */
    public void updateSharedContext(EGLContext sharedContext) {
        send(MSG_UPDATE_SHARED_CONTEXT, 0, 0, sharedContext);
    }

    public void setTextureId(int id) {
        send(MSG_SET_TEXTURE_ID, id, 0, null);
    }

    /** The camera texture has a new frame: it is encoded with the SurfaceTexture's transform and timestamp. */
    public void frameAvailable(SurfaceTexture st) {
        if (ManagerVideoAndAudio.stopEncode) return;   // the clip's time is up; the stop follows
        long timestamp = st.getTimestamp();
        if (timestamp == 0) return;   // the camera's first frames can carry none
        float[] transform = new float[16];
        st.getTransformMatrix(transform);
        // The 64-bit nanosecond timestamp is split over two int arguments, high half first. For
        // example, 0x100000005 goes as arg1 1 and arg2 5.
        send(MSG_FRAME_AVAILABLE, (int) (timestamp >> 32), (int) timestamp, transform);
    }

    /** The renderer changed CameraCaptureActivity.mCurrentFilter: the clip is drawn with that filter too. */
    public void updateFilter() {
        send(MSG_UPDATE_FILTER, 0, 0, null);
    }

    private void send(int what, int arg1, int arg2, Object obj) {
        synchronized (mReadyFence) {
            // Messages before the thread is ready or after a stop are dropped silently, frames
            // included.
            if (!mReady || mStopping) return;
            mHandler.sendMessage(mHandler.obtainMessage(what, arg1, arg2, obj));
        }
    }

    @Override
    public void run() {
        // The looper must exist before the Handler is built on it.
        Looper.prepare();
        synchronized (mReadyFence) {
            mHandler = new Handler(Looper.myLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    handle(msg);
                }
            };
            mReady = true;
            mReadyFence.notifyAll();
        }
        Looper.loop();
        // Reached after MSG_STOP_RECORDING quits the loop. A startRecording waiting on this thread
        // continues from here.
        synchronized (mReadyFence) {
            mReady = mRunning = mStopping = false;
            mHandler = null;
            mReadyFence.notifyAll();
        }
    }

    private void handle(Message msg) {
        switch (msg.what) {
            case MSG_START_RECORDING:
                EncoderConfig config = (EncoderConfig) msg.obj;
                try {
                    prepareEncoder(config);
                } catch (IOException e) {
                    throw new RuntimeException(e);
                }
                // The window surface is made over mInputSurface, which exists only after
                // prepareEncoder.
                prepareEgl(config.mEglContext);
                break;
            case MSG_STOP_RECORDING:
                // The encoder is drained to end of stream first, so the file gets every frame. The
                // EGL surface goes before the codec's input surface under it.
                drainEncoder(true);
                releaseEgl();
                releaseCodec();
                Looper.myLooper().quit();   // drops the frames still queued
                // arg1 is 1 only when the clip ran its full time. After the last clip, joining
                // runs on the UI thread because it shows a dialog and starts an activity.
                if (msg.arg1 == 1 && ManagerVideoAndAudio.setFinishItemClip()) {
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ManagerVideoAndAudio.joinClips(mActivity);
                        }
                    });
                }
                break;
            case MSG_FRAME_AVAILABLE:
                // The low half is masked so its sign bit does not spread. arg2 -1 must give
                // 0xffffffff, not all 64 bits set.
                long timestamp = (((long) msg.arg1) << 32) | (((long) msg.arg2) & 0xffffffffL);
                // Emptying the output before each new frame keeps the encoder from filling up and
                // stalling the input surface.
                drainEncoder(false);
                mFullScreen.drawFrame(mTextureId, (float[]) msg.obj);
                // Gives each frame the camera's capture time, so the clip plays at the pace it was
                // filmed.
                EGLExt.eglPresentationTimeANDROID(mEglDisplay, mEglSurface, timestamp);
                EGL14.eglSwapBuffers(mEglDisplay, mEglSurface);
                break;
            case MSG_SET_TEXTURE_ID:
                mTextureId = msg.arg1;
                break;
            case MSG_UPDATE_SHARED_CONTEXT:
                // The encoder and its input surface are kept. Only the context and its surface are
                // rebuilt over the new shared context.
                releaseEgl();
                prepareEgl((EGLContext) msg.obj);
                break;
            case MSG_UPDATE_FILTER:
                // The new program is built on this thread, in the encoder's own context.
                mFullScreen.changeProgram(newProgram());
                break;
        }
    }

    private static Texture2dProgram newProgram() {
        int filter = Math.max(CameraCaptureActivity.mCurrentFilter, 0);   // -1 until the first frame is drawn
        // A filter number above 7 throws ArrayIndexOutOfBoundsException.
        Texture2dProgram program = new Texture2dProgram(FILTER_TYPES[filter]);
        if (FILTER_KERNELS[filter] != null)
            program.setKernel(FILTER_KERNELS[filter], filter == CameraCaptureActivity.FILTER_EMBOSS ? 0.5f : 0f);
        return program;
    }

    private void prepareEncoder(EncoderConfig config) throws IOException {
        MediaFormat format = MediaFormat.createVideoFormat(MIME_TYPE, config.mWidth, config.mHeight);
        // Frames come in through mInputSurface, not through input buffers.
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        format.setInteger(MediaFormat.KEY_BIT_RATE, config.mBitRate);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, FRAME_RATE);
        // One key frame every second.
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
        mEncoder = MediaCodec.createEncoderByType(MIME_TYPE);
        mEncoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        // MediaCodec allows the input surface only between configure and start.
        mInputSurface = mEncoder.createInputSurface();
        mEncoder.start();
        mMuxer = new MediaMuxer(config.mOutputFile.getPath(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        // The muxer starts later, when the encoder reports its output format in drainEncoder.
        mTrackIndex = -1;
        mMuxerStarted = false;
    }

    /** An EGL context sharing the GL view's objects, drawing into the encoder's input surface. */
    private void prepareEgl(EGLContext sharedContext) {
        mEglDisplay = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        int[] version = new int[2];
        if (!EGL14.eglInitialize(mEglDisplay, version, 0, version, 1))
            throw new RuntimeException("unable to initialize EGL14");
        int[] attribs = {EGL14.EGL_RED_SIZE, 8, EGL14.EGL_GREEN_SIZE, 8, EGL14.EGL_BLUE_SIZE, 8, EGL14.EGL_ALPHA_SIZE, 8,
                EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT, EGL_RECORDABLE_ANDROID, 1, EGL14.EGL_NONE};
        EGLConfig[] configs = new EGLConfig[1];
        int[] numConfigs = new int[1];
        if (!EGL14.eglChooseConfig(mEglDisplay, attribs, 0, configs, 0, 1, numConfigs, 0) || numConfigs[0] == 0)
            throw new RuntimeException("no recordable RGB8888 EGL config");
        // Sharing with the GL view's context makes the camera texture id valid here.
        mEglContext = EGL14.eglCreateContext(mEglDisplay, configs[0], sharedContext,
                new int[]{EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE}, 0);
        mEglSurface = EGL14.eglCreateWindowSurface(mEglDisplay, configs[0], mInputSurface, new int[]{EGL14.EGL_NONE}, 0);
        if (mEglContext == EGL14.EGL_NO_CONTEXT || mEglSurface == EGL14.EGL_NO_SURFACE)
            throw new RuntimeException("EGL setup failed: 0x" + Integer.toHexString(EGL14.eglGetError()));
        // The context must be current before the program's GL calls.
        EGL14.eglMakeCurrent(mEglDisplay, mEglSurface, mEglSurface, mEglContext);
        mFullScreen = new FullFrameRect(newProgram());
    }

    private void releaseEgl() {
        if (mFullScreen != null) {
            mFullScreen.release(true);
            mFullScreen = null;
        }
        if (mEglDisplay != EGL14.EGL_NO_DISPLAY) {
            // The context is unbound before its surface and itself are destroyed.
            EGL14.eglMakeCurrent(mEglDisplay, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
            EGL14.eglDestroySurface(mEglDisplay, mEglSurface);
            EGL14.eglDestroyContext(mEglDisplay, mEglContext);
            EGL14.eglReleaseThread();
        }
        mEglDisplay = EGL14.EGL_NO_DISPLAY;
        mEglContext = EGL14.EGL_NO_CONTEXT;
        mEglSurface = EGL14.EGL_NO_SURFACE;
    }

    private void releaseCodec() {
        // The codec is stopped before release, and its input surface is released after it.
        mEncoder.stop();
        mEncoder.release();
        mEncoder = null;
        mInputSurface.release();
        try {
            if (mMuxerStarted) mMuxer.stop();   // throws when no frame was written
        } catch (IllegalStateException e) {
            Log.w(TAG, "empty clip " + e);
        }
        mMuxer.release();
        mMuxer = null;
    }

    /** Moves the encoded frames into the muxer; at the end of the stream, until the encoder has given them all. */
    private void drainEncoder(boolean endOfStream) {
        if (endOfStream) mEncoder.signalEndOfInputStream();
        while (true) {
            // Waits up to 10 ms (the timeout is in microseconds). Mid-clip, the first empty poll
            // ends the loop. At end of stream, polling goes on until the end flag.
            int index = mEncoder.dequeueOutputBuffer(mBufferInfo, 10000);
            if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
                if (!endOfStream) break;
            } else if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                // The format comes before the first frame. The muxer can only add the track and
                // start once it has that format.
                mTrackIndex = mMuxer.addTrack(mEncoder.getOutputFormat());
                mMuxer.start();
                mMuxerStarted = true;
            } else if (index >= 0) {
                ByteBuffer data = mEncoder.getOutputBuffer(index);
                // Codec config data is already in the track format, so it is not written as a
                // sample.
                if ((mBufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) mBufferInfo.size = 0;
                if (mBufferInfo.size != 0 && mMuxerStarted) {
                    data.position(mBufferInfo.offset);
                    data.limit(mBufferInfo.offset + mBufferInfo.size);
                    mMuxer.writeSampleData(mTrackIndex, data, mBufferInfo);
                }
                // The buffer goes back to the codec whether or not it was written.
                mEncoder.releaseOutputBuffer(index, false);
                if ((mBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) break;
            }
        }
    }
}
