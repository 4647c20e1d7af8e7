/*
 * Shows the sociétés the signed-in user may open as a two-column grid, fed live from the Firestore
 * "societes" collection. checkStatut picks a query and an on-device key filter from the stored
 * "statut" preference. Each snapshot then empties societeList, refills it and installs a new
 * GridViewAdapter over it. The registration kept in societesRegistration is removed in onDestroy.
 */
package com.dalrinor.appcbi.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalrinor.appcbi.R;
import com.dalrinor.appcbi.adapters.GridViewAdapter;
import com.dalrinor.appcbi.managers.FirebaseManager;
import com.dalrinor.appcbi.managers.SharedPreferenceManager;
import com.dalrinor.appcbi.models.SocieteModel;
import com.dalrinor.appcbi.models.UserModel;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;

import java.util.ArrayList;

public class SocieteActivity extends AppCompatActivity implements View.OnClickListener {

    private final String TAG = "SocieteActivity";
    private FirebaseFirestore db;
    private UserModel currentUser;
    /**
     * Filled only inside the snapshot listener. The same list object is cleared and refilled on
     * each event, so it holds only the latest result.
     */
    private ArrayList<SocieteModel> societeList;
    // The snapshot listener of the sociétés query, removed when the screen is destroyed.
    private ListenerRegistration societesRegistration;

    //Views
    private RecyclerView societeRV;
    private TextView productsTV;

    private ImageView backbutton, homebutton;
    private LinearLayout layoutActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.societe_act);

        // The order matters. initView creates db and societeRV before the query and listener use
        // them, and getArgs must set currentUser before checkStatut, whose direction query and key
        // filters read it.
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
        societeList = new ArrayList<>();
        societeRV = findViewById(R.id.societeRV);
        layoutActivity = findViewById(R.id.layoutActivity);

        backbutton = findViewById(R.id.backbutton);
        homebutton = findViewById(R.id.homebutton);
        productsTV = findViewById(R.id.productsTV);
        productsTV.setText("Soci\u00e9t\u00e9s");
    }

    private void getArgs() {
        // This is the user FirebaseManager.setUserDetails last stored. It is null when no user
        // document has been read in this process.
        currentUser = FirebaseManager.getAuthenticatedUser();
    }

    /**
     * Picks the sociétés from the "statut" preference. An empty or unknown value loads nothing.
     */
    private void checkStatut() {
        String statut = SharedPreferenceManager.getString(this, "statut", "");
        switch (statut) {
            case "super_c":
            case "super_s":
                getSocietesAndPopulateRV(db.collection("societes").orderBy("nom"), null);
                break;
            case "super_d":
            case "user_d":
                // whereArrayContainsAny keeps documents whose direction array shares at least one
                // value with the user's direction list.
                getSocietesAndPopulateRV(db.collection("societes").orderBy("nom")
                        .whereArrayContainsAny("direction", currentUser.getDirection()), null);
                break;
            case "super_p":
            case "user_p":
                // The query still returns every société; the user's pole map narrows it on the
                // device, inside the listener.
                getSocietesAndPopulateRV(db.collection("societes").orderBy("nom"), "poleRef");
                break;
            case "user_r":
                // A document is kept only when its id is a key of the user's societe map. For
                // example, document soc_agrinova stays only if the map has the key soc_agrinova.
                getSocietesAndPopulateRV(db.collection("societes").orderBy("nom"), "id");
                break;
            // No listener is registered here, so the grid stays empty and societesRegistration
            // stays null.
            default:
                break;
        }
    }

    /**
     * Lists the sociétés the query returns. With keyFilter "poleRef", only those whose pole is a
     * key of the user's pole map are kept; with "id", only those that are keys of the user's
     * societe map.
     */
    private void getSocietesAndPopulateRV(Query query, final String keyFilter) {
        // The callback runs once with the current results, then again on every later change to the
        // matching documents, until remove() is called.
        societesRegistration = query.addSnapshotListener(new EventListener<QuerySnapshot>() {
            @Override
            public void onEvent(@Nullable QuerySnapshot snapshots,
                                @Nullable FirebaseFirestoreException e) {
                // Clearing first makes each event replace the rows instead of appending to the
                // previous snapshot's.
                societeList.clear();
                if (e != null) {
                    Log.w(TAG, "Listen failed.", e);
                    return;
                }
                for (final QueryDocumentSnapshot document : snapshots) {
                    String poleRef = FirebaseManager.getValue(document.get("poleRef"));
                    // Example: with a pole map holding the key pole_agriculture, a document whose
                    // poleRef is pole_agriculture passes, and one with pole_construction is
                    // skipped.
                    if ("poleRef".equals(keyFilter) && !currentUser.getPole().keySet().contains(poleRef)) continue;
                    if ("id".equals(keyFilter) && !currentUser.getSociete().keySet().contains(document.getId())) continue;
                    // getValue yields null for a missing field, and getArray yields an empty list
                    // for a missing or non-list direction, so incomplete documents still produce a
                    // model.
                    societeList.add(new SocieteModel(document.getId(),
                            FirebaseManager.getValue(document.get("nom")),
                            poleRef,
                            FirebaseManager.getValue(document.get("image")),
                            FirebaseManager.getValue(document.get("id_odoo")),
                            FirebaseManager.getArray(document.get("direction"))));
                }
                // A fresh adapter over the same list is built on every event. The activity is
                // passed both as the context and as the third argument.
                GridViewAdapter adapter = new GridViewAdapter(SocieteActivity.this, societeList,
                        SocieteActivity.this);
                societeRV.setLayoutManager(new GridLayoutManager(SocieteActivity.this, 2));
                societeRV.setAdapter(adapter);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (societesRegistration != null) {
            societesRegistration.remove();
        }
    }

    private void setStyle() {
        String mode = SharedPreferenceManager.getString(this, "mode", "white");
        // Any value but "dark", including the "white" default, applies the white home background;
        // "dark" keeps the layout's own.
        if (!mode.equals("dark")) {
            layoutActivity.setBackgroundColor(getResources().getColor(R.color.colorHomeBackgroundWhite));
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.backbutton:
                finish();
                break;
            case R.id.homebutton:
                Intent intent1 = new Intent(this, HomeActivity.class);
                // HomeActivity gets the stored ad_2000 as go_to_home, or an empty string when none
                // is stored.
                intent1.putExtra("go_to_home", SharedPreferenceManager.getString(this, "ad_2000", ""));
                startActivity(intent1);
                finish();
                break;
            default:
                break;
        }
    }
}
