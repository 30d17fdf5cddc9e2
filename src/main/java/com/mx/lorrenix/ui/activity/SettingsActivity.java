/*
 * Settings screen whose one switch mirrors the stored real-time flag: it is read from Set on
 * create and written back on every toggle, so the preferences stay the single source of the value.
 */
package com.mx.lorrenix.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.CompoundButton;
import android.widget.Switch;

import androidx.appcompat.app.AppCompatActivity;

import com.mx.lorrenix.R;
import com.mx.lorrenix.util.Set;

/**
 * Settings screen: switches real-time mode, in which MainService checks the locks as soon as the
 * accessibility settings change.
 */
public class SettingsActivity extends AppCompatActivity {

    public static void startActivity(Context context) {
        context.startActivity(new Intent(context, SettingsActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        // Set reads the static preferences, so BasePreferences.init must have run earlier in the
        // process.
        Switch swRealTime = findViewById(R.id.swRealTime);
        // The stored state is applied before the listener is attached, so restoring it does not
        // write the value straight back.
        swRealTime.setChecked(Set.isRealTime());
        swRealTime.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Set.setRealTime(isChecked);
            }
        });
    }
}
