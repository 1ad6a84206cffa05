// Stand-in for ML Kit's InputImage: the luminance (grey levels) of a camera frame or a picture file, ready for
// the ZXing-based BarcodeScanner stand-in. Rotation is not applied: barcode boxes are in the source image's pixels.
package com.google.mlkit.vision.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.Image;
import android.net.Uri;
import com.google.zxing.LuminanceSource;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.RGBLuminanceSource;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

public final class InputImage {
    private final LuminanceSource luminanceSource;

    private InputImage(LuminanceSource luminanceSource) {
        this.luminanceSource = luminanceSource;
    }

    /** Reads the luminance from plane 0 (Y) of the image, honouring its row and pixel strides. */
    public static InputImage fromMediaImage(Image image, int rotationDegrees) {
        int width = image.getWidth();
        int height = image.getHeight();
        Image.Plane plane = image.getPlanes()[0];
        ByteBuffer buffer = plane.getBuffer();
        int rowStride = plane.getRowStride();
        int pixelStride = plane.getPixelStride();
        byte[] luminance = new byte[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                luminance[y * width + x] = buffer.get(y * rowStride + x * pixelStride);
            }
        }
        return new InputImage(
                new PlanarYUVLuminanceSource(luminance, width, height, 0, 0, width, height, false));
    }

    /** Decodes the picture at uri through the context's ContentResolver. */
    public static InputImage fromFilePath(Context context, Uri uri) throws IOException {
        Bitmap bitmap;
        try (InputStream stream = context.getContentResolver().openInputStream(uri)) {
            if (stream == null) {
                throw new FileNotFoundException("Cannot open " + uri);
            }
            bitmap = BitmapFactory.decodeStream(stream);
        }
        if (bitmap == null) {
            throw new IOException("Cannot decode the picture at " + uri);
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        return new InputImage(new RGBLuminanceSource(width, height, pixels));
    }

    /** Stand-in plumbing for BarcodeScanner: the image's grey levels as ZXing reads them. */
    public LuminanceSource getLuminanceSource() {
        return luminanceSource;
    }
}
