// Stand-in for ScalableVideoView (com.yqritc.scalablevideoview, not served here): a TextureView
// that plays a MediaPlayer on its surface once the surface is available and scales the video to
// the view with setTransform according to the chosen ScalableType.
package com.yqritc.scalablevideoview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;

import java.io.IOException;

public class ScalableVideoView extends TextureView {

    private MediaPlayer player;
    private Surface surface;
    /**
     * Starts as FIT_CENTER and never reads attrs. ScalableVideoView takes its type from the
     * scalableType XML attribute and falls back to NONE when the attribute is absent.
     */
    private ScalableType scalableType = ScalableType.FIT_CENTER;
    private MediaPlayer.OnErrorListener errorListener;
    private int videoWidth;
    private int videoHeight;

    public ScalableVideoView(Context context) {
        this(context, null);
    }

    public ScalableVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSurfaceTextureListener(new SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
                surface = new Surface(texture);
                if (player != null) {
                    player.setSurface(surface);
                }
                applyTransform();
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
                applyTransform();
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
                if (player != null) {
                    player.setSurface(null);
                }
                if (surface != null) {
                    surface.release();
                    surface = null;
                }
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture texture) {
            }
        });
    }

    /** Sets (or replaces) the video to play; the player is reset first so the view can be reused. */
    public void setDataSource(Context context, Uri uri) throws IOException {
        if (player == null) {
            player = new MediaPlayer();
        } else {
            player.reset();
        }
        videoWidth = 0;
        videoHeight = 0;
        player.setOnVideoSizeChangedListener((mp, width, height) -> {
            videoWidth = width;
            videoHeight = height;
            applyTransform();
        });
        player.setOnErrorListener(errorListener);
        if (surface != null) {
            player.setSurface(surface);
        }
        player.setDataSource(context, uri);
    }

    public void setScalableType(ScalableType scalableType) {
        this.scalableType = scalableType;
        applyTransform();
    }

    public void prepareAsync(MediaPlayer.OnPreparedListener listener) {
        MediaPlayer mediaPlayer = requirePlayer();
        mediaPlayer.setOnPreparedListener(mp -> {
            videoWidth = mp.getVideoWidth();
            videoHeight = mp.getVideoHeight();
            applyTransform();
            if (listener != null) {
                listener.onPrepared(mp);
            }
        });
        mediaPlayer.prepareAsync();
    }

    public void setOnErrorListener(MediaPlayer.OnErrorListener listener) {
        errorListener = listener;
        if (player != null) {
            player.setOnErrorListener(listener);
        }
    }

    public void start() {
        requirePlayer().start();
    }

    public void stop() {
        if (player != null) {
            player.stop();
        }
    }

    public boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (player != null) {
            player.release();
            player = null;
        }
    }

    private MediaPlayer requirePlayer() {
        if (player == null) {
            throw new IllegalStateException("setDataSource has not been called");
        }
        return player;
    }

    /**
     * The texture stretches the video to the whole view; this matrix rescales it about the centre
     * so the video keeps its aspect ratio, filling the view (CENTER_CROP) or fitting in it (FIT_CENTER).
     */
    private void applyTransform() {
        int width = getWidth();
        int height = getHeight();
        if (width == 0 || height == 0 || videoWidth == 0 || videoHeight == 0) {
            return;
        }
        float scaleX = (float) width / videoWidth;
        float scaleY = (float) height / videoHeight;
        float scale = scalableType == ScalableType.CENTER_CROP ? Math.max(scaleX, scaleY) : Math.min(scaleX, scaleY);
        Matrix matrix = new Matrix();
        matrix.setScale(videoWidth * scale / width, videoHeight * scale / height, width / 2f, height / 2f);
        setTransform(matrix);
    }
}
