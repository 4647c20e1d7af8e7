package com.dalrinor.appcbi;

import static com.dalrinor.appcbi.HistoriqueTest.history;
import static com.dalrinor.appcbi.HistoriqueTest.ids;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Dialog;

import com.dalrinor.appcbi.activities.HistoriqueActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

public class HistoriqueRulesTest extends AppTest {

    @Test
    public void adminWithoutAdminBiSeesOthersOtherUsersTheirOwnOrNone() {
        assertEquals(Arrays.asList("NHADDAD", "OCHERKI", "LFARES", "IAMRANI"), ids(history("NHADDAD", 4)));
        assertEquals(Collections.singletonList("OCHERKI"), ids(history("OCHERKI", 1)));

        HistoriqueActivity none = history("KMANSOURI", 0);
        Dialog before = ShadowDialog.getLatestDialog();
        none.findViewById(R.id.filterbutton).performClick();
        assertSame(before, ShadowDialog.getLatestDialog());
    }

    @Test
    public void filterKeepsRowsMatchingTheNamesTheAd2000sAndTheSocietes() {
        HistoriqueActivity h = history("SBENALI", 5);
        ArrayList names = new ArrayList(Arrays.asList("Nadia Haddad", "Omar Cherki"));
        ArrayList all = new ArrayList(Arrays.asList("Holding", "Agrinova", "Batimex"));
        h.filter(names, new ArrayList(), all);
        assertEquals(Arrays.asList("NHADDAD", "OCHERKI"), ids(h));
        h.filter(names, new ArrayList(Arrays.asList("NHADDAD", "LFARES")), all);
        assertEquals(Collections.singletonList("NHADDAD"), ids(h));
        h.filter(names, new ArrayList(), new ArrayList(Collections.singletonList("Agrinova")));
        assertEquals(Collections.singletonList("OCHERKI"), ids(h));
    }
}
