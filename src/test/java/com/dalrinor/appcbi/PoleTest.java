/*
 * Checks the pole grid opened from Home's pole card: labels and colours, which poles each statut
 * sees, the extras sent to DirectionActivity, card margins as recycled rows rebind, and that a
 * destroyed grid ignores later changes. Labels read "Pôle \n  Name"; poles keeps the text after
 * the last space, so "Pôle \n  Agriculture" becomes "Agriculture".
 */
package com.dalrinor.appcbi;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalrinor.appcbi.activities.DirectionActivity;
import com.dalrinor.appcbi.activities.PoleActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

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
        // The Service card's title uses its own colour resource.
        assertEquals(p.getColor(R.color.color_font_pole_service), service.getCurrentTextColor());

        tap(p, R.id.poleRV, "Construction");
        DirectionActivity d = follow(p, DirectionActivity.class);
        // Tapping a pole passes its name, its document id, its direction ids in order and the pole
        // kind.
        assertExtras(d.getIntent(), "nom_ps", "Construction", "id_ps", "pole_construction",
                "direction_societe", asList(COM, "dirFinance"), "pole_or_societe", "pole");
    }

    @Test
    public void statutsPickThePoles() {
        // NHADDAD sees four of the five poles and KMANSOURI two.
        assertEquals(asList("Agriculture", "Construction", "Industrie", "Pierre"), poles("NHADDAD"));
        assertEquals(asList("Agriculture", "Construction"), poles("KMANSOURI"));
    }

    @Test
    public void scrollingKeepsTheImageOffsetOnTheRightColumnOnly() {
        // 15 poles: scrolling down and back up rebinds recycled rows, the last row holds one card
        for (int k = 10; k < 20; k++) put("poles/pole_" + k, "nom", "Zone " + k, "image", "pole_pierre", "direction", asList(COM));
        PoleActivity p = fromHome("SBENALI", R.id.cardPole, PoleActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView rv = p.findViewById(R.id.poleRV);
        for (int step = 0; step < 40; step++) {
            int dy = step < 20 ? 300 : -300;
            rv.scrollBy(0, dy);
            // Laying out at 1080 by 300 after each step makes the RecyclerView bind new rows and
            // recycle those that left.
            rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
            rv.layout(0, 0, 1080, 300);
            for (int i = 0; i < rv.getChildCount(); i++) {
                View item = rv.getChildAt(i);
                int position = rv.getChildAdapterPosition(item);
                // Odd positions, the right column, need a top margin of 100 and even ones 0, so
                // position 3 expects 100 and position 4 expects 0, whatever it was bound to
                // before.
                assertEquals("position " + position + " after " + dy, position % 2 == 1 ? 100 : 0,
                        ((ViewGroup.MarginLayoutParams) item.findViewById(R.id.linearLayoutImg).getLayoutParams()).topMargin);
            }
        }
    }

    @Test
    public void aDestroyedGridNoLongerFollowsThePoles() {
        // super_c, super_d and super_p each watch the poles through their own query
        for (String ad2000 : asList("SBENALI", "NHADDAD", "KMANSOURI")) {
            fromHome(ad2000, R.id.cardPole, PoleActivity.class);
            // Built without an intent, the grid relies on the ad_2000 fromHome just stored.
            ActivityController<PoleActivity> c = Robolectric.buildActivity(PoleActivity.class).setup();
            List<String> shown = rows(c.get(), R.id.poleRV);
            c.pause().stop().destroy();
            // The agriculture pole is renamed after destroy; a grid still listening would show
            // "Apiculture " plus the user.
            put("poles/pole_agriculture", "nom", "Apiculture " + ad2000, "image", "pole_agriculture", "direction", asList(COM));
            assertEquals(ad2000, shown, rows(c.get(), R.id.poleRV));
        }
    }
}
