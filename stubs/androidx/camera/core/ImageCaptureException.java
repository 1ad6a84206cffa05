// Stand-in for CameraX's ImageCaptureException: why ImageCapture.takePicture could not save a picture.
package androidx.camera.core;

public class ImageCaptureException extends Exception {
    /**
     * Carries no error code, unlike CameraX's getImageCaptureError().
     */
    public ImageCaptureException(String message, Throwable cause) {
        super(message, cause);
    }
}
