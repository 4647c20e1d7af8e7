/*
 * Checks which history rows each user gets, the empty list when no user has a history, and how
 * HistoriqueActivity.filter narrows rows by names, ad2000s and sociétés.
 */
package com.dalrinor.appcbi;

import static com.dalrinor.appcbi.HistoriqueTest.history;
import static com.dalrinor.appcbi.HistoriqueTest.ids;
import static com.dalrinor.appcbi.HistoriqueTest.list;
import static com.dalrinor.appcbi.HistoriqueTest.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Dialog;
import android.content.Intent;

import com.dalrinor.appcbi.activities.HistoriqueActivity;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.SetOptions;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;

public class HistoriqueRulesTest extends AppTest {

    @Test
    public void adminWithoutAdminBiSeesOthersOtherUsersTheirOwnOrNone() {
        // NHADDAD gets four rows in this order, while OCHERKI gets only its own.
        assertEquals(Arrays.asList("NHADDAD", "OCHERKI", "LFARES", "IAMRANI"), ids(history("NHADDAD", 4)));
        assertEquals(Collections.singletonList("OCHERKI"), ids(history("OCHERKI", 1)));

        // With rows 0 the wait ends at once, since ids is empty before any adapter exists.
        HistoriqueActivity none = history("KMANSOURI", 0);
        Dialog before = ShadowDialog.getLatestDialog();
        none.findViewById(R.id.filterbutton).performClick();
        // The filter button opens no dialog for this user: the latest dialog is the same object,
        // or null both times.
        assertSame(before, ShadowDialog.getLatestDialog());
    }

    @Test
    public void adminSeesAnEmptyListWhenNoUserHasAHistory() {
        signIn("SBENALI");
        for (String id : Arrays.asList("SBENALI", "NHADDAD", "OCHERKI", "LFARES", "IAMRANI")) {
            // Merges an empty historique map into each seeded user's document.
            FirebaseFirestore.getInstance().collection("users").document(id)
                    .set(Collections.singletonMap("historique", new HashMap<>()), SetOptions.merge());
        }
        HistoriqueActivity h = start(HistoriqueActivity.class, new Intent());
        // Waits for the adapter rather than a row count, since an empty list gives the same ids
        // before and after loading.
        waitUntil(() -> list(h).getAdapter() != null);
        assertEquals(Collections.emptyList(), ids(h));
    }

    @Test
    public void filterKeepsRowsMatchingTheNamesTheAd2000sAndTheSocietes() {
        HistoriqueActivity h = history("SBENALI", 5);
        ArrayList names = new ArrayList(Arrays.asList("Nadia Haddad", "Omar Cherki"));
        ArrayList all = new ArrayList(Arrays.asList("Holding", "Agrinova", "Batimex"));
        // An empty ad2000 list does not narrow, so the two named users remain.
        h.filter(names, new ArrayList(), all);
        assertEquals(Arrays.asList("NHADDAD", "OCHERKI"), ids(h));
        // The ad2000 list is intersected with the names, so LFARES, which is not among them, drops
        // out.
        h.filter(names, new ArrayList(Arrays.asList("NHADDAD", "LFARES")), all);
        assertEquals(Collections.singletonList("NHADDAD"), ids(h));
        // Among the two named users, only OCHERKI's row matches Agrinova.
        h.filter(names, new ArrayList(), new ArrayList(Collections.singletonList("Agrinova")));
        assertEquals(Collections.singletonList("OCHERKI"), ids(h));
    }
}
