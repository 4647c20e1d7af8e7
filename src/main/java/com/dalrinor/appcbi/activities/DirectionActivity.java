/*
 * Lists the directions of one pole or société chosen on the previous screen, and opens that
 * direction's report list when it has reports. getArgs reads from the intent the pole or société
 * id, name and type, plus a list of allowed direction ids. checkStatut then runs one of three
 * loaders chosen by the saved "statut" preference. Each loader fetches direction documents
 * asynchronously, adds matches to the directionList field and binds a new DirectionAdapter, and
 * the click handler reads that same field. The intent values are passed on to
 * ListRapportsActivity.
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
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.dalrinor.appcbi.R;
import com.dalrinor.appcbi.adapters.DirectionAdapter;
import com.dalrinor.appcbi.managers.FirebaseManager;
import com.dalrinor.appcbi.managers.JsonObjectManager;
import com.dalrinor.appcbi.managers.SharedPreferenceManager;
import com.dalrinor.appcbi.models.DirectionModel;
import com.dalrinor.appcbi.models.UserModel;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DirectionActivity extends AppCompatActivity implements View.OnClickListener{

    private final String TAG = "DirectionActivity";
    private LinearLayout layoutActivity;
    private TextView productsTV;
    private DirectionAdapter directionAdapter;
    private ArrayList<DirectionModel> directionList;
    /**
     * Allowed direction ids from the direction_societe extra. Two of the loaders keep only the
     * documents whose id it contains.
     */
    private ArrayList directionSocietePole;
    private UserModel currentUser;
    private ListView directionLV;
    private FirebaseFirestore db;
    private ImageView backbutton, homebutton;

    /**
     * psId and psNom identify the pole or société, pole_or_societe says which of the two it is,
     * and idOdoo holds the id_societe extra; a click passes all of them on.
     */
    private String psId, psNom, pole_or_societe, idOdoo;

    /**
     * getArgs must run after initView, because it writes the title into productsTV. It must also
     * run before checkStatut, whose loaders need currentUser and the intent values.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.directions_act);
        initView();
        setListener();
        getArgs();
        checkStatut();

    }

    /**
     * Only light mode sets a color; in "dark" mode the layout keeps the background it already has.
     */
    private void setStyle() {
        if (!SharedPreferenceManager.getString(this, "mode", "white").equals("dark")) {
            layoutActivity.setBackgroundColor(this.getResources().getColor(R.color.colorHomeBackgroundWhite));
        }
    }

    private void setListener() {
        backbutton.setOnClickListener(this);
        homebutton.setOnClickListener(this);
    }

    private void initView() {
        db = FirebaseFirestore.getInstance();
        directionList = new ArrayList<>();
        directionLV = findViewById(R.id.directionLV);
        layoutActivity = findViewById(R.id.layoutActivity);
        backbutton = findViewById(R.id.backbutton);
        homebutton = findViewById(R.id.homebutton);
        productsTV = findViewById(R.id.productsTV);
    }

    private void getArgs() {
        currentUser = FirebaseManager.getAuthenticatedUser();
        psId = getIntent().getStringExtra("id_ps");
        psNom = getIntent().getStringExtra("nom_ps");
        idOdoo = getIntent().getStringExtra("id_societe");
        pole_or_societe = getIntent().getStringExtra("pole_or_societe");
        directionSocietePole = getIntent().getStringArrayListExtra("direction_societe");
        // The pole or société name becomes the screen title.
        productsTV.setText(psNom);
    }

    /**
     * Several statuts share a loader: "user_p" falls through to the same branch as "super_d" and
     * "user_d", and "super_s" to the "super_c" branch. An unknown or missing statut loads nothing.
     */
    private void checkStatut() {
        switch (SharedPreferenceManager.getString(this,"statut","")) {
            case "super_d":
            case "user_p":
            case "user_d":
                getFewDirectionAndPopulateLV();
                break;

            case "super_c":
            case "super_s":
            case "super_p":
                getAllDirectionsAndPopulateLV();
                break;

            case "user_r":
                getFewDirectionFromArrayAndPopulateLV();
                break;

            default:
                //do nothing
        }
    }

    /**
     * Fetches each of the user's own directions and keeps it only if its id is in the allowed
     * list, so the result is the overlap of the two. Here the id alone decides, and
     * document.exists() is not checked.
     */
    private void getFewDirectionAndPopulateLV() {
        directionList = new ArrayList<>();
        for (Object dir : currentUser.getDirection()) {
            db.collection("directions").document(dir.toString())
                    .get()
                    .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                        @Override
                        public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                            if (task.isSuccessful()) {
                                DocumentSnapshot document = task.getResult();
                                if (directionSocietePole.contains(document.getId())) {
                                    directionList.add(
                                            new DirectionModel(
                                                    document.getId(),
                                                    FirebaseManager.getValue(document.get("nom")),
                                                    psNom,
                                                    FirebaseManager.getValue(document.get("logo"))));
                                    directionAdapter = new DirectionAdapter(directionList, DirectionActivity.this);
                                    directionLV.setAdapter(directionAdapter);
                                }
                            }
                        }
                    });
        }
        // Attached once, right after the queries are sent and before any result arrives. This
        // works because the listener reads directionList only when a row is tapped.
        setLVListener();
    }

    /**
     * Used for user_r. The ids come from the user's pole or société map: the entry for psId is
     * cast to a Map and turned into an id list by JsonObjectManager.MapKeySetToList. The allowed
     * list is not applied here.
     */
    private void getFewDirectionFromArrayAndPopulateLV() {
        directionList = new ArrayList<>();

        // Any pole_or_societe value other than "pole" selects the société map.
        List directionForproduct = pole_or_societe.equals("pole") ?
                JsonObjectManager.MapKeySetToList((Map) currentUser.getPole().get(psId)):
                JsonObjectManager.MapKeySetToList((Map)currentUser.getSociete().get(psId));
        for (Object dir : directionForproduct) {
            db.collection("directions").document(dir.toString())
                    .get()
                    .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                        @Override
                        public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                            if (task.isSuccessful()) {
                                DocumentSnapshot document = task.getResult();
                                if (document.exists()) {
                                    Log.d(TAG, "DocumentSnapshot data: " + document.getData());
                                    directionList.add(
                                            new DirectionModel(
                                                    document.getId(),
                                                    FirebaseManager.getValue(document.get("nom")),
                                                    psNom,
                                                    FirebaseManager.getValue(document.get("logo"))));

                                    directionAdapter = new DirectionAdapter(directionList, DirectionActivity.this);
                                    directionLV.setAdapter(directionAdapter);
                                    setLVListener();
                                } else {
                                    Log.d(TAG, "No such document");
                                }
                            }
                        }
                    });
        }
    }

    /**
     * Reads the whole directions collection once and keeps only ids that are in the allowed list.
     */
    private void getAllDirectionsAndPopulateLV() {
        directionList = new ArrayList<>();
        db.collection("directions")
                .get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {
                        if (task.isSuccessful()) {
                            for (QueryDocumentSnapshot document : task.getResult()) {
                                if (directionSocietePole.contains(document.getId())) {
                                    directionList.add(
                                            new DirectionModel(
                                                    document.getId(),
                                                    FirebaseManager.getValue(document.get("nom")),
                                                    psNom,
                                                    FirebaseManager.getValue(document.get("logo"))));
                                }
                                // The adapter and click listener are set again for each document
                                // examined, so the final list is in place after the last one. An
                                // empty collection sets no adapter.
                                directionAdapter = new DirectionAdapter(directionList, DirectionActivity.this);
                                directionLV.setAdapter(directionAdapter);

                                setLVListener();
                            }
                        } else {
                            Log.d(TAG, "Error getting documents: ", task.getException());
                        }
                    }
                });
    }

    /**
     * Reports are filtered by niveauRef equal to the pole or société id and by the tapped
     * direction's id. Navigation happens only when at least one report matches; otherwise a toast
     * is shown, and a failed query is only logged.
     */
    private void setLVListener() {
        directionLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                DirectionModel currentDirection = directionList.get(i);
                Log.d(TAG, "onItemClick - Nom : " + currentDirection.getNom());

                db.collection("rapports")
                        .whereEqualTo("niveauRef", psId)
                        .whereEqualTo("directionRef", currentDirection.getKey())
                        .get()
                        .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                            @Override
                            public void onComplete(@NonNull Task<QuerySnapshot> task) {
                                if (task.isSuccessful()) {
                                    if (!task.getResult().isEmpty()) {
                                        goToListRapportAct(currentDirection);
                                    } else {
                                        Toast.makeText(DirectionActivity.this, "Aucun rapport disponible pour le moment", Toast.LENGTH_SHORT).show();
                                    }
                                } else {
                                    Log.d(TAG, "Error getting documents: ", task.getException());
                                }
                            }
                        });
            }
        });
    }

    /**
     * Sends the pole or société context together with the tapped direction's key, name and logo
     * value; the logo goes under nom_direction_initiale.
     */
    private void goToListRapportAct(DirectionModel currentDirection) {
        Intent intent = new Intent(this, ListRapportsActivity.class);
        intent.putExtra("nom_ps", psNom);
        intent.putExtra("id_ps", psId);
        intent.putExtra("id_direction", currentDirection.getKey());
        intent.putExtra("nom_direction", currentDirection.getNom());
        intent.putExtra("nom_direction_initiale", currentDirection.getLogo());
        intent.putExtra("pole_or_societe", pole_or_societe);
        intent.putExtra("id_societe", idOdoo);
        startActivity(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // The toolbar up arrow closes this screen.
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
                Intent intent = new Intent(this, HomeActivity.class);
                intent.putExtra("go_to_home", SharedPreferenceManager.getString(this, "ad_2000", ""));
                startActivity(intent);
                // finishAffinity also closes the activities below this one in the task, so going
                // back from home does not return into this flow.
                finishAffinity();
                break;
            default:
                //do nothing

        }
    }
}
