/*
 * Shows the consolidated reports of one direction: "rapports" documents whose niveau is
 * "Consolide" and whose directionRef equals the intent's id_direction, kept live by a Firestore
 * snapshot listener. onCreate binds the views, the header buttons and the intent extras, then
 * checkStatut chooses between listing every match and listing only the ids granted in the user's
 * consolide map. It chooses from the stored "statut" preference and, for "user_r", from the
 * consolide map's "statut_consolide" value. Each snapshot rebuilds rapportList, installs a fresh
 * adapter and reattaches the row-click handler, which opens RapportActivity. onDestroy removes the
 * listener.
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

import com.dalrinor.appcbi.R;
import com.dalrinor.appcbi.adapters.RapportAdapter;
import com.dalrinor.appcbi.managers.FirebaseManager;
import com.dalrinor.appcbi.managers.SharedPreferenceManager;
import com.dalrinor.appcbi.models.RapportModel;
import com.dalrinor.appcbi.models.UserModel;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;

import java.util.ArrayList;
import java.util.Map;
import java.util.Objects;

public class ListRapportsConsolideActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Log tag used by the snapshot listeners and the row-click handler.
     */
    private final String TAG = "RapportListConsolide";

    //region Variables
    private ArrayList<RapportModel> rapportList;
    private ListView rapportLV;
    private ImageView backbutton,
            homebutton;
    /**
     * The adapter last built by this activity's listener.
     */
    private RapportAdapter rapportAdapter;
    private LinearLayout layoutActivity;
    private String nomDirection,
            idDirection,
            nomDirectionInitiale;
    private TextView productsTV;
    private FirebaseFirestore db;
    private UserModel currentUser;
    private ListenerRegistration rapportsListener;

    //endregion

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list_rapports_consolide_act);
        // initView must come before getArgs, which sets the title, and getArgs before checkStatut,
        // whose queries and permission checks need idDirection and currentUser.
        initView();
        setListener();
        getArgs();
        checkStatut();
    }

    //region Init

    private void setListener() {
        backbutton.setOnClickListener(this);
        homebutton.setOnClickListener(this);
    }

    /**
     * Fetches Firestore and the views. The empty rapportList keeps the field non-null until a
     * query path replaces it.
     */
    private void initView() {
        db = FirebaseFirestore.getInstance();
        rapportList = new ArrayList<>();
        rapportLV = findViewById(R.id.rapportLV);
        layoutActivity = findViewById(R.id.layoutActivity);
        backbutton = findViewById(R.id.backbutton);
        homebutton = findViewById(R.id.homebutton);
        productsTV = findViewById(R.id.productsTV);
    }

    /**
     * currentUser is read here because the "user_r" branch of checkStatut and the filtered
     * listener both read its consolide map.
     */
    private void getArgs() {
        currentUser = FirebaseManager.getAuthenticatedUser();
        nomDirection = getIntent().getStringExtra("nom_direction");
        nomDirectionInitiale = getIntent().getStringExtra("nom_direction_initiale");
        idDirection = getIntent().getStringExtra("id_direction");

        // The title is "Rapports " plus the upper-cased initial direction name, e.g. "achats"
        // becomes "Rapports ACHATS".
        productsTV.setText("Rapports " + nomDirectionInitiale.toUpperCase());
    }
    //endregion

    //region InitOneDirection

    private void checkStatut() {
        String statut = SharedPreferenceManager.getString(this, "statut", "");
        // "super_d" and "super_c" see all consolidated reports of the direction. "user_r" is
        // decided again by the user's own consolide status.
        switch (statut) {
            case "super_d":
            case "super_c":
                getAllRapportsAndPopulateLV();
                break;

            case "user_r":
                // Objects.requireNonNull throws NullPointerException when the consolide map has no
                // "statut_consolide" entry; otherwise the entry is turned into a string for the
                // inner switch.
                String statut_consolide = Objects.requireNonNull(currentUser.getConsolide().get("statut_consolide")).toString();
                switch (statut_consolide) {
                    case "user_d":
                    case "super_c":
                        getAllRapportsAndPopulateLV();
                        break;

                    // Only an inner status of "user_r" leads to the permission-filtered list.
                    case "user_r":
                        getOneDirectionAndPopulateLV();
                        break;
                }
                break;

            // For any other status no listener is registered. The ListView gets no adapter, and
            // rapportsListener stays null, so onDestroy has nothing to remove.
            default:
                break;
        }
    }

    private void getOneDirectionAndPopulateLV() {
        rapportList = new ArrayList<>();

        // With no orderBy, rows appear in the order Firestore returns the documents.
        rapportsListener = db.collection("rapports")
                .whereEqualTo("niveau", "Consolide")
                .whereEqualTo("directionRef", idDirection)
                .addSnapshotListener(new EventListener<QuerySnapshot>() {
                    @Override
                    public void onEvent(@Nullable QuerySnapshot snapshots,
                                        @Nullable FirebaseFirestoreException e) {
                        // The list is rebuilt on every change. On error it is left empty and the
                        // current adapter is told so.
                        rapportList.clear();

                        if (e != null) {
                            Log.w(TAG, "Listen failed.", e);
                            if (rapportAdapter != null) rapportAdapter.notifyDataSetChanged();
                            return;
                        }

                        for (QueryDocumentSnapshot doc : snapshots) {
                            Log.d(TAG, "onEvent: in the loop bro");

                            // The consolide entry keyed by this direction id is turned into a list
                            // of allowed report ids by FirebaseManager.getArray. The conversion is
                            // repeated for every document of every snapshot, and only listed ids
                            // become rows.
                            if (FirebaseManager.getArray(currentUser.getConsolide().get(idDirection)).contains(doc.getId())) {
                                Map graphs = (Map) doc.get("graphs");

                                rapportList.add(new RapportModel(doc.getId()
                                        , FirebaseManager.getValue(doc.get("nom"))
                                        , FirebaseManager.getValue(doc.get("niveau"))
                                        , FirebaseManager.getValue(doc.get("niveauRef"))
                                        , FirebaseManager.getValue(doc.get("layoutId"))
                                        , FirebaseManager.getValue(doc.get("directionRef"))
                                        , graphs
                                        , FirebaseManager.getValue(doc.get("theme"))
                                        , FirebaseManager.getValue(doc.get("background"))
                                        , FirebaseManager.getValue(doc.get("font_color"))
                                        , doc.getBoolean("primaryRapport")
                                ));
                            }
                        }

                        // A fresh adapter over rapportList is installed on each event, and the
                        // click handler is set again so that positions line up with the new list.
                        rapportAdapter = new RapportAdapter(rapportList, ListRapportsConsolideActivity.this);
                        rapportLV.setAdapter(rapportAdapter);

                        setLVListener();
                    }
                });
    }
    //endregion initOneDirection

    //region LINKS

    private void getAllRapportsAndPopulateLV() {
        // Same query as the filtered path, but each returned document becomes a row.
        rapportList = new ArrayList<>();

        rapportsListener = db.collection("rapports")
                .whereEqualTo("niveau", "Consolide")
                .whereEqualTo("directionRef", idDirection)
                .addSnapshotListener(new EventListener<QuerySnapshot>() {
                    @Override
                    public void onEvent(@Nullable QuerySnapshot snapshots,
                                        @Nullable FirebaseFirestoreException e) {
                        rapportList.clear();

                        if (e != null) {
                            Log.w(TAG, "Listen failed.", e);
                            if (rapportAdapter != null) rapportAdapter.notifyDataSetChanged();
                            return;
                        }

                        // snapshots is non-null here because the error case has already returned.
                        for (QueryDocumentSnapshot doc : snapshots) {
                            Log.d(TAG, "onEvent: in the loop bro");
                            Map graphs = (Map) doc.get("graphs");

                            rapportList.add(new RapportModel(doc.getId()
                                    , FirebaseManager.getValue(doc.get("nom"))
                                    , FirebaseManager.getValue(doc.get("niveau"))
                                    , FirebaseManager.getValue(doc.get("niveauRef"))
                                    , FirebaseManager.getValue(doc.get("layoutId"))
                                    , FirebaseManager.getValue(doc.get("directionRef"))
                                    , graphs
                                    , FirebaseManager.getValue(doc.get("theme"))
                                    , FirebaseManager.getValue(doc.get("background"))
                                    , FirebaseManager.getValue(doc.get("font_color"))
                                    , doc.getBoolean("primaryRapport")
                            ));
                        }

                        // Replacing the adapter, rather than notifying it, keeps the ListView
                        // bound to the list rebuilt by this event.
                        rapportAdapter = new RapportAdapter(rapportList, ListRapportsConsolideActivity.this);
                        rapportLV.setAdapter(rapportAdapter);

                        setLVListener();
                    }
                });
    }

    /**
     * Row position i indexes rapportList, which is the list behind the adapter installed by the
     * last event.
     */
    private void setLVListener() {
        rapportLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                RapportModel rapport = rapportList.get(i);
                Log.d(TAG, "onItemClick - Graph : " + rapport.getGraphs().get("cardview1"));
                Intent intent = new Intent(ListRapportsConsolideActivity.this, RapportActivity.class);
                intent.putExtra("id_rapport", rapport.getKey());
                intent.putExtra("nom_rapport", rapport.getNom());
                // "nom_ps" is always the fixed label "Consolidé". No "id_societe" or "coming_from"
                // extra is sent from this screen.
                intent.putExtra("nom_ps", "Consolidé");
                intent.putExtra("nom_direction_initiale", nomDirectionInitiale);

                startActivity(intent);
            }
        });
    }
    //endregion

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches the snapshot listener so that no rebuild runs after the activity is destroyed.
        if (rapportsListener != null) rapportsListener.remove();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action-bar up arrow finishes the activity.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.backbutton:
                finish();
                break;

            case R.id.homebutton:
                // Starts HomeActivity with the stored "ad_2000" preference (default "") as
                // "go_to_home", then finishes this activity so back does not return to it.
                Intent intent = new Intent(this, HomeActivity.class);
                intent.putExtra("go_to_home", SharedPreferenceManager.getString(this, "ad_2000", ""
                ));
                startActivity(intent);
                finish();
                break;
        }
    }
}
