/*
 * Shows one user's navigation history: a header built from the name, description and Base64
 * picture passed in the Intent, and a list of history entries read from the Firestore path
 * users/{ad2000}/historique, newest first. onCreate's order matters: views and the Firestore
 * handle must exist before listeners are set, and the Intent extras must be read before the header
 * and the query use them. A swipe on the refresh layout runs the same query again. Its completion
 * callback stops the refresh spinner whether the query succeeded or failed.
 */
package com.dalrinor.appcbi.activities;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dalrinor.appcbi.R;
import com.dalrinor.appcbi.adapters.HistoriqueDetailsAdapter;
import com.dalrinor.appcbi.managers.FirebaseManager;
import com.dalrinor.appcbi.managers.SharedPreferenceManager;
import com.dalrinor.appcbi.managers.TimeManager;
import com.dalrinor.appcbi.models.HistoriqueDetailsModel;
import com.dalrinor.appcbi.models.UserModel;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;

import java.util.ArrayList;

public class HistoriqueDetails extends AppCompatActivity implements View.OnClickListener {

    private final String TAG = "HistoriqueDetails";
    private LinearLayout bigLinear;
    private ListView historiqueDetailsLV;
    private ArrayList<HistoriqueDetailsModel> historiqueDetailsList;
    private FirebaseFirestore db;
    private HistoriqueDetailsAdapter historiqueDetailsAdapter;
    private ImageView backbutton, filterbutton, userIV;
    private SwipeRefreshLayout swipeLayout;
    /**
     * Copied from the Intent extras in getArgs; ad2000 is the id of the Firestore user document
     * whose history is listed.
     */
    private String ad2000, nomUser, description, pic;
    private TextView nomTV, descriptionTV;
    private UserModel currentUser;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.historique_details_act);
        initView();
        setListener();
        getArgs();
        setStyle();
        populateUserInfo();
        // getArgs must come before populateUserInfo and populateHistoriqueDetails, since they read
        // nomUser, description, pic and ad2000; initView must come first because every later step
        // uses the views or db.
        populateHistoriqueDetails();
        setSwipeListener();
    }

    private void setStyle(){
        // The preference defaults to "white"; only "dark" keeps the layout's own background, and
        // any other value, including a missing one, applies the white home colour.
        String style = SharedPreferenceManager.getString(this, "mode", "white");
        if (!style.equals("dark")) {
            bigLinear.setBackgroundColor(this.getResources().getColor(R.color.colorHomeBackgroundWhite));
        }
    }

    private void setListener(){
        backbutton.setOnClickListener(this);
        filterbutton.setOnClickListener(this);
    }

    private void initView(){
        db = FirebaseFirestore.getInstance();
        historiqueDetailsList = new ArrayList<>();
        historiqueDetailsLV = findViewById(R.id.historique_detailsLV);
        bigLinear = findViewById(R.id.bigLinear);
        backbutton = findViewById(R.id.backbutton);
        filterbutton = findViewById(R.id.filterbutton);
        swipeLayout = findViewById(R.id.swipeLayout);
        nomTV = findViewById(R.id.nomTV);
        descriptionTV = findViewById(R.id.descriptionTV);
        userIV = findViewById(R.id.userIV);
    }

    private void getArgs(){
        currentUser =  FirebaseManager.getAuthenticatedUser();

        ad2000 = getIntent().getStringExtra("ad_2000");
        nomUser = getIntent().getStringExtra("nom_user");
        description = getIntent().getStringExtra("description");
        pic = getIntent().getStringExtra("picture");
    }

    private void populateUserInfo(){
        nomTV.setText(nomUser);
        descriptionTV.setText(description);
        // Besides a real null, the literal text "null" is treated as no picture, so the image view
        // keeps its layout default.
        if (pic != null && !pic.equals("null")) {
            // The Base64 text is decoded to bytes, then subsampled toward 60x60 pixels to keep
            // memory low.
            Bitmap bitmap = decodeSampleBitmap(android.util.Base64.decode(pic, android.util.Base64.DEFAULT),60,60);
            userIV.setImageBitmap(bitmap);
        }
    }
    public static Bitmap decodeSampleBitmap(byte[] decodedBytes, int reqWidth, int reqHeight) {

        // First pass only reads the image dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length, options);


        // Uses the same rule as the home screen; for example, a 400x400 image asked for at 60x60
        // gets 4, so it decodes at 100x100.
        options.inSampleSize = HomeActivity.calculateInSampleSize(options, reqWidth, reqHeight);


        // The second pass actually allocates pixels, scaled down by inSampleSize.
        options.inJustDecodeBounds = false;
        return  BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length, options);
    }

    public void populateHistoriqueDetails(){
        // A new list on each call means a refresh replaces the entries instead of appending
        // duplicates to the previous load.
        historiqueDetailsList = new ArrayList<>();
        db.collection("users").document(ad2000).collection("historique")
                .orderBy("dateHeure", Query.Direction.DESCENDING).get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {
                        if (task.isSuccessful()) {
                            // Each document becomes one HistoriqueDetailsModel built from niveau,
                            // direction, nomRapport, the formatted dateHeure and duree, in the
                            // descending date order of the query.
                            for (QueryDocumentSnapshot document : task.getResult()) {
                                Log.d(TAG, document.getId() + " => " + document.getData());
                                historiqueDetailsList.add(new HistoriqueDetailsModel(document.getString("niveau"),
                                        document.getString("direction"),document.getString("nomRapport"),
                                                TimeManager.getDateStringFormat(document.getDate("dateHeure")),document.getString("duree") ));
                            }
                            // A new adapter is set after every load, so the list view always shows
                            // the latest result set.
                            historiqueDetailsAdapter = new HistoriqueDetailsAdapter(historiqueDetailsList, HistoriqueDetails.this);
                            historiqueDetailsLV.setAdapter(historiqueDetailsAdapter);
                        } else {
                            Log.d(TAG, "Error getting documents: ", task.getException());
                        }
                        // Reached on both success and failure, so the pull-to-refresh spinner
                        // never stays on.
                        swipeLayout.setRefreshing(false);
                    }
                });
    }
    private void setSwipeListener(){
        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                populateHistoriqueDetails();
            }
        });
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.backbutton:{
                // Closing the activity returns to whichever screen started it.
                finish();
                break;
            }
        }
    }
}
