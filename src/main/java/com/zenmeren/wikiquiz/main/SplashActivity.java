package com.zenmeren.wikiquiz.main;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.zenmeren.wikiquiz.login.WorldFormActivity;

import app.util.AppContext;
import app.util.PermissionHelper;

/**
 * The launcher: a logged user goes on to its next screen, anyone else to the world-token form.
 */
public class SplashActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (AppContext.getInstance().hasSession()) {
            PermissionHelper.startNextScreen(this);
        } else {
            startActivity(new Intent(this, WorldFormActivity.class));
        }
        finish();
    }
}
