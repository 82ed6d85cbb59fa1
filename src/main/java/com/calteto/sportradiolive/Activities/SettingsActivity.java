/*
 * Builds the settings screen: a toolbar titled "Settings" in white with a back icon, and an
 * equalizer entry. A tap on the back icon calls onBackPressed, so it acts like the system Back
 * key, and a tap on the equalizer entry starts EqualizerActivity on top of this screen.
 */
package com.calteto.sportradiolive.Activities;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.calteto.sportradiolive.R;

/**
 * Settings screen; its entry opens the equalizer.
 */
public class SettingsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The toolbar must be set as the support action bar before getSupportActionBar() can
        // return it for the title call below.
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Settings");
        toolbar.setTitleTextColor(Color.WHITE);
        toolbar.setNavigationIcon(R.drawable.ic_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        findViewById(R.id.tv_equalizer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only an Intent is sent here; EqualizerActivity builds its own state once Android
                // starts it.
                startActivity(new Intent(SettingsActivity.this, EqualizerActivity.class));
            }
        });
    }
}
