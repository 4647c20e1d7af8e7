/*
 * These tests check that the start screen sends a user with nothing stored to login, and a stored
 * user to Home.
 */
package com.dalrinor.appcbi;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.dalrinor.appcbi.activities.AuthenticationAct;
import com.dalrinor.appcbi.activities.CheckAuth;
import com.dalrinor.appcbi.activities.HomeActivity;

import org.junit.Test;

public class StartTest extends AppTest {

    @Test
    public void nothingStoredOpensLoginAndStoredUserOpensHome() {
        CheckAuth first = start(CheckAuth.class, new Intent());
        assertEquals(AuthenticationAct.class.getName(), shadowOf(first).getNextStartedActivity().getComponent().getClassName());

        // commit() writes synchronously, so the second start reads the user stored here.
        android.preference.PreferenceManager.getDefaultSharedPreferences(first).edit().putString("ad_2000", "SBENALI").commit();
        CheckAuth again = start(CheckAuth.class, new Intent());
        Intent home = shadowOf(again).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        // The stored user is passed on to Home as "go_to_home".
        assertEquals("SBENALI", home.getStringExtra("go_to_home"));
    }
}
