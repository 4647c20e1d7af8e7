/*
 * Shows the reports of one direction inside a pole or societe as a live list read from the
 * Firestore "rapports" collection. onCreate binds the views and the two header buttons, reads the
 * intent extras and the signed-in user, then picks a query path from the stored "statut"
 * preference: "user_r" sees only the report ids granted to it for this direction, and every other
 * status sees all matches. Both paths register a single snapshot listener that rebuilds
 * rapportList, replaces the ListView adapter and reattaches the row-click handler, and onDestroy
 * removes that listener. Tapping a row opens RapportActivity with the report's id, name and
 * context extras.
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
import java.util.List;
import java.util.Map;

public class ListRapportsActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Log tag shared by the snapshot listener and the row-click handler.
     */
    private final String TAG = "RapportListActivity";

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
            psNom,
            psId,
            nomDirectionInitiale,
            idOdoo,
            pole_or_societe;
    private TextView productsTV;
    private FirebaseFirestore db;
    private UserModel currentUser;
    private ListenerRegistration rapportsListener;

    //endregion

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list_rapports_act);
        // The order matters: initView must run before getArgs, which writes the title into
        // productsTV, and getArgs must run before checkStatut, whose queries need psId,
        // idDirection, pole_or_societe and currentUser.
        initView();
        setListener();
        getArgs();
        checkStatut();
    }


    /**
     * Only the exact value "user_r" gets the filtered list; any other value, including a missing
     * preference (read as ""), lists every matching report.
     */
    private void checkStatut() {
        String statut = SharedPreferenceManager.getString(this, "statut", "");
        if (statut.equals("user_r") ) {
            getFewRapportsAndPopulateLV();
        } else getAllRapportsAndPopulateLV();
    }


    private void getFewRapportsAndPopulateLV() {
        rapportList = new ArrayList<>();
        // Reads the ids of the reports this user may see. The user's pole or societe map is keyed
        // by psId, and each entry is a map keyed by direction id. For example, with
        // pole_or_societe "pole", psId "P1" and idDirection "D1", the result is
        // getPole().get("P1").get("D1"). The lookup is done once, when the listener is registered,
        // and each later snapshot filters against this same list object.
        List list_rapport = pole_or_societe.equals("pole") ?
                (List) ((Map) currentUser.getPole().get(psId)).get(idDirection) :
                (List) ((Map) currentUser.getSociete().get(psId)).get(idDirection);

        // Reports are filtered on niveauRef = psId and directionRef = idDirection and sorted by
        // nom. The registration is kept so that onDestroy can detach it.
        rapportsListener = db.collection("rapports")
                .orderBy("nom")
                .whereEqualTo("niveauRef", psId)
                .whereEqualTo("directionRef", idDirection)
                .addSnapshotListener(new EventListener<QuerySnapshot>() {
                    @Override
                    public void onEvent(@Nullable QuerySnapshot snapshots,
                                        @Nullable FirebaseFirestoreException e) {
                        // The listener fires on every change to the matching documents, so the
                        // list is rebuilt from scratch each time. On error it is left empty and
                        // the current adapter is told so.
                        rapportList.clear();

                        if (e != null) {
                            Log.w(TAG, "Listen failed.", e);
                            if (rapportAdapter != null) rapportAdapter.notifyDataSetChanged();
                            return;
                        }

                        // snapshots is only read after the error branch has returned, so it is
                        // non-null here.
                        for (QueryDocumentSnapshot doc : snapshots) {
                            Log.d(TAG, "onEvent: in the loop bro");
                            //only add rapports that the user is authorized to see
                            if (list_rapport.contains(doc.getId())) {
                                // graphs is kept as the raw map for RapportModel, while the scalar
                                // fields go through FirebaseManager.getValue.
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

                        // A new adapter is built on every event instead of notifying the old one,
                        // so the ListView always wraps the current rapportList. setLVListener is
                        // called again, and the new handler replaces the previous one.
                        rapportAdapter = new RapportAdapter(rapportList, ListRapportsActivity.this);
                        rapportLV.setAdapter(rapportAdapter);

                        setLVListener();
                    }
                });
    }

    //region Init
    private void setListener() {
        backbutton.setOnClickListener(this);
        homebutton.setOnClickListener(this);
    }

    /**
     * Fetches the Firestore instance and the views used by the other methods. rapportList starts
     * empty so it is non-null before a query path replaces it.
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

    private void getArgs() {
        currentUser = FirebaseManager.getAuthenticatedUser();
        nomDirection = getIntent().getStringExtra("nom_direction");
        nomDirectionInitiale = getIntent().getStringExtra("nom_direction_initiale");
        idDirection = getIntent().getStringExtra("id_direction");
        psId = getIntent().getStringExtra("id_ps");
        psNom = getIntent().getStringExtra("nom_ps");
        // The "id_societe" extra is stored only so it can be forwarded to RapportActivity on a row
        // click.
        idOdoo = getIntent().getStringExtra("id_societe");
        pole_or_societe = getIntent().getStringExtra("pole_or_societe");

        // The header shows "Rapport " followed by the upper-cased initial direction name, e.g.
        // "ventes" becomes "Rapport VENTES".
        productsTV.setText("Rapport " + nomDirectionInitiale.toUpperCase());

    }
    //endregion

    //region LINKS
    private void getAllRapportsAndPopulateLV() {
        // Same query as the filtered path, but every returned document becomes a row, with no
        // per-user permission check.
        rapportList = new ArrayList<>();

        rapportsListener = db.collection("rapports")
                .orderBy("nom")
                .whereEqualTo("niveauRef", psId)
                .whereEqualTo("directionRef", idDirection)
                .addSnapshotListener(new EventListener<QuerySnapshot>() {
                    @Override
                    public void onEvent(@Nullable QuerySnapshot snapshots,
                                        @Nullable FirebaseFirestoreException e) {
                        // Each event rebuilds the list from scratch. On error the list is left
                        // empty and the existing adapter, if any, is refreshed to show that.
                        rapportList.clear();

                        if (e != null) {
                            Log.w(TAG, "Listen failed.", e);
                            if (rapportAdapter != null) rapportAdapter.notifyDataSetChanged();
                            return;
                        }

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

                        // The adapter and click handler are replaced on each event, just as in the
                        // filtered path.
                        rapportAdapter = new RapportAdapter(rapportList, ListRapportsActivity.this);
                        rapportLV.setAdapter(rapportAdapter);

                        setLVListener();
                    }
                });
    }

    private void setLVListener() {
        rapportLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Position i indexes rapportList directly. This holds because the adapter attached
                // to the ListView was built from this same list.
                RapportModel rapport = rapportList.get(i);
                Log.d(TAG, "onItemClick - Graph : " + rapport.getGraphs().get("cardview1"));
                Intent intent = new Intent(ListRapportsActivity.this, RapportActivity.class);
                intent.putExtra("id_rapport", rapport.getKey());
                intent.putExtra("nom_rapport", rapport.getNom());
                intent.putExtra("id_societe", idOdoo);
                intent.putExtra("nom_ps", psNom);
                intent.putExtra("nom_direction_initiale", nomDirectionInitiale);

                // Primary reports also carry "coming_from" = "table_model". Other reports are
                // opened without that extra.
                if (rapport.isPrimaryRapport()) {
                    intent.putExtra("coming_from", "table_model");
                }

                startActivity(intent);
            }
        });
    }
    //endregion

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaching the registration stops snapshot callbacks that would otherwise touch views of
        // a destroyed activity. It stays null if no query path ran.
        if (rapportsListener != null) rapportsListener.remove();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action-bar up arrow closes this screen like the back button.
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
                // Opens HomeActivity with the stored "ad_2000" preference (default "") as
                // "go_to_home". This activity is then finished, so it is not left on the back
                // stack.
                Intent intent = new Intent(this, HomeActivity.class);
                intent.putExtra("go_to_home", SharedPreferenceManager.getString(this, "ad_2000", ""
                ));
                startActivity(intent);
                finish();
                break;
        }
    }
}
