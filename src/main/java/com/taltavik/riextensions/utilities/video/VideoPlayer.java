package com.taltavik.riextensions.utilities.video;

import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.opengl.GLES11Ext;
import android.view.Surface;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.VertexAttribute;
import com.badlogic.gdx.graphics.VertexAttributes;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.Matrix4;

import java.io.FileNotFoundException;

/**
 * Plays a video file (house ads, promo widgets) into a libGDX texture: Android's MediaPlayer decodes
 * into a SurfaceTexture, and update() (on the GL thread) copies each new frame into a frame buffer
 * whose texture getTexture() returns (null until the first frame). The frame buffer holds the image
 * upside down, as GL frame buffers do, so callers draw it flipped.
 */
public class VideoPlayer implements SurfaceTexture.OnFrameAvailableListener {

    public static final String vertexShader = "attribute vec4 a_position;\n"
            + "attribute vec2 a_texCoord0;\n"
            + "uniform mat4 u_st;\n"
            + "varying vec2 v_texCoord;\n"
            + "void main() {\n"
            + "  v_texCoord = (u_st * vec4(a_texCoord0, 0.0, 1.0)).xy;\n"
            + "  gl_Position = a_position;\n"
            + "}\n";
    public static final String fragmentShader = "#extension GL_OES_EGL_image_external : require\n"
            + "#ifdef GL_ES\nprecision mediump float;\n#endif\n"
            + "uniform samplerExternalOES u_texture;\n"
            + "varying vec2 v_texCoord;\n"
            + "void main() {\n"
            + "  gl_FragColor = texture2D(u_texture, v_texCoord);\n"
            + "}\n";

    public MediaPlayer mediaPlayer;
    public int videoWidth, videoHeight;
    public boolean looping;
    public float volume = 1f;

    public int externalTextureId;
    public SurfaceTexture surfaceTexture;
    public Surface surface;
    public FrameBuffer frameBuffer;
    public ShaderProgram shader;
    public Mesh mesh;
    public final float[] transform = new float[16];
    public final Matrix4 transformMatrix = new Matrix4();
    public volatile boolean frameAvailable;
    public boolean hasFrame;

    /**
     * Opens the file and reads the video's size; playback starts with play().
     */
    public void load(FileHandle file) throws FileNotFoundException {
        if (!file.exists())
            throw new FileNotFoundException(file.path());
        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(file.file().getAbsolutePath());
            mediaPlayer.setLooping(looping);
            mediaPlayer.setVolume(volume, volume);
            mediaPlayer.prepare();
            videoWidth = mediaPlayer.getVideoWidth();
            videoHeight = mediaPlayer.getVideoHeight();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void play() {
        if (mediaPlayer != null && !mediaPlayer.isPlaying())
            mediaPlayer.start();
    }

    public void pause() {
        if (mediaPlayer != null && mediaPlayer.isPlaying())
            mediaPlayer.pause();
    }

    public void resume() {
        play();
    }

    public boolean isPlaying() {
        return mediaPlayer != null && mediaPlayer.isPlaying();
    }

    public void setLooping(boolean looping) {
        this.looping = looping;
        if (mediaPlayer != null)
            mediaPlayer.setLooping(looping);
    }

    public void setVolume(float volume) {
        this.volume = volume;
        if (mediaPlayer != null)
            mediaPlayer.setVolume(volume, volume);
    }

    public int getVideoWidth() {
        return videoWidth;
    }

    public int getVideoHeight() {
        return videoHeight;
    }

    public Texture getTexture() {
        return hasFrame && frameBuffer != null ? frameBuffer.getColorBufferTexture() : null;
    }

    @Override
    public void onFrameAvailable(SurfaceTexture texture) {
        frameAvailable = true;
    }

    /**
     * Runs on the GL thread each frame: sets up the decoding surface the first time, then copies a
     * newly decoded frame into the frame buffer.
     */
    public void update() {
        if (mediaPlayer == null || videoWidth <= 0 || videoHeight <= 0)
            return;
        try {
            if (surfaceTexture == null)
                createSurface();
            if (!frameAvailable)
                return;
            frameAvailable = false;
            surfaceTexture.updateTexImage();
            surfaceTexture.getTransformMatrix(transform);
            transformMatrix.set(transform);

            frameBuffer.begin();
            Gdx.gl.glActiveTexture(GL20.GL_TEXTURE0);
            Gdx.gl.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, externalTextureId);
            shader.bind();
            shader.setUniformMatrix("u_st", transformMatrix);
            shader.setUniformi("u_texture", 0);
            mesh.render(shader, GL20.GL_TRIANGLES);
            frameBuffer.end();
            hasFrame = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void createSurface() {
        externalTextureId = Gdx.gl.glGenTexture();
        Gdx.gl.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, externalTextureId);
        Gdx.gl.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GL20.GL_TEXTURE_MIN_FILTER, GL20.GL_LINEAR);
        Gdx.gl.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GL20.GL_TEXTURE_MAG_FILTER, GL20.GL_LINEAR);
        Gdx.gl.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GL20.GL_TEXTURE_WRAP_S, GL20.GL_CLAMP_TO_EDGE);
        Gdx.gl.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GL20.GL_TEXTURE_WRAP_T, GL20.GL_CLAMP_TO_EDGE);

        surfaceTexture = new SurfaceTexture(externalTextureId);
        surfaceTexture.setOnFrameAvailableListener(this);
        surface = new Surface(surfaceTexture);
        mediaPlayer.setSurface(surface);

        frameBuffer = new FrameBuffer(Pixmap.Format.RGBA8888, videoWidth, videoHeight, false);
        shader = new ShaderProgram(vertexShader, fragmentShader);
        if (!shader.isCompiled())
            throw new IllegalStateException("Video shader: " + shader.getLog());
        mesh = new Mesh(true, 4, 6,
                new VertexAttribute(VertexAttributes.Usage.Position, 2, "a_position"),
                new VertexAttribute(VertexAttributes.Usage.TextureCoordinates, 2, "a_texCoord0"));
        mesh.setVertices(new float[]{-1, -1, 0, 0, 1, -1, 1, 0, 1, 1, 1, 1, -1, 1, 0, 1});
        mesh.setIndices(new short[]{0, 1, 2, 2, 3, 0});
    }

    /**
     * Stops and frees the player; its GL resources are freed on the GL thread, after which
     * onDisposed (if any) runs there.
     */
    public void dispose(final Runnable onDisposed) {
        try {
            if (mediaPlayer != null) {
                mediaPlayer.stop();
                mediaPlayer.release();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        mediaPlayer = null;
        Runnable freeGl = new Runnable() {
            @Override
            public void run() {
                try {
                    if (surface != null) surface.release();
                    if (surfaceTexture != null) surfaceTexture.release();
                    if (externalTextureId != 0) Gdx.gl.glDeleteTexture(externalTextureId);
                    if (frameBuffer != null) frameBuffer.dispose();
                    if (shader != null) shader.dispose();
                    if (mesh != null) mesh.dispose();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                surface = null;
                surfaceTexture = null;
                externalTextureId = 0;
                frameBuffer = null;
                shader = null;
                mesh = null;
                hasFrame = false;
                if (onDisposed != null)
                    onDisposed.run();
            }
        };
        if (Gdx.app != null)
            Gdx.app.postRunnable(freeGl);
        else
            freeGl.run();
    }
}
