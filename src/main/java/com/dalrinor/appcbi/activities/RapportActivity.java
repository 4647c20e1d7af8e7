/*
 * Shows one report screen built from Firestore and a web API. The report document named by the
 * id_rapport extra gives a map of graph ids: each id gets a card, and the graph document it points
 * to is drawn by TableModel, FenetreModel or GraphModel, depending on its type. A date label from
 * the getDateETL endpoint is added below the cards. The filtre map holds the year and month range
 * that is shared with every model and with FiltreDialog; the static handler lets other code change
 * that range, redraw, or open another report. onStart marks when the visit begins, and onStop
 * writes the visit and its duration to the user's Firestore documents.
 */
package com.dalrinor.appcbi.activities;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.dalrinor.appcbi.R;
import com.dalrinor.appcbi.dialogs.FiltreDialog;
import com.dalrinor.appcbi.managers.FirebaseManager;
import com.dalrinor.appcbi.managers.JsonObjectManager;
import com.dalrinor.appcbi.managers.KeyValuePair;
import com.dalrinor.appcbi.managers.SharedPreferenceManager;
import com.dalrinor.appcbi.managers.StyleManager;
import com.dalrinor.appcbi.managers.TimeManager;
import com.dalrinor.appcbi.managers.URLGenerator;
import com.dalrinor.appcbi.models.FenetreModel;
import com.dalrinor.appcbi.models.GraphModel;
import com.dalrinor.appcbi.models.TableModel;
import com.dalrinor.appcbi.models.UserModel;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.SetOptions;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt;

/**
 * Serves as its own click listener, so the back and filter icons share one onClick that dispatches
 * on the view id.
 */
public class RapportActivity extends AppCompatActivity implements View.OnClickListener {
    // VIEWS
    private LinearLayout bigLinear;
    private TextView productsTV;

    private ImageView backbutton;
    private ImageView filter;
    private SwipeRefreshLayout swipeLayout;
    private CardView productCard;
    private final String TAG = "RapportActivity";
    private RelativeLayout relativeLayoutHome;

    /**
     * Year list from the getAnnee endpoint. It stays null until that request answers, and
     * openFiltreDialog does nothing while it or listMoisFiltre is null.
     */
    private JSONArray listAnneeFiltre;
    private JSONObject listMoisFiltre;
    /**
     * Current period, with keys AnneeActuelle, MoisDebut and MoisFin. The same map object is
     * passed to every model and is updated in place by getFilter and by handler message 1.
     * LinkedHashMap keeps the keys in insertion order.
     */
    private Map<String, String> filtre = new LinkedHashMap<>();

    private String idRapport;
    private String nomRapport;
    private FirebaseFirestore db;
    /**
     * Static so that code outside this instance can post to it. initView and every onStart
     * reassign it, so it refers to the handler of the instance started most recently.
     */
    public static Handler handler;
    /**
     * Replaced in getArgs by the coming_from extra, which is null when the extra is absent. When
     * it equals table_model, drawTable and drawAnyChartGraph add a company filter built from
     * idSocieteOdoo.
     */
    private String source = "";
    private String idSocieteOdoo = "";

    /**
     * Visit record. setHistorique fills direction, nomRapport, niveau and dateHeure, and onStop
     * adds duree before writing it to Firestore.
     */
    private Map<String, Object> historique = new LinkedHashMap<>();
    private UserModel currentUser;
    /**
     * Placeholder text until the getDateETL response replaces it.
     */
    private String dateETL = "00/00/0000 00:00";
    private String nomDirectionInitiale;
    private String psNom;

    /**
     * The order matters. initView must find the views and create db before getArgs writes the
     * title and sets idRapport. getFilter and getRapportDetails then use idRapport as the
     * Firestore document id. Both reads start without waiting for each other.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_rapport_2);
        initView();
        getArgs();
        setListener();
        getFilter();
        getRapportDetails();
        setSwipeListener();
        showFabPrompt();
    }

    /**
     * Builds a local map with annee and mois entries, each holding a table name and a connectionDB
     * value.
     */
    private void addfiltreFB() {
        Map<String, Object> filtreInDb = new HashMap<>();
        Map<String, String> innerFieldAnnee = new HashMap<>();
        Map<String, String> innerFieldMois = new HashMap<>();
        innerFieldAnnee.put("table","[view_dw_vente]");
        innerFieldAnnee.put("connectionDB","1");
        innerFieldMois.put("table","[view_dw_vente]");
        innerFieldMois.put("connectionDB","1");
        filtreInDb.put("annee",innerFieldAnnee);
        filtreInDb.put("mois",innerFieldMois);
    }

