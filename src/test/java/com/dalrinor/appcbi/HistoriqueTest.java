/*
 * Drives the history screens end to end. signIn stores ad_2000 and starts HomeActivity; history
 * then opens HistoriqueActivity and waits for a row count. ids and visits read the models behind
 * the two ListViews, tap clicks a row, pick and close work the filter dialog's multi-choice
 * pickers, and pull triggers a swipe refresh. The tests cover the admin list and its details
 * screen, filtering by société, pickers closed without Ok, reloads after store writes, and a
 * destroyed screen ignoring later writes.
 */
package com.dalrinor.appcbi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dalrinor.appcbi.activities.HistoriqueActivity;
import com.dalrinor.appcbi.activities.HistoriqueDetails;
import com.dalrinor.appcbi.activities.HomeActivity;
import com.dalrinor.appcbi.managers.FirebaseManager;
import com.dalrinor.appcbi.models.HistoriqueDetailsModel;
import com.dalrinor.appcbi.models.HistoriqueModel;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.Timestamp;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.SetOptions;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HistoriqueTest extends AppTest {

    static HomeActivity signIn(String ad2000) {
        // commit() writes synchronously, so the value is in place before HomeActivity starts.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("ad_2000", ad2000).commit();
        HomeActivity home = start(HomeActivity.class, new Intent().putExtra("go_to_home", ad2000));
        // Checks the ad2000 too, because FirebaseManager keeps its user in a static field that
        // outlives earlier tests; a non-null user alone could be the previous sign-in.
        waitUntil(() -> FirebaseManager.getAuthenticatedUser() != null && ad2000.equals(FirebaseManager.getAuthenticatedUser().getAd2000()));
        return home;
    }

    static HistoriqueActivity history(String ad2000, int rows) {
        signIn(ad2000);
        HistoriqueActivity h = start(HistoriqueActivity.class, new Intent());
        // For rows 0 the condition holds immediately, before any load.
        waitUntil(() -> ids(h).size() == rows);
        return h;
    }

    static ListView list(HistoriqueActivity h) {
        return h.findViewById(R.id.historiqueLV);
    }

    static List<String> ids(HistoriqueActivity h) {
        List<String> out = new ArrayList<>();
        ListView lv = list(h);
        // With no adapter yet, the result is an empty list rather than an exception.
        for (int i = 0; lv.getAdapter() != null && i < lv.getAdapter().getCount(); i++) {
            out.add(((HistoriqueModel) lv.getAdapter().getItem(i)).getAd2000());
        }
        return out;
    }

    static void tap(ListView lv, int position) {
        // populateItems lays the rows out so that getChildAt returns a view. The position doubles
        // as the row id.
        shadowOf(lv).populateItems();
        lv.performItemClick(lv.getChildAt(position), position, position);
    }

    static List<String> visits(HistoriqueDetails d) {
        List<String> out = new ArrayList<>();
        ListView lv = d.findViewById(R.id.historique_detailsLV);
        for (int i = 0; lv.getAdapter() != null && i < lv.getAdapter().getCount(); i++) {
            // getRapport gives the report name of each visit, in displayed order.
            out.add(((HistoriqueDetailsModel) lv.getAdapter().getItem(i)).getRapport());
        }
        return out;
    }

    /** Picks the named rows in the multi-choice picker opened by the field, then Ok. */
    static void pick(EditText field, String... names) {
        field.performClick();
        // The picker is the dialog opened most recently, which is the one the field's click
        // showed.
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView lv = picker.getListView();
        for (String name : names) {
            for (int i = 0; i < lv.getAdapter().getCount(); i++) {
                // Names with no matching entry are skipped. With no names, the picker is confirmed
                // with nothing newly chosen.
                if (name.equals(lv.getAdapter().getItem(i))) tap(lv, i);
            }
        }
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waiting for the dismissal lets the Ok handler finish before the caller reads the field.
        waitUntil(() -> !picker.isShowing());
    }

    @Test
    public void adminSeesEveryLastVisitNewestFirstAndTapOpensDetails() {
        HomeActivity home = signIn("SBENALI");
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.historique_nav_barre, 0);
        HistoriqueActivity h = follow(home, HistoriqueActivity.class);
        waitUntil(() -> ids(h).size() == 5);
        assertEquals(Arrays.asList("SBENALI", "NHADDAD", "OCHERKI", "LFARES", "IAMRANI"), ids(h));

        // Row 1 is NHADDAD, whose name, description and picture go to HistoriqueDetails as extras.
        tap(list(h), 1);
        Intent next = shadowOf(h).getNextStartedActivity();
        assertEquals(HistoriqueDetails.class.getName(), next.getComponent().getClassName());
        assertEquals("NHADDAD", next.getStringExtra("ad_2000"));
        assertEquals("Nadia Haddad", next.getStringExtra("nom_user"));
        assertEquals("Directrice Commerciale Groupe", next.getStringExtra("description"));
        assertEquals("iVBORw0KGgoAAAANSUhEUgAAAAgAAAAICAIAAABLbSncAAAAEUlEQVR42mM4EWWDFTEMLQkAU8ZXgWpwMj4AAAAASUVORK5CYII=", next.getStringExtra("picture"));
    }

    @Test
    public void filterDialogAfterRefreshListsEachUserOnceNarrowsBySocieteAndTapOpensTheShownUser() throws Exception {
        HistoriqueActivity h = history("SBENALI", 5);
        ListAdapter before = list(h).getAdapter();
        // The refresh replaces the adapter, so waiting for a different instance confirms the
        // reload.
        pull(h.findViewById(R.id.swipeLayout));
        waitUntil(() -> list(h).getAdapter() != before);
        h.findViewById(R.id.filterbutton).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.ad2000ET).performClick();
        AlertDialog ad2000 = (AlertDialog) ShadowDialog.getLatestDialog();
        // Six entries after the refresh means reloading did not add the users to the ad2000 picker
        // again.
        assertEquals(6, ad2000.getListView().getAdapter().getCount());
        // Closed with the negative button, which leaves the field unchanged.
        ad2000.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        EditText societe = dialog.findViewById(R.id.societeET);
        assertEquals("Tous", societe.getText().toString());
        assertEquals("Tous", ((EditText) dialog.findViewById(R.id.nomET)).getText().toString());

        // Ok with nothing selected leaves the société field empty, so Display shows this error,
        // keeps the dialog open and leaves the five rows.
        pick(societe);
        dialog.findViewById(R.id.displayBtn).performClick();
        assertEquals("Societe obligatoire", societe.getError().toString());
        assertTrue(dialog.isShowing());
        assertEquals(5, ids(h).size());

        pick(societe, "Agrinova");
        assertEquals("Agrinova", societe.getText().toString());
        dialog.findViewById(R.id.displayBtn).performClick();
        // Agrinova keeps two rows: OCHERKI, then LFARES.
        waitUntil(() -> ids(h).size() == 2);
        assertEquals(Arrays.asList("OCHERKI", "LFARES"), ids(h));

        // Row 0 now opens OCHERKI, the row shown after filtering, not SBENALI from the unfiltered
        // list.
        tap(list(h), 0);
        assertEquals("OCHERKI", shadowOf(h).getNextStartedActivity().getStringExtra("ad_2000"));
    }

    /** Opens the field's picker and closes it without Ok: with Fermer, or with back. */
    static void close(EditText field, boolean fermer) {
        field.performClick();
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        // Back is sent to the picker itself, as the device back key would be.
        if (fermer) picker.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        else picker.onBackPressed();
        waitUntil(() -> !picker.isShowing());
    }

    @Test
    public void pickersClosedWithoutOkKeepTheChoiceTheFieldsShow() {
        HistoriqueActivity h = history("SBENALI", 5);
        h.findViewById(R.id.filterbutton).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText nom = dialog.findViewById(R.id.nomET);
        EditText ad2000 = dialog.findViewById(R.id.ad2000ET);
        EditText societe = dialog.findViewById(R.id.societeET);
        // Both choices are confirmed with Ok; each picker is then reopened and closed without Ok
        // to check that the fields keep them.
        pick(ad2000, "OCHERKI");
        pick(societe, "Agrinova");
        close(nom, true);
        close(ad2000, false);
        close(societe, true);
        assertEquals(Arrays.asList("Tous", "OCHERKI", "Agrinova"),
                Arrays.asList(nom.getText().toString(), ad2000.getText().toString(), societe.getText().toString()));
        dialog.findViewById(R.id.displayBtn).performClick();
        waitUntil(() -> !dialog.isShowing());
        // The confirmed OCHERKI choice applies, leaving one row.
        assertEquals(Collections.singletonList("OCHERKI"), ids(h));
    }

    @Test
    public void ownHistoryPicksListTheUserOnceAfterAnUpdateAndAClosedScreenStopsListening() throws Exception {
        signIn("OCHERKI");
        // The controller is kept so the screen can be paused, stopped and destroyed later.
        ActivityController<HistoriqueActivity> screen = Robolectric.buildActivity(HistoriqueActivity.class, new Intent()).setup();
        HistoriqueActivity h = screen.get();
        waitUntil(() -> ids(h).size() == 1);
        DocumentReference doc = FirebaseFirestore.getInstance().collection("users").document("OCHERKI");
        ListAdapter first = list(h).getAdapter();
        // A merge write on the user's document makes the screen rebuild its list, which replaces
        // the adapter.
        doc.set(Collections.singletonMap("description", "Analyste"), SetOptions.merge());
        waitUntil(() -> list(h).getAdapter() != first);
        h.findViewById(R.id.filterbutton).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.nomET).performClick();
        // The name picker lists 2 entries after the update, so the reload did not add OCHERKI
        // again.
        assertEquals(2, ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getAdapter().getCount());

        ListAdapter second = list(h).getAdapter();
        pull(h.findViewById(R.id.swipeLayout));
        waitUntil(() -> list(h).getAdapter() != second);
        // After destroy, a further write must leave the displayed adapter untouched once the
        // looper is idle.
        screen.pause().stop().destroy();
        ListAdapter shown = list(h).getAdapter();
        doc.set(Collections.singletonMap("description", "Analyste senior"), SetOptions.merge());
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(shown, list(h).getAdapter());
    }

    @Test
    public void detailsShowHeaderAndVisitsNewestFirstAndRefreshReloads() throws Exception {
        HistoriqueActivity h = history("NHADDAD", 4);
        // Row 0 is NHADDAD's own entry.
        tap(list(h), 0);
        HistoriqueDetails d = follow(h, HistoriqueDetails.class);
        assertEquals("Nadia Haddad", ((TextView) d.findViewById(R.id.nomTV)).getText().toString());
        assertEquals("Directrice Commerciale Groupe", ((TextView) d.findViewById(R.id.descriptionTV)).getText().toString());
        waitUntil(() -> visits(d).size() == 3);
        assertEquals(Arrays.asList("Ventes Agrinova", "Ventes Groupe", "Tableau de bord commercial"), visits(d));

        Map<String, Object> visit = new HashMap<>();
        visit.put("niveau", "Consolidé");
        visit.put("direction", "dfin");
        visit.put("nomRapport", "Synthèse financière");
        // Stamped with the current time, so after the refresh this visit heads the list.
        visit.put("dateHeure", new Timestamp(new Date()));
        visit.put("duree", "00:00:40");
        FirebaseFirestore.getInstance().collection("users").document("NHADDAD").collection("historique").add(visit);
        // The pull reloads the visits, and the wait needs the fourth one.
        pull(d.findViewById(R.id.swipeLayout));
        waitUntil(() -> visits(d).size() == 4);
        assertEquals("Synthèse financière", visits(d).get(0));
    }

    /** What the layout calls once a pull's spinner animation ends (Robolectric draws no frames to end it). */
    static void pull(SwipeRefreshLayout s) throws Exception {
        // Reads the private mListener field by reflection, so this depends on that field name
        // inside SwipeRefreshLayout. onRefresh then runs the screen's own reload.
        Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
        f.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) f.get(s)).onRefresh();
    }
}
