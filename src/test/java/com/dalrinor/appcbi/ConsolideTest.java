/*
 * Drives the consolidated path from the home card. ConsolideActivity lists directions; tapping one
 * opens ListRapportsConsolideActivity, or shows a toast when it has no reports; tapping a report
 * opens RapportActivity. Helpers such as fromHome, rows, tap, follow, next, put and assertExtras
 * come from ListScreenTest and AppTest. The tests check which directions and reports each seeded
 * user gets, and what assertClosedScreenKeepsItsList reports after a write to the store.
 */
package com.dalrinor.appcbi;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.dalrinor.appcbi.activities.ConsolideActivity;
import com.dalrinor.appcbi.activities.ListRapportsConsolideActivity;
import com.dalrinor.appcbi.activities.RapportActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.TreeSet;

public class ConsolideTest extends ListScreenTest {

    @Test
    public void superCSeesAllDirectionsAndTheirReports() {
        // SBENALI reaches the consolidated screen from the home card and gets three directions in
        // this order.
        ConsolideActivity c = fromHome("SBENALI", R.id.cardConsolide, ConsolideActivity.class);
        assertEquals(asList(COMM, FIN, "Direction des Ressources Humaines"), rows(c, R.id.consolideLV));
        tap(c, R.id.consolideLV, "Humaines");
        // A direction without reports shows this toast and starts no activity.
        assertEquals("Aucun rapport disponible pour le moment", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(c).getNextStartedActivity());

        tap(c, R.id.consolideLV, COMM);
        ListRapportsConsolideActivity l = follow(c, ListRapportsConsolideActivity.class);
        // The list screen receives the tapped direction's id and name, with dcom as
        // nom_direction_initiale.
        assertExtras(l.getIntent(), "id_direction", COM, "nom_direction", COMM, "nom_direction_initiale", "dcom");
        assertEquals(asList("Tableau de bord commercial", "Ventes Groupe"), rows(l, R.id.rapportLV));
        tap(l, R.id.rapportLV, "Ventes Groupe");
        // The report screen gets nom_ps "Consolidé" and carries the direction's dcom forward from
        // the list screen.
        assertExtras(next(RapportActivity.class), "id_rapport", "rapVentesGroupe", "nom_rapport", "Ventes Groupe",
                "nom_ps", "Consolidé", "nom_direction_initiale", "dcom");
    }

    @Test
    public void statutsPickDirectionsAndReports() {
        ConsolideActivity d = fromHome("NHADDAD", R.id.cardConsolide, ConsolideActivity.class);
        // Each user below reaches the same screen, and the visible directions differ by user.
        assertEquals(asList(COMM, FIN), rows(d, R.id.consolideLV));
        // user_r whose statut_consolide is user_d: own directions, every report
        ConsolideActivity o = fromHome("OCHERKI", R.id.cardConsolide, ConsolideActivity.class);
        assertEquals(asList(COMM), rows(o, R.id.consolideLV));
        tap(o, R.id.consolideLV, COMM);
        assertEquals(2, rows(follow(o, ListRapportsConsolideActivity.class), R.id.rapportLV).size());
        // user_r whose statut_consolide is user_r: the directions and reports of its consolide map
        ConsolideActivity h = fromHome("HIDRISSI", R.id.cardConsolide, ConsolideActivity.class);
        // Compared as sets because the order for this user is not asserted.
        assertEquals(new TreeSet<>(asList(COMM, FIN)), new TreeSet<>(rows(h, R.id.consolideLV)));
        tap(h, R.id.consolideLV, COMM);
        assertEquals(asList("Ventes Groupe"), rows(follow(h, ListRapportsConsolideActivity.class), R.id.rapportLV));
    }

    @Test
    public void closedScreensStopFollowingTheStore() {
        ConsolideActivity c = fromHome("SBENALI", R.id.cardConsolide, ConsolideActivity.class);
        assertClosedScreenKeepsItsList(c, R.id.consolideLV, () -> put("consolide/dirIT", "nom", "Direction IT", "logo", "dit"));
        // c is used again after the helper, and its rows then include the Direction IT document
        // the write added.
        assertTrue(rows(c, R.id.consolideLV).contains("Direction IT"));
        tap(c, R.id.consolideLV, COMM);
        // The write adds a non-primary Consolide report under COM.
        assertClosedScreenKeepsItsList(follow(c, ListRapportsConsolideActivity.class), R.id.rapportLV,
                () -> put("rapports/rapMarges", "nom", "Marges", "niveau", "Consolide", "directionRef", COM, "primaryRapport", false));
        // user_r whose statut_consolide is user_r: its own listener on the granted reports
        ConsolideActivity h = fromHome("HIDRISSI", R.id.cardConsolide, ConsolideActivity.class);
        tap(h, R.id.consolideLV, COMM);
        // The write adds another non-primary Consolide report under COM, this time on the screen
        // reached by HIDRISSI.
        assertClosedScreenKeepsItsList(follow(h, ListRapportsConsolideActivity.class), R.id.rapportLV,
                () -> put("rapports/rapStocks", "nom", "Stocks", "niveau", "Consolide", "directionRef", COM, "primaryRapport", false));
    }
}
