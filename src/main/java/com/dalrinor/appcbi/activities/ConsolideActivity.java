/*
 * Shows the directions available at the consolidated report level and opens the consolidated
 * report list for the one the user taps. onCreate binds the views and reads the signed-in user. It
 * then picks a loader from the saved "statut" preference and, for user_r, from the user's
 * consolidated map. Each loader fills the directionsList field from Firestore asynchronously and
 * binds a new DirectionAdapter to the ListView. The click handler reads that same field, so a
 * tapped position matches an adapter row. Only the whole-collection loader keeps a live snapshot
 * listener, and onDestroy removes it.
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
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.dalrinor.appcbi.R;
import com.dalrinor.appcbi.adapters.DirectionAdapter;
import com.dalrinor.appcbi.managers.FirebaseManager;
import com.dalrinor.appcbi.managers.SharedPreferenceManager;
import com.dalrinor.appcbi.models.DirectionModel;
import com.dalrinor.appcbi.models.UserModel;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;

import java.util.ArrayList;

public class ConsolideActivity extends AppCompatActivity implements View.OnClickListener{

    private final String TAG = "ConsolideActivity";
    private LinearLayout layoutActivity;
    private TextView productsTV;
    private DirectionAdapter directionAdapter;
    private ImageView backbutton, homebutton;
    private ListView consolideLV;
    private UserModel currentUser;
    private FirebaseFirestore db;
    /**
     * Backs the adapter and the click handler. Each loader replaces it with a new list before its
     * queries start, and callbacks add to whichever list the field holds when they run.
     */
    private ArrayList<DirectionModel> directionsList;
    /**
     * Set only by getAllDirectionsAndPopulateLV, so it stays null when another loader ran;
     * onDestroy checks for that.
     */
    private ListenerRegistration directionsListener;

    /**
     * The order matters: views must exist before listeners are attached, and getArgs must set
     * currentUser before checkStatut reads it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.consolide_act);
        initView();
        setListener();
        getArgs();
        checkStatut();

    }

    private void setListener() {
        backbutton.setOnClickListener(this);
        homebutton.setOnClickListener(this);
    }

    /**
     * Creates the Firestore handle and an empty list before any loader runs, then sets the fixed
     * header text of this screen.
     */
    private void initView() {
        db = FirebaseFirestore.getInstance();
        directionsList = new ArrayList<>();
        consolideLV = findViewById(R.id.consolideLV);
        layoutActivity = findViewById(R.id.layoutActivity);
        backbutton = findViewById(R.id.backbutton);
        homebutton = findViewById(R.id.homebutton);
        productsTV = findViewById(R.id.productsTV);
        productsTV.setText("Consolidé");

    }

    /**
     * currentUser supplies the direction list and the consolidated map that checkStatut and the
     * per-user loaders read.
     */
    private void getArgs() {
        currentUser = FirebaseManager.getAuthenticatedUser();
    }

    /**
     * Turns the saved "statut" preference into an index and runs one loader. For example,
     * "super_c" gives 1 and loads the whole consolide collection. An unknown value, or the ""
     * default when nothing was saved, gives -1, and the list stays empty.
     */
    private void checkStatut() {
        String statut = SharedPreferenceManager.getString(this,"statut","");
        int statutIndex = 0;
        switch (statut) {
            case "super_d":
                statutIndex=0;
                break;
            case "super_c":
                statutIndex=1;
                break;
            case "user_r":
                statutIndex=2;
                break;
            default:
                statutIndex=-1;
        }

        switch (statutIndex){
            case 0 :
                getOneDirectionAndPopulateLV();
                break;

            case 1 :
                getAllDirectionsAndPopulateLV();
                break;

            case 2 :
                //user_r: access depends on the user's consolidated status
                String statutConsolide = currentUser.getConsolide().get("statut_consolide").toString();
                // statut_consolide picks the loader the same way: "user_d" loads the user's own
                // directions, "super_c" the whole consolide collection, and "user_r" the keys of
                // the consolidated map. Any other value loads nothing.
                int statutConsolideIndex = 0;
                switch (statutConsolide) {
                    case "user_d":
                        statutConsolideIndex=0;
                        break;
                    case "super_c":
                        statutConsolideIndex=1;
                        break;
                    case "user_r":
                        statutConsolideIndex=2;
                        break;
                    default:
                        statutConsolideIndex=-1;
                }
                switch (statutConsolideIndex) {
                    case 0:
                        getOneDirectionAndPopulateLV();
                        break;

                    case 1:
                        getAllDirectionsAndPopulateLV();
                        break;
                    case 2:
                        getFewDirectionAndPopulateLV();
                        break;
                    default:
                        //do nothing
                }
                break;

            default:
                //do nothing
        }
    }

    /**
     * Fetches one directions document for each key of the user's consolidated map. The key set
     * also holds statut_consolide, which checkStatut reads, so that key is queried as a document
     * id too; an id with no document is only logged. Responses arrive in no fixed order, and the
     * list grows as each one is added.
     */
    private void getFewDirectionAndPopulateLV() {
        directionsList = new ArrayList<>();
        for (Object dir : currentUser.getConsolide().keySet()) {
            db.collection("directions").document(dir.toString())
                    .get()
                    .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                        @Override
                        public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                            if (task.isSuccessful()) {
                                DocumentSnapshot document = task.getResult();
                                if (document.exists()) {
                                    Log.d(TAG, "DocumentSnapshot data: " + document.getData());
                                    directionsList.add(
                                            new DirectionModel(
                                                    document.getId(),
                                                    FirebaseManager.getValue(document.get("nom")),
                                                    "Consolide",
                                                    FirebaseManager.getValue(document.get("logo"))));

                                    // A new adapter is set after every added document so the row
                                    // shows at once. Re-attaching the click listener each time
                                    // just replaces the previous one.
                                    directionAdapter = new DirectionAdapter(directionsList, ConsolideActivity.this);
                                    consolideLV.setAdapter(directionAdapter);
                                    setLVListener();
                                } else {
                                    Log.d(TAG, "No such document");
                                }
                            } else {
                                Log.d(TAG, "get failed with ", task.getException());
                            }
                        }
                    });
        }
    }

    /**
     * Same flow as getFewDirectionAndPopulateLV, but the ids come from the user's direction list.
     * An empty list sends no queries and leaves the view blank.
     */
    private void getOneDirectionAndPopulateLV() {
        directionsList = new ArrayList<>();
        for (Object dir : currentUser.getDirection()) {
            db.collection("directions").document(dir.toString())
                    .get()
                    .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                        @Override
                        public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                            if (task.isSuccessful()) {
                                DocumentSnapshot document = task.getResult();
                                if (document.exists()) {
                                    Log.d(TAG, "DocumentSnapshot data: " + document.getData());
                                    directionsList.add(
                                            new DirectionModel(
                                                    document.getId(),
                                                    FirebaseManager.getValue(document.get("nom")),
                                                    "Consolide",
                                                    FirebaseManager.getValue(document.get("logo"))));

                                    directionAdapter = new DirectionAdapter(directionsList, ConsolideActivity.this);
                                    consolideLV.setAdapter(directionAdapter);
                                    setLVListener();
                                } else {
                                    Log.d(TAG, "No such document");
                                }
                            } else {
                                Log.d(TAG, "get failed with ", task.getException());
                            }
                        }
                    });
        }
    }

    /**
     * Listens to the whole consolide collection instead of reading it once, so server changes
     * rebuild the list while the screen is open. The registration is stored so onDestroy can
     * remove it.
     */
    private void getAllDirectionsAndPopulateLV() {
        directionsList = new ArrayList<>();
        directionsListener = db.collection("consolide")
                .addSnapshotListener(new EventListener<QuerySnapshot>() {
                    @Override
                    public void onEvent(@Nullable QuerySnapshot snapshots,
                                        @Nullable FirebaseFirestoreException e) {
                        // The list is cleared so a new event replaces entries rather than adding
                        // to them. Because this happens before the error check, a failed event
                        // also empties the backing list, and the adapter is told so.
                        directionsList.clear();
                        if (e != null) {
                            Log.w(TAG, "Listen failed.", e);
                            if (directionAdapter != null) directionAdapter.notifyDataSetChanged();
                            return;
                        }
                        // When e is null, Firestore passes a non-null snapshot. An empty
                        // collection gives an empty list and an empty adapter.
                        for (QueryDocumentSnapshot document : snapshots) {
                            directionsList.add(
                                    new DirectionModel(document.getId(),
                                            FirebaseManager.getValue(document.get("nom")),
                                            "Consolide",
                                            FirebaseManager.getValue(document.get("logo"))));
                        }
                        // Rebuilt once per event, after all documents are added, rather than once
                        // per document as in the other loaders.
                        directionAdapter = new DirectionAdapter(directionsList, ConsolideActivity.this);
                        consolideLV.setAdapter(directionAdapter);

                        setLVListener();
                    }
                });
    }

    /**
     * Reads directionsList at click time, and position i indexes it directly because the current
     * adapter was built from that same list.
     */
    private void setLVListener() {
        consolideLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                DirectionModel currentDirection = directionsList.get(i);
                Log.d(TAG, "onItemClick - Nom : " + currentDirection.getNom());

                // Navigates only when at least one report exists at level "Consolide" for the
                // tapped direction. Zero results show a toast, and a failed query is only logged.
                db.collection("rapports")
                        .whereEqualTo("niveau", "Consolide")
                        .whereEqualTo("directionRef", currentDirection.getKey())
                        .get()
                        .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                            @Override
                            public void onComplete(@NonNull Task<QuerySnapshot> task) {
                                if (task.isSuccessful()) {
                                    if (!task.getResult().isEmpty()) {
                                        Intent intent = new Intent(ConsolideActivity.this, ListRapportsConsolideActivity.class);
                                        intent.putExtra("id_direction", currentDirection.getKey());
                                        intent.putExtra("nom_direction", currentDirection.getNom());
                                        // The direction's logo value travels under the
                                        // nom_direction_initiale key.
                                        intent.putExtra("nom_direction_initiale", currentDirection.getLogo());
                                        startActivity(intent);
                                    } else {
                                        Toast.makeText(ConsolideActivity.this, "Aucun rapport disponible pour le moment", Toast.LENGTH_SHORT).show();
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
     * Any mode other than "dark", including the "white" default, gives the light background.
     */
    private void setStyle() {
        if (SharedPreferenceManager.getString(this, "mode", "white").equals("dark")) {
            layoutActivity.setBackgroundColor(this.getResources().getColor(R.color.colorHomeBackgroundDark));
        } else {
            layoutActivity.setBackgroundColor(this.getResources().getColor(R.color.colorHomeBackgroundWhite));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops snapshot events so none rebuilds the adapter of a destroyed activity.
        if (directionsListener != null) directionsListener.remove();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // The toolbar up arrow closes this screen, as the back button does.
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
                // Passes the saved "ad_2000" preference as the go_to_home extra ("" when absent),
                // then finishes this screen so going back does not return here.
                Intent intent = new Intent(this, HomeActivity.class);
                intent.putExtra("go_to_home", SharedPreferenceManager.getString(this, "ad_2000", ""));
                startActivity(intent);
                finish();
                break;
            default:
                //do nothing

        }
    }
}
