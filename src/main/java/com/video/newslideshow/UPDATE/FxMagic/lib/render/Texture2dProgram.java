/*
 * Each instance links one GLES 2 program from the shared vertex shader and a fragment body chosen
 * by ProgramType, with the external-texture header in front of every body. The constructor
 * compiles, links and looks up attribute and uniform locations. setKernel and setTexSize only
 * store values on the Java side, and draw uploads them on every call, so a change shows at the
 * next draw. draw binds the given OES texture to unit 0, feeds two-float positions and texture
 * coordinates, and renders a four-vertex triangle strip. release deletes the program and sets the
 * handle to -1.
 */
package com.video.newslideshow.UPDATE.FxMagic.lib.render;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;

import java.nio.FloatBuffer;

/**
 * GLES 2 program that draws the camera's external (OES) texture, plain or through a filter: grey, a 3x3
 * convolution kernel, sepia or a fisheye bulge. Create, draw and release it on the thread of its EGL context.
 */
public class Texture2dProgram {
    /**
     * TEXTURE_EXT is not named in the constructor's switch and takes its default, the plain copy
     * of the texture.
     */
    public enum ProgramType {
        TEXTURE_EXT, TEXTURE_EXT_BW, TEXTURE_EXT_FILT, TEXTURE_EXT_SEPIA, TEXTURE_EXT_FISHEYE
    }

    /**
     * Positions pass through unchanged because the quad is already in clip space; only the texture
     * coordinates go through uTexMatrix.
     */
    private static final String VERTEX_SHADER =
            "uniform mat4 uTexMatrix;\n" +
            "attribute vec4 aPosition;\n" +
            "attribute vec4 aTextureCoord;\n" +
            "varying vec2 vTextureCoord;\n" +
            "void main() {\n" +
            "    gl_Position = aPosition;\n" +
            "    vTextureCoord = (uTexMatrix * aTextureCoord).xy;\n" +
            "}\n";
    /**
     * The extension line must come first, and the sampler must be samplerExternalOES because
     * camera frames arrive as an external texture.
     */
    private static final String FRAGMENT_HEAD =
            "#extension GL_OES_EGL_image_external : require\n" +
            "precision mediump float;\n" +
            "varying vec2 vTextureCoord;\n" +
            "uniform samplerExternalOES sTexture;\n";
    private static final String FRAGMENT_EXT =
            "void main() { gl_FragColor = texture2D(sTexture, vTextureCoord); }\n";
    /**
     * The luma weights add up to 1, so white stays white: (1, 1, 1) gives y = 0.299 + 0.587 +
     * 0.114 = 1.0.
     */
    private static final String FRAGMENT_BW =
            "void main() {\n" +
            "    float y = dot(texture2D(sTexture, vTextureCoord).rgb, vec3(0.299, 0.587, 0.114));\n" +
            "    gl_FragColor = vec4(y, y, y, 1.0);\n" +
            "}\n";
    /**
     * Nine neighbours are summed, each weighted by the matching uKernel entry at the matching
     * uTexOffset, and alpha is forced to 1. With the identity kernel (1 at index 4), the result is
     * the centre texel plus uColorAdjust.
     */
    private static final String FRAGMENT_FILT =
            "uniform float uKernel[9];\n" +
            "uniform vec2 uTexOffset[9];\n" +
            "uniform float uColorAdjust;\n" +
            "void main() {\n" +
            "    vec4 sum = vec4(0.0);\n" +
            "    for (int i = 0; i < 9; i++) {\n" +
            "        sum += texture2D(sTexture, vTextureCoord + uTexOffset[i]) * uKernel[i];\n" +
            "    }\n" +
            "    gl_FragColor = vec4(sum.rgb + uColorAdjust, 1.0);\n" +
            "}\n";
    /**
     * Each output channel mixes all three inputs. The red weights add up to 1.351 and the green
     * weights to 1.203, so bright pixels clip at 1.0 there, while the blue weights add up to
     * 0.937.
     */
    private static final String FRAGMENT_SEPIA =
            "void main() {\n" +
            "    vec3 c = texture2D(sTexture, vTextureCoord).rgb;\n" +
            "    gl_FragColor = vec4(dot(c, vec3(0.393, 0.769, 0.189)), dot(c, vec3(0.349, 0.686, 0.168)),\n" +
            "            dot(c, vec3(0.272, 0.534, 0.131)), 1.0);\n" +
            "}\n";
    // the distance from the centre is scaled by itself: the middle is magnified, the corners stay
    private static final String FRAGMENT_FISHEYE =
            "void main() {\n" +
            "    vec2 p = vTextureCoord - 0.5;\n" +
            "    gl_FragColor = texture2D(sTexture, 0.5 + p * length(p) / 0.7071);\n" +
            "}\n";

    private final ProgramType mProgramType;
    private int mProgramHandle;
    /**
     * These locations are looked up once in the constructor; the uTexOffset and uColorAdjust ones
     * are -1 when the body does not declare them.
     */
    private final int muTexMatrixLoc, muKernelLoc, muTexOffsetLoc, muColorAdjustLoc, maPositionLoc, maTextureCoordLoc;
    private final float[] mKernel = new float[9];
    /**
     * Eighteen floats hold nine (dx, dy) steps in texture units, row by row from the (-1, -1)
     * neighbour, in the same order as mKernel.
     */
    private float[] mTexOffset = new float[18];
    private float mColorAdjust;

