package quiz.core.app.util;

/**
 * The request codes of the photo picker and how it reports back.
 */
public final class PhotoPicker {
    public static final int REQUEST_CAMERA = 2101;
    public static final int REQUEST_GALLERY = 2102;
    public static final int REQUEST_CAMERA_PERMISSION = 2103;

    public interface Callback {
        void onError();

        void onImagePicked(String path);
    }

    private PhotoPicker() {
    }
}
