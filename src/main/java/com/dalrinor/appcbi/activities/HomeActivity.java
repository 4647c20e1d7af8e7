/*
 * Runs the home screen after login. The drawer header is filled at once from values cached in
 * shared preferences. Two live Firestore listeners run alongside it: one on an about_app document
 * passes its version to an update check, and one on the user's document caches the statut and
 * decides which of the three cards (consolidé, pôle, société) are visible. A progress dialog shown
 * in onCreate is dismissed by the first answer of the user listener. Cards open their screens, the
 * settings button opens the drawer, and both logout paths end in a confirmation dialog that clears
 * the cached preferences and signs out. Both listener registrations are removed in onDestroy. The
 * static bitmap helpers are also used by the history detail screen.
 */
package com.dalrinor.appcbi.activities;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.drawerlayout.widget.DrawerLayout;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.dalrinor.appcbi.R;
import com.dalrinor.appcbi.managers.FirebaseManager;
import com.dalrinor.appcbi.managers.KeyValuePair;
import com.dalrinor.appcbi.managers.SharedPreferenceManager;
import com.dalrinor.appcbi.managers.StyleManager;
import com.dalrinor.appcbi.managers.URLGenerator;
import com.dalrinor.appcbi.models.UserModel;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt;

public class HomeActivity extends AppCompatActivity implements View.OnClickListener{


