/*
 * Routes app start-up: if a saved ad_2000 value exists it opens HomeActivity with that value as
 * the go_to_home extra, otherwise it opens the login screen; in both cases it finishes itself so
 * Back does not return here.
 */
package com.dalrinor.appcbi.activities;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.dalrinor.appcbi.R;
import com.dalrinor.appcbi.managers.SharedPreferenceManager;

public class CheckAuth extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.check_auth_act);
        checkAuth();
    }

    private void checkAuth() {
        // "empty" is passed as the fallback, so it marks that no ad_2000 has been saved yet by a
        // successful login.
        String ad2000 = SharedPreferenceManager.getString(this, "ad_2000", "empty");
        if (!ad2000.equals("empty")) {
            Intent intent = new Intent(this, HomeActivity.class);
            intent.putExtra("go_to_home", ad2000);
            startActivity(intent);
            finish();
        } else {
            startActivity(new Intent(this, AuthenticationAct.class));
            finish();
        }
    }
}
