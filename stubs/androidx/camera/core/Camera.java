// Stand-in for CameraX's Camera: the one camera of the camera device stand-in, as returned by
// ProcessCameraProvider.bindToLifecycle.
package androidx.camera.core;

public final class Camera {
    private final CameraControl cameraControl = new CameraControl();

    public CameraControl getCameraControl() {
        return cameraControl;
    }
}
