/*
 * Shows the poles a signed-in user may see, as a two-column grid that stays in sync with the
 * Firestore "poles" collection. onCreate binds the views, reads the authenticated user, then picks
 * one of three live queries from the "statut" string in shared preferences. Each snapshot refills
 * the shared poleList and installs a fresh grid adapter. The one listener registration is kept so
 * onDestroy can stop updates. The header buttons either close the screen or jump to the home
 * screen.
 */
package com.dalrinor.appcbi.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalrinor.appcbi.R;
import com.dalrinor.appcbi.adapters.GridViewPoleAdapter;
import com.dalrinor.appcbi.adapters.PoleAdapter;
import com.dalrinor.appcbi.managers.FirebaseManager;
import com.dalrinor.appcbi.managers.SharedPreferenceManager;
import com.dalrinor.appcbi.models.PoleModel;
import com.dalrinor.appcbi.models.UserModel;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;

import java.util.ArrayList;

public class PoleActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Log tag used by the snapshot listeners and the list click handler.
     */
    private final String TAG = "PoleActivity";
    private PoleAdapter poleAdapter;
    private FirebaseFirestore db;
    // The snapshot listener of the poles query, removed when the screen is destroyed.
    private ListenerRegistration polesRegistration;
    /**
     * Set once in getArgs before any query is built; the "super_d" and restricted-user queries
     * read its directions and pole map.
     */
    private UserModel currentUser;
    /**
     * Shared between the query callbacks, which refill it, and the list click handler, which
     * indexes it by position, so it must mirror the adapter's rows.
     */
    private ArrayList<PoleModel> poleList;

    //Views
    private ListView poleLV;
    private RecyclerView poleRV;
    private TextView productsTV;

    private ImageView backbutton, homebutton;
    private LinearLayout layoutActivity;

    /**
     * Order matters: views must exist before listeners are attached, and the user must be loaded
     * before checkStatut starts a query that reads it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pole_act);

        initView();
        setListener();
        getArgs();
        checkStatut();
        setStyle();
    }

    private void setListener() {
        backbutton.setOnClickListener(this);
        homebutton.setOnClickListener(this);
    }

    private void initView() {
        db = FirebaseFirestore.getInstance();
        poleList = new ArrayList<>();
        poleLV = findViewById(R.id.poleLV);
        poleRV = findViewById(R.id.poleRV);
        layoutActivity = findViewById(R.id.layoutActivity);

        backbutton = findViewById(R.id.backbutton);
        homebutton = findViewById(R.id.homebutton);
        productsTV = findViewById(R.id.productsTV);
        productsTV.setText("P\u00f4les");
    }

    private void getArgs() {
        currentUser = FirebaseManager.getAuthenticatedUser();
    }

    /**
     * Maps the stored role string to a query, for example "super_c" loads every pole and "user_r"
     * only the user's own. An unknown or missing value (default "") starts no query, so the grid
     * stays empty and polesRegistration stays null.
     */
    private void checkStatut() {
        String statut = SharedPreferenceManager.getString(this, "statut", "");
        switch (statut) {
            case "super_c":
                getAllPolesAndPopulateRV();
                break;
            case "super_d":
                getFewPoleContainDirectionAndPopulateRV();
                break;
            case "super_p":
            case "user_p":
            case "user_r":
                getFewPoleAndPopulateRV();
                break;
            default:
                break;
        }
    }


    /**
     * Asks Firestore only for poles whose "direction" array shares at least one value with the
     * user's directions, sorted by "nom".
     */
    private void getFewPoleContainDirectionAndPopulateRV() {
        poleList = new ArrayList<>();
        // Keeping the registration lets onDestroy detach this listener; without it updates would
        // keep arriving after the screen closes.
        polesRegistration = db.collection("poles")
                .orderBy("nom")
                .whereArrayContainsAny("direction", currentUser.getDirection())
                .addSnapshotListener(new EventListener<QuerySnapshot>() {
                    @Override
                    public void onEvent(@Nullable QuerySnapshot snapshots,
                                        @Nullable FirebaseFirestoreException e) {
                        // The list is emptied before the error check, so on a failed listen it is
                        // left empty while the grid keeps the adapter from the last good snapshot.
                        poleList.clear();
                        if (e != null) {
                            Log.w(TAG, "Listen failed.", e);
                            return;
                        }
                        for (final QueryDocumentSnapshot document : snapshots) {
                            poleList.add(new PoleModel(document.getId(),
                                    FirebaseManager.getValue(document.get("nom")),
                                    FirebaseManager.getValue(document.get("image")),
                                    FirebaseManager.getArray(document.get("direction"))));
                        }
                        // A new adapter and a 2-column GridLayoutManager are set on each snapshot,
                        // so the grid always shows the latest result; for example 5 poles fill 3
                        // rows, the last holding one cell.
                        GridViewPoleAdapter adapter = new GridViewPoleAdapter(PoleActivity.this, poleList,
                                PoleActivity.this);
                        poleRV.setLayoutManager(new GridLayoutManager(PoleActivity.this, 2));
                        poleRV.setAdapter(adapter);

                    }
                });
    }


    /**
     * Loads the whole collection ordered by "nom" and filters on the client instead of in the
     * query.
     */
    private void getFewPoleAndPopulateRV() {
        poleList = new ArrayList<>();
        polesRegistration = db.collection("poles")
                .orderBy("nom")
                .addSnapshotListener(new EventListener<QuerySnapshot>() {
                    @Override
                    public void onEvent(@Nullable QuerySnapshot snapshots,
                                        @Nullable FirebaseFirestoreException e) {
                        poleList.clear();
                        if (e != null) {
                            Log.w(TAG, "Listen failed.", e);
                            return;
                        }
                        for (final QueryDocumentSnapshot document : snapshots) {
                            // Only poles whose document id is a key in the user's pole map are
                            // kept, so a user whose map has keys "a" and "c" sees those two poles
                            // in name order and nothing else.
                            if (currentUser.getPole().keySet().contains(document.getId())) {
                                poleList.add(new PoleModel(document.getId(),
                                        FirebaseManager.getValue(document.get("nom")),
                                        FirebaseManager.getValue(document.get("image")),
                                        FirebaseManager.getArray(document.get("direction"))));
                            }
                        }
                        GridViewPoleAdapter adapter = new GridViewPoleAdapter(PoleActivity.this, poleList,
                                PoleActivity.this);
                        poleRV.setLayoutManager(new GridLayoutManager(PoleActivity.this, 2));
                        poleRV.setAdapter(adapter);

                    }
                });
    }


    /**
     * Same grid flow as the filtered variants, but every document in the collection becomes a
     * tile.
     */
    private void getAllPolesAndPopulateRV() {
        poleList = new ArrayList<>();
        polesRegistration = db.collection("poles")
                .orderBy("nom")
                .addSnapshotListener(new EventListener<QuerySnapshot>() {
                    @Override
                    public void onEvent(@Nullable QuerySnapshot snapshots,
                                        @Nullable FirebaseFirestoreException e) {
                        poleList.clear();
                        if (e != null) {
                            Log.w(TAG, "Listen failed.", e);
                            return;
                        }
                        for (final QueryDocumentSnapshot document : snapshots) {
                            poleList.add(new PoleModel(document.getId(),
                                    FirebaseManager.getValue(document.get("nom")),
                                    FirebaseManager.getValue(document.get("image")),
                                    FirebaseManager.getArray(document.get("direction"))));
                        }
                        GridViewPoleAdapter adapter = new GridViewPoleAdapter(PoleActivity.this, poleList,
                                PoleActivity.this);
                        poleRV.setLayoutManager(new GridLayoutManager(PoleActivity.this, 2));
                        poleRV.setAdapter(adapter);

                    }
                });
    }

    private void getAllPolesAndPopulateLV() {
        poleList = new ArrayList<>();
        polesRegistration = db.collection("poles")
                .addSnapshotListener(new EventListener<QuerySnapshot>() {
                    @Override
                    public void onEvent(@Nullable QuerySnapshot snapshots,
                                        @Nullable FirebaseFirestoreException e) {
                        poleList.clear();
                        if (e != null) {
                            Log.w(TAG, "Listen failed.", e);
                            return;
                        }
                        for (final QueryDocumentSnapshot document : snapshots) {
                            poleList.add(new PoleModel(document.getId(),
                                    FirebaseManager.getValue(document.get("nom")),
                                    FirebaseManager.getValue(document.get("image")),
                                    FirebaseManager.getArray(document.get("direction"))));
                        }
                        poleAdapter = new PoleAdapter(poleList, PoleActivity.this);
                        poleLV.setAdapter(poleAdapter);
                        setLVListener();
                    }
                });
    }

    private void getOnePoleAndPopulateLV() {

    }

    /**
     * Opens DirectionActivity for the tapped row, passing the pole's name and key as "nom_ps" and
     * "id_ps"; the position is read from poleList, so the list and adapter must hold the same rows
     * in the same order.
     */
    private void setLVListener() {
        poleLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                PoleModel pole = poleList.get(position);
                Log.d(TAG, "onItemClick - Nom : " + pole.getNom());
                Intent intent = new Intent(PoleActivity.this, DirectionActivity.class);
                intent.putExtra("nom_ps", pole.getNom());
                intent.putExtra("id_ps", pole.getKey());
                startActivity(intent);
            }
        });
    }

    /**
     * A missing "mode" preference counts as "white". In "dark" mode nothing is changed, so the
     * layout keeps the background set in its XML; otherwise the white home background colour is
     * applied.
     */
    private void setStyle() {
        String mode = SharedPreferenceManager.getString(this, "mode", "white");
        if (mode.equals("dark")) {
            return;
        } else {
            //Mode = white
            layoutActivity.setBackgroundColor(getResources().getColor(R.color.colorHomeBackgroundWhite));
        }
    }

    /**
     * polesRegistration is null when the role matched no query, hence the check before removing
     * the listener.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (polesRegistration != null) {
            polesRegistration.remove();
        }
    }

    /**
     * The action bar's up arrow closes this screen just like the back button.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.backbutton:
                finish();
                break;
            case R.id.homebutton:
                // The home button forwards the stored "ad_2000" preference (empty if unset) as the
                // "go_to_home" extra, then finishes this activity so it does not stay on the back
                // stack under the home screen.
                Intent intent1 = new Intent(this, HomeActivity.class);
                intent1.putExtra("go_to_home", SharedPreferenceManager.getString(this, "ad_2000", ""));
                startActivity(intent1);
                finish();
                break;
            default:
                break;
        }
    }
}
