/*
 * Forwards every activity result only to the app-wide bridge from AppController, without calling
 * the superclass handler.
 */
package com.app.jokes.base;

import android.content.Intent;

import com.app.activity.YWBaseActivity;
import com.app.controller.AppController;

public class JokeBaseActivity extends YWBaseActivity {

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        AppController.getBridge().onActivityResult(requestCode, resultCode, data);
    }
}