    private ImageView  imageSocietes, imageConsolide, imagePole;
    private CardView cardConsolide, cardPole, cardSociete;
    private NavigationView navigationView;
    private DrawerLayout mDrawerLayout;
    private TextView nameTV, descriptionTV;
    private LinearLayout layoutHomeActivity;
    private CircleImageView profilePicIV;
    private TextView textViewConsolide, textViewPole, textViewSociete;
    private ImageView setting;
    private final String TAG = "Home";
    /**
     * ad2000 comes from the Intent and is the id of the user document; statut is refreshed on
     * every user snapshot.
     */
    private String ad2000, pic, statut;
    private FirebaseFirestore db;
    private ProgressDialog pd;
    private UserModel currentUser;
    private FirebaseAuth mAuth;
    /**
     * Kept so onDestroy can stop both snapshot listeners.
     */
    private ListenerRegistration versionListener, userListener;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_act);
        initView();
        // The dialog is created before getUserDetails so the listener can dismiss it. Note that
        // the listeners themselves are attached later, and getArgs must run before getUserDetails
        // because ad2000 is the document id.
        setupPD();
        checkVersionApp();
        setListener();
        navigationListener();
        getArgs();
        populateField();
        getUserDetails();
        getStyle();
        setCardBackgroundImg();
        showFabPrompt();
    }

    private void checkVersionApp() {
        // A snapshot listener, so it fires on first load and again whenever the stored version
        // changes.
        DocumentReference docRef = db.collection("about_app").document("gsh_cbi");
        versionListener = docRef.addSnapshotListener(new EventListener<DocumentSnapshot>() {
            @Override
            public void onEvent(@Nullable DocumentSnapshot snapshot,
                                @Nullable FirebaseFirestoreException e) {
                if (e != null) {
                    Log.w(TAG, "Listen failed.", e);
                    return;
                }

                if (snapshot != null && snapshot.exists()) {
                    Log.d(TAG, "Current data: " + snapshot.getData());
                    String currentVersion = snapshot.getString("version");
                    // Passes the installed version string "1.0" and the stored version to
                    // ForceUpdateAsync; a new task is started for every snapshot.
                    new ForceUpdateAsync("1.0",currentVersion,HomeActivity.this).execute();

                } else {
                    Log.d(TAG, "Current data: null");
                }
            }
        });
    }
    /**
     * Builds a GET request whose query parameters are produced by URLGenerator, prints the
     * response to standard output and prints the stack trace on failure; each call creates its own
     * request queue.
     */
    public void getMessageTest(){
        RequestQueue reqQueue = Volley.newRequestQueue(this);
        List<KeyValuePair> params = new ArrayList<>();
        params.add(new KeyValuePair("topic", "aslouch"));

        StringRequest req = new StringRequest(Request.Method.GET, URLGenerator.generateUrl("https://biapi.corp.example/cbi/webapi/SQL/getMessages", params),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        System.out.println("returned : "+ response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
            }
        }){
        };
        reqQueue.add(req);
    }

    /**
     * Sends a POST whose id parameter goes through URLGenerator into the URL, since the request
     * subclass adds no body parameters of its own.
     */
    private void testeLogin(){
        RequestQueue reqQueue = Volley.newRequestQueue(this);
        List<KeyValuePair> params = new ArrayList<>();
        params.add(new KeyValuePair("id", "user_a"));

        StringRequest req = new StringRequest(Request.Method.POST, URLGenerator.generateUrl("https://biapi.corp.example/cbi/webapi/annuaire/getPicById", params),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("RESS", "onResponse: "+response);
                        // The exact text "[null]" is taken as an empty answer and shown as a
                        // toast; any other text is printed.
                        if (!response.equals("[null]")){
                                System.out.println("ress " + response);
                        }
                        else {
                            Toast.makeText(HomeActivity.this, "!!!!!!!!!!!!!!!!!!!!", Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                // Any Volley error, not only a lack of network, shows the connectivity toast.
                Toast.makeText(HomeActivity.this, "Vérifiez votre connexion internet", Toast.LENGTH_SHORT).show();
            }
        }){
        };
        reqQueue.add(req);
    }

    private void testFirebase() {
        // Reads every history document of the current user without ordering and only logs each id
        // and its data.
        db.collection("users").document(ad2000).collection("historique")
                .get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {
                        if (task.isSuccessful()) {
                            for (QueryDocumentSnapshot document : task.getResult()) {
                                Log.d(TAG, document.getId() + " => " + document.getData());
                            }
                        } else {
                            Log.d(TAG, "Error getting documents: ", task.getException());
                        }
                    }
                });
    }

    private void getStyle(){
        String style = SharedPreferenceManager.getString(HomeActivity.this, "mode", "white");
        // The mode defaults to "white" when none has been saved.
        StyleManager.setStyle(style);
    }

    private void setupPD(){
        pd = new ProgressDialog(this);
        pd.setMessage("Chargement...");
        // Shown at once, so the screen is covered until the user listener gives its first answer.
        pd.show();
    }
    private void getUserDetails(){

        DocumentReference statutRef = db.collection("users").document(ad2000);
        // This fires again on every change to the user document, so the cached statut, the user
        // details and the card visibility follow it live. The dialog is dismissed on the first
        // answer, whether the document exists or not.
        userListener = statutRef.addSnapshotListener(new EventListener<DocumentSnapshot>() {
            @Override
            public void onEvent(@Nullable DocumentSnapshot snapshot,
                                @Nullable FirebaseFirestoreException e) {
                if (e != null) {
                    Log.w(TAG, "Listen failed.", e);
                    pd.dismiss();
                    return;
                }

                if (snapshot != null && snapshot.exists()) {
                    Log.d(TAG, "Current dataaa: " + snapshot.getData());
                    // The statut is saved to preferences for other screens. setUserDetails runs
                    // before checkStatut, which reads the user back through
                    // FirebaseManager.getAuthenticatedUser.
                    statut = FirebaseManager.getValue(snapshot.get("statut"));
                    SharedPreferenceManager.saveString("statut",statut);
                    FirebaseManager.setUserDetails(snapshot);
                    pd.dismiss();
                    checkStatut(statut);
                } else {
                    pd.dismiss();
                    Log.d(TAG, "Current data: null");
                }
            }
        });
    }

    /**
     * Maps the statut to card visibility: super_c and super_d show all three cards, super_p and
     * user_p hide consolidé, super_s and user_d show only société, user_r decides per list, and
     * any other value hides all three. The statut must not be null, because a switch on a null
     * String throws NullPointerException.
     */
    private void checkStatut(String statut){
        currentUser =  FirebaseManager.getAuthenticatedUser();
        switch(statut){
            case "super_c":
                cardConsolide.setVisibility(View.VISIBLE);
                cardPole.setVisibility(View.VISIBLE);
                cardSociete.setVisibility(View.VISIBLE);
                break;
            case "super_d":
                cardConsolide.setVisibility(View.VISIBLE);
                cardPole.setVisibility(View.VISIBLE);
                cardSociete.setVisibility(View.VISIBLE);
                break;
            case "super_p":
                cardConsolide.setVisibility(View.GONE);
                cardPole.setVisibility(View.VISIBLE);
                cardSociete.setVisibility(View.VISIBLE);
                break;
            case "user_p":
                cardConsolide.setVisibility(View.GONE);
                cardPole.setVisibility(View.VISIBLE);
                cardSociete.setVisibility(View.VISIBLE);
                break;
            case "super_s":
                cardConsolide.setVisibility(View.GONE);
                cardPole.setVisibility(View.GONE);
                cardSociete.setVisibility(View.VISIBLE);
                break;
            case "user_d":
                cardConsolide.setVisibility(View.GONE);
                cardPole.setVisibility(View.GONE);
                cardSociete.setVisibility(View.VISIBLE);
                break;
            case "user_r":
                System.out.println("1234567899 "+ currentUser.getConsolide().size() + " " + currentUser.getPole().size() + " " + currentUser.getSociete().size() );
                // For user_r, each card is visible only when the matching list of the current user
                // is non-empty; for example, empty consolide, two pôles and one société show the
                // pôle and société cards and hide consolidé.
                if (currentUser.getConsolide().size() != 0){
                    cardConsolide.setVisibility(View.VISIBLE);
                }
                else {
                    cardConsolide.setVisibility(View.GONE);
                }
                if (currentUser.getPole().size() != 0){
                    cardPole.setVisibility(View.VISIBLE);
                }
                else {
                    cardPole.setVisibility(View.GONE);
                }
                if (currentUser.getSociete().size() != 0){
                    cardSociete.setVisibility(View.VISIBLE);
                }
                else {
                    cardSociete.setVisibility(View.GONE);
                }

                break;
                default:
                    // An unknown statut leaves the user with no card to open.
                    cardConsolide.setVisibility(View.GONE);
                    cardPole.setVisibility(View.GONE);
                    cardSociete.setVisibility(View.GONE);
                    break;
        }

    }

    private void getArgs(){
        // The user id arrives under the "go_to_home" extra and is used as the Firestore document
        // id in getUserDetails.
        ad2000 = getIntent().getStringExtra("go_to_home");
    }

    private void populateField(){
        // Cached values make the header appear before any network answer; the name and description
        // default to empty text, and the picture defaults to null, which skips the image.
        String nameFromLocal = SharedPreferenceManager.getString(HomeActivity.this, "nom_user", "");
        nameTV.setText(nameFromLocal);
        String descFromLocal = SharedPreferenceManager.getString(HomeActivity.this, "description", "");
        descriptionTV.setText(descFromLocal);
        String picFromLocal = SharedPreferenceManager.getString(HomeActivity.this, "picture", null);
        System.out.println("pic " + picFromLocal);
        if (picFromLocal != null && !picFromLocal.equals("null")) {
            // The Base64 picture is subsampled toward 60x60, the header's circular image size.
            Bitmap bitmap = decodeSampleBitmap(android.util.Base64.decode(picFromLocal, android.util.Base64.DEFAULT),60,60);
            profilePicIV.setImageBitmap(bitmap);
        }

    }

    public static Bitmap decodeSampleBitmap(byte[] decodedBytes, int reqWidth, int reqHeight) {

        // First pass only reads the image dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length, options);


        // With the bounds known from the first pass, the sample size is chosen so the decoded
        // bitmap stays at or above 60x60-style targets instead of at full size.
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);


        // This second decode allocates pixels, reduced by inSampleSize in each dimension.
        options.inJustDecodeBounds = false;
        return  BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length, options);
    }

    /**
     * Returns 1 when the image already fits; for example, 100x100 at 60x60 gives halves of 50,
     * which are below 60, so the loop never runs. For 400x400 at 60x60, the halves are 200: 200 is
     * at least 60, giving 2; 100 is at least 60, giving 4; 50 is not, so the result is 4. If the
     * bounds pass failed, the dimensions are -1, so the result is also 1.
     */
    public static int calculateInSampleSize(
            BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {

            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            // Largest power of two that keeps both sides at least the requested size
            while ((halfHeight / inSampleSize) >= reqHeight
                    && (halfWidth / inSampleSize) >= reqWidth) {
                // Doubling keeps the value a power of two, which is what BitmapFactory honours
                // exactly.
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    private void setListener(){
        cardConsolide.setOnClickListener(this);
        cardPole.setOnClickListener(this);
        cardSociete.setOnClickListener(this);
        setting.setOnClickListener(this);
    }
    private void navigationListener(){
        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem menuItem) {
                menuItem.setChecked(true);

                switch(menuItem.getItemId()) {
                    case R.id.nav_logout:
                        // Logout goes through onBackPressed, so it shows the same confirmation
                        // dialog as the back key.
                        onBackPressed();
                        break;
                    case R.id.historique_nav_barre:
                        startActivity(new Intent(HomeActivity.this, HistoriqueActivity.class));
                        break;
                    case R.id.nav_about_app:
                        startActivity(new Intent(HomeActivity.this, AboutAppAct.class));
                        break;
                }

                // The drawer closes after any item, and returning true marks the selection as
                // handled.
                mDrawerLayout.closeDrawers();

                return true;
            }
        });
    }

    private void initView(){

        db = FirebaseFirestore.getInstance();
        mAuth = FirebaseAuth.getInstance();
        imageSocietes = findViewById(R.id.imageSocietes);
        imageConsolide = findViewById(R.id.imageConsolide);
        imagePole = findViewById(R.id.imagePole);
        cardConsolide = findViewById(R.id.cardConsolide);
        cardPole = findViewById(R.id.cardPole);
        cardSociete = findViewById(R.id.cardSociete);
        navigationView = findViewById(R.id.nav_view);
        // The name, description and picture views live in the navigation header, so they must be
        // looked up on the header view rather than on the activity.
        View header = navigationView.getHeaderView(0);
        mDrawerLayout = findViewById(R.id.drawer_layout);
        nameTV = header.findViewById(R.id.nameTV);
        descriptionTV = header.findViewById(R.id.descrptionTV);
        profilePicIV = header.findViewById(R.id.profilePicIV);
        layoutHomeActivity = findViewById(R.id.layoutHomeActivity);
        setting = findViewById(R.id.settings);
        textViewConsolide = findViewById(R.id.textViewConsolide);
        textViewPole = findViewById(R.id.textViewPole);
        textViewSociete = findViewById(R.id.textViewSociete);
    }

    private void setCardBackgroundImg(){
        String style = SharedPreferenceManager.getString(HomeActivity.this, "mode", "white");
        style.equals("dark");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cardConsolide: {
                startActivity(new Intent(HomeActivity.this, ConsolideActivity.class));
                break;
            }
            case R.id.cardPole: {
                startActivity(new Intent(HomeActivity.this, PoleActivity.class));
                break;
            }
            case R.id.cardSociete: {
                startActivity(new Intent(HomeActivity.this, SocieteActivity.class));
                break;
            }
            case R.id.settings: {
                // The settings button is the only way shown here to open the drawer, and it opens
                // from the left edge.
                mDrawerLayout.openDrawer(Gravity.LEFT);
                break;
            }
        }
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            case android.R.id.home:
                // The toolbar home action closes the screen without the logout dialog that the
                // back key shows.
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }


    public void showFabPrompt() {
        // The prompt appears once: the preference defaults to "true" and is set to "false" right
        // after showing, and matches with a plain word works as an exact comparison.
        String status = SharedPreferenceManager.getString(HomeActivity.this, "tap_target_prompt_setting","true");
        if(status.matches("true")){
            new MaterialTapTargetPrompt.Builder(this)
                    .setTarget(R.id.settings)
                    .setPrimaryText("Paramètre")
                    .setSecondaryText("Profil \nHistorique de navigation \nDéconnexion")
                    .setBackgroundColour(getResources().getColor(R.color.TapTargetPromptBackground))
                    .setFocalColour(getResources().getColor(R.color.TapTargetPromptFocal))
                    .show();
            SharedPreferenceManager.saveString("tap_target_prompt_setting", "false");
        }
    }

    @Override
    protected void onDestroy() {
        // Both registrations are assigned during onCreate; removing them stops snapshot callbacks
        // from reaching this destroyed activity.
        versionListener.remove();
        userListener.remove();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // The back key never leaves directly: confirming logs out, while Annuler, with no
        // listener, only closes the dialog.
        new AlertDialog.Builder(this).setIcon(R.drawable.warning)
                .setTitle("Déconnexion").setMessage("Voulez-vous vraiment vous déconnecter?").setPositiveButton("Se déconnecter", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only these cached user keys are cleared; mode and the prompt flag stay, so the
                // theme and the one-time prompt survive logout. After signOut, the authentication
                // screen starts and this activity finishes.
                SharedPreferenceManager.deletePreference("ad_2000");
                SharedPreferenceManager.deletePreference("picture");
                SharedPreferenceManager.deletePreference("description");
                SharedPreferenceManager.deletePreference("nom_user");
                SharedPreferenceManager.deletePreference("company_user");
                SharedPreferenceManager.deletePreference("statut");
                mAuth.signOut();
                startActivity(new Intent(HomeActivity.this, AuthenticationAct.class));
                finish();
            }
        }).setNegativeButton("Annuler",null).show();
    }
}
