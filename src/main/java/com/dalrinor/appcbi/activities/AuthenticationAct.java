/*
 * Signs a user in through a chain of asynchronous steps, each started from the previous one's
 * callback. onClick validates the form, locks the button and calls login, which POSTs the
 * credentials through Volley. A non-empty JSON reply supplies the account e-mail, the ad2000 key
 * and the profile fields kept in this activity's fields. authenticateUser signs in to Firebase
 * with that e-mail; on failure createUser makes the account and writeToUserCollection prepares the
 * Firestore users document. goToHome then merges the profile into Firestore, stores it in shared
 * preferences and opens HomeActivity, while every failure branch calls enableButton so the user
 * can retry.
 */
package com.dalrinor.appcbi.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.dalrinor.appcbi.R;
import com.dalrinor.appcbi.managers.KeyValuePair;
import com.dalrinor.appcbi.managers.SharedPreferenceManager;
import com.dalrinor.appcbi.managers.URLGenerator;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.SetOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthenticationAct extends AppCompatActivity implements View.OnClickListener {

    private final String TAG = "MainAct";
    private FirebaseAuth mAuth;
    private EditText ET_username, ET_password;
    private Button btn_connexion;
    private FirebaseFirestore db;
    private ProgressBar progressBar;
    /**
     * Profile values taken from the login response in onResponse and read later by goToHome and
     * refreshInfoUser, so they only hold data after a successful response.
     */
    private String pic, description, name, company;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        initView();
        setupFields();
        setListener();

        getSupportActionBar();
    }

    private void setupFields() {
        // Pre-fills the username with the e-mail that goToHome saved after the last successful
        // login, or an empty string if none was saved.
        String email = SharedPreferenceManager.getString(this, "email", "");
        ET_username.setText(email);
    }

    private void setListener() {
        btn_connexion.setOnClickListener(this);
    }

    private void initView() {
        mAuth = FirebaseAuth.getInstance();
        db = FirebaseFirestore.getInstance();
        progressBar = findViewById(R.id.progressBar);
        ET_username = findViewById(R.id.username);
        ET_password = findViewById(R.id.password);
        btn_connexion = findViewById(R.id.connexion);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.connexion: {
                if (validateData()) {
                    // Locks the button before the request so a second tap cannot start a parallel
                    // login; each failure path below calls enableButton to undo this.
                    disableButton();
                    String username = ET_username.getText().toString();
                    String password = ET_password.getText().toString();
                    // A bare username gets the fixed domain suffix appended, so "abc" becomes
                    // "abc@" plus that domain, while input that already contains "@" is sent as
                    // typed.
                    if (!username.contains("@")) username = username + "@corp.example";
                    login(username, password);
                }
            }
            break;
            default:
                break;
        }
    }

    /**
     * Checks both fields so both errors can show at once; because the password check runs last,
     * focus ends on the password field when both are empty.
     */
    private boolean validateData() {
        boolean valid = true;
        if (ET_username.getText().toString().equals("")) {
            ET_username.setError("Username obligatoire");
            ET_username.requestFocus();
            valid = false;
        }
        if (ET_password.getText().toString().equals("")) {
            ET_password.setError("Mot de passe obligatoire");
            ET_password.requestFocus();
            valid = false;
        }
        return valid;
    }

    private void login(final String username, String password) {
        Log.d(TAG, "login: clicked bro!");
        // A new request queue is built on each login attempt.
        RequestQueue queue = Volley.newRequestQueue(this);
        byte[] encryptedPwd = Base64.encode(password.getBytes(), Base64.DEFAULT);

        List<KeyValuePair> params = new ArrayList<>();
        params.add(new KeyValuePair("username", username));
        params.add(new KeyValuePair("password", new String(encryptedPwd)));

        String url = URLGenerator.generateUrl("https://api.corp.example/cbi/webapi/SQL/loginInfo", params);
        JsonObjectRequest objectRequest = new JsonObjectRequest(Request.Method.POST, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d("RESS", "onResponse: " + response + response.length());
                // An empty JSON object is treated as rejected credentials: the button is unlocked
                // and the error is shown on the password field.
                if (response.length() == 0) {
                    enableButton();
                    ET_password.setError("Email ou mot de passe invalide");
                    ET_password.requestFocus();
                } else {
                    try {
                        // getString throws JSONException when a key is missing, which lands in the
                        // catch below and is reported like a bad password; fields assigned before
                        // the missing key keep their new values.
                        String mail = response.getString("mail");
                        String ad2000 = response.getString("ad2000");
                        pic = response.getString("pic");
                        description = response.getString("description");
                        name = response.getString("name");
                        company = response.getString("company");
                        // mail becomes the Firebase account e-mail and ad2000 the ID of the user's
                        // Firestore document.
                        authenticateUser(mail, ad2000);


                    } catch (JSONException e) {
                        e.printStackTrace();
                        enableButton();
                        ET_password.setError("Email ou mot de passe invalide");
                        ET_password.requestFocus();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Reached on network or HTTP errors; only a connectivity toast is shown, with no
                // field error.
                error.printStackTrace();
                enableButton();
                Toast.makeText(AuthenticationAct.this, "Vérifiez votre connexion internet", Toast.LENGTH_SHORT).show();
            }
        });
        queue.add(objectRequest);
    }

    /**
     * Undoes disableButton: hides the spinner, re-enables the button and restores its normal text
     * colour.
     */
    private void enableButton() {
        progressBar.setVisibility(View.GONE);
        btn_connexion.setEnabled(true);
        btn_connexion.setTextColor(getResources().getColor(R.color.color_login_tv));
    }

    /**
     * Shows the spinner and greys out the button while a request is running.
     */
    private void disableButton() {
        progressBar.setVisibility(View.VISIBLE);
        btn_connexion.setEnabled(false);
        btn_connexion.setTextColor(getResources().getColor(R.color.button_text_color_disabled));
    }

    /**
     * Any sign-in failure, not only a missing account, leads to createUser; when the account
     * already exists, creation fails too and the helpdesk toast is shown.
     */
    private void authenticateUser(final String email, final String ad2000) {
        final String password = "FIREBASE_USER_PASSWORD";
        mAuth.signInWithEmailAndPassword(email, password)
                .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {

                        if (task.isSuccessful()) {
                            Log.d(TAG, "signInWithEmail: success");
                            goToHome(ad2000);
                        } else {
                            Log.w(TAG, "signInWithEmail:failure", task.getException());
                            // No account yet for this e-mail: create it
                            createUser(email, password, ad2000);
                        }
                    }
                });
    }

    private void createUser(final String email, String password, final String ad2000) {
        mAuth.createUserWithEmailAndPassword(email, password)
                .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            Log.d(TAG, "createUserWithEmail:success");
                            // After a successful creation the new account is the current user, so
                            // its UID is the one written into the users document.
                            FirebaseUser user = mAuth.getCurrentUser();
                            writeToUserCollection(user.getUid(), ad2000);
                        } else {
                            enableButton();
                            Log.w(TAG, "createUserWithEmail:failure", task.getException());
                            Toast.makeText(AuthenticationAct.this, "Connexion impossible.\n" +
                                    "Veuillez contacter Helpdesk BI", Toast.LENGTH_SHORT).show();
                        }

                    }
                });
    }

    /**
     * Reads users/{ad2000} first and picks the write from the result: an existing document only
     * gets the uid merged in, while a missing one is created with uid plus empty placeholder
     * fields; both writes continue to goToHome on success.
     */
    private void writeToUserCollection(final String uid, final String ad2000) {
        final Map<String, Object> user = new HashMap<>();
        user.put("uid", uid);

        // The document is keyed by ad2000, not by the Firebase UID, which is stored inside it
        // instead.
        final DocumentReference docRef = db.collection("users").document(ad2000);
        docRef.get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
            @Override
            public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                if (task.isSuccessful()) {
                    DocumentSnapshot document = task.getResult();
                    if (document.exists()) {
                        Log.d(TAG, "DocumentSnapshot data: " + document.getData());
                        // Merge keeps every field already in the document and only adds or
                        // replaces uid.
                        docRef.set(user, SetOptions.merge())
                                .addOnSuccessListener(new OnSuccessListener<Void>() {
                                    @Override
                                    public void onSuccess(Void aVoid) {
                                        Log.d(TAG, "DocumentSnapshot successfully written!");
                                        goToHome(ad2000);
                                    }
                                })
                                .addOnFailureListener(new OnFailureListener() {
                                    @Override
                                    public void onFailure(@NonNull Exception e) {
                                        enableButton();
                                        Log.w(TAG, "Error writing document", e);
                                        Toast.makeText(AuthenticationAct.this, "Accès refusé.\nVeuillez contacter Helpdesk BI !",
                                                Toast.LENGTH_SHORT).show();
                                    }
                                });
                    } else {
                        Log.d(TAG, "No such document");
                        // One empty map instance is stored under societe, pole and consolide, and
                        // an empty list under direction, so a new document has every expected
                        // field from the start.
                        Map<String, String> map = new HashMap<>();
                        List<Map<String, String>> mapList = new ArrayList<>();
                        user.put("statut", "");
                        user.put("nom", "");
                        user.put("description", "");
                        user.put("societe", map);
                        user.put("pole", map);
                        user.put("direction", mapList);
                        user.put("consolide", map);
                        user.put("pic", "");
                        user.put("company", "");

                        docRef.set(user, SetOptions.merge())
                                .addOnSuccessListener(new OnSuccessListener<Void>() {
                                    @Override
                                    public void onSuccess(Void aVoid) {
                                        Log.d(TAG, "DocumentSnapshot successfully written!");
                                        goToHome(ad2000);
                                    }
                                })
                                .addOnFailureListener(new OnFailureListener() {
                                    @Override
                                    public void onFailure(@NonNull Exception e) {
                                        enableButton();
                                        Log.w(TAG, "Error writing document", e);
                                        Toast.makeText(AuthenticationAct.this, "Accès refusé.\nContacter Helpdesk BI", Toast.LENGTH_SHORT).show();
                                    }
                                });
                    }
                } else {
                    enableButton();
                    Log.d(TAG, "get failed with ", task.getException());
                    Toast.makeText(AuthenticationAct.this, "Accès refusé.\nVeuillez contacter Helpdesk BI", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Reached after a successful sign-in or after the users document is written; the button stays
     * locked because the activity is about to close.
     */
    private void goToHome(final String ad2000) {
        disableButton();
        // Started without waiting for its result; the new activity opens at once whether or not
        // this write succeeds.
        refreshInfoUser(ad2000);
        // The stored ad_2000 is what CheckAuth tests on the next launch to skip this screen.
        SharedPreferenceManager.saveString("ad_2000", ad2000);
        // getCurrentUser is non-null here because this method only runs after a successful sign-in
        // or account creation.
        SharedPreferenceManager.saveString("email", mAuth.getCurrentUser().getEmail());
        SharedPreferenceManager.saveString("picture", pic);
        SharedPreferenceManager.saveString("description", description);
        SharedPreferenceManager.saveString("nom_user", name);
        SharedPreferenceManager.saveString("company_user", company);
        Intent intent = new Intent(this, HomeActivity.class);
        // Passes ad2000 under the same extra key that CheckAuth uses, so HomeActivity gets the
        // same input from both paths.
        intent.putExtra("go_to_home", ad2000);
        startActivity(intent);
        // Finishing removes the login screen from the back stack, so Back from home does not
        // return here.
        finish();
    }

    /**
     * Merges the latest profile values from the login response into users/{ad2000} on every login,
     * so uid and the other fields are kept; name is stored under the key nom.
     */
    private void refreshInfoUser(String ad2000) {
        Map<String, Object> user = new HashMap<>();
        user.put("pic", pic);
        user.put("nom", name);
        user.put("description", description);
        user.put("company", company);
        db.collection("users").document(ad2000)
                .set(user, SetOptions.merge())
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        Log.d(TAG, "DocumentSnapshot successfully written!");
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        enableButton();
                        Log.w(TAG, "Error writing document", e);
                    }
                });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // The action bar's up button closes this screen.
            case android.R.id.home: {
                finish();
                return true;
            }
        }

        return super.onOptionsItemSelected(item);
    }
}
