/*
 * Photo editor that holds the current bitmap in photo and shows it in preview. Each rotate tap
 * replaces photo with a copy turned 90 degrees clockwise. Accept writes photo as a JPEG into the
 * cache directory and returns that file's path. On a write failure, a message is shown and the
 * screen stays open without a result.
 */
package com.zenmeren.wikiquiz.photoeditor;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import app.Ids;
import app.LayoutIds;
import app.StringIds;
import common.util.AppUtils;

/**
 * Shows a picked photo, turns it a quarter at a time, and on accept saves it to a file whose path
 * it returns as "path". Started for result 7.
 */
public class PhotoEditorActivity extends AppCompatActivity {

    public Bitmap photo;
    public ImageView preview;

    public static void start(Activity activity, String path) {
        // The path extra carries the input file's location; the result reuses the same key for the
        // saved file.
        activity.startActivityForResult(new Intent(activity, PhotoEditorActivity.class).putExtra("path", path), 7);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_photo_editor);
        photo = BitmapFactory.decodeFile(getIntent().getStringExtra("path"));
        preview = (ImageView) findViewById(Ids.iv_photo_editor);
        preview.setImageBitmap(photo);

        Button rotate = (Button) findViewById(Ids.btn_photo_editor_rotate);
        rotate.setText(AppUtils.translate(StringIds.TR_ROTAR));
        rotate.setOnClickListener(v -> {
            Matrix quarter = new Matrix();
            quarter.postRotate(90);
            // Each tap builds a new bitmap from the current one, so rotations accumulate and the
            // sides swap: a 400x300 photo becomes 300x400. The final true smooths the image when
            // it is resampled.
            photo = Bitmap.createBitmap(photo, 0, 0, photo.getWidth(), photo.getHeight(), quarter, true);
            preview.setImageBitmap(photo);
        });

        Button accept = (Button) findViewById(Ids.btn_photo_editor_accept);
        accept.setText(AppUtils.translate(StringIds.TR_ACEPTAR));
        accept.setOnClickListener(v -> {
            // The current time in milliseconds keeps successive saves from overwriting one
            // another.
            File file = new File(getCacheDir(), "avatar_" + System.currentTimeMillis() + ".jpg");
            // try-with-resources closes the stream before the result is set, so the file is
            // complete when the path is returned.
            try (OutputStream out = new FileOutputStream(file)) {
                // The quality is 90 on JPEG's 0 to 100 scale.
                photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
            } catch (IOException e) {
                AppUtils.showMessage(this, AppUtils.translate(StringIds.TR_ERROR_NO_HA_PODIDO_TOMARSE_LA_IMAGEN));
                return;
            }
            setResult(RESULT_OK, new Intent().putExtra("path", file.getAbsolutePath()));
            finish();
        });
    }
}
