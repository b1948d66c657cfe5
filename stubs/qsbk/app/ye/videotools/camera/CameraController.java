/* Stand-in for the QSBK video tools (camera): a camera that opens nothing (never enabled, size 0). */
package qsbk.app.ye.videotools.camera;

import android.os.Looper;

public class CameraController {
    private final int cameraId;

    public CameraController(int cameraId, CameraHelper helper, CameraRenderer renderer, Looper looper) {
        this.cameraId = cameraId;
    }

    public void setLiveFlag() {
    }

    public void setUpCamera() {
    }

    public void releaseCamera() {
    }

    public void switchCamera() {
    }

    public boolean isCameraEnable() {
        return false;
    }

    public int getCameraFacing() {
        return cameraId;
    }

    public int getCameraWidth() {
        return 0;
    }

    public int getCameraHeight() {
        return 0;
    }

    public int getCameraOrientation() {
        return 0;
    }
}
