/*
 * Builds a styled Android table inside a given LinearLayout from JSON fetched over HTTP, and opens
 * related reports when an image cell is long-pressed. getDataTable sends the dataset, the filter
 * map and the query text as one URL-encoded "raw" parameter through Volley. Its success callback
 * hands the response to drawTable, which adds a title and subtitle, a header row from the
 * dataset's "nom_serie" list, one row per inner array of "res", and a closing row built from
 * "total". Long-press handlers query Firestore and post a Message carrying the report id and name
 * to RapportActivity.handler. Header colours are fixed at construction from the saved "mode"
 * preference.
 */
package com.dalrinor.appcbi.models;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.dalrinor.appcbi.activities.RapportActivity;
import com.dalrinor.appcbi.managers.KeyValuePair;
import com.dalrinor.appcbi.managers.SharedPreferenceManager;
import com.dalrinor.appcbi.managers.StyleManager;
import com.dalrinor.appcbi.managers.URLGenerator;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//PREND EN PARAMETRE LE JSON FORMATÉ SOUS LA FORME :
// ([[valeur1,valeur2, valeur3, ...], [valeur1,valeur2, valeur3, ...]) et...]
public class TableModel {

    /**
     * Request payload and table metadata: "nom_serie" supplies the header names, the optional
     * "url_rapport" map links image cell values to report document ids, and the whole map is
     * serialised as the "dataset" field of the request.
     */
    private Map<String,Object> dataset;
    private ProgressBar progressBar;
    private Context context;
    private String key;
    private String colorHead;
    private String colorFontHead;
    private String subtitle;
    private String font_color;
    private String background;
    /**
     * Filter values, serialised as the "filtre" field of the request body.
     */
    private Map<String, String> Filtre;
    private String theme;
    /**
     * Appended to the endpoint address, and compared with "getTableCA" in createRow to choose
     * which long-press action image cells get.
     */
    private String path;
    private String type;
    private LinearLayout linearLayout;
    private String nom;
    private String requete;

    /**
     * Upper bound, in pixels, passed to setMaxWidth for every header, body and total cell.
     */
    private int max_width = 500;

    public TableModel(LinearLayout linearLayout, Map<String,Object> data, ProgressBar progressBar, Context context, Map<String, String> map, String font_color, String background, String theme, String path, String nom, String requete) {
        this.linearLayout = linearLayout;
        this.dataset = data;
        this.progressBar = progressBar;
        this.context = context;
        this.Filtre = map;
        this.font_color = font_color;
        this.background = background;
        this.theme = theme;
        this.path = path;
        this.nom = nom;
        this.requete = requete;
        // Must run here because drawTable, createHeader, createTotal and drawLigneFinal all parse
        // colorHead and colorFontHead.
        choiceColor(theme);
    }

    //--------------------FONCTION QUI GERE LA COULEUR DU THEME SI IL S'AGIT DU MODE WHITE OU DARK -----------------------------------//
    private void choiceColor(String theme){
        // The stored "mode" preference falls back to "white"; "dark" gives a #373737 header, any
        // other value gives #292929, and header text is white in both cases.
        String context_theme = SharedPreferenceManager.getString(context, "mode", "white");
        if(context_theme.equals("dark")) {
            colorHead = "#373737";
            colorFontHead = "#ffffff";
        }
        else {
            colorHead = "#292929";
            colorFontHead = "#ffffff";
        }
    }

    private boolean legend_enabled  = true;