    public Texture2dProgram(ProgramType programType) {
        mProgramType = programType;
        String fragment;
        switch (programType) {
            case TEXTURE_EXT_BW: fragment = FRAGMENT_BW; break;
            case TEXTURE_EXT_FILT: fragment = FRAGMENT_FILT; break;
            case TEXTURE_EXT_SEPIA: fragment = FRAGMENT_SEPIA; break;
            case TEXTURE_EXT_FISHEYE: fragment = FRAGMENT_FISHEYE; break;
            default: fragment = FRAGMENT_EXT;
        }
        // loadShader throws on a compile error, so linking only runs once both shaders have
        // compiled.
        mProgramHandle = GLES20.glCreateProgram();
        GLES20.glAttachShader(mProgramHandle, loadShader(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER));
        GLES20.glAttachShader(mProgramHandle, loadShader(GLES20.GL_FRAGMENT_SHADER, FRAGMENT_HEAD + fragment));
        GLES20.glLinkProgram(mProgramHandle);
        int[] status = new int[1];
        GLES20.glGetProgramiv(mProgramHandle, GLES20.GL_LINK_STATUS, status, 0);
        // On a link failure the program is deleted before the throw, so no program handle comes
        // out of a failed constructor.
        if (status[0] != GLES20.GL_TRUE) {
            String log = GLES20.glGetProgramInfoLog(mProgramHandle);
            GLES20.glDeleteProgram(mProgramHandle);
            throw new RuntimeException("Could not link program: " + log);
        }
        maPositionLoc = GLES20.glGetAttribLocation(mProgramHandle, "aPosition");
        maTextureCoordLoc = GLES20.glGetAttribLocation(mProgramHandle, "aTextureCoord");
        muTexMatrixLoc = GLES20.glGetUniformLocation(mProgramHandle, "uTexMatrix");
        // -1 in the programs without a kernel
        muKernelLoc = GLES20.glGetUniformLocation(mProgramHandle, "uKernel");
        muTexOffsetLoc = GLES20.glGetUniformLocation(mProgramHandle, "uTexOffset");
        muColorAdjustLoc = GLES20.glGetUniformLocation(mProgramHandle, "uColorAdjust");
        mKernel[4] = 1f;   // identity until setKernel
        // This is a placeholder size until the real one is set: each kernel step is 1/256 ≈ 0.0039
        // of the texture.
        setTexSize(256, 256);
    }

    private static int loadShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] compiled = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0);
        // A status of 0 means the compile failed; the shader is deleted, and the log goes into the
        // exception.
        if (compiled[0] == 0) {
            String log = GLES20.glGetShaderInfoLog(shader);
            GLES20.glDeleteShader(shader);
            throw new RuntimeException("Could not compile shader " + type + ": " + log);
        }
        return shader;
    }

    public void release() {
        GLES20.glDeleteProgram(mProgramHandle);
        mProgramHandle = -1;
    }

    public ProgramType getProgramType() {
        return mProgramType;
    }

    /** A new external texture for a SurfaceTexture to fill. */
    public int createTextureObject() {
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textures[0]);
        // External textures have no mipmaps, so minification uses NEAREST and magnification
        // LINEAR, and CLAMP_TO_EDGE is the only wrap mode they accept.
        GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST);
        GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        return textures[0];
    }

    /** The 3x3 kernel (row by row) of TEXTURE_EXT_FILT, and a value added to each colour channel. */
    public void setKernel(float[] values, float colorAdj) {
        // Exactly nine values are copied: a shorter array throws, and any extra entries are
        // ignored.
        System.arraycopy(values, 0, mKernel, 0, 9);
        mColorAdjust = colorAdj;
    }

    /** Size of the incoming texture in pixels: the kernel samples the neighbouring texels. */
    public void setTexSize(int width, int height) {
        // For setTexSize(1280, 720), rw = 1/1280 and rh = 1/720, so each kernel sample is exactly
        // one texel away from the centre.
        float rw = 1.0f / width, rh = 1.0f / height;
        mTexOffset = new float[]{-rw, -rh, 0f, -rh, rw, -rh, -rw, 0f, 0f, 0f, rw, 0f, -rw, rh, 0f, rh, rw, rh};
    }

    /** Draws the texture over the quad (x,y pairs, TRIANGLE_STRIP) with its texture coordinates. */
    public void draw(float[] texMatrix, FloatBuffer vertexBuffer, FloatBuffer texBuffer, int textureId) {
        GLES20.glUseProgram(mProgramHandle);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);
        // texMatrix is the transform for this frame, so it is uploaded on every call rather than
        // stored.
        GLES20.glUniformMatrix4fv(muTexMatrixLoc, 1, false, texMatrix, 0);
        GLES20.glEnableVertexAttribArray(maPositionLoc);
        // A stride of 8 bytes is two floats per vertex, matching the x,y pairs in FullFrameRect's
        // buffers.
        GLES20.glVertexAttribPointer(maPositionLoc, 2, GLES20.GL_FLOAT, false, 8, vertexBuffer);
        GLES20.glEnableVertexAttribArray(maTextureCoordLoc);
        GLES20.glVertexAttribPointer(maTextureCoordLoc, 2, GLES20.GL_FLOAT, false, 8, texBuffer);
        // This is skipped when the body has no uKernel, because the location is then -1; only the
        // TEXTURE_EXT_FILT body declares it.
        if (muKernelLoc >= 0) {
            GLES20.glUniform1fv(muKernelLoc, 9, mKernel, 0);
            GLES20.glUniform2fv(muTexOffsetLoc, 9, mTexOffset, 0);
            GLES20.glUniform1f(muColorAdjustLoc, mColorAdjust);
        }
        // Four vertices in a strip make two triangles that cover the whole quad.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(maPositionLoc);
        GLES20.glDisableVertexAttribArray(maTextureCoordLoc);
        // Attributes, the texture binding and the program are reset so that none of this draw's
        // state carries into the next GL call on this context.
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, 0);
        GLES20.glUseProgram(0);
    }
}
