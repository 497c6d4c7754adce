package com.video.newslideshow.UPDATE.FxMagic.gles;

import com.video.newslideshow.UPDATE.FxMagic.lib.render.Texture2dProgram;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * A quad covering the whole viewport, drawn with a Texture2dProgram. Use it on the thread of its EGL context.
 */
public class FullFrameRect {
    /**
     * A strip of two triangles: bottom-left, bottom-right, top-left, top-right in clip space. The
     * texture coordinates match corner by corner.
     */
    private final FloatBuffer mVertices = floatBuffer(-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f);
    private final FloatBuffer mTexCoords = floatBuffer(0f, 0f, 1f, 0f, 0f, 1f, 1f, 1f);
    private Texture2dProgram mProgram;

    public FullFrameRect(Texture2dProgram program) {
        mProgram = program;
    }

    private static FloatBuffer floatBuffer(float... values) {
        // Direct native-order memory that GL reads outside the Java heap, 4 bytes per float.
        FloatBuffer fb = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        fb.put(values).position(0);
        return fb;
    }

    /** doEglCleanup false: the EGL context is being destroyed anyway, so its program is just dropped. */
    public void release(boolean doEglCleanup) {
        if (mProgram != null) {
            if (doEglCleanup) mProgram.release();
            mProgram = null;
        }
    }

    public Texture2dProgram getProgram() {
        return mProgram;
    }

    /** Releases the current program and draws with the given one from now on. */
    public void changeProgram(Texture2dProgram program) {
        // Deletes the old program in the current context, so call it on that context's thread.
        mProgram.release();
        mProgram = program;
    }

    public int createTextureObject() {
        return mProgram.createTextureObject();
    }

    public void drawFrame(int textureId, float[] texMatrix) {
        mProgram.draw(texMatrix, mVertices, mTexCoords, textureId);
    }
}
