// Stand-in for CameraX's UseCase: base of Preview, ImageAnalysis and ImageCapture; knows whether
// ProcessCameraProvider has bound it to the camera device stand-in.
package androidx.camera.core;

public abstract class UseCase {
    private boolean bound;

    UseCase() {
    }

    /** Stand-in plumbing for ProcessCameraProvider: binds the use case to the camera or unbinds it. */
    public final synchronized void setBound(boolean bound) {
        if (this.bound != bound) {
            this.bound = bound;
            onBoundChanged(bound);
        }
    }

    final synchronized boolean isBound() {
        return bound;
    }

    /** Called with the lock held when the bound state changes. */
    void onBoundChanged(boolean bound) {
    }
}
