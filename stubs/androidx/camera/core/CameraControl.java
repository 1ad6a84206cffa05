// Stand-in for CameraX's CameraControl: torch and focus requests of the camera device stand-in; they complete at
// once, and the torch state stays readable.
package androidx.camera.core;

import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;

public final class CameraControl {
    private volatile boolean torchOn;

    CameraControl() {
    }

    public ListenableFuture<Void> enableTorch(boolean torch) {
        torchOn = torch;
        return Futures.immediateVoidFuture();
    }

    public boolean isTorchOn() {
        return torchOn;
    }

    /**
     * Ignores the action; CameraX instead meters and returns a FocusMeteringResult.
     */
    public ListenableFuture<Void> startFocusAndMetering(FocusMeteringAction action) {
        return Futures.immediateVoidFuture();
    }
}
