/*
 * Shows the history entry kept in each user's Firestore document as a list, with a filter dialog
 * and pull-to-refresh. On create and on each refresh, checkStatut reads the admin collection and
 * uses the ad_2000 preference to pick one of three loaders. Users flagged admin_bi see every
 * user's entry, other admin ids see all users except admin_bi ones, and everyone else gets a live
 * listener on their own user document. Each loader fills historiqueList, sets a new
 * HistoriqueAdapter and builds the name, id and company pick lists, each headed by "Tous", along
 * with the check lists of selected values. The filter dialog sends its selections back through the
 * static handler, and filter() rebuilds the shown list from historiqueList without changing it.
 */
package com.dalrinor.appcbi.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dalrinor.appcbi.R;
import com.dalrinor.appcbi.adapters.HistoriqueAdapter;
import com.dalrinor.appcbi.dialogs.FiltreHistoriqueDialogue;
import com.dalrinor.appcbi.managers.FirebaseManager;
import com.dalrinor.appcbi.managers.HistoriqueComparator;
import com.dalrinor.appcbi.managers.JsonObjectManager;
import com.dalrinor.appcbi.managers.SharedPreferenceManager;
import com.dalrinor.appcbi.models.HistoriqueModel;
import com.dalrinor.appcbi.models.UserModel;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.Timestamp;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class HistoriqueActivity extends AppCompatActivity implements View.OnClickListener {
    private final String TAG = "HistoriqueActivity";
    private FirebaseFirestore db;
    private UserModel currentUser;
    private ArrayList<HistoriqueModel> historiqueList;
    private ListView historiqueLV;
    private HistoriqueAdapter historiqueAdapter;
    private LinearLayout bigLinear;
    /**
     * Static, so it is reachable through the class without a reference to this activity; each
     * onCreate replaces it with this instance's handler.
     */
    public static Handler handler;
    /**
     * Live listener on the current user's own document; only getOneHistoriqueAndPopulateLV sets
     * it.
     */
    private ListenerRegistration historiqueRegistration;

    private ImageView backbutton,filterbutton;

    /**
     * Pick lists offered by the filter dialog: index 0 is "Tous", then one entry per loaded user
     * for names and ids, and one per distinct company.
     */
    private JSONArray listNomFiltre =new JSONArray();
    private JSONArray listAD2000Filtre =new JSONArray();
    private JSONArray listSocieteFiltre =new JSONArray();
    private SwipeRefreshLayout swipeLayout;
    /**
     * Currently selected values, which are the pick lists without "Tous"; they stay null until a
     * load finishes, and that keeps the filter dialog closed.
     */
    private ArrayList listNomCheck,listAD2000Check,listSocieteCheck;
    /**
     * Rows left after the name and id steps of filter().
     */
    private ArrayList<HistoriqueModel> dataSetFiltrer = new ArrayList<HistoriqueModel>();
    /**
     * Ids of every document in the admin collection.
     */
    private List<String> list_admin = new ArrayList<String>();

    /**
     * Admin ids whose admin_bi field is true: such a user gets the full view, and the plain admin
     * view leaves these users out.
     */
    private List<String> list_not_in_historique = new ArrayList<String>();


    /**
     * The order matters: views and the handler must exist before listeners are set and loading
     * starts. checkStatut only starts an asynchronous read whose callback runs later on the main
     * thread, so getFilter, called after it, still resets the pick lists before any result
     * arrives.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.historique_activity);
        initView();
        setListener();
        getArgs();
        checkStatut();
        setStyle();
        getFilter();
        setSwipeListener();
    }

    // Each filter list starts afresh with the "Tous" (all) entry
    private void getFilter() {
        listNomFiltre = new JSONArray().put("Tous");
        listAD2000Filtre = new JSONArray().put("Tous");
        listSocieteFiltre = new JSONArray().put("Tous");
    }

    private void setStyle(){
        // Defaults to "white"; any value other than "dark" gets the light background, while "dark"
        // keeps the layout's own colour.
        String mode = SharedPreferenceManager.getString(this, "mode", "white");
        if (!mode.equals("dark"))
        {
            bigLinear.setBackgroundColor(getResources().getColor(R.color.colorHomeBackgroundWhite));
        }
    }

    private void setListener() {
        backbutton.setOnClickListener(this);
        filterbutton.setOnClickListener(this);

    }


    private void initView() {
        db = FirebaseFirestore.getInstance();
        // Stored in the static field so that filter selections posted to it reach this instance.
        handler = new HandlerHistorique();
        historiqueList = new ArrayList<>();
        historiqueLV = findViewById(R.id.historiqueLV);
        bigLinear = findViewById(R.id.bigLinear);
        backbutton = findViewById(R.id.backbutton);
        filterbutton = findViewById(R.id.filterbutton);
        swipeLayout = findViewById(R.id.swipeLayout);
    }

    private void getArgs() {
        this.currentUser = FirebaseManager.getAuthenticatedUser();
    }

    private void checkStatut() {
        // The AD2000 id from preferences identifies the current user, both for the role check and
        // for the own-history read.
        final String ad2000User = SharedPreferenceManager.getString(this, "ad_2000","");
        db.collection("admin")
                .get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {
                        if (task.isSuccessful()) {
                            System.out.println("rani hnaaaaaaaaaaaaaaa");
                            for (QueryDocumentSnapshot document : task.getResult()) {
                                Log.d(TAG, document.getId() + " => " + document.getData());
                                // The admin lists are appended to on every call and never cleared;
                                // repeated ids do not change the contains checks below.
                                list_admin.add(document.getId());
                                // Boolean.TRUE.equals treats a missing or null admin_bi field as
                                // false.
                                if(Boolean.TRUE.equals(document.getBoolean("admin_bi"))){
                                    list_not_in_historique.add(document.getId());
                                }
                            }
                            // admin_bi is tested first because an admin_bi id is also in
                            // list_admin; swapping the tests would send those users to the
                            // narrower admin view.
                            if(list_not_in_historique.contains(ad2000User)){
                                getAllHistoriqueBIAndPopulateLV();
                            }
                            else if(list_admin.contains(ad2000User)){
                                getAllHistoriqueAndPopulateLV();
                            }
                            else{
                                getOneHistoriqueAndPopulateLV();
                            }

                        } else {
                            Log.d(TAG, "Error getting documents: ", task.getException());
                            // Only the failure path stops the spinner here; on success, the chosen
                            // loader stops it when its own read completes.
                            swipeLayout.setRefreshing(false);
                        }
                    }
                });
    }

    /**
     * Follows the current user's own document with a snapshot listener, so the list updates
     * whenever that document changes, not only on refresh. Each event rebuilds a list of at most
     * one row.
     */
    private void getOneHistoriqueAndPopulateLV(){
        historiqueList = new ArrayList<>();
        final String ad2000User = SharedPreferenceManager.getString(this, "ad_2000","");
        DocumentReference docRef = db.collection("users").document(ad2000User);
        // A refresh replaces the earlier listener, which onDestroy releases.
        if (historiqueRegistration != null) historiqueRegistration.remove();
        historiqueRegistration = docRef.addSnapshotListener(new EventListener<DocumentSnapshot>() {
            @Override
            public void onEvent(@Nullable DocumentSnapshot snapshot, @Nullable FirebaseFirestoreException e) {
                // Cleared before the error check, so a failed event leaves the list empty.
                historiqueList.clear();
                if (e != null) {
                    Log.w(TAG, "Listen failed.", e);
                    swipeLayout.setRefreshing(false);
                    return;
                }
                if (snapshot != null && snapshot.exists()) {
                    Log.d(TAG, "Current data: " + snapshot.getData());
                    // historique is a single map per user, so one document yields at most one row.
                    Map<String, Object> historique = (Map) snapshot.get("historique");
                    if (historique != null && !historique.isEmpty()) {
                        System.out.println("ici "+snapshot.getData());
                        // dateHeure is read as a Firestore Timestamp and converted to a Date for
                        // the model.
                        Timestamp timestamp = (Timestamp) historique.get("dateHeure");
                        historiqueList.add(new HistoriqueModel(
                                snapshot.getString("pic"),
                                snapshot.getId(),
                                snapshot.getString("nom"),
                                snapshot.getString("description"),
                                FirebaseManager.getValue(historique.get("niveau")),
                                FirebaseManager.getValue(historique.get("direction")),
                                FirebaseManager.getValue(historique.get("nomRapport")),
                                timestamp.toDate(),
                                historique.get("duree").toString(),
                                snapshot.getString("company")
                                )
                        );
                        // A new adapter per event replaces any filtered view with the unfiltered
                        // row.
                        historiqueAdapter = new HistoriqueAdapter(historiqueList, HistoriqueActivity.this);
                        historiqueLV.setAdapter(historiqueAdapter);
                        setLVListener();
                        // Each event rebuilds the pick lists from this snapshot alone.
                        getFilter();
                        listNomFiltre.put(snapshot.getString("nom"));
                        listAD2000Filtre.put(snapshot.getId());
                        // Adds each company only once, comparing whole elements.
                        if(!JsonObjectManager.toArrayList(listSocieteFiltre).contains(snapshot.getString("company"))) {
                            listSocieteFiltre.put(snapshot.getString("company"));
                        }
                        // Each check list drops index 0, which getFilter has just made "Tous", so
                        // the single user starts selected.
                        listNomCheck = JsonObjectManager.toArrayList(listNomFiltre);
                        listNomCheck.remove(0);
                        listAD2000Check = JsonObjectManager.toArrayList(listAD2000Filtre);
                        listAD2000Check.remove(0);
                        listSocieteCheck =JsonObjectManager.toArrayList(listSocieteFiltre);
                        listSocieteCheck.remove(0);
                    }
                }
                swipeLayout.setRefreshing(false);

            }
        });

    }

    /**
     * Loads every user with a non-empty history except ids flagged admin_bi.
     */
    private void getAllHistoriqueAndPopulateLV() {
        // A fresh list per call; the callback clears it again before filling.
        historiqueList = new ArrayList<>();
        db.collection("users")
                .get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {
                        if (task.isSuccessful()) {
                            historiqueList.clear();
                            for (QueryDocumentSnapshot document : task.getResult()) {
                                Map<String, Object> historique = (Map) document.get("historique");
                                // Users with no historique map, an empty one, or an admin_bi id
                                // are skipped.
                                if (historique != null && !historique.isEmpty() && !list_not_in_historique.contains(document.getId())) {
                                    System.out.println("ici "+document.getData());
                                    Timestamp timestamp = (Timestamp) historique.get("dateHeure");
                                    historiqueList.add(new HistoriqueModel(
                                            document.getString("pic"),
                                            document.getId(),
                                            document.getString("nom"),
                                            document.getString("description"),
                                            FirebaseManager.getValue(historique.get("niveau")),
                                            FirebaseManager.getValue(historique.get("direction")),
                                            FirebaseManager.getValue(historique.get("nomRapport")),
                                            timestamp.toDate(),
                                            historique.get("duree").toString(),
                                            document.getString("company")
                                    )
                                    );
                                    // Re-sorted after each add so the list shown is always in
                                    // HistoriqueComparator order.
                                    Collections.sort(historiqueList,new HistoriqueComparator());
                                    // Names and ids are appended to whatever getFilter last set,
                                    // so callers reset the lists first, as onCreate and onRefresh
                                    // do. Ids are unique document ids, but two users can share a
                                    // name and both names are kept.
                                    listNomFiltre.put(document.getString("nom"));
                                    listAD2000Filtre.put(document.getId());
                                    if(!JsonObjectManager.toArrayList(listSocieteFiltre).contains(document.getString("company"))) {
                                        listSocieteFiltre.put(document.getString("company"));
                                    }

                                }

                            }
                            // Set once after the loop, even when no user qualified, in which case
                            // an empty list is shown.
                            historiqueAdapter = new HistoriqueAdapter(historiqueList, HistoriqueActivity.this);
                            historiqueLV.setAdapter(historiqueAdapter);
                            setLVListener();
                            // Fewer than two entries means only "Tous" is there, so no user had a
                            // history; the name and id lists are then emptied, while the company
                            // list keeps "Tous" until remove(0) below drops it from its check
                            // list.
                            if(listNomFiltre.length()<2){
                                listNomFiltre.remove(0);
                                listAD2000Filtre.remove(0);
                            }
                            // Built after the loop, so the check lists cover every loaded user. By
                            // default every value starts selected. "Tous" is dropped by value, as
                            // the lines above have already dropped it when no user has a history.
                            listNomCheck = JsonObjectManager.toArrayList(listNomFiltre);
                            listNomCheck.remove("Tous");
                            listAD2000Check = JsonObjectManager.toArrayList(listAD2000Filtre);
                            listAD2000Check.remove("Tous");
                            listSocieteCheck =JsonObjectManager.toArrayList(listSocieteFiltre);
                            listSocieteCheck.remove(0);

                        } else {
                            Log.d(TAG, "Error getting documents: ", task.getException());
                        }
                // Runs on both success and failure, ending the pull-to-refresh spinner.
                swipeLayout.setRefreshing(false);

                    }
                });
    }

    /**
     * Same as getAllHistoriqueAndPopulateLV, but users flagged admin_bi are included.
     */
    private void getAllHistoriqueBIAndPopulateLV() {
        // A fresh list per call; the callback clears it again before filling.
        historiqueList = new ArrayList<>();
        db.collection("users")
                .get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {
                        if (task.isSuccessful()) {
                            historiqueList.clear();
                            for (QueryDocumentSnapshot document : task.getResult()) {
                                Map<String, Object> historique = (Map) document.get("historique");
                                // Unlike the admin view, no id is excluded here.
                                if (historique != null && !historique.isEmpty() ) {
                                    System.out.println("ici "+document.getData());
                                    Timestamp timestamp = (Timestamp) historique.get("dateHeure");
                                    historiqueList.add(new HistoriqueModel(
                                            document.getString("pic"),
                                            document.getId(),
                                            document.getString("nom"),
                                            document.getString("description"),
                                            FirebaseManager.getValue(historique.get("niveau")),
                                            FirebaseManager.getValue(historique.get("direction")),
                                            FirebaseManager.getValue(historique.get("nomRapport")),
                                            timestamp.toDate(),
                                            historique.get("duree").toString(),
                                            document.getString("company")
                                            )
                                    );
                                    // Re-sorted after each add, as in the admin view.
                                    Collections.sort(historiqueList,new HistoriqueComparator());
                                    listNomFiltre.put(document.getString("nom"));
                                    listAD2000Filtre.put(document.getId());
                                    if(!JsonObjectManager.toArrayList(listSocieteFiltre).contains(document.getString("company"))) {
                                        listSocieteFiltre.put(document.getString("company"));
                                    }

                                }

                            }
                            historiqueAdapter = new HistoriqueAdapter(historiqueList, HistoriqueActivity.this);
                            historiqueLV.setAdapter(historiqueAdapter);
                            setLVListener();
                            // Same rule as the admin view: with only "Tous" left, the name and id
                            // lists are emptied.
                            if(listNomFiltre.length()<2){
                                listNomFiltre.remove(0);
                                listAD2000Filtre.remove(0);
                            }
                            listNomCheck = JsonObjectManager.toArrayList(listNomFiltre);
                            listNomCheck.remove("Tous");
                            listAD2000Check = JsonObjectManager.toArrayList(listAD2000Filtre);
                            listAD2000Check.remove("Tous");
                            listSocieteCheck =JsonObjectManager.toArrayList(listSocieteFiltre);
                            listSocieteCheck.remove(0);

                        } else {
                            Log.d(TAG, "Error getting documents: ", task.getException());
                        }
                        swipeLayout.setRefreshing(false);

                    }
                });
    }

    /**
     * Installed after each new adapter. getItemAtPosition reads from whichever adapter is current,
     * so a tap on a filtered list opens the row that was tapped.
     */
    private void setLVListener(){
        historiqueLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                HistoriqueModel selectedHistoriqueModel = (HistoriqueModel) parent.getItemAtPosition(position);
                Log.d(TAG, "onItemClick - Nom : " + selectedHistoriqueModel.getNom());
                // Passes the row's id, name, description and picture to HistoriqueDetails under
                // these keys.
                Intent i = new Intent(HistoriqueActivity.this, HistoriqueDetails.class);
                i.putExtra("ad_2000", selectedHistoriqueModel.getAd2000());
                i.putExtra("nom_user", selectedHistoriqueModel.getNom());
                i.putExtra("description", selectedHistoriqueModel.getDescription());
                i.putExtra("picture", selectedHistoriqueModel.getPic());
                startActivity(i);
            }});
    }

    private void setSwipeListener() {
        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Re-reads the admin collection before reloading, so role changes take effect on
                // refresh. The filter lists start afresh, with "Tous" only.
                getFilter();
                // The spinner is stopped either by the failure branch of checkStatut or by the
                // loader it picks.
                checkStatut();
            }
        });
    }

    // Receives the selections made in the filter dialog
    private class HandlerHistorique extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // Only what 7 is handled; the three bundle keys carry the selected names, ids and
            // companies.
            switch (msg.what){
                case 7:
                    Bundle bundle = msg.getData();
                    // The selections replace the check lists, so reopening the dialog shows them
                    // as checked.
                    listNomCheck = (ArrayList) bundle.getSerializable("list_nom_user_historique");
                    listAD2000Check =(ArrayList) bundle.getSerializable("list_ad2000_historique");
                    listSocieteCheck=(ArrayList) bundle.getSerializable("liste_societe_historique");
                    filter(listNomCheck,listAD2000Check,listSocieteCheck);
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backbutton:
                finish();
                break;
            case R.id.filterbutton:
                openFiltreDialog();
            default:break;
        }
    }

    private void openFiltreDialog(){
        // The check lists are only set once a load has finished, so the dialog opens after that.
        if(listNomCheck!=null && listAD2000Check!=null && listSocieteCheck!=null){
            // The dialog gets the full pick lists, "Tous" included, plus the current selections.
            FiltreHistoriqueDialogue filtreDialogue = new FiltreHistoriqueDialogue(
                    JsonObjectManager.toArrayList(listNomFiltre),
                    JsonObjectManager.toArrayList(listAD2000Filtre),
                    JsonObjectManager.toArrayList(listSocieteFiltre),
                    listNomCheck,
                    listAD2000Check,
                    listSocieteCheck);
            filtreDialogue.showDialog(HistoriqueActivity.this);
        }

    }

    /**
     * Narrows the loaded list by selected names, then by selected AD2000 ids, then by selected
     * companies.
     */
    public void filter(ArrayList listnom,ArrayList listId2000,ArrayList listSociete){
        // Always starts from historiqueList, so each call re-filters the full loaded data rather
        // than the previous result.
        dataSetFiltrer = new ArrayList<HistoriqueModel>();
        ArrayList<HistoriqueModel> dataSetFiltrer2 = new ArrayList<HistoriqueModel>();
        // An empty name selection leaves dataSetFiltrer empty, and the later steps only narrow it,
        // so nothing is shown.
        if(listnom.size()!=0){
            // Selecting as many names as the pick list holds after "Tous" counts as selecting all.
            // Example: the pick list ["Tous","A","B","C"] has length 4, so three selected names
            // keep every row, while ["A"] keeps only the rows named A.
            if(listnom.size() == listNomFiltre.length()-1){
                dataSetFiltrer.addAll(historiqueList);
            }else {
                for(HistoriqueModel historiqueModel : historiqueList){
                    if(listnom.contains(historiqueModel.getNom())){
                        dataSetFiltrer.add(historiqueModel);
                    }
                }
            }

        }
        // An empty AD2000 selection, or one with every id, keeps the rows of the name step.
        if(listId2000.size()!=0 && listId2000.size() != listAD2000Filtre.length()-1){
            ArrayList<HistoriqueModel> dataSetFiltrerAD2000 = new ArrayList<HistoriqueModel>();
            // Iterates the name step's result, so ids are matched only among rows whose name was
            // kept.
            for(HistoriqueModel historiqueModel : dataSetFiltrer){
                if(listId2000.contains(historiqueModel.getAd2000())){
                    dataSetFiltrerAD2000.add(historiqueModel);
                }
            }
            dataSetFiltrer = dataSetFiltrerAD2000;
        }
        System.out.println("data "+ dataSetFiltrer.toString());
        System.out.println(listSociete.size()+" $$ "+listSocieteFiltre.length());


        // Same rules for companies: an empty selection shows nothing, and a full selection keeps
        // every row from the earlier steps.
        if(listSociete.size()!=0 ){
            if(listSociete.size() == listSocieteFiltre.length()-1 ){
                System.out.println("chui entré");
                dataSetFiltrer2.addAll(dataSetFiltrer);
            }else{
                for(HistoriqueModel historiqueModel : dataSetFiltrer){
                    System.out.println(historiqueModel.getCompany());
                    if(listSociete.contains(historiqueModel.getCompany())){
                        dataSetFiltrer2.add(historiqueModel);
                    }
                }
            }

        }


        System.out.println("data2 "+ dataSetFiltrer2.toString());
        // Only the shown adapter changes; historiqueList keeps the full load for the next filter.
        historiqueAdapter = new HistoriqueAdapter(dataSetFiltrer2, HistoriqueActivity.this);
        historiqueLV.setAdapter(historiqueAdapter);
        setLVListener();



    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the user's own document listener, if one was added.
        if (historiqueRegistration != null) historiqueRegistration.remove();
    }

}
