// Stand-in for CameraX's ImageInfo: metadata of an ImageProxy frame.
package androidx.camera.core;

public interface ImageInfo {
    int getRotationDegrees();
}
