// Stand-in for CameraX's ImageProxy: one camera frame handed to an ImageAnalysis.Analyzer; closing it lets the
// next frame come.
package androidx.camera.core;

import android.media.Image;

public interface ImageProxy extends AutoCloseable {
    Image getImage();

    int getWidth();

    int getHeight();

    ImageInfo getImageInfo();

    @Override
    void close();
}