    //--------------------FONCTION PRINCIPALE QUI TRANSMET LES ARRAYS - ON EN DEDUIT LE TABLEAU CORRESPONDANT -----------------------------------//
    public void drawTable(JSONObject json) throws JSONException {
        System.out.println("--- ici ---\n"+json);
        // Color.parseColor throws IllegalArgumentException on an unrecognised string, so
        // background and font_color must be colour strings such as "#ffffff".
        linearLayout.setBackgroundColor(Color.parseColor(background));
        TableLayout tableLayout = new TableLayout(context);

        LinearLayout.LayoutParams tableLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
        tableLayoutParams.setMargins(20, 0, 20, 30);
        tableLayout.setLayoutParams(tableLayoutParams);
        tableLayout.setBackgroundColor(Color.parseColor(this.colorHead));
        tableLayout.setStretchAllColumns(true);
        tableLayout.setPadding(10,0,10,0);

        //On remplit le header
        List<String> nom_colonnes = (List<String>) this.dataset.get("nom_serie");

        // subtitle has to be set before addTitleAndSubtitle reads it; a missing "subtitle" key
        // throws JSONException, which onResponse catches before any view is added.
        subtitle = json.get("subtitle").toString();
        this.addTitleAndSubtitle();

        //On recupere les data
        ArrayList<List<String>> arrayData  = convertToArrayListOfList((JSONArray) json.get("res"));
        // Rows appear in the order they are added, so the header must come first, then the body,
        // then the total.
        createHeader(nom_colonnes,tableLayout);
        createRow(arrayData,tableLayout, json);

        // A string "total" means there are no totals and only a thin closing line is drawn; any
        // other value is cast to an array and shown as a bold totals row.
        if(json.get("total") instanceof String)
            drawLigneFinal(tableLayout);
        else
            createTotal(convertToList((JSONArray) json.get("total")), tableLayout);




        // The table is attached after the title and subtitle views, so it sits below them in the
        // layout.
        linearLayout.addView(tableLayout);
        progressBar.setVisibility(View.GONE);

    }

    //--------------------FONCTION QUI CONVERSIT UN JSON ROW EN ARRAYLISTOFLIST -----------------------------------//
    private ArrayList<List<String>> convertToArrayListOfList(JSONArray jsonArray) throws JSONException {
        // getJSONArray throws JSONException when an element of "res" is not itself an array, which
        // aborts the whole draw.
        ArrayList<List<String>> arrayListOfList = new ArrayList<>();

        for(int i = 0; i<jsonArray.length(); i++) {
            List<String> list = convertToList(jsonArray.getJSONArray(i));
            arrayListOfList.add(list);
        }
        return arrayListOfList;
    }

