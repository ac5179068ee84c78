/*
 * Stand-in for the camera manager of a camera barcode-scanner library, which the app cannot
 * have. The camera is a device: this class only opens it on request and gives it back. A scan is
 * the device calling CaptureActivity.handleDecode with the decoded com.google.zxing.Result; runs
 * and tests do exactly that.
 */
package jim.h.common.android.lib.zxing.camera;

import android.hardware.Camera;

/**
 * Holds the one camera the capture screen uses.
 */
public final class CameraManager {

    private static CameraManager cameraManager;

    private Camera camera;

    private CameraManager() {
    }

    public static synchronized CameraManager get() {
        if (cameraManager == null) {
            cameraManager = new CameraManager();
        }
        return cameraManager;
    }

    /**
     * The back camera, opened on first use.
     *
     * @return the camera, or null when the device has none or it cannot be opened
     */
    public Camera getCamera() {
        if (camera == null && Camera.getNumberOfCameras() > 0) {
            try {
                camera = Camera.open();
            } catch (RuntimeException e) {
                // In use by another app, or no permission.
                camera = null;
            }
        }
        return camera;
    }

    /** Gives the camera back, if it is open. */
    public void closeDriver() {
        if (camera != null) {
            camera.release();
            camera = null;
        }
    }
}
