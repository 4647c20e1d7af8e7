/*
 * Reaches the report list of Direction Commerciale through a pole or société grid, then checks its
 * title, its rows, the extras handed to RapportActivity and that a closed list stops following the
 * store.
 */
package com.dalrinor.appcbi;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.dalrinor.appcbi.activities.DirectionActivity;
import com.dalrinor.appcbi.activities.ListRapportsActivity;
import com.dalrinor.appcbi.activities.RapportActivity;

import org.junit.Before;
import org.junit.Test;

public class ListRapportsTest extends ListScreenTest {

    /**
     * A second, non-primary report under COM in the agriculture pole gives the pole list two rows
     * whose order can be checked.
     */
    @Before
    public void secondReportOfTheDirection() {
        put("rapports/rapAchats", "nom", "Achats du pôle", "niveau", "Pole", "niveauRef", "pole_agriculture", "directionRef", COM, "primaryRapport", false);
    }

    private static ListRapportsActivity reports(String ad2000, boolean pole, String name) {
        DirectionActivity d = directions(ad2000, pole, name);
        tap(d, R.id.directionLV, COMM);
        return follow(d, ListRapportsActivity.class);
    }

    @Test
    public void reportsOfADirectionByNameOpenTheReport() {
        ListRapportsActivity l = reports("SBENALI", true, "Agriculture");
        assertEquals("Rapport DCOM", ((TextView) l.findViewById(R.id.productsTV)).getText().toString());
        // The titles are expected in alphabetical order, Achats before Ventes.
        assertEquals(asList("Achats du pôle", "Ventes du pôle Agriculture"), rows(l, R.id.rapportLV));
        tap(l, R.id.rapportLV, "Ventes du pôle Agriculture");
        // A report reached through a pole carries no id_societe and no coming_from.
        assertExtras(next(RapportActivity.class), "id_rapport", "rapVentesAgriculture", "nom_rapport", "Ventes du pôle Agriculture",
                "nom_ps", "Agriculture", "nom_direction_initiale", "dcom", "id_societe", null, "coming_from", null);
    }

    @Test
    public void userRSeesGrantedReportsAndPrimaryOnesComeFromTables() {
        // OCHERKI, a user_r, sees only the report granted for this pole and direction, not the one
        // added before each test.
        assertEquals(asList("Ventes du pôle Agriculture"), rows(reports("OCHERKI", true, "Agriculture"), R.id.rapportLV));
        ListRapportsActivity s = reports("OCHERKI", false, "Agrinova");
        tap(s, R.id.rapportLV, "Ventes Agrinova");
        // A société report comes with the société id 11 and coming_from set to table_model.
        assertExtras(next(RapportActivity.class), "id_rapport", "rapVentesAgrinova", "nom_ps", "Agrinova",
                "id_societe", "11", "coming_from", "table_model");
    }

    @Test
    public void closedReportListsStopFollowingTheStore() {
        // For both users, a report added after the screen closes must not replace its adapter.
        assertClosedScreenKeepsItsList(reports("SBENALI", true, "Agriculture"), R.id.rapportLV,
                () -> put("rapports/rapMarges", "nom", "Marges", "niveau", "Pole", "niveauRef", "pole_agriculture", "directionRef", COM, "primaryRapport", false));
        assertClosedScreenKeepsItsList(reports("OCHERKI", true, "Agriculture"), R.id.rapportLV,
                () -> put("rapports/rapStocks", "nom", "Stocks", "niveau", "Pole", "niveauRef", "pole_agriculture", "directionRef", COM, "primaryRapport", false));
    }
}
