package quiz.core.app.util;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import app.StringIds;
import common.util.AppUtils;

/**
 * Takes a picture with the camera or picks one from the gallery, asking for the camera permission
 * when needed, copies it to a file of the app and reports the file's path. The activity hands its
 * results and permission results to it.
 */
public class PhotoPickerHelper {
    private final Activity activity;
    private final PhotoPicker.Callback callback;

    public PhotoPickerHelper(Activity activity, PhotoPicker.Callback callback, Bundle savedInstanceState) {
        this.activity = activity;
        this.callback = callback;
    }

    /**
     * Asks whether to use the camera or the gallery.
     */
    public void open() {
        new AlertDialog.Builder(activity)
                .setItems(new CharSequence[]{AppUtils.translate(StringIds.TR_CAMARA), AppUtils.translate(StringIds.TR_GALERIA)}, (d, which) -> {
                    if (which == 0) {
                        openCamera();
                    } else {
                        activity.startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), PhotoPicker.REQUEST_GALLERY);
                    }
                })
                .show();
    }

    private void openCamera() {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            activity.startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), PhotoPicker.REQUEST_CAMERA);
        } else {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, PhotoPicker.REQUEST_CAMERA_PERMISSION);
        }
    }

    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != PhotoPicker.REQUEST_CAMERA && requestCode != PhotoPicker.REQUEST_GALLERY || resultCode != Activity.RESULT_OK) {
            return;
        }
        File file = new File(activity.getCacheDir(), "picked_" + System.currentTimeMillis() + ".jpg");
        try (OutputStream out = new FileOutputStream(file)) {
            if (requestCode == PhotoPicker.REQUEST_CAMERA) {
                ((Bitmap) data.getExtras().get("data")).compress(Bitmap.CompressFormat.JPEG, 90, out);
            } else {
                try (InputStream in = activity.getContentResolver().openInputStream(data.getData())) {
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                    }
                }
            }
        } catch (Exception e) {
            callback.onError();
            return;
        }
        callback.onImagePicked(file.getAbsolutePath());
    }

    public void handlePermissionsResult(int requestCode, int[] grantResults) {
        if (requestCode != PhotoPicker.REQUEST_CAMERA_PERMISSION) {
            return;
        }
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            openCamera();
        } else {
            callback.onError();
        }
    }
}
