package com.dalrinor.appcbi;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.dalrinor.appcbi.activities.DirectionActivity;
import com.dalrinor.appcbi.activities.PoleActivity;

import org.junit.Test;

import java.util.List;
import java.util.stream.Collectors;

public class PoleTest extends ListScreenTest {

    private static List<String> poles(String ad2000) {
        PoleActivity p = fromHome(ad2000, R.id.cardPole, PoleActivity.class);
        return rows(p, R.id.poleRV).stream().map(t -> t.substring(t.lastIndexOf(' ') + 1)).collect(Collectors.toList());
    }

    @Test
    public void superCGridOpensTheDirectionsOfAPole() {
        PoleActivity p = fromHome("SBENALI", R.id.cardPole, PoleActivity.class);
        assertEquals(asList("Pôle \n  Agriculture", "Pôle \n  Construction", "Pôle \n  Industrie", "Pôle \n  Pierre",
                "Pôle \n  Service"), rows(p, R.id.poleRV));
        TextView service = row(p, R.id.poleRV, "Service").findViewById(R.id.title);
        assertEquals(p.getColor(R.color.color_font_pole_service), service.getCurrentTextColor());

        tap(p, R.id.poleRV, "Construction");
        DirectionActivity d = follow(p, DirectionActivity.class);
        assertExtras(d.getIntent(), "nom_ps", "Construction", "id_ps", "pole_construction",
                "direction_societe", asList(COM, "dirFinance"), "pole_or_societe", "pole");
    }

    @Test
    public void statutsPickThePoles() {
        assertEquals(asList("Agriculture", "Construction", "Industrie", "Pierre"), poles("NHADDAD"));
        assertEquals(asList("Agriculture", "Construction"), poles("KMANSOURI"));
    }
}
