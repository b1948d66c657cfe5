/* Stand-in for the QSBK video tools (camera): camera look-up; no camera is found here (-1). */
package qsbk.app.ye.videotools.camera;

import android.content.Context;

public class CameraHelper {
    public CameraHelper(Context context) {
    }

    public int hasFrontCamera() {
        return -1;
    }
}