    /**
     * Called from onStart, so dateHeure marks the start of each period on screen; onStop subtracts
     * it from the current time. The same map is reused, so each call overwrites the previous
     * values.
     */
    private void setHistorique() {
        historique.put("direction",nomDirectionInitiale);
        historique.put("nomRapport", nomRapport);
        historique.put("niveau",psNom);
        historique.put("dateHeure", TimeManager.CurrentDate());
    }

    private void setListener() {
        backbutton.setOnClickListener(this);
        filter.setOnClickListener(this);
    }

    /**
     * Reads the filtre field of the report document and sends its annee and mois sub-maps to the
     * year and month endpoints. It then sets the default period: the current year, from month 1 to
     * the current month. In March, for example, MoisFin comes from GetMoisString(3). The defaults
     * are set only when the read succeeds and the document exists. Because getRapportDetails
     * starts without waiting for this, models may be built before these keys are in filtre.
     */
    private void getFilter() {
        db.collection("rapports").document(idRapport)
                .get()
                .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                        if (task.isSuccessful()) {
                            DocumentSnapshot document = task.getResult();
                            if (document.exists()) {
                                Map<String, Object> filtreFirestore = (Map<String, Object>) document.get("filtre");
                                getAnneeRequest((Map<String, Object>) filtreFirestore.get("annee"));
                                getMoisRequest((Map<String, Object>) filtreFirestore.get("mois"));
                                filtre.put("AnneeActuelle", TimeManager.CurrentYear());
                                filtre.put("MoisDebut", TimeManager.GetMoisString(1));
                                filtre.put("MoisFin", TimeManager.GetMoisString(TimeManager.CurrentMonth()));
                            } else {
                                Log.d(TAG, "No such document");
                            }
                        } else {
                            Log.d(TAG, "get failed with ", task.getException());
                        }
                    }
                });
    }

    /**
     * A pull-to-refresh reruns getRapportDetails. The spinner is stopped in the drawGraphs
     * callbacks, or right away when there are no graphs.
     */
    private void setSwipeListener() {
        swipeLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        getRapportDetails();
                    }
                }
        );
    }

    private void initView() {
        // Created before getArgs, getFilter and getRapportDetails, which all use db.
        db = FirebaseFirestore.getInstance();
        // Sets the static handler as soon as the activity is created, before onStart sets it
        // again.
        handler = new HandlerRapport();
        bigLinear = findViewById(R.id.bigLinear);
        swipeLayout = findViewById(R.id.swipeLayout);
        backbutton = findViewById(R.id.backbutton);
        filter = findViewById(R.id.filter);
        productsTV = findViewById(R.id.productsTV);
        productCard = findViewById(R.id.productCard);
        relativeLayoutHome = findViewById(R.id.relativeLayoutHome);
    }

    /**
     * Reads the report document again on each call. Its graphs field maps an ordering key to a
     * graph document id, and its dateETL field is forwarded to getAndPopulateDateETL. drawGraphs
     * adds every card synchronously, while the date label is added only when its HTTP response
     * arrives, so the label ends up below the cards.
     */
    private void getRapportDetails() {
        bigLinear.removeAllViews();
        DocumentReference docRef = db.collection("rapports").document(idRapport);
        docRef.get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
            @Override
            public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                if (task.isSuccessful()) {
                    DocumentSnapshot document = task.getResult();
                    if (document.exists()) {
                        Log.d(TAG, "Current data: " + document.getData());
                        Map<String, String> graphListIdTab = (Map<String, String>) document.get("graphs");
                        // Applies the background before the cards are drawn, using the current
                        // mode from StyleManager.
                        choiceBackgroundOfBigLinear();
                        drawGraphs(graphListIdTab);
                        Map<String, String> dateEtlList = (Map<String, String>) document.get("dateETL");
                        System.out.println("dateETL "+dateEtlList);
                        getAndPopulateDateETL(dateEtlList);
                    } else {
                        Log.d(TAG, "No such document");
                    }
                } else {
                    Log.d(TAG, "get failed with ", task.getException());
                }
            }
        });
    }

    /**
     * Wraps the map as {"dateETL": <map as JSON>}, URL-encodes it and passes it as the raw
     * parameter of the URL built by URLGenerator; the POST has no body. The local dateETL string
     * shadows the field, which is why the response handler writes RapportActivity.this.dateETL. On
     * an error only the stack trace is printed, and no label is added.
     */
    private void getAndPopulateDateETL(Map<String,String> dateEtlList) {
        // A new Volley queue is created on every call, including every refresh.
        RequestQueue queue = Volley.newRequestQueue(RapportActivity.this);
        List<KeyValuePair> parameters = new ArrayList<>();
        JSONObject parJson = new JSONObject(dateEtlList);
        String dateETL = "{\"dateETL\":"+parJson+"}";
        String urlUtf8 = null;
        try {
            // The JVM always supports UTF-8, so this catch is never reached and urlUtf8 is set.
            urlUtf8 = URLEncoder.encode(dateETL, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        parameters.add(new KeyValuePair("raw",urlUtf8));
        // Request a string response from the provided URL.
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                URLGenerator.generateUrl("https://bi.example/cbi/webapi/SQL/getDateETL", parameters),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String resultResponse) {
                        System.out.println("RESPONSE DATEETL : " +resultResponse);
                        RapportActivity.this.dateETL = resultResponse;
                        createEditTextDateETL(RapportActivity.this.dateETL);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
            }
        }
        );
        queue.add(stringRequest);
    }

    /**
     * Builds a right-aligned, bold, grey line holding the response text and appends it to
     * bigLinear after the cards.
     */
    private void createEditTextDateETL(String dateETL) {
        RelativeLayout relativeLayout = new RelativeLayout(this);
        RelativeLayout.LayoutParams params =
                new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        relativeLayout.setLayoutParams(params);

        TextView dateETlTextTV = new TextView(this);
        RelativeLayout.LayoutParams dateETlTextTVParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        dateETlTextTV.setLayoutParams(dateETlTextTVParams);
        // This TableLayout params object replaces the RelativeLayout params set just above, and
        // its margins (35, 30, 35 and 35 px) are the ones set on the view.
        TableLayout.LayoutParams pms = new TableLayout.LayoutParams();
        pms.setMargins(35,30,35,35);
        dateETlTextTV.setLayoutParams(pms);
        dateETlTextTV.setText(dateETL);
        dateETlTextTV.setTextColor(Color.parseColor("#636363"));
        Typeface typeTV = dateETlTextTV.getTypeface();
        dateETlTextTV.setTypeface(typeTV, Typeface.BOLD);
        dateETlTextTV.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        relativeLayout.addView(dateETlTextTV);
        bigLinear.addView(relativeLayout);
    }

    /**
     * Any mode other than exactly "dark" falls to the light branch, which uses a white background
     * and a fixed blue title.
     */
    private void choiceBackgroundOfBigLinear(){
        if(StyleManager.getModeRapport(RapportActivity.this).equals("dark")){
            relativeLayoutHome.setBackgroundColor(getResources().getColor(R.color.colorHomeBackgroundDark));
            productCard.setCardBackgroundColor(getResources().getColor(R.color.colorHomeBackgroundDark));
            productsTV.setTextColor(getResources().getColor(R.color.white));

        }else{
            relativeLayoutHome.setBackgroundColor(getResources().getColor(R.color.colorHomeBackgroundWhite));
            productCard.setCardBackgroundColor(getResources().getColor(R.color.colorHomeBackgroundWhite));
            productsTV.setTextColor(Color.parseColor("#358BA4"));
        }
    }

    /**
     * Keys are sorted as strings, so keys "1", "10" and "2" come out as 1, 10, 2. Each card is
     * added to bigLinear right away in that order, so the screen order stays sorted even though
     * the Firestore answers arrive in any order. Each answer later fills its own RelativeLayout.
     * Every callback stops the spinner, so it stops at the first answer. With no keys there are no
     * callbacks, so the spinner is stopped directly.
     */
    private void drawGraphs(Map<String, String> graphListIdTab){
        List<String> keys = new ArrayList<>(graphListIdTab.keySet());
        Collections.sort(keys);
        System.out.println(keys);
        if (keys.isEmpty()) swipeLayout.setRefreshing(false);
        for (String key : keys) {
            RelativeLayout relativeLayout = new RelativeLayout(this);
            RelativeLayout.LayoutParams params =
                    new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            relativeLayout.setLayoutParams(params);
            // A minimum of 200 px keeps an empty card visible while its graph document loads.
            relativeLayout.setMinimumHeight(200);
            CardView cardView = new CardView(this);
            FrameLayout.LayoutParams frmParam =
                    new FrameLayout.LayoutParams(
                            FrameLayout.LayoutParams.MATCH_PARENT,
                            FrameLayout.LayoutParams.WRAP_CONTENT
                    );
            // Converts dp to pixels for the card margins. With a density of 2.0, 3 dp becomes 6 px
            // and 2 dp becomes 4 px, and the int cast truncates any fraction.
            int px3 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, this.getResources().getDisplayMetrics());
            int px2 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, this.getResources().getDisplayMetrics());
            frmParam.setMargins(px3, px2, px3, px2);
            // CardView takes the corner radius in pixels, not dp.
            cardView.setRadius(4.f);
            cardView.setLayoutParams(frmParam);
            cardView.addView(relativeLayout);
            String id_graphs = graphListIdTab.get(key);
            bigLinear.addView(cardView);
            // The callback writes into the relativeLayout made for this key, which ties each
            // answer to its own card whatever the arrival order.
            db.collection("graphs").document(id_graphs)
                    .get()
                    .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                        @Override
                        public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                            if (task.isSuccessful()) {
                                DocumentSnapshot document = task.getResult();
                                if (document.exists()) {
                                    Log.d(TAG, "DocumentSnapshot data: " + document.getData() + " id : " + document.getId());
                                    String type = FirebaseManager.getValue(document.get("type"));
                                    choiceTypeGraph(type,document, relativeLayout);
                                    swipeLayout.setRefreshing(false);
                                } else {
                                    Log.d(TAG, "No such document");
                                    swipeLayout.setRefreshing(false);
                                }
                            } else {
                                Log.d(TAG, "get failed with ", task.getException());
                                swipeLayout.setRefreshing(false);
                            }
                        }
                    });
        }
    }

    /**
     * "tableau" and "fenetre" have their own builders, and any other type string goes to
     * GraphModel along with the type. A switch on a String throws NullPointerException when type
     * is null.
     */
    private void choiceTypeGraph(String type, DocumentSnapshot document, RelativeLayout relativeLayout) {
        switch (type) {
            case "tableau": {
                drawTable(document, relativeLayout);
                break;
            }
            case "fenetre":{
                drawFenetre(document, relativeLayout);
                break;
            }
            default:
                drawAnyChartGraph(document, relativeLayout);
        }
    }

    /**
     * Serializes the annee map from Firestore to JSON, URL-encodes it and sends it as the raw
     * parameter. The JSON array in the reply is kept for FiltreDialog. On an error only the stack
     * trace is printed, so listAnneeFiltre stays null and the filter icon does nothing.
     */
    private void getAnneeRequest(Map<String, Object> filtreAnnee) {
        RequestQueue queue = Volley.newRequestQueue(RapportActivity.this);
        List<KeyValuePair> parameters = new ArrayList<>();
        JSONObject parJson = new JSONObject(filtreAnnee);
        String urlUtf8 = null;
        try {
            urlUtf8 = URLEncoder.encode(parJson.toString(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        parameters.add(new KeyValuePair("raw",urlUtf8));
        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(Request.Method.POST,
                URLGenerator.generateUrl("https://bi.example/cbi/webapi/SQL/getAnnee", parameters), null,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray resultResponse) {
                        System.out.println("RESPONSE ANNEE : " +resultResponse);
                        listAnneeFiltre = resultResponse;
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
            }
        }
        );
        queue.add(jsonArrayRequest);
    }
    /**
     * Same as getAnneeRequest, but the month endpoint returns a JSON object, which is kept in
     * listMoisFiltre for FiltreDialog.
     */
    private void getMoisRequest(Map<String, Object> mapObject) {
        RequestQueue queue = Volley.newRequestQueue(RapportActivity.this);
        List<KeyValuePair> parameters = new ArrayList<>();
        JSONObject parJson = new JSONObject(mapObject);
        String urlUtf8 = null;
        try {
            urlUtf8 = URLEncoder.encode(parJson.toString(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        parameters.add(new KeyValuePair("raw",urlUtf8));
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
                URLGenerator.generateUrl("https://bi.example/cbi/webapi/SQL/getMois", parameters), null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject resultResponse) {
                        System.out.println("RESPONSE MOIS : " +resultResponse);
                        listMoisFiltre = resultResponse;
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
            }
        }
        );
        queue.add(jsonObjectRequest);
    }

    /**
     * Builds a centred ProgressBar and a vertical LinearLayout that fills the card. TableModel
     * receives both, with the dataset, the shared filtre map and the style values, and
     * getDataTable loads the table into them.
     */
    private void drawTable(DocumentSnapshot document, RelativeLayout relativeLayout) {
        ProgressBar progressBar = new ProgressBar(this);
        RelativeLayout.LayoutParams progressBarParams =
                new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        progressBarParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        progressBarParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        progressBar.setLayoutParams(progressBarParams);
        LinearLayout linearLayoutDynamic = new LinearLayout(this);
        linearLayoutDynamic.setOrientation(LinearLayout.VERTICAL);
        RelativeLayout.LayoutParams layoutParams =
                new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.MATCH_PARENT
                );
        linearLayoutDynamic.setLayoutParams(layoutParams);
        Map<String, Object> dataSet = (Map<String, Object>) document.get("dataset");
        System.out.println("source "+source);
        if(source != null){
            if(source.equals("table_model")){
                System.out.println("id_societe "+idSocieteOdoo);
                // Puts a where clause into the map read from the snapshot. With an idSocieteOdoo
                // of 3, for example, it is "[company id] =3".
                dataSet.put("where","[company id] ="+idSocieteOdoo);
            }
        }
        TableModel t = new TableModel(
                linearLayoutDynamic,
                dataSet,
                progressBar,
                RapportActivity.this,
                filtre,
                StyleManager.getFontColorRapport(RapportActivity.this),
                StyleManager.getBackgroundRapport(RapportActivity.this),
                StyleManager.getModeRapport(RapportActivity.this),
                FirebaseManager.getValue(document.get("path")),
                document.getString("nom"),
                document.getString("requete")
        );
        try {
            t.getDataTable();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // The progress bar is added last, so RelativeLayout draws it above the table container.
        relativeLayout.addView(linearLayoutDynamic);
        relativeLayout.addView(progressBar);
    }

    /**
     * Same construction as drawTable, but it hands the views to FenetreModel and never adds the
     * company where clause.
     */
    private void drawFenetre(DocumentSnapshot document, RelativeLayout relativeLayout) {
        ProgressBar progressBar = new ProgressBar(this);
        RelativeLayout.LayoutParams progressBarParams =
                new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        progressBarParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        progressBarParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        progressBar.setLayoutParams(progressBarParams);
        LinearLayout linearLayoutDynamic = new LinearLayout(this);
        linearLayoutDynamic.setOrientation(LinearLayout.VERTICAL);
        RelativeLayout.LayoutParams layoutParams =
                new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.MATCH_PARENT
                );
        linearLayoutDynamic.setLayoutParams(layoutParams);
        Map<String, Object> dataSet = (Map<String, Object>) document.get("dataset");
        FenetreModel t = new FenetreModel(
                linearLayoutDynamic,
                dataSet,
                progressBar,
                RapportActivity.this,
                filtre,
                StyleManager.getFontColorRapport(RapportActivity.this),
                StyleManager.getBackgroundRapport(RapportActivity.this),
                StyleManager.getModeRapport(RapportActivity.this),
                FirebaseManager.getValue(document.get("path")),
                document.getString("nom"),
                document.getString("requete")
        );
        try {
            t.getDataTable();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        relativeLayout.addView(linearLayoutDynamic);
        relativeLayout.addView(progressBar);
    }

    /**
     * GraphModel receives the card's RelativeLayout directly and draws into it. It gets the same
     * company where clause as drawTable when source is table_model.
     */
    private void drawAnyChartGraph(DocumentSnapshot document, RelativeLayout relativeLayout){
        Map<String, Object> dataSet = (Map<String, Object>) document.get("dataset");
        System.out.println("source "+source);
        if(source != null){
            if(source.equals("table_model")){
                System.out.println("id_societe "+idSocieteOdoo);
                dataSet.put("where","[company id] ="+idSocieteOdoo);
            }
        }
        GraphModel g = new GraphModel(
                RapportActivity.this,
                document.getId(),
                FirebaseManager.getValue(document.get("nom")),
                FirebaseManager.getValue(document.get("requete")),
                FirebaseManager.getValue(document.get("type")),
                relativeLayout,
                StyleManager.getFontColorRapport(RapportActivity.this),
                StyleManager.getBackgroundRapport(RapportActivity.this),
                (Boolean) document.get("legend_enabled"),
                dataSet,
                filtre,
                Integer.valueOf(FirebaseManager.getValue(document.get("height"))),
                document.getString("path")
        );
        try {
            g.drawGraph();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }


    }

    /**
     * getStringExtra returns null for any extra the caller did not set; for example, messages 4
     * and 5 set different sets of extras. The title is written here, so initView must run first.
     */
    private void getArgs() {
        idRapport = getIntent().getStringExtra("id_rapport");
        nomRapport = getIntent().getStringExtra("nom_rapport");
        source = getIntent().getStringExtra("coming_from");
        idSocieteOdoo = getIntent().getStringExtra("id_societe");
        nomDirectionInitiale = getIntent().getStringExtra("nom_direction_initiale");
        psNom = getIntent().getStringExtra("nom_ps");
        productsTV.setText(nomRapport);
        // Kept for onStop, which uses its getAd2000 value as a Firestore user document id.
        currentUser = FirebaseManager.getAuthenticatedUser();
    }

    /**
     * Returning true lets the menu_filtre menu be shown.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_filtre, menu);
        return true;
    }

    /**
     * Does nothing until both filter lists have arrived. The dialog opens on the current year and
     * month range. Handler message 1 is the path by which a new range is put back into filtre.
     */
    private void openFiltreDialog() {
        if (listAnneeFiltre != null && listMoisFiltre != null) {
            FiltreDialog f = new FiltreDialog(
                    JsonObjectManager.toArrayList(listAnneeFiltre),
                    JsonObjectManager.toHashMap(listMoisFiltre),
                    filtre.get("AnneeActuelle"),
                    filtre.get("MoisDebut"),
                    filtre.get("MoisFin"),
                    StyleManager.getModeRapport(RapportActivity.this));
            f.showDialog(RapportActivity.this);
        }
    }

    /**
     * Only the back and filter icons are registered, so any other id is ignored.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.backbutton: {
                finish();
                break;
            }
            case R.id.filter: {
                openFiltreDialog();
                break;
            }
        }
    }

    /**
     * Resetting the static handler lets this screen receive messages again when it returns from
     * another RapportActivity opened by message 4 or 5. setHistorique restarts the visit clock on
     * every return.
     */
    @Override
    public void onStart() {
        super.onStart();
        System.out.println("chui onStart");
        handler = new HandlerRapport();
        setHistorique();
    }

    /**
     * Formats dateHeure and the current time with the same pattern and parses them back, which
     * cuts both to whole seconds before printDifference. format(Object) accepts only a Date or a
     * Number. Two asynchronous writes follow, and onStop does not wait for either: one adds a new
     * document with a generated id under the user's historique subcollection, and one merges the
     * record into the user document's historique field. A ParseException skips both writes.
     */
    @Override
    public void onStop() {
        super.onStop();
        System.out.println("chui onStop");
        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
        SimpleDateFormat falseTimeZoneSdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
        try {
            System.out.println("daaate"+historique.get("dateHeure"));
            Date date1 = format.parse(falseTimeZoneSdf.format(historique.get("dateHeure")));
            Date date2 = format.parse(falseTimeZoneSdf.format(TimeManager.CurrentDate()));
            String duree = printDifference(date1,date2);
            // The user id for the subcollection comes from a shared preference, while the merge
            // below uses currentUser.
            String userId = SharedPreferenceManager.getString(RapportActivity.this, "ad_2000", "");
            // On definie la duree dans l'historique.
            historique.put("duree", duree);
            // On ajoute une nv document avec un id generer automatiquement.
            db.collection("users").document(userId).collection("historique")
                    .add(historique)
                    .addOnSuccessListener(new OnSuccessListener<DocumentReference>() {
                        @Override
                        public void onSuccess(DocumentReference documentReference) {
                        Log.d(TAG, "DocumentSnapshot added with ID: " + documentReference.getId());
                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                        Log.w(TAG, "Error adding document", e);
                    }
                });
            //On met a jour le dernier historique du user.
            Map<String, Object> dirForHistorique = new HashMap<>();
            dirForHistorique.put("historique", historique);
            db.collection("users").document(currentUser.getAd2000())
                    .set(dirForHistorique, SetOptions.merge())
                    .addOnSuccessListener(new OnSuccessListener<Void>() {
                        @Override
                        public void onSuccess(Void aVoid) {
                            Log.d(TAG, "DocumentSnapshot successfully written!");
                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            Log.w(TAG, "Error writing document", e);
                        }
                    });
        } catch (ParseException e) {
            e.printStackTrace();
        }


    }



    /**
     * Splits the gap in milliseconds into hours, minutes and seconds by division and remainder.
     * For example, 3,725,000 ms gives 1 hour, a remainder of 125,000 that gives 2 minutes, and 5
     * seconds, so the result is "01:02:05". Hours are not wrapped at 24, so 26 hours prints as
     * "26:00:00", and %02d pads to two digits but never truncates.
     */
    public String printDifference(Date startDate, Date endDate){
        //milliseconds
        long different = endDate.getTime() - startDate.getTime();
        long secondsInMilli = 1000;
        long minutesInMilli = secondsInMilli * 60;
        long hoursInMilli = minutesInMilli * 60;
        long elapsedHours = different / hoursInMilli;
        different = different % hoursInMilli;
        long elapsedMinutes = different / minutesInMilli;
        different = different % minutesInMilli;
        long elapsedSeconds = different / secondsInMilli;
        return String.format("%02d", elapsedHours) + ":" + String.format("%02d", elapsedMinutes) + ":" + String.format("%02d", elapsedSeconds);
    }

    /**
     * Handles messages by their what code. Code 1 takes a new year and month range from the bundle
     * and redraws. Codes 4 and 5 open another report and carry the direction and ps names forward.
     * Code 6 only redraws. Any other code is ignored.
     */
    private class HandlerRapport extends Handler {
        @Override
        public void handleMessage(Message mess) {
            switch (mess.what) {
                case 1: {
                    Bundle bundle = mess.getData();
                    filtre.put("AnneeActuelle", bundle.getString("annee") );
                    filtre.put("MoisDebut", bundle.getString("mois_debut") );
                    filtre.put("MoisFin", bundle.getString("mois_fin") );
                    // The redraw clears bigLinear and builds new models, which read the same
                    // filtre map that now holds the new values.
                    getRapportDetails();
                    break;
                }
                case 4: {
                    Intent i = new Intent(RapportActivity.this, RapportActivity.class);
                    // toString() throws NullPointerException when the bundle lacks id_rapport or
                    // nom_rapport.
                    i.putExtra("id_rapport", mess.getData().get("id_rapport").toString());
                    i.putExtra("nom_rapport", mess.getData().get("nom_rapport").toString());
                    i.putExtra("nom_direction_initiale", nomDirectionInitiale);
                    i.putExtra("nom_ps", psNom);
                    startActivity(i);
                    break;
                }
                case 5: {
                    Intent i = new Intent(RapportActivity.this, RapportActivity.class);
                    i.putExtra("id_rapport", mess.getData().get("id_rapport").toString());
                    i.putExtra("nom_rapport", mess.getData().get("nom_rapport").toString());
                    i.putExtra("nom_direction_initiale", nomDirectionInitiale);
                    i.putExtra("nom_ps", psNom);
                    // Code 5 also passes id_societe and coming_from, so the new screen can apply
                    // the company where clause when coming_from is table_model.
                    i.putExtra("id_societe", mess.getData().get("id_societe").toString());
                    i.putExtra("coming_from", mess.getData().get("coming_from").toString());
                    startActivity(i);
                    break;
                }
                case 6: {
                    getRapportDetails();
                    break;
                }
            }
        }
    }

    /**
     * Shows the prompt once. The preference defaults to "true", and after the prompt is shown it
     * is saved as "false", so later screens skip it. matches with the literal "true" behaves like
     * equals here, since the pattern holds no special characters.
     */
    public void showFabPrompt(){
        if(SharedPreferenceManager.getString(RapportActivity.this,"tap_target_prompt_filter","true").matches("true")){
            MaterialTapTargetPrompt.Builder fab =  new MaterialTapTargetPrompt.Builder(RapportActivity.this)
                    .setTarget(R.id.filter)
                    .setPrimaryText("Filtre")
                    .setSecondaryText("Filtrer le rapport selon une période donnée.\nChanger le mode d'affichage")
                    .setBackgroundColour(getResources().getColor(R.color.TapTargetPromptBackground))
                    .setFocalColour(getResources().getColor(R.color.TapTargetPromptFocal));
            fab.show();
            SharedPreferenceManager.saveString("tap_target_prompt_filter","false");
        }
    }
}
