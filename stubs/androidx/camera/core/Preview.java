// Stand-in for CameraX's Preview: the camera device stand-in has no picture to show on screen, so the preview
// use case only accepts its settings and a PreviewView's surface provider.
package androidx.camera.core;

import android.util.Size;

public final class Preview extends UseCase {
    /** What PreviewView.getSurfaceProvider() hands out; the stand-in draws nothing on it. */
    public interface SurfaceProvider {
    }

    private Preview() {
    }

    public void setSurfaceProvider(SurfaceProvider surfaceProvider) {
    }

    public static final class Builder {
        public Builder setTargetAspectRatio(int aspectRatio) {
            return this;
        }

        public Builder setTargetRotation(int rotation) {
            return this;
        }

        public Builder setTargetResolution(Size resolution) {
            return this;
        }

        public Preview build() {
            return new Preview();
        }
    }
}
