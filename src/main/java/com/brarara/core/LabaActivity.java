package com.brarara.core;

import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

/**
 * Root of the app's screens. It sets up the action bar through settingActionBar when created, and
 * reads the intent extras the previous screen passed (see Params).
 */
public class LabaActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        settingActionBar();
    }

    /**
     * Called from onCreate, before the subclass has set its content. The default shows the Up
     * arrow; screens override this to set up their own bar (and may call it again once their
     * extras are read). Does nothing when the theme has no action bar.
     */
    protected void settingActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }
    }

    public void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    public boolean getBooleanExtra(String key, boolean defaultValue) {
        return getIntent().getBooleanExtra(key, defaultValue);
    }

    public int getIntegerExtra(String key, int defaultValue) {
        return getIntent().getIntExtra(key, defaultValue);
    }

    public long getLongExtra(String key, long defaultValue) {
        return getIntent().getLongExtra(key, defaultValue);
    }

    public double getDoubleExtra(String key, double defaultValue) {
        return getIntent().getDoubleExtra(key, defaultValue);
    }

    public float getFloatExtra(String key, float defaultValue) {
        return getIntent().getFloatExtra(key, defaultValue);
    }

    public String getStringExtra(String key, String defaultValue) {
        String value = getIntent().getStringExtra(key);
        return value == null ? defaultValue : value;
    }

    /**
     * The string extra, or null when there is none.
     */
    public String getStringExtra(String key) {
        return getStringExtra(key, null);
    }
}
