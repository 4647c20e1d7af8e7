/*
 * Drives HomeActivity under Robolectric against the Firestore documents it reads. It checks which
 * dashboard cards each statut shows, the update prompt a newer published version raises, that
 * loading ends without a user document, that listeners end at destroy, and the drawer header and
 * logout. Each test stores the user's preferences through home, then waits with waitUntil until
 * the asynchronous store answer reveals a card. cards gives visibilities in the order consolide,
 * pole, société, so index 2 is the société card.
 */
package com.dalrinor.appcbi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.drawerlayout.widget.DrawerLayout;

import com.dalrinor.appcbi.activities.AuthenticationAct;
import com.dalrinor.appcbi.activities.ForceUpdateAsync;
import com.dalrinor.appcbi.activities.HomeActivity;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.SetOptions;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

public class HomeTest extends AppTest {

    /**
     * commit is synchronous, so HomeActivity already finds ad_2000, nom_user and description when
     * it is created; the same ad2000 also goes in the go_to_home extra.
     */
    private static HomeActivity home(String ad2000) {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("ad_2000", ad2000).putString("nom_user", "Youssef Tazi")
                .putString("description", "Contrôleur de gestion").commit();
        return start(HomeActivity.class, new Intent().putExtra("go_to_home", ad2000));
    }

    private static int[] cards(HomeActivity home) {
        return new int[]{home.findViewById(R.id.cardConsolide).getVisibility(),
                home.findViewById(R.id.cardPole).getVisibility(), home.findViewById(R.id.cardSociete).getVisibility()};
    }

    @Test
    public void cardsFollowStatut() {
        // YTAZI is expected to get the société card alone, and Home writes the statut it read,
        // here super_s, back into the default preferences.
        HomeActivity superS = home("YTAZI");
        waitUntil(() -> cards(superS)[2] == View.VISIBLE);
        assertEquals(View.GONE, cards(superS)[0]);
        assertEquals(View.GONE, cards(superS)[1]);
        assertEquals("super_s", PreferenceManager.getDefaultSharedPreferences(superS).getString("statut", null));

        HomeActivity userR = home("HIDRISSI");
        waitUntil(() -> cards(userR)[0] == View.VISIBLE);
        assertEquals(View.GONE, cards(userR)[1]);
        assertEquals(View.GONE, cards(userR)[2]);
    }

    @Test
    public void newerVersionAsksForUpdateAndOpensStore() {
        // Running AsyncTask work inline on the calling thread lets the version check Home starts
        // complete without a background executor.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        HomeActivity home = home("YTAZI");
        waitUntil(() -> cards(home)[2] == View.VISIBLE);
        // Other dialogs can be the latest one, so only an AlertDialog counts as the update prompt.
        assertFalse(ShadowDialog.getLatestDialog() instanceof AlertDialog);

        // Publishing version 1.1 in about_app/gsh_cbi while Home is open must raise the prompt;
        // its positive button opens the store page for the app's package.
        FirebaseFirestore.getInstance().collection("about_app").document("gsh_cbi")
                .set(Collections.singletonMap("version", "1.1"));
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent store = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.dalrinor.appcbi", store.getDataString());
    }

    @Test
    public void versionsCompareByWholeParts() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        HomeActivity home = home("YTAZI");
        waitUntil(() -> cards(home)[2] == View.VISIBLE);
        // Version 1.0.1 also counts as newer; that prompt is dismissed so the next check sees the
        // dialog the direct ForceUpdateAsync run shows.
        FirebaseFirestore.getInstance().collection("about_app").document("gsh_cbi")
                .set(Collections.singletonMap("version", "1.0.1"));
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        ShadowDialog.getLatestDialog().dismiss();

        // With 1.9 and 1.10 the parts are compared as numbers, 10 against 9, so 1.10 is newer,
        // although as strings "1.10" sorts before "1.9".
        new ForceUpdateAsync("1.9", "1.10", home).execute();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void loadingEndsWithoutUserDocumentAndListenersStopAtDestroy() {
        // NOBODY has no users document, yet the loading dialog must close once the main looper is
        // idle.
        HomeActivity unknown = home("NOBODY");
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // ad_2000 still holds NOBODY, so it is set back to YTAZI; a controller is kept so the test
        // can drive the lifecycle.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("ad_2000", "YTAZI").commit();
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class,
                new Intent().putExtra("go_to_home", "YTAZI")).setup();
        HomeActivity home = controller.get();
        waitUntil(() -> cards(home)[2] == View.VISIBLE);
        controller.pause().stop().destroy();
        // The merge makes YTAZI super_c and keeps the other fields; Home is destroyed, so its
        // consolide card must stay GONE.
        FirebaseFirestore.getInstance().collection("users").document("YTAZI")
                .set(Collections.singletonMap("statut", "super_c"), SetOptions.merge());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, cards(home)[0]);
    }

    @Test
    public void headerDrawerAndLogout() {
        HomeActivity home = home("YTAZI");
        waitUntil(() -> cards(home)[2] == View.VISIBLE);
        NavigationView nav = home.findViewById(R.id.nav_view);
        assertTrue(texts(nav.getHeaderView(0)).containsAll(Arrays.asList("Youssef Tazi", "Contrôleur de gestion")));
        DrawerLayout drawer = home.findViewById(R.id.drawer_layout);
        home.findViewById(R.id.settings).performClick();
        // Each pass advances the main looper by 100 ms and lets the drawer step its slide, until
        // the left drawer counts as open.
        waitUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            drawer.computeScroll();
            return drawer.isDrawerOpen(Gravity.LEFT);
        });

        // Accepting the logout confirmation finishes Home, removes all four user keys and starts
        // AuthenticationAct.
        nav.getMenu().performIdentifierAction(R.id.nav_logout, 0);
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        Dialog confirm = ShadowDialog.getLatestDialog();
        ((AlertDialog) confirm).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(home::isFinishing);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(home);
        for (String key : new String[]{"ad_2000", "nom_user", "description", "statut"}) assertNull(prefs.getString(key, null));
        assertEquals(AuthenticationAct.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }
}
