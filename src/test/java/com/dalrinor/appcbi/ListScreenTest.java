package com.dalrinor.appcbi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.dalrinor.appcbi.activities.DirectionActivity;
import com.dalrinor.appcbi.activities.HomeActivity;
import com.dalrinor.appcbi.activities.PoleActivity;
import com.dalrinor.appcbi.activities.SocieteActivity;
import com.google.firebase.firestore.FirebaseFirestore;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Helpers for the list screens: reach them from Home, read and tap their rows, check extras. */
public abstract class ListScreenTest extends AppTest {

    protected static final String COM = "6GdHIwJ1UJ5Z8f5y5JBD", COMM = "Direction Commerciale", FIN = "Direction Financière";

    /** Home started for the seed user as CheckAuth does, its card clicked, the screen it opens. */
    protected static <T extends Activity> T fromHome(String ad2000, int card, Class<T> type) {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("ad_2000", ad2000).commit();
        HomeActivity home = start(HomeActivity.class, new Intent().putExtra("go_to_home", ad2000));
        waitUntil(() -> home.findViewById(card).getVisibility() == View.VISIBLE);
        home.findViewById(card).performClick();
        return follow(home, type);
    }

    /** The directions of a pole or société tapped in its grid. */
    protected static DirectionActivity directions(String ad2000, boolean pole, String name) {
        Activity grid = pole ? fromHome(ad2000, R.id.cardPole, PoleActivity.class)
                : fromHome(ad2000, R.id.cardSociete, SocieteActivity.class);
        tap(grid, pole ? R.id.poleRV : R.id.societeRV, name);
        return follow(grid, DirectionActivity.class);
    }

    /** The texts of the list's rows once the Firestore answers are in. */
    protected static List<String> rows(Activity a, int list) {
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup v = a.findViewById(list);
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 1080, 6000);
        return texts(v);
    }

    protected static View row(Activity a, int list, String label) {
        rows(a, list);
        ViewGroup v = a.findViewById(list);
        for (int i = 0; i < v.getChildCount(); i++) {
            if (texts(v.getChildAt(i)).stream().anyMatch(t -> t.endsWith(label))) return v.getChildAt(i);
        }
        throw new AssertionError(label + " not in " + texts(v));
    }

    /** Taps the row as a user does: an item click on a ListView, a click on the card of a grid. */
    protected static void tap(Activity a, int list, String label) {
        View r = row(a, list, label);
        ViewGroup v = a.findViewById(list);
        if (v instanceof ListView) ((ListView) v).performItemClick(r, ((ListView) v).getPositionForView(r), 0);
        else r.findViewById(R.id.cardview_id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static Intent next(Class<?> type) {
        Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(type.getName(), i == null ? null : i.getComponent().getClassName());
        return i;
    }

    protected static void assertExtras(Intent i, Object... keysAndValues) {
        for (int k = 0; k < keysAndValues.length; k += 2) {
            assertEquals((String) keysAndValues[k], keysAndValues[k + 1], i.getExtras().get((String) keysAndValues[k]));
        }
    }

    /** The screen opened again from the same intent and closed; after the change its list stays as it was. */
    protected static void assertClosedScreenKeepsItsList(Activity a, int list, Runnable change) {
        ActivityController<? extends Activity> again = Robolectric.buildActivity(a.getClass(), a.getIntent()).setup();
        rows(again.get(), list);
        ListAdapter shown = ((ListView) again.get().findViewById(list)).getAdapter();
        again.destroy();
        change.run();
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(shown, ((ListView) again.get().findViewById(list)).getAdapter());
    }

    /** Adds a document to the store the screens read. */
    protected static void put(String path, Object... fieldsAndValues) {
        Map<String, Object> doc = new HashMap<>();
        for (int k = 0; k < fieldsAndValues.length; k += 2) doc.put((String) fieldsAndValues[k], fieldsAndValues[k + 1]);
        String[] p = path.split("/");
        FirebaseFirestore.getInstance().collection(p[0]).document(p[1]).set(doc);
    }
}
