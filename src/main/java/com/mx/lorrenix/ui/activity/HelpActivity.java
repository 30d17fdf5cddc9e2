/*
 * Help screen that only inflates its layout; the static starter lets any Context open it without
 * building the Intent itself.
 */
package com.mx.lorrenix.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.mx.lorrenix.R;

/**
 * Shows how the two working modes and the lock work.
 */
public class HelpActivity extends AppCompatActivity {

    public static void startActivity(Context context) {
        // An explicit Intent, so only this activity can answer it.
        context.startActivity(new Intent(context, HelpActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
    }
}
