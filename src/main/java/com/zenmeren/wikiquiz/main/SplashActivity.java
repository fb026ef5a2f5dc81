/*
 * Launch activity that always forwards to WorldFormActivity, then finishes so that back never
 * returns to it.
 */
package com.zenmeren.wikiquiz.main;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.zenmeren.wikiquiz.login.WorldFormActivity;

import app.util.AppContext;

/**
 * The launcher: a logged user goes through the world form's flow for its saved world token (login,
 * icons and translations, then its next screen), anyone else to the world-token form.
 */
public class SplashActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent form = new Intent(this, WorldFormActivity.class);
        // With a session, the form is opened as a VIEW of a wikiquiz link that carries the saved
        // world token. Without one, the form opens plainly.
        if (AppContext.getInstance().hasSession()) {
            // Uri.encode escapes the token so that characters such as & or = cannot break the
            // query string.
            form.setAction(Intent.ACTION_VIEW).setData(Uri.parse("wikiquiz://world?world_token=" + Uri.encode(AppContext.getInstance().getWorldToken())));
        }
        startActivity(form);
        finish();
    }
}
