/*
 * These Robolectric tests drive the report screen and check that what it shows matches rows
 * queried from an H2 database loaded from the seed script. Each test calls open(), which stores a
 * user in the preferences, starts Home, waits until Home has written "statut", and then builds the
 * report activity with report extras. The view helpers find a table or chart inside bigLinear by
 * its title. rows() and entries() flatten them into lists, and assertRows() compares those lists
 * with what sql() returns. All tests share one lazily opened H2 connection. Some tests also change
 * Firestore documents or the "cbi.api" system property before opening the screen.
 */
package com.dalrinor.appcbi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.anychart.AnyChartView;
import com.anychart.chart.common.dataentry.DataEntry;
import com.anychart.core.Chart;
import com.dalrinor.appcbi.activities.HomeActivity;
import com.dalrinor.appcbi.activities.RapportActivity;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.SetOptions;

import org.h2.tools.RunScript;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.Reader;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class RapportTest extends AppTest {

    /**
     * This is read once from the clock when the class loads. The tests expect a report opened
     * without a filter to show this year, months 1 to 12.
     */
    private static final int YEAR = Calendar.getInstance().get(Calendar.YEAR);
    /**
     * These are card titles. table() needs the title to match exactly, while chart() only needs
     * the chart title to start with it.
     */
    private static final String PRODUITS = "Ventes par produit", LINE = "CA mensuel et objectif", CA = "Chiffre d'affaires par société";
    /**
     * It takes the year, first month and last month, in that order. Its columns match the table's
     * cells (product, quantity, revenue, margin), and rows are sorted by product because
     * assertRows compares position by position.
     */
    private static final String SQL_PRODUITS = "SELECT produit, SUM(quantite), SUM(ca), SUM(marge) FROM fact_vente WHERE annee = ? AND mois BETWEEN ? AND ? GROUP BY produit ORDER BY produit";
    /**
     * The join replaces the month number with its name, which becomes the chart's x value,
     * followed by revenue and target. Sorting by month number keeps the rows in the same order as
     * the chart's entries.
     */
    private static final String SQL_MOIS = "SELECT d.nom, SUM(f.ca), SUM(f.objectif) FROM fact_vente f JOIN dim_mois d ON d.mois = f.mois WHERE f.annee = ? AND f.mois BETWEEN ? AND ? GROUP BY d.mois, d.nom ORDER BY d.mois";
    /**
     * This is opened by the first sql() call and reused by every later call and test. The unnamed
     * in-memory database lasts as long as this connection.
     */
    private static Connection h2;

    @Test
    public void tableChartAndEtlLineComeFromTheApiForTheCurrentPeriodAndSwipeRedraws() throws Exception {
        RapportActivity a = open("SBENALI", "rapVentesGroupe", "Ventes Groupe").get();
        // All three parts load separately, so the test waits for each of them before asserting
        // anything.
        waitUntil(() -> table(a, PRODUITS) != null && chart(a, LINE) != null && etl(a) != null);
        assertRows(sql(SQL_PRODUITS, YEAR, 1, 12), rows(table(a, PRODUITS)));
        assertRows(sql(SQL_MOIS, YEAR, 1, 12), entries(chart(a, LINE)));
        // This gives the latest load time recorded for view_dw_vente. The screen is expected to
        // show it in dd/MM/yyyy HH:mm form after the fixed prefix.
        Object last = sql("SELECT MAX(date_chargement) FROM etl_log WHERE table_name = 'view_dw_vente'").get(0).get(0);
        assertEquals("Dernière mise à jour : " + new SimpleDateFormat("dd/MM/yyyy HH:mm").format(last), etl(a));

        // The old table is kept so the wait below can tell, by identity, when a newly built table
        // has replaced it after the refresh.
        TableLayout before = table(a, PRODUITS);
        swipeDown(a.findViewById(R.id.swipeLayout));
        waitUntil(() -> table(a, PRODUITS) != null && table(a, PRODUITS) != before && etl(a) != null);
        assertRows(sql(SQL_PRODUITS, YEAR, 1, 12), rows(table(a, PRODUITS)));
        // The refresh spinner must be stopped once the new data is drawn.
        assertFalse(((SwipeRefreshLayout) a.findViewById(R.id.swipeLayout)).isRefreshing());
    }

    @Test
    public void filterDialogRedrawsForTheChosenPeriodAndTheSwitchRedrawsDark() throws Exception {
        RapportActivity a = open("NHADDAD", "rapVentesGroupe", "Ventes Groupe").get();
        // The filter can only be opened once years and months have loaded; filterDialog() keeps
        // tapping until it opens.
        Dialog d = filterDialog(a);
        pick(d, R.id.anneeET, String.valueOf(YEAR - 1));
        pick(d, R.id.moisDebutET, "Mars");
        pick(d, R.id.moisFinET, "Mai");
        d.findViewById(R.id.displayBtn).performClick();
        waitUntil(() -> table(a, PRODUITS) != null && chart(a, LINE) != null);
        // The period label is the second child of the table's card, after the title. For months 3
        // to 5 of the previous year it reads "Mars à Mai" followed by that year.
        assertEquals("Mars à Mai " + (YEAR - 1), ((TextView) ((ViewGroup) table(a, PRODUITS).getParent()).getChildAt(1)).getText().toString());
        assertRows(sql(SQL_PRODUITS, YEAR - 1, 3, 5), rows(table(a, PRODUITS)));
        assertRows(sql(SQL_MOIS, YEAR - 1, 3, 5), entries(chart(a, LINE)));

        // The dialog is opened again to reach the dark-mode switch, which must start off.
        Switch dark = filterDialog(a).findViewById(R.id.switchMode);
        assertFalse(dark.isChecked());
        dark.performClick();
        waitUntil(() -> table(a, PRODUITS) != null);
        // Switching the mode is stored as "dark" under "mode" and redraws the screen with the dark
        // colours.
        assertEquals("dark", PreferenceManager.getDefaultSharedPreferences(a).getString("mode", null));
        assertEquals(a.getResources().getColor(R.color.colorHomeBackgroundDark), color(a.findViewById(R.id.relativeLayoutHome)));
        assertEquals(0xFF2B2B2B, color((View) table(a, PRODUITS).getParent()));
        // The redraw after switching the mode keeps the filtered period rather than going back to
        // the default year.
        assertRows(sql(SQL_PRODUITS, YEAR - 1, 3, 5), rows(table(a, PRODUITS)));
    }

    @Test
    public void everyChartTypeOfTheDashboardEndsUpInItsCardWithData() {
        RapportActivity a = open("NHADDAD", "rapTableauDeBord", "Tableau de bord commercial").get();
        LinearLayout big = a.findViewById(R.id.bigLinear);
        // The dashboard is ready once exactly 14 chart views have a chart set. Views whose data
        // has not come back are not counted.
        waitUntil(() -> views(big, AnyChartView.class).stream().filter(v -> v.getChart() != null).count() == 14);
        FirebaseFirestore db = FirebaseFirestore.getInstance();
        // The report's "graphs" map is copied into a TreeMap so it is read in key order. The cards
        // in bigLinear are expected to follow that same order.
        Map<String, String> graphs = new TreeMap<>((Map<String, String>) db.collection("rapports").document("rapTableauDeBord").get().getResult().get("graphs"));
        int i = 0;
        for (String id : graphs.values()) {
            String nom = db.collection("graphs").document(id).get().getResult().getString("nom");
            // Each graph must sit in its own CardView child, at the same index as its key in
            // sorted order.
            assertTrue(big.getChildAt(i) instanceof CardView);
            List<AnyChartView> card = views(big.getChildAt(i++), AnyChartView.class);
            // The graph name is used as the assertion message so that a failure points to the
            // graph concerned.
            assertEquals(nom, 1, card.size());
            assertTrue(nom, card.get(0).getChart().getTitleText().startsWith(nom));
            assertFalse(nom, card.get(0).getChart().getData().isEmpty());
        }
        assertEquals(14, i);
    }

    @Test
    public void longPressOnATableImageOpensTheReportItLinksTo() throws Exception {
        RapportActivity a = open("SBENALI", "rapVentesGroupe", "Ventes Groupe").get();
        waitUntil(() -> table(a, CA) != null && table(a, "Indicateurs clés") != null);
        List<Intent> societes = new ArrayList<>();
        // Row 0 is the header, so rows 1 and 2 are the first two companies. A long press on the
        // image in their first cell must start the linked report.
        for (int row = 1; row <= 2; row++) {
            ((TableRow) table(a, CA).getChildAt(row)).getChildAt(0).performLongClick();
            societes.add(next(a));
            assertEquals("table_model", societes.get(row - 1).getStringExtra("coming_from"));
            assertEquals("dcom", societes.get(row - 1).getStringExtra("nom_direction_initiale"));
        }
        // Rows are expected in this order: Agrinova (id 11) first, then Batimex (id 12).
        assertEquals("rapVentesAgrinova", societes.get(0).getStringExtra("id_rapport"));
        assertEquals("11", societes.get(0).getStringExtra("id_societe"));
        assertEquals("rapVentesBatimex", societes.get(1).getStringExtra("id_rapport"));
        assertEquals("12", societes.get(1).getStringExtra("id_societe"));

        ((TableRow) table(a, "Indicateurs clés").getChildAt(1)).getChildAt(0).performLongClick();
        Intent kpi = next(a);
        assertEquals("rapTableauDeBord", kpi.getStringExtra("id_rapport"));
        assertEquals("Tableau de bord commercial", kpi.getStringExtra("nom_rapport"));
        // Links from the KPI table open the dashboard itself, so they carry no "coming_from"
        // extra. Company links do carry one.
        assertNull(kpi.getStringExtra("coming_from"));

        RapportActivity agrinova = start(RapportActivity.class, societes.get(0));
        waitUntil(() -> table(agrinova, CA) != null);
        // The first column is '' because rows() turns the image cell into "". The expected row is
        // Agrinova's revenue and target for company 11 over the whole current year.
        assertRows(sql("SELECT '', 'Agrinova', SUM(ca), SUM(objectif) FROM fact_vente WHERE [company id] = 11 AND annee = ?", YEAR),
                rows(table(agrinova, CA)));
    }

    @Test
    public void afterBackFromALinkedReportTheFilterRedrawsTheFirstReport() throws Exception {
        ActivityController<RapportActivity> groupe = open("SBENALI", "rapVentesGroupe", "Ventes Groupe");
        RapportActivity a = groupe.get();
        waitUntil(() -> table(a, CA) != null);
        ((TableRow) table(a, CA).getChildAt(1)).getChildAt(0).performLongClick();
        Intent linked = next(a);
        // These steps follow the lifecycle order of opening a second screen and pressing back. The
        // first report stops, the linked one is set up, then the linked one pauses, the first
        // resumes, and finally the linked one stops and is destroyed.
        groupe.pause().stop();
        ActivityController<RapportActivity> agrinova = Robolectric.buildActivity(RapportActivity.class, linked).setup();
        agrinova.pause();
        groupe.restart().resume();
        agrinova.stop().destroy();

        Dialog d = filterDialog(a);
        pick(d, R.id.anneeET, String.valueOf(YEAR - 1));
        pick(d, R.id.moisDebutET, "Janvier");
        pick(d, R.id.moisFinET, "Février");
        d.findViewById(R.id.displayBtn).performClick();
        // The redraw is detected by the new period label. A table with the old data would already
        // exist, so waiting for a non-null table would not be enough.
        waitUntil(() -> table(a, PRODUITS) != null && ("Janvier à Février " + (YEAR - 1))
                .equals(((TextView) ((ViewGroup) table(a, PRODUITS).getParent()).getChildAt(1)).getText().toString()));
        assertRows(sql(SQL_PRODUITS, YEAR - 1, 1, 2), rows(table(a, PRODUITS)));
    }

    @Test
    public void aLongPressOpensTheSocieteReportOnceAndLaterReportChangesOpenNothing() {
        RapportActivity a = open("SBENALI", "rapVentesGroupe", "Ventes Groupe").get();
        waitUntil(() -> table(a, CA) != null);
        View agrinova = ((TableRow) table(a, CA).getChildAt(1)).getChildAt(0);
        // Each of the two presses must start the Agrinova report. next() removes each intent it
        // returns.
        for (int press = 0; press < 2; press++) {
            agrinova.performLongClick();
            assertEquals("rapVentesAgrinova", next(a).getStringExtra("id_rapport"));
        }
        FirebaseFirestore.getInstance().collection("rapports").document("rapVentesAgrinova")
                .set(Collections.singletonMap("nom", "Ventes Agrinova S.A."), SetOptions.merge());
        // Editing the linked report's Firestore document and running pending main-thread work must
        // not start the report again.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(a).peekNextStartedActivity());
    }

    @Test
    public void aRefreshWithoutNetworkStopsTheTableSpinnersAndSaysSo() throws Exception {
        RapportActivity a = open("SBENALI", "rapVentesGroupe", "Ventes Groupe").get();
        waitUntil(() -> table(a, PRODUITS) != null && table(a, "Indicateurs clés") != null);
        // Port 0 picks a free loopback port, and the socket is closed when the block ends. The
        // base URL then points at a port that is no longer listening, so requests to it fail.
        try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            System.setProperty("cbi.api", "http://127.0.0.1:" + closed.getLocalPort());
        }
        swipeDown(a.findViewById(R.id.swipeLayout));
        View big = a.findViewById(R.id.bigLinear);
        // The screen is expected to hold three progress bars, and all of them must be hidden once
        // the failed requests have been handled.
        waitUntil(() -> views(big, ProgressBar.class).size() == 3
                && views(big, ProgressBar.class).stream().allMatch(p -> p.getVisibility() == View.GONE));
        assertEquals("Vérifiez votre connexion internet", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aBarChartWithASingleSeriesIsDrawn() throws Exception {
        // The query returns one value column per company, so the chart gets a single series.
        String ca = "SELECT societe, SUM(ca) FROM view_dw_vente WHERE annee = ? AND mois BETWEEN ? AND ? GROUP BY societe ORDER BY societe";
        Map<String, Object> dataset = new HashMap<>(), bar = new HashMap<>();
        dataset.put("nom_serie", Collections.singletonList("CA"));
        dataset.put("nombre_serie", 1);
        bar.put("requete", ca);
        bar.put("dataset", dataset);
        // The merge replaces only "requete" and "dataset" on gBar and keeps its other fields, such
        // as its title.
        FirebaseFirestore.getInstance().collection("graphs").document("gBar").set(bar, SetOptions.merge());
        RapportActivity a = open("NHADDAD", "rapTableauDeBord", "Tableau de bord commercial").get();
        waitUntil(() -> chart(a, "CA local et export par société") != null);
        assertRows(sql(ca, YEAR, 1, 12), entries(chart(a, "CA local et export par société")));
    }

    @Test
    public void aSpeedGaugeTakesAWholeNumber() throws Exception {
        String count = "SELECT COUNT(*) FROM view_dw_vente WHERE annee = ? AND mois BETWEEN ? AND ?";
        // COUNT(*) gives a whole number. The test checks that the gauge shows it as the entry's
        // "value".
        FirebaseFirestore.getInstance().collection("graphs").document("gSpeed")
                .set(Collections.singletonMap("requete", count), SetOptions.merge());
        RapportActivity a = open("SBENALI", "rapVentesGroupe", "Ventes Groupe").get();
        waitUntil(() -> chart(a, "Taux de réalisation") != null);
        // Both values are compared as doubles with no tolerance, since a count must match exactly.
        assertEquals(((Number) sql(count, YEAR, 1, 12).get(0).get(0)).doubleValue(),
                ((Number) chart(a, "Taux de réalisation").getData().get(0).getValues().get("value")).doubleValue(), 0);
    }

    @Test
    public void leavingTheScreenRecordsTheVisit() {
        ActivityController<RapportActivity> c = open("SBENALI", "rapVentesGroupe", "Ventes Groupe");
        // Pausing and stopping the screen is what writes the visit.
        c.pause().stop();
        FirebaseFirestore db = FirebaseFirestore.getInstance();
        Map<String, Object> last = (Map<String, Object>) db.collection("users").document("SBENALI").get().getResult().get("historique");
        assertEquals("Ventes Groupe", last.get("nomRapport"));
        assertEquals("Consolidé", last.get("niveau"));
        assertEquals("dcom", last.get("direction"));
        // The duration must be written as two-digit hours, minutes and seconds.
        assertTrue(last.get("duree").toString().matches("\\d\\d:\\d\\d:\\d\\d"));
        List<Map<String, Object>> visits = new ArrayList<>();
        for (QueryDocumentSnapshot v : db.collection("users").document("SBENALI").collection("historique").get().getResult()) visits.add(v.getData());
        // The visits subcollection must hold three entries in all, one of which equals the
        // "historique" field.
        assertEquals(3, visits.size());
        assertTrue(visits.contains(last));
    }

    private static ActivityController<RapportActivity> open(String ad2000, String id, String nom) {
        // commit() writes synchronously, so Home reads this user as soon as it starts.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("ad_2000", ad2000).commit();
        start(HomeActivity.class, new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class).putExtra("go_to_home", ad2000));
        // The report screen is built only after Home has stored "statut" for this user.
        waitUntil(() -> PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).contains("statut"));
        Intent i = new Intent(RuntimeEnvironment.getApplication(), RapportActivity.class).putExtra("id_rapport", id)
                .putExtra("nom_rapport", nom).putExtra("nom_ps", "Consolidé").putExtra("nom_direction_initiale", "dcom");
        // setup() takes the activity through create, start and resume before the controller is
        // returned.
        return Robolectric.buildActivity(RapportActivity.class, i).setup();
    }

    private static Intent next(Activity a) {
        waitUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
        // getNextStartedActivity() removes the intent it returns, so successive calls give
        // successive intents, and a press that starts nothing makes the wait time out.
        return shadowOf(a).getNextStartedActivity();
    }

    // A finger dragged down the list; Robolectric draws nothing, so its views are told their animation ended.
    private static void swipeDown(SwipeRefreshLayout v) throws Exception {
        long t = SystemClock.uptimeMillis();
        // The gesture starts at y=10 and moves in steps of 90 down to y=1000. That drag is long
        // enough to trigger the refresh, which the assertion below checks.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int y = 10; y <= 1000; y += 90) v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 1000, 0));
        assertTrue(v.isRefreshing());
        // onAnimationEnd is not public on View, so it is reached through reflection and only
        // called on the layout's direct children.
        Method end = View.class.getDeclaredMethod("onAnimationEnd");
        end.setAccessible(true);
        for (int i = 0; i < v.getChildCount(); i++) end.invoke(v.getChildAt(i));
    }

    // Taps the filter button until the years and months have come and the dialog opens.
    private static Dialog filterDialog(Activity a) {
        waitUntil(() -> {
            // The click is repeated on each check, and ShadowDialog.getLatestDialog() returns the
            // most recently created dialog.
            a.findViewById(R.id.filter).performClick();
            // Checking for displayBtn tells the filter dialog apart from other dialogs, such as an
            // earlier choice list.
            return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.displayBtn) != null
                    && ShadowDialog.getLatestDialog().isShowing();
        });
        return ShadowDialog.getLatestDialog();
    }

    private static void pick(Dialog d, int field, String choice) {
        // Tapping a field opens an AlertDialog list of choices.
        d.findViewById(field).performClick();
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < list.getCount(); i++) {
            // Every item equal to the choice is clicked. If the choice is missing, nothing is
            // clicked and the assertion below fails.
            if (list.getItemAtPosition(i).equals(choice)) list.performItemClick(null, i, i);
        }
        assertEquals(choice, ((TextView) d.findViewById(field)).getText().toString());
    }

    private static int color(View v) {
        // This throws ClassCastException if the background is not a plain ColorDrawable.
        return ((ColorDrawable) v.getBackground()).getColor();
    }

    /**
     * The search is depth-first, visiting each view before its children, and it includes the view
     * passed in. Results therefore follow layout order.
     */
    private static <T extends View> List<T> views(View v, Class<T> type) {
        List<T> out = new ArrayList<>();
        if (type.isInstance(v)) out.add(type.cast(v));
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(views(((ViewGroup) v).getChildAt(i), type));
        return out;
    }

    private static TableLayout table(Activity a, String nom) {
        for (TableLayout t : views(a.findViewById(R.id.bigLinear), TableLayout.class)) {
            // The first table whose card starts with a TextView holding exactly this title wins.
            // Null means it is not drawn yet, which is what the waits poll on.
            if (((TextView) ((ViewGroup) t.getParent()).getChildAt(0)).getText().toString().equals(nom)) return t;
        }
        return null;
    }

    private static Chart chart(Activity a, String nom) {
        for (AnyChartView v : views(a.findViewById(R.id.bigLinear), AnyChartView.class)) {
            // Views whose chart is not set yet are skipped. The prefix match lets a title that
            // continues after the name still match.
            if (v.getChart() != null && v.getChart().getTitleText().startsWith(nom)) return v.getChart();
        }
        return null;
    }

    /**
     * Returns the text of the first TextView that starts with the last-update prefix, or null
     * while none is shown.
     */
    private static String etl(Activity a) {
        for (TextView t : views(a.findViewById(R.id.bigLinear), TextView.class)) {
            if (t.getText().toString().startsWith("Dernière mise à jour")) return t.getText().toString();
        }
        return null;
    }

    // The data rows of a table (between its header and its last row), an image cell as "".
    private static List<List<Object>> rows(TableLayout t) {
        List<List<Object>> out = new ArrayList<>();
        // Index 0 (the header) and the last child are skipped. A table with 5 rows therefore gives
        // rows 1 to 3.
        for (int r = 1; r < t.getChildCount() - 1; r++) {
            List<Object> row = new ArrayList<>();
            TableRow cells = (TableRow) t.getChildAt(r);
            // Each cell is a TextView unless it is an image. Any other view type would throw here.
            for (int i = 0; i < cells.getChildCount(); i++) row.add(cells.getChildAt(i) instanceof ImageView ? "" : ((TextView) cells.getChildAt(i)).getText().toString());
            out.add(row);
        }
        return out;
    }

    private static List<List<Object>> entries(Chart c) {
        List<List<Object>> out = new ArrayList<>();
        for (DataEntry e : c.getData()) {
            List<Object> row = new ArrayList<>();
            row.add(e.getValues().get("x"));
            // Only keys such as value0 or value2 match, not a bare "value". The series values are
            // added in the order the entry stores them.
            e.getValues().forEach((k, v) -> { if (k.matches("value\\d+")) row.add(v); });
            out.add(row);
        }
        return out;
    }

    /**
     * Numbers from the database are compared with the displayed text parsed as a double, within
     * 0.005. For example, 1234.567 against "1234.57" passes. Other values, such as names and the
     * "" for image cells, must be equal.
     */
    private static void assertRows(List<List<Object>> expected, List<List<Object>> actual) {
        assertEquals(expected.size(), actual.size());
        for (int r = 0; r < expected.size(); r++) {
            assertEquals(expected.get(r).size(), actual.get(r).size());
            for (int i = 0; i < expected.get(r).size(); i++) {
                Object e = expected.get(r).get(i), v = actual.get(r).get(i);
                if (e instanceof Number) assertEquals(((Number) e).doubleValue(), Double.parseDouble(v.toString()), 0.005);
                else assertEquals(e, v);
            }
        }
    }

    // Rows from a fresh H2 database loaded from the BI web API stand-in's seed.
    private static List<List<Object>> sql(String query, Object... args) throws Exception {
        if (h2 == null) {
            // MSSQLServer mode lets the seed and queries use bracketed names such as [company id].
            h2 = DriverManager.getConnection("jdbc:h2:mem:;MODE=MSSQLServer");
            // The path is resolved against the working directory the tests run in.
            try (Reader seed = Files.newBufferedReader(Paths.get("stubs/data/cbi-webapi.sql"), StandardCharsets.UTF_8)) {
                RunScript.execute(h2, seed);
            }
        }
        List<List<Object>> out = new ArrayList<>();
        try (PreparedStatement ps = h2.prepareStatement(query)) {
            // JDBC parameters are numbered from 1, so args[0] fills the first "?".
            for (int i = 0; i < args.length; i++) ps.setObject(i + 1, args[i]);
            ResultSet rs = ps.executeQuery();
            while (rs.next()) {
                List<Object> row = new ArrayList<>();
                // getObject keeps the database types, which is why assertRows can tell sums,
                // treated as numbers, apart from text.
                for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) row.add(rs.getObject(i));
                out.add(row);
            }
        }
        return out;
    }
}
