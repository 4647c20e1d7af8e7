/*
 * Checks the direction list reached from a pole or a société: its title, which directions each
 * seeded user sees, the toast for a direction without reports, and the extras sent to
 * ListRapportsActivity.
 */
package com.dalrinor.appcbi;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.dalrinor.appcbi.activities.DirectionActivity;
import com.dalrinor.appcbi.activities.ListRapportsActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.TreeSet;

public class DirectionTest extends ListScreenTest {

    @Test
    public void poleDirectionsOpenTheirReportsOrToast() {
        // The boolean selects the pole path when true and the société path when false, as the
        // pole_or_societe extras below show.
        DirectionActivity d = directions("SBENALI", true, "Agriculture");
        assertEquals("Agriculture", ((TextView) d.findViewById(R.id.productsTV)).getText().toString());
        assertEquals(asList(COMM, FIN, "Direction des Ressources Humaines"), rows(d, R.id.directionLV));
        tap(d, R.id.directionLV, "Humaines");
        assertEquals("Aucun rapport disponible pour le moment", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(d).getNextStartedActivity());

        tap(d, R.id.directionLV, COMM);
        // On the pole path, id_ps is the pole key and id_societe is null.
        assertExtras(next(ListRapportsActivity.class), "nom_ps", "Agriculture", "id_ps", "pole_agriculture",
                "id_direction", COM, "nom_direction", COMM, "nom_direction_initiale", "dcom",
                "pole_or_societe", "pole", "id_societe", null);
    }

    @Test
    public void statutsPickTheDirections() {
        assertEquals(asList(COMM, FIN), rows(directions("KMANSOURI", true, "Construction"), R.id.directionLV));
        assertEquals(asList(FIN), rows(directions("IAMRANI", false, "Batimex"), R.id.directionLV));
        assertEquals(asList(COMM), rows(directions("OCHERKI", true, "Agriculture"), R.id.directionLV));
        DirectionActivity s = directions("OCHERKI", false, "Agrinova");
        // Compared as sets because the order on this path is not asserted.
        assertEquals(new TreeSet<>(asList(COMM, FIN)), new TreeSet<>(rows(s, R.id.directionLV)));
        tap(s, R.id.directionLV, FIN);
        // On the société path, id_ps is the société key and id_societe carries "11".
        assertExtras(next(ListRapportsActivity.class), "id_ps", "soc_agrinova", "id_direction", "dirFinance",
                "pole_or_societe", "societe", "id_societe", "11");
    }
}
