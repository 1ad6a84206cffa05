// Stand-in for CameraX's ProcessCameraProvider: the process-wide entry to the camera device stand-in. Binding a
// use case starts it (ImageAnalysis frames begin to flow); unbindAll, or the owner's lifecycle reaching DESTROYED,
// unbinds it.
package androidx.camera.lifecycle;

import android.content.Context;
import androidx.camera.core.Camera;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.UseCase;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public final class ProcessCameraProvider {
    private static final ProcessCameraProvider INSTANCE = new ProcessCameraProvider();

    private final Camera camera = new Camera();
    private final Map<UseCase, LifecycleOwner> bound = new LinkedHashMap<>();
    private final Map<LifecycleOwner, LifecycleEventObserver> watched = new HashMap<>();

    private ProcessCameraProvider() {
    }

    public static ListenableFuture<ProcessCameraProvider> getInstance(Context context) {
        return Futures.immediateFuture(INSTANCE);
    }

    public synchronized Camera bindToLifecycle(
            LifecycleOwner owner, CameraSelector cameraSelector, UseCase... useCases) {
        Lifecycle lifecycle = owner.getLifecycle();
        if (lifecycle.getCurrentState() == Lifecycle.State.DESTROYED) {
            throw new IllegalArgumentException("Cannot bind use cases to a destroyed lifecycle");
        }
        for (UseCase useCase : useCases) {
            // A use case already bound to another owner is moved over silently; CameraX throws
            // IllegalStateException instead.
            bound.put(useCase, owner);
            // Frames start at once whatever the lifecycle state; CameraX runs bound use cases only
            // while the owner is at least STARTED.
            useCase.setBound(true);
        }
        if (!watched.containsKey(owner)) {
            LifecycleEventObserver observer = (source, event) -> {
                if (event == Lifecycle.Event.ON_DESTROY) {
                    unbindOwner(source);
                }
            };
            watched.put(owner, observer);
            lifecycle.addObserver(observer);
        }
        return camera;
    }

    public synchronized void unbindAll() {
        for (UseCase useCase : bound.keySet()) {
            useCase.setBound(false);
        }
        bound.clear();
    }

    private synchronized void unbindOwner(LifecycleOwner owner) {
        for (Iterator<Map.Entry<UseCase, LifecycleOwner>> it = bound.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<UseCase, LifecycleOwner> entry = it.next();
            if (entry.getValue() == owner) {
                entry.getKey().setBound(false);
                it.remove();
            }
        }
        owner.getLifecycle().removeObserver(watched.remove(owner));
    }
}
