// Stand-in for CameraX's PreviewView: a plain View (inflated from layout XML) that hands out a surface provider
// for Preview; the camera device stand-in shows no picture in it.
package androidx.camera.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import androidx.camera.core.Preview;

/**
 * Extends View rather than CameraX's FrameLayout, so it holds no children.
 */
public class PreviewView extends View {
    private final Preview.SurfaceProvider surfaceProvider = new Preview.SurfaceProvider() {
    };

    public PreviewView(Context context) {
        super(context);
    }

    public PreviewView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Preview.SurfaceProvider getSurfaceProvider() {
        return surfaceProvider;
    }
}
