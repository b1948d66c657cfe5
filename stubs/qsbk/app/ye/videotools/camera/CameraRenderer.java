/* Stand-in for the QSBK video tools (camera): the preview renderer; it tells its listener when the preview surface comes and goes, and draws no frames. */
package qsbk.app.ye.videotools.camera;

import android.graphics.SurfaceTexture;
import android.view.TextureView;

import qsbk.app.live.beauty.FaceBeautyRenderer;

public class CameraRenderer implements TextureView.SurfaceTextureListener {
    private final CameraRendererListener listener;

    public CameraRenderer(CameraRendererListener listener) {
        this.listener = listener;
    }

    public void setTextureView(TextureView view, boolean live, int outputWidth, int outputHeight) {
    }

    public void bindFuRender(FaceBeautyRenderer renderer) {
    }

    public void setFlipFlag(boolean flip) {
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        listener.onSurfaceTextureAvailable();
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        listener.onSurfaceTextureDestroyed();
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }

    public interface CameraRendererListener {
        void onSurfaceTextureAvailable();

        void onSurfaceTextureDestroyed();

        void onDrawFrame(int textureId);
    }
}
