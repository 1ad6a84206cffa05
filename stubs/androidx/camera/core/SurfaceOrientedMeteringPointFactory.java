// Stand-in for CameraX's SurfaceOrientedMeteringPointFactory: makes MeteringPoints for FocusMeteringAction.
package androidx.camera.core;

public final class SurfaceOrientedMeteringPointFactory {
    public SurfaceOrientedMeteringPointFactory(float width, float height) {
    }

    /**
     * Ignores x and y; CameraX maps them onto the surface.
     */
    public MeteringPoint createPoint(float x, float y) {
        return new MeteringPoint();
    }
}
