// Stand-in for CameraX's ExperimentalGetImage: the opt-in marker callers put on code that uses ImageProxy.getImage().
package androidx.camera.core;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Lacks CameraX's RequiresOptIn marking, so no opt-in is enforced here.
 */
@Retention(RetentionPolicy.CLASS)
public @interface ExperimentalGetImage {
}
