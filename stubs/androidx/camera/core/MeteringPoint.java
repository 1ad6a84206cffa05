// Stand-in for CameraX's MeteringPoint: a point to focus on, made by SurfaceOrientedMeteringPointFactory; the
// camera device stand-in does not focus, so it holds nothing.
package androidx.camera.core;

public final class MeteringPoint {
    MeteringPoint() {
    }
}
