/*
 * Walks AuthenticationAct through empty fields, a wrong password and the right one for the LFARES
 * account, then checks the preferences and the Home intent the login leaves. After signing out, a
 * reopened screen must prefill the stored email, and a second login must give the same Firebase
 * uid, which logIn also finds in the users/LFARES document.
 */
package com.dalrinor.appcbi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.dalrinor.appcbi.activities.AuthenticationAct;
import com.dalrinor.appcbi.activities.HomeActivity;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;

import org.junit.Test;

public class LoginTest extends AppTest {

    @Test
    public void emptyFieldsThenWrongPasswordThenSeedUserOpensHome() {
        AuthenticationAct login = start(AuthenticationAct.class, new Intent());
        EditText user = login.findViewById(R.id.username), pwd = login.findViewById(R.id.password);
        Button go = login.findViewById(R.id.connexion);
        // With both fields empty, each field gets an error while the button stays enabled and the
        // progress bar hidden.
        go.performClick();
        assertEquals("Username obligatoire", user.getError().toString());
        assertEquals("Mot de passe obligatoire", pwd.getError().toString());
        assertTrue(go.isEnabled());
        assertEquals(View.GONE, login.findViewById(R.id.progressBar).getVisibility());

        // Only the bare username is typed; the address later stored and prefilled is the full
        // email.
        user.setText("leila.fares");
        pwd.setText("wrong");
        go.performClick();
        // Waiting for the button to be enabled again lets the failed sign-in finish before its
        // error is read.
        waitUntil(go::isEnabled);
        assertEquals("Email ou mot de passe invalide", pwd.getError().toString());
        assertNull(shadowOf(login).getNextStartedActivity());

        String uid = logIn(login, "Passw0rd");
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(login);
        assertEquals("LFARES", prefs.getString("ad_2000", null));
        assertEquals("Leila Fares", prefs.getString("nom_user", null));
        assertEquals("Responsable Pôle Agriculture", prefs.getString("description", null));
        assertEquals("Agrinova", prefs.getString("company_user", null));
        assertEquals("leila.fares@corp.example", prefs.getString("email", null));
        assertTrue(prefs.getString("picture", "").startsWith("iVBORw0KGgo"));

        FirebaseAuth.getInstance().signOut();
        AuthenticationAct again = start(AuthenticationAct.class, new Intent());
        assertEquals("leila.fares@corp.example", ((EditText) again.findViewById(R.id.username)).getText().toString());
        // The second login must end with the same uid as the first.
        assertEquals(uid, logIn(again, "Passw0rd"));
    }

    /**
     * Types the password beside whatever username the screen holds, waits for the screen to
     * finish, checks the Home intent carries LFARES and returns the signed-in uid.
     */
    private static String logIn(AuthenticationAct login, String password) {
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.connexion).performClick();
        waitUntil(login::isFinishing);
        Intent home = shadowOf(login).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("LFARES", home.getStringExtra("go_to_home"));
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        assertEquals(uid, FirebaseFirestore.getInstance().collection("users").document("LFARES").get().getResult().getString("uid"));
        return uid;
    }
}
