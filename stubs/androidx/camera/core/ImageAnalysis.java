// Stand-in for CameraX's ImageAnalysis: a camera device stand-in for the Robolectric host. While bound, it hands
// the analyzer frames of the scene (see Scene) on the analyzer's executor, one at a time: the next frame comes a
// short pause after the previous ImageProxy was closed (keep-only-latest). It stops when unbound or when the
// executor refuses work (shut down).
package androidx.camera.core;

import android.graphics.ImageFormat;
import android.media.Image;
import android.util.Log;
import android.util.Size;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;
import java.util.concurrent.RejectedExecutionException;

public final class ImageAnalysis extends UseCase {
    public static final int STRATEGY_KEEP_ONLY_LATEST = 0;
    private static final long FRAME_PAUSE_MS = 50;

    public interface Analyzer {
        void analyze(ImageProxy image);
    }

    private Executor executor;
    private Analyzer analyzer;
    private Thread frameThread;

    private ImageAnalysis() {
    }

    public synchronized void setAnalyzer(Executor executor, Analyzer analyzer) {
        this.executor = executor;
        this.analyzer = analyzer;
    }

    @Override
    void onBoundChanged(boolean bound) {
        if (bound) {
            frameThread = new Thread(this::deliverFrames, "camera-stand-in-analysis");
            frameThread.setDaemon(true);
            frameThread.start();
        } else {
            frameThread.interrupt();
            frameThread = null;
        }
    }

    private void deliverFrames() {
        Thread self = Thread.currentThread();
        try {
            while (true) {
                Thread.sleep(FRAME_PAUSE_MS);
                Executor executor;
                Analyzer analyzer;
                synchronized (this) {
                    if (frameThread != self) {
                        return;
                    }
                    executor = this.executor;
                    analyzer = this.analyzer;
                }
                if (analyzer == null) {
                    continue;
                }
                Frame frame = new Frame(Scene.current());
                executor.execute(() -> analyzer.analyze(frame));
                frame.closed.await();
            }
        } catch (InterruptedException | RejectedExecutionException e) {
            // unbound, or the executor was shut down: no more frames
        } catch (IOException e) {
            Log.e("ImageAnalysis", "camera stand-in: cannot read the scene", e);
        }
    }

    /** A frame of the scene as CameraX hands it to analyzers. */
    private static final class Frame implements ImageProxy {
        final CountDownLatch closed = new CountDownLatch(1);
        private final SceneImage image;

        Frame(Scene scene) {
            image = new SceneImage(scene);
        }

        @Override
        public Image getImage() {
            return image;
        }

        @Override
        public int getWidth() {
            return image.getWidth();
        }

        @Override
        public int getHeight() {
            return image.getHeight();
        }

        @Override
        public ImageInfo getImageInfo() {
            // Rotation is always 0 here; CameraX reports how far to rotate the frame to match the
            // target rotation.
            return () -> 0;
        }

        @Override
        public void close() {
            image.close();
            closed.countDown();
        }
    }

    /** A YUV_420_888 image whose Y plane is the scene's luminance; the chroma planes are a constant 128. */
    private static final class SceneImage extends Image {
        private final int width;
        private final int height;
        private final long timestamp = System.nanoTime();
        private final Plane[] planes;

        SceneImage(Scene scene) {
            width = scene.width;
            height = scene.height;
            int chromaWidth = (width + 1) / 2;
            byte[] chroma = new byte[chromaWidth * ((height + 1) / 2)];
            Arrays.fill(chroma, (byte) 128);
            planes = new Plane[] {
                new SimplePlane(ByteBuffer.wrap(scene.luminance).asReadOnlyBuffer(), width),
                new SimplePlane(ByteBuffer.wrap(chroma).asReadOnlyBuffer(), chromaWidth),
                new SimplePlane(ByteBuffer.wrap(chroma).asReadOnlyBuffer(), chromaWidth),
            };
            mIsImageValid = true;
        }

        @Override
        public int getFormat() {
            return ImageFormat.YUV_420_888;
        }

        @Override
        public int getWidth() {
            return width;
        }

        @Override
        public int getHeight() {
            return height;
        }

        @Override
        public long getTimestamp() {
            return timestamp;
        }

        @Override
        public int getTransform() {
            return 0;
        }

        @Override
        public int getScalingMode() {
            return 0;
        }

        @Override
        public Plane[] getPlanes() {
            return planes;
        }

        @Override
        public void close() {
            mIsImageValid = false;
        }
    }

    private static final class SimplePlane extends Image.Plane {
        private final ByteBuffer buffer;
        private final int rowStride;

        SimplePlane(ByteBuffer buffer, int rowStride) {
            this.buffer = buffer;
            this.rowStride = rowStride;
        }

        @Override
        public int getRowStride() {
            return rowStride;
        }

        @Override
        public int getPixelStride() {
            return 1;
        }

        @Override
        public ByteBuffer getBuffer() {
            return buffer;
        }
    }

    /**
     * Every setting is ignored, so frames keep the scene's own size; CameraX chooses its output
     * resolution from the target ratio or resolution.
     */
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

        public Builder setBackpressureStrategy(int strategy) {
            return this;
        }

        public ImageAnalysis build() {
            return new ImageAnalysis();
        }
    }
}