    //--------------------FONCTION QUI CONVERSIT UN JSON ROW EN LIST -----------------------------------//
    private List<String> convertToList(JSONArray jsonArray) {
        List<String> array = new ArrayList<>();
        // A null array yields an empty list, and an element whose get fails is skipped, so the
        // result can be shorter than the input.
        if (jsonArray != null) {
            int len = jsonArray.length();
            for (int i=0;i<len;i++){
                try {
                    // toString makes numbers, booleans and JSON null print as text, for example 3
                    // becomes "3".
                    array.add(jsonArray.get(i).toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return array;
    }

    //--------------------FONCTION QUI RECUPERE LE JSON CORRESPONDANT A LA REQUETE ENCODEE DANS L'URL -----------------------------------//
    public void getDataTable() throws UnsupportedEncodingException {

        RequestQueue queue = Volley.newRequestQueue(context);
        // The server route is chosen by appending path to the base address.
        String url = "https://api.example/cbi/webapi/SQL/"+path;
        JSONObject jsonObjDataset = new JSONObject(dataset);
        JSONObject jsonObjFiltre = new JSONObject(Filtre);
        // JSONObject.quote escapes requete so that quotes or newlines in the query keep the body
        // valid JSON; for example a "b" becomes "a \"b\"".
        String requestBody = "{\"dataset\": "+jsonObjDataset+", \"filtre\": "+jsonObjFiltre+", \"requete\": "+JSONObject.quote(requete)+"}";
        List<KeyValuePair> params = new ArrayList<>();
        String encoded = null;
        try {
            // The whole body travels in the URL query string, not in the POST body, which is why
            // it has to be percent-encoded.
            encoded = URLEncoder.encode(requestBody, "UTF-8");
        } catch (UnsupportedEncodingException e){
            e.printStackTrace();
        }
        params.add(new KeyValuePair("raw", encoded));
        url = URLGenerator.generateUrl(url, params);

        // The request body is null because all of the data is already in the URL.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // Volley delivers responses on the main thread by default, which lets
                            // drawTable create and attach views directly.
                            drawTable(response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // On a malformed response the spinner is still hidden; views that
                            // drawTable attached before the failure, such as the title, stay on
                            // screen.
                            progressBar.setVisibility(View.GONE);
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                // A network or HTTP failure hides the spinner and shows a short toast asking the
                // user to check the connection.
                progressBar.setVisibility(View.GONE);
                Toast.makeText(context, "Vérifiez votre connexion internet", Toast.LENGTH_SHORT).show();

            }
        });

        queue.add(jsonObjectRequest);
    }

    /**
     * Closing line used when there is no totals row: an empty row at least 10 px high in the
     * header colour.
     */
    private void drawLigneFinal(TableLayout tableLayout){
        TableRow ligne = new TableRow(context);
        ligne.setBackgroundColor(Color.parseColor(this.colorHead));
        ligne.setMinimumHeight(10);
        tableLayout.addView(ligne);
    }

    /**
     * Entries containing "png" become 30 px wide images through StyleManager, and every other
     * entry becomes bold, centred text in the header colours.
     */
    private void createTotal(List<String> total, TableLayout tableLayout){

        TableRow ligne = new TableRow(context);
        ligne.setBackgroundColor(Color.parseColor(this.colorHead));
        ligne.setMinimumHeight(100);
        ligne.setGravity(Gravity.CENTER);

        for (String data : total) {
            // Unlike createRow, this check does not verify that a matching drawable exists before
            // choosing an image.
            if(data.contains("png")) {
                ImageView img = new ImageView(context);
                StyleManager.setImgRessourceTable(data, context, img);
                TableRow.LayoutParams params = new TableRow.LayoutParams(30, ViewGroup.LayoutParams.MATCH_PARENT);
                img.setLayoutParams(params);
                img.setPadding(3,3,3,3);
                ligne.addView(img);
            }
            else {
                TextView tv = new TextView(context);
                tv.setText(data);
                tv.setTypeface(tv.getTypeface(), Typeface.BOLD);
                tv.setTextColor(Color.parseColor(this.colorFontHead));
                tv.setHorizontallyScrolling(true);
                tv.setGravity(Gravity.CENTER);
                tv.setTextSize(16);
                tv.setMaxWidth(max_width);
                ligne.addView(tv);
            }
        }
        tableLayout.addView(ligne);

    }

    //--------------------FONCTION QUI GERE LA CONSTRUCTION DES LIGNES DE NOTRE TABLEAU -----------------------------------//
    private void createRow(ArrayList<List<String>> data, TableLayout tableLayout, JSONObject json) throws JSONException {

        // The row index i also indexes the response's "id_odoo" array when the getTableCA
        // long-press is attached.
        for (int i =0; i < data.size() ; i++) {//On construit chaque TableRow pour chaque ligne de composant
            List<String> row = data.get(i);
            TableRow rowChart = new TableRow(context);
            rowChart.setGravity(Gravity.CENTER);
            rowChart.setBackgroundColor(Color.parseColor(background));
            rowChart.setMinimumHeight(110);


            for (int j = 0; j < row.size(); j++) {//On remplit les cellules de la ligne
                // A cell is drawn as an image only if it contains "png" and a drawable with its
                // lowercased name exists; "Logo_png" looks up "logo_png", and if that lookup
                // returns 0 it falls through to text and is shown as "Logo".
                if(row.get(j).contains("png") && context.getResources().getIdentifier(row.get(j).toLowerCase(),"drawable", context.getPackageName())!=0){
                    ImageView img = new ImageView(context);
                    StyleManager.setImgRessourceTable(row.get(j), context, img);
                    if(this.path.equals("getTableCA")) {
                        // "id_odoo" is read again for each image cell; a missing key throws
                        // JSONException and stops the draw.
                        List id = convertToList((JSONArray) json.get("id_odoo"));
                        // Copies the loop index into an effectively final local so the listener
                        // captures this row's position, not the final value of i.
                        int id_filiale = i;
                        img.setOnLongClickListener(new View.OnLongClickListener() {
                            @Override
                            public boolean onLongClick(View v) {
                                goToRapportSociete((String) id.get(id_filiale));
                                // Returning false leaves the long press unconsumed.
                                return false;
                            }
                        }
                        );
                    } else {
                        // The cell text is captured as the lookup key into the dataset's
                        // "url_rapport" map.
                        String img2 = row.get(j);
                        img.setOnLongClickListener(new View.OnLongClickListener() {
                           @Override

                           public boolean onLongClick(View v) {
                               // When no report is mapped for this image, the long press does
                               // nothing.
                               if(dataset.containsKey("url_rapport") && ((Map) dataset.get("url_rapport")).containsKey(img2))
                                 goToRapport(((Map) dataset.get("url_rapport")).get(img2).toString());
                               return false;
                           }
                       }
                       );
                    }
                    // Fixed 30 px width that fills the row height.
                    TableRow.LayoutParams params = new TableRow.LayoutParams(30, ViewGroup.LayoutParams.MATCH_PARENT);
                    img.setLayoutParams(params);
                    img.setPadding(3,3,3,3);
                    img.setBackgroundColor(Color.parseColor(background));
                    img.setMaxWidth(max_width);
                    rowChart.addView(img);
                }
                else{
                    TextView tv = new TextView(context);
                    tv.setTextColor(Color.parseColor(this.font_color));
                    // Removing "_png" lets image names that have no matching drawable read as
                    // plain text.
                    tv.setText(row.get(j).replace("_png",""));

                    tv.setGravity(Gravity.CENTER);
                    tv.setBackgroundColor(Color.parseColor(background));
                    tv.setTextSize(16);
                    tv.setMaxWidth(max_width);

                    rowChart.addView(tv);
                }
            }
            tableLayout.addView(rowChart);
        }
    }

    //--------------------FONCTION QUI GERE LA CONSTRUCTION DU HEADER DU TABLEAU -----------------------------------//
    private void createHeader(List<String> column_names,TableLayout tableLayout){
        // Single bold row in the header colours, with one centred cell per name in column_names.
        TableRow rowChart = new TableRow(context);
        rowChart.setBackgroundColor(Color.parseColor(this.colorHead));
        rowChart.setMinimumHeight(100);
        rowChart.setGravity(Gravity.CENTER);

        for (String header:column_names) {
            TextView tv = new TextView(context);
            tv.setText(header);
            tv.setTextColor(Color.parseColor(this.colorFontHead));
            tv.setHorizontallyScrolling(true);
            tv.setGravity(Gravity.CENTER);
            tv.setTypeface(tv.getTypeface(), Typeface.BOLD);
            tv.setTextSize(16);
            tv.setMaxWidth(max_width);
            rowChart.addView(tv);
        }
        tableLayout.addView(rowChart);

    }

    //--------------------FONCTION QUI GERE LA MISE EN PLACE DU TITRE ET DU SOUS TITRE -----------------------------------//
    public void addTitleAndSubtitle(){

        // Both views are added straight to linearLayout, title first, so the call must happen
        // before the table is attached and after subtitle has been set.
        LinearLayout.LayoutParams tv_params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
        tv_params.setMargins(15, 20, 15, 2);
        TextView tv_title = new TextView(context);
        tv_title.setLayoutParams(tv_params);
        tv_title.setTextColor(Color.parseColor(this.font_color));
        tv_title.setGravity(Gravity.CENTER);
        tv_title.setText(this.nom);
        tv_title.setTextSize(17);
        tv_title.setBackgroundColor(Color.parseColor(background));
        linearLayout.addView(tv_title);


        // Same style as the title but with a smaller font, no top margin and a 30 px bottom margin
        // that separates it from the table.
        LinearLayout.LayoutParams subtitle_params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
        subtitle_params.setMargins(15, 0, 15, 30);
        TextView tv_subtitle = new TextView(context);
        tv_subtitle.setLayoutParams(subtitle_params);
        tv_subtitle.setTextColor(Color.parseColor(this.font_color));
        tv_subtitle.setGravity(Gravity.CENTER);
        tv_subtitle.setText(subtitle);
        tv_subtitle.setTextSize(15);
        tv_subtitle.setBackgroundColor(Color.parseColor(background));
        linearLayout.addView(tv_subtitle);

    }

    /////////// FIREBASE METHODS ///////////
    private FirebaseFirestore db = FirebaseFirestore.getInstance();
    /**
     * Holds the active reports listener so that getRapport can remove it before registering a new
     * one.
     */
    private ListenerRegistration rapportRegistration;
    public void goToRapportSociete(String id){
        // One-shot query for companies whose "id_odoo" equals the pressed row's id; each matching
        // document calls getRapport, and each call replaces the previous listener.
        db.collection("societes")
                .whereEqualTo("id_odoo",id)
                .get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {
                        if (task.isSuccessful()) {
                            for (QueryDocumentSnapshot document : task.getResult()) {
                                Log.d(VolleyLog.TAG, document.getId() + " => " + document.getData());
                                // directionRef is a fixed document id, while niveauRef is the
                                // matched company's document id.
                                getRapport(document.getId(), "6GdHIwJ1UJ5Z8f5y5JBD", id);
                            }
                        } else {
                            Log.d(VolleyLog.TAG, "Error getting documents: ", task.getException());
                        }
                    }
                });
    }


