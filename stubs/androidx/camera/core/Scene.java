// Part of the CameraX stand-in: what the camera device stand-in sees. The scene is the picture file named by the
// system property "camera.scene" (PNG or JPEG); when unset, a plain grey 640x480 frame.
package androidx.camera.core;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import com.google.zxing.RGBLuminanceSource;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;

final class Scene {
    static final String PROPERTY = "camera.scene";
    private static final int GREY_WIDTH = 640;
    private static final int GREY_HEIGHT = 480;
    private static final int GREY = 0x80;

    private static String cachedKey;
    private static Scene cached;

    final int width;
    final int height;
    /** One byte per pixel, row by row (row stride = width). */
    final byte[] luminance;

    private Scene(int width, int height, byte[] luminance) {
        this.width = width;
        this.height = height;
        this.luminance = luminance;
    }

    private static String path() {
        return System.getProperty(PROPERTY, "");
    }

    /** The scene as it is now; the picture is decoded again only when the property or the file changes. */
    static synchronized Scene current() throws IOException {
        String path = path();
        File file = new File(path);
        String key = path.isEmpty() ? "" : path + '@' + file.lastModified() + '#' + file.length();
        if (cached == null || !key.equals(cachedKey)) {
            cached = path.isEmpty() ? grey() : load(path);
            cachedKey = key;
        }
        return cached;
    }

    private static Scene grey() {
        byte[] luminance = new byte[GREY_WIDTH * GREY_HEIGHT];
        Arrays.fill(luminance, (byte) GREY);
        return new Scene(GREY_WIDTH, GREY_HEIGHT, luminance);
    }

    private static Scene load(String path) throws IOException {
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap == null) {
            throw new IOException(PROPERTY + " " + path + " is not a readable picture");
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        return new Scene(width, height, new RGBLuminanceSource(width, height, pixels).getMatrix());
    }

    /** Writes the scene as a picture file: a copy of the scene file, or the grey frame as a JPEG. */
    static void writePicture(File out) throws IOException {
        String path = path();
        if (!path.isEmpty()) {
            Files.copy(new File(path).toPath(), out.toPath(), StandardCopyOption.REPLACE_EXISTING);
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(GREY_WIDTH, GREY_HEIGHT, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF000000 | GREY << 16 | GREY << 8 | GREY);
        try (OutputStream stream = new FileOutputStream(out)) {
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 90, stream)) {
                throw new IOException("Could not encode the grey frame");
            }
        }
    }
}
