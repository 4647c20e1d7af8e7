/*
 * Visits every list screen for SBENALI and checks its home and back buttons through checkButtons,
 * which finishes the screen it is given. Each child screen is therefore reached and checked before
 * its parent, because tapping a row needs the parent still open.
 */
package com.dalrinor.appcbi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.dalrinor.appcbi.activities.ConsolideActivity;
import com.dalrinor.appcbi.activities.DirectionActivity;
import com.dalrinor.appcbi.activities.HomeActivity;
import com.dalrinor.appcbi.activities.ListRapportsActivity;
import com.dalrinor.appcbi.activities.ListRapportsConsolideActivity;
import com.dalrinor.appcbi.activities.PoleActivity;
import com.dalrinor.appcbi.activities.SocieteActivity;

import org.junit.Test;

public class NavigationButtonsTest extends ListScreenTest {

    /**
     * Home must start HomeActivity with the user's ad2000 and finish the screen; a fresh copy from
     * the same intent is then closed by back, which starts nothing.
     */
    private static void checkButtons(Activity a) {
        a.findViewById(R.id.homebutton).performClick();
        assertEquals("SBENALI", next(HomeActivity.class).getStringExtra("go_to_home"));
        assertTrue(a.isFinishing());
        // A new instance is needed because the first one is already finishing.
        Activity again = start(a.getClass(), a.getIntent());
        again.findViewById(R.id.backbutton).performClick();
        assertTrue(again.isFinishing());
        assertNull(shadowOf(again).getNextStartedActivity());
    }

    @Test
    public void backAndHomeOnEveryListScreen() {
        ConsolideActivity c = fromHome("SBENALI", R.id.cardConsolide, ConsolideActivity.class);
        tap(c, R.id.consolideLV, COMM);
        checkButtons(follow(c, ListRapportsConsolideActivity.class));
        checkButtons(c);
        PoleActivity p = fromHome("SBENALI", R.id.cardPole, PoleActivity.class);
        tap(p, R.id.poleRV, "Agriculture");
        DirectionActivity d = follow(p, DirectionActivity.class);
        tap(d, R.id.directionLV, COMM);
        checkButtons(follow(d, ListRapportsActivity.class));
        checkButtons(d);
        checkButtons(p);
        checkButtons(fromHome("SBENALI", R.id.cardSociete, SocieteActivity.class));
    }
}