    private void getRapport(String niveauRef, String directionRef, String id){
        // Removing the previous registration keeps at most one reports listener alive across
        // repeated long presses.
        if (rapportRegistration != null) rapportRegistration.remove();
        rapportRegistration = db.collection("rapports")
                .whereEqualTo("niveauRef", niveauRef)
                .whereEqualTo("directionRef", directionRef)
                .whereEqualTo("primaryRapport", true)
                .addSnapshotListener(new EventListener<QuerySnapshot>() {
                    @Override
                    public void onEvent(@Nullable QuerySnapshot snapshots,
                                        @Nullable FirebaseFirestoreException e) {
                        if (e != null) {
                            Log.w(VolleyLog.TAG, "Listen failed.", e);
                            return;
                        }
                        // one press opens the report once: later changes to the reports must not open it again
                        rapportRegistration.remove();
                        // snapshots is not null here because the error case has already returned;
                        // each matching primary report sends its own message with the company id
                        // and the origin tag "table_model".
                        for (QueryDocumentSnapshot doc : snapshots) {
                            Log.d(VolleyLog.TAG, "onEvent: in the loop bro");
                            Bundle bundle = new Bundle();
                            bundle.putString("id_rapport", doc.getId());
                            bundle.putString("nom_rapport", doc.get("nom").toString());
                            bundle.putString("id_societe", id);
                            bundle.putString("coming_from","table_model");
                            Message msg = new Message();
                            msg.setData(bundle);
                            msg.what = 5;
                            // The message is posted through a static handler on RapportActivity,
                            // so that activity's handler must be set before a long press happens.
                            RapportActivity.handler.sendMessage(msg);
                        }

                    }
                });

    }

    public void goToRapport(String id){
        // Fetches one report document by id once; the message has a different what value and
        // carries no company id.
        db.collection("rapports").document(id)
                .get()
                .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                        if (task.isSuccessful()) {
                            DocumentSnapshot document = task.getResult();
                            // A report id that no longer exists is only logged, so the long press
                            // has no visible effect.
                            if (document.exists()) {
                                Log.d(VolleyLog.TAG, "DocumentSnapshot data: " + document.getData());
                                Bundle bundle = new Bundle();
                                bundle.putString("id_rapport", document.getId());
                                bundle.putString("nom_rapport", document.get("nom").toString());
                                Message msg = new Message();
                                msg.setData(bundle);
                                msg.what = 4;
                                RapportActivity.handler.sendMessage(msg);
                            } else {
                                Log.d(VolleyLog.TAG, "No such document");
                            }
                        } else {
                            Log.d(VolleyLog.TAG, "get failed with ", task.getException());
                        }
                    }
                });
    }



}
