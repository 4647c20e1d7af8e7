/*
 * These tests check the company list opened from Home's company card: the list is sorted by name,
 * the companies shown depend on each user's statut, a tap opens that company's directions with its
 * ids, and a destroyed list stops following Firestore changes.
 */
package com.dalrinor.appcbi;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;

import com.dalrinor.appcbi.activities.DirectionActivity;
import com.dalrinor.appcbi.activities.SocieteActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

public class SocieteTest extends ListScreenTest {

    private static List<String> societes(String ad2000) {
        return rows(fromHome(ad2000, R.id.cardSociete, SocieteActivity.class), R.id.societeRV);
    }

    @Test
    public void superCGridByNameOpensTheDirectionsOfASociete() {
        // "Zenith" is added so the expected list shows that a new company is sorted by name, here
        // last.
        put("societes/soc_0", "nom", "Zenith", "poleRef", "pole_pierre", "image", "z", "id_odoo", "15", "direction", asList("dirRH"));
        SocieteActivity s = fromHome("SBENALI", R.id.cardSociete, SocieteActivity.class);
        assertEquals(asList("Agrinova", "Batimex", "Industeel", "Marbrex", "Zenith"), rows(s, R.id.societeRV));
        tap(s, R.id.societeRV, "Batimex");
        DirectionActivity d = follow(s, DirectionActivity.class);
        // The extras carry the company's name, document id, numeric id and directions, with
        // pole_or_societe set to "societe".
        assertExtras(d.getIntent(), "nom_ps", "Batimex", "id_ps", "soc_batimex", "id_societe", "12",
                "direction_societe", asList(COM, "dirFinance"), "pole_or_societe", "societe");
    }

    @Test
    public void statutsPickTheSocietes() {
        assertEquals(asList("Agrinova", "Batimex"), societes("IAMRANI"));
        assertEquals(asList("Agrinova", "Batimex"), societes("KMANSOURI"));
        // Each user's statut limits the list, so these users see only one or two of the companies.
        assertEquals(asList("Agrinova"), societes("OCHERKI"));
    }

    @Test
    public void aDestroyedGridNoLongerFollowsTheSocietes() {
        fromHome("SBENALI", R.id.cardSociete, SocieteActivity.class);
        ActivityController<SocieteActivity> c = Robolectric.buildActivity(SocieteActivity.class).setup();
        List<String> shown = rows(c.get(), R.id.societeRV);
        c.pause().stop().destroy();
        // After destroy, adding a company must leave the rows as they were, because the list no
        // longer receives updates.
        put("societes/soc_0", "nom", "Zenith", "poleRef", "pole_pierre", "image", "z", "id_odoo", "15", "direction", asList("dirRH"));
        assertEquals(shown, rows(c.get(), R.id.societeRV));
    }
}
