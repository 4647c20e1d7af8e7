/*
 * Checks two rules reports depend on: printDifference, which formats the time between two dates,
 * and FirebaseManager.setUserDetails, which builds the authenticated UserModel from a users
 * document. Missing fields become empty collections, or null for the name, and the ad2000 comes
 * from the document id.
 */
package com.dalrinor.appcbi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dalrinor.appcbi.activities.RapportActivity;
import com.dalrinor.appcbi.managers.FirebaseManager;
import com.dalrinor.appcbi.models.UserModel;
import com.google.firebase.firestore.FirebaseFirestore;

import org.junit.Test;

import java.util.Collections;
import java.util.Date;
import java.util.Map;

public class RapportRulesTest extends AppTest {

    @Test
    public void printDifferenceGivesZeroPaddedHoursMinutesSecondsAndKeepsCountingHours() {
        // Created directly and never launched, since only printDifference is called.
        RapportActivity a = new RapportActivity();
        Date start = new Date(1_700_000_000_000L);
        long[] elapsed = {0, 999, 3723_000, 59_999, 26 * 3600_000L + 5 * 60_000, 100 * 3600_000L + 3599_000};
        // Output is zero-padded HH:MM:SS with leftover milliseconds dropped and hours never
        // wrapped: 3 723 000 ms is 1 h 2 min 3 s, so "01:02:03", 999 ms gives "00:00:00", and 26 h
        // 5 min stays "26:05:00".
        String[] expected = {"00:00:00", "00:00:00", "01:02:03", "00:00:59", "26:05:00", "100:59:59"};
        for (int i = 0; i < elapsed.length; i++) {
            assertEquals(expected[i], a.printDifference(start, new Date(start.getTime() + elapsed[i])));
        }
    }

    @Test
    public void setUserDetailsBuildsTheUserFromTheUsersDocument() {
        FirebaseFirestore db = FirebaseFirestore.getInstance();
        FirebaseManager.setUserDetails(db.collection("users").document("OCHERKI").get().getResult());
        UserModel u = FirebaseManager.getAuthenticatedUser();
        assertEquals("OCHERKI", u.getAd2000());
        assertEquals("user_r", u.getStatut());
        assertEquals("Omar Cherki", u.getNom());
        assertEquals(Collections.singletonList("6GdHIwJ1UJ5Z8f5y5JBD"), u.getDirection());
        // Pole rights map a pole id to a map from direction id to the granted report ids; société
        // rights have the same shape.
        assertEquals(Collections.singletonList("rapVentesAgriculture"), ((Map) u.getPole().get("pole_agriculture")).get("6GdHIwJ1UJ5Z8f5y5JBD"));
        assertEquals(Collections.singletonList("rapFinanceAgrinova"), ((Map) u.getSociete().get("soc_agrinova")).get("dirFinance"));
        assertEquals("user_d", u.getConsolide().get("statut_consolide"));

        FirebaseManager.setUserDetails(db.collection("users").document("HIDRISSI").get().getResult());
        u = FirebaseManager.getAuthenticatedUser();
        assertEquals("HIDRISSI", u.getAd2000());
        assertTrue(u.getDirection().isEmpty() && u.getPole().isEmpty() && u.getSociete().isEmpty());
        // HIDRISSI has rights only in the consolide map, where a direction id maps to its reports.
        assertEquals(Collections.singletonList("rapFinanceGroupe"), u.getConsolide().get("dirFinance"));

        // NOUVEAU holds nothing but a statut.
        db.collection("users").document("NOUVEAU").set(Collections.singletonMap("statut", "user_d"));
        FirebaseManager.setUserDetails(db.collection("users").document("NOUVEAU").get().getResult());
        u = FirebaseManager.getAuthenticatedUser();
        assertEquals("NOUVEAU", u.getAd2000());
        assertEquals("user_d", u.getStatut());
        assertNull(u.getNom());
        assertTrue(u.getDirection().isEmpty() && u.getPole().isEmpty() && u.getSociete().isEmpty() && u.getConsolide().isEmpty());
    }
}
