/*
 * Shows a fixed version label on the about screen: onCreate inflates the layout, binds the version
 * TextView, then fills it.
 */
package com.dalrinor.appcbi.activities;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.dalrinor.appcbi.R;

public class AboutAppAct extends AppCompatActivity {

    private TextView versionTV;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.about_app_act);
        // initView has to run before populateFields, which writes to versionTV.
        initView();
        populateFields();
    }

    private void populateFields() {
        versionTV.setText("Version 1.0");
    }

    private void initView() {
        versionTV = findViewById(R.id.versionTV);
    }
}
