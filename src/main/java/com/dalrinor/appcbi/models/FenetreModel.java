/*
 * Builds a table of query results inside a LinearLayout. getDataTable packs dataset, Filtre and
 * requete into one JSON string and sends it as a Volley POST to a URL ending with path. When a
 * response arrives, drawTable adds the title and subtitle, a header row built from dataset's
 * "nom_serie" list and one row per entry of the response's "res" array. A cell whose text contains
 * "png" becomes an image. Long-pressing that image can look up a Firestore report and send its id
 * and name to RapportActivity.handler. The progress bar is hidden after a drawn table, a JSON
 * failure or a network error.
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
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Modèle de la fenêtre
 */
public class FenetreModel {

    /**
     * Stays null until drawTable copies the response's "subtitle" into it, and addTitleAndSubtitle
     * reads it right after that.
     */
    private String subtitle;
    private String type;
    /**
     * Added to the end of the base SQL URL in getDataTable.
     */
    private String path;
    private String nom;
    /**
     * Sent in the payload as a JSON-quoted string under "requete".
     */
    private String requete;
    /**
     * Used only by goToRapport to read the "rapports" collection.
     */
    private FirebaseFirestore db = FirebaseFirestore.getInstance();

    /**
     * La couleur de fond de l'entête du tableau
     */
    private String colorHead;
    /**
     * Text color of the header cells, set by choiceColor together with colorHead.
     */
    private String colorFontHead;

    private String key;
    /**
     * Sent whole as "dataset". Two of its keys are also read here: "nom_serie" must be a
     * List<String> of header labels, and "url_rapport" may map an image cell's exact text to a
     * report document id.
     */
    private Map<String,Object> dataset;
    /**
     * Serialized under "filtre" in the request payload.
     */
    private Map<String, String> Filtre;
    /**
     * font_color and background are color strings passed to Color.parseColor, which throws
     * IllegalArgumentException on a value it cannot parse.
     */
    private String font_color;
    private String background;
    private ProgressBar progressBar;
    private Context context;
    private LinearLayout linearLayout;

    private String theme;
    private boolean legend_enabled = true;

    /**
     * choiceColor runs last because it reads SharedPreferences through context, so context must
     * already be stored.
     */
    public FenetreModel(LinearLayout linearLayout, Map<String, Object> dataset,ProgressBar progressBar, Context context,Map<String, String> filtre,String font_color,String background,String theme,String path,String nom,String requete) {
        this.linearLayout = linearLayout;
        this.dataset = dataset;
        this.progressBar = progressBar;
        this.context = context;
        this.Filtre = filtre;
        this.font_color = font_color;
        this.background = background;
        this.theme = theme;
        this.path = path;
        this.nom = nom;
        this.requete = requete;
        choiceColor(theme);
    }

    /**
     * Choix de la couleur s'elon le mode actif
     * S'il est sombre on choisi une autre couleur de fond de l'entête du tableau
     * Sinon on utilise la couleur de fond par défaut
     * @param theme
     */
    private void choiceColor(String theme) {
        // Only a stored "mode" of exactly "dark" picks #373737. A missing value (default "white")
        // or any other value gives #292929, and the header text is white either way.
        if (SharedPreferenceManager.getString(context, "mode", "white").equals("dark")){
            this.colorHead = "#373737";// fond
            this.colorFontHead ="#ffffff";// texte
        }else{
            this.colorHead = "#292929";// fond
            this.colorFontHead ="#ffffff";// texte
        }
    }

    /**
     * Dessiner le tableau à partir de la réponse Json
     * @param response
     * @throws JSONException
     */
    public void drawTable(JSONObject response) throws JSONException {
        System.out.println("--- ici ---\n" + response);
        // The layout, the cells and the title texts all use this.background. Only the table itself
        // and the header use colorHead.
        this.linearLayout.setBackgroundColor(Color.parseColor(this.background));
        //On crée le tableau
        TableLayout table = new TableLayout(context);

        //Paramètre intéressant si vous voulez personnaliser votre tableau avec une couleur d'arrière plan ou autre
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.setMargins(20, 0, 20, 30);
        table.setLayoutParams(params);
        // The table uses the header color, so its 10-pixel side and bottom padding shows as a
        // frame of that color around the data rows.
        table.setBackgroundColor(Color.parseColor(this.colorHead));
        table.setStretchAllColumns(true);
        table.setPadding(10, 0, 10, 10);
        // This must come before addTitleAndSubtitle, which shows the field. It throws
        // JSONException if "subtitle" is missing.
        this.subtitle = response.get("subtitle").toString();
        // The title and subtitle go into linearLayout before the table is added on the next steps,
        // so they appear above it.
        addTitleAndSubtitle();

        // Ajout de l'entête comme première ligne du tableau
        createHeader((List<String>) this.dataset.get("nom_serie"), table);
        // Ajout des lignes de données
        createRow(convertToArrayListOfList((JSONArray) response.get("res")), table,response);

        linearLayout.addView(table);
        // This runs only when every step above succeeded. On a JSONException, the listener in
        // getDataTable hides the bar instead.
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Convertir un JsonArray de tableaux en liste de listes
     * @param jArr
     * @return
     * @throws JSONException
     */
    private ArrayList<List<String>> convertToArrayListOfList(JSONArray jArr) throws JSONException {
        // Each inner array becomes one list of cell strings in the same order. getJSONArray throws
        // JSONException if an element is not an array, and that stops drawTable.
        ArrayList<List<String>> listContents = new ArrayList<List<String>>();
        for (int i=0; i<jArr.length(); i++) {
            //iterate the inner arrays
            List<String> list = convertToList(jArr.getJSONArray(i));
            listContents.add(list);
        }
        return listContents;
    }

    /**
     * A null array gives an empty list, which makes an empty row. Each element is turned into text
     * with toString, so the number 12 becomes "12".
     */
    private List<String> convertToList(JSONArray array) {
        List<String> list = new ArrayList<String>();
        if (array != null) {
            int len = array.length();
            for (int i = 0;i < len; i++){
                try {
                    // An element that throws is logged and skipped, so that row ends up one cell
                    // shorter.
                    list.add(array.get(i).toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return list;
    }

    /**
     * Envoyer la requete pour la recuperation des résultats
     * @throws UnsupportedEncodingException
     */
    public void getDataTable() throws UnsupportedEncodingException {
        // on crée la file de requêtes Volley
        RequestQueue queue = Volley.newRequestQueue(this.context);

        // on définit l'url
        String url = "https://api.example/cbi/webapi/SQL/"+this.path;

        // The payload is built by joining strings. dataset and Filtre become JSON objects, and
        // requete goes through JSONObject.quote so that quotes are escaped: a"b becomes "a\"b".
        JSONObject objMap = new JSONObject(this.dataset);
        JSONObject objFil = new JSONObject(this.Filtre);
        String raw = "{\"dataset\": "+objMap+ ", \"filtre\": "+objFil+", \"requete\": "+JSONObject.quote(this.requete)+"}";
        // Générer le lien
        List<KeyValuePair> kvp = new ArrayList<KeyValuePair>();
        // The whole payload is URL-encoded as UTF-8 and passed as the single "raw" parameter,
        // because the POST itself is sent with a null JSON body.
        String res = null;
        try {
           res = URLEncoder.encode(raw,"UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        kvp.add(new KeyValuePair("raw",res));
        final String urlGenerate = URLGenerator.generateUrl(url, kvp);
        // Requete Json
        JsonObjectRequest getRequest = new JsonObjectRequest(Request.Method.POST,
                urlGenerate,
                null,
                new Response.Listener<JSONObject>()
                {
                    // The listener draws the table from the response. If drawTable throws, views
                    // it already added to linearLayout, such as the title, stay in place.
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            drawTable(response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            progressBar.setVisibility(View.GONE);
                        }
                    }
                }, new Response.ErrorListener() {
            // Any Volley failure hides the progress bar and shows a short toast that asks the user
            // to check the connection.
            @Override
            public void onErrorResponse(VolleyError error) {
                // erreur
                error.printStackTrace();
                progressBar.setVisibility(View.GONE);
                Toast.makeText(context, "Vérifiez votre connexion internet", Toast.LENGTH_SHORT).show();
            }
        }
        );
        // Ajout de la requête à la file
        queue.add(getRequest);
    }

    /**
     * Ajouter des champs d'informations dans le tableau
     * @param dataRecord
     * @param table
     * @throws JSONException
     */
    private void createRow(ArrayList<List<String>> dataRecord, TableLayout table, JSONObject response) throws JSONException {
        // Pour chaque enregistrement du résultat
        for( int i =0 ; i< dataRecord.size(); i++) {
            // Each record becomes one TableRow at least 110 pixels high, with cells added in the
            // record's order.
            List<String> rowData = dataRecord.get(i);
            TableRow row= new TableRow(this.context);
            row.setGravity(Gravity.CENTER);
            row.setBackgroundColor(Color.parseColor(this.background));
            row.setMinimumHeight(110);
            // Pour chaque enregistrement, afficher les champs
            for (int j = 0; j<rowData.size(); j++) {
                // Determiner si on va afficher une image ou un texte
                if (rowData.get(j).contains("png")) {
                    // Ajouter l'image à la ligne
                    ImageView image = new ImageView(this.context);
                    // On insert l'image dans l'imageView
                    StyleManager.setImgRessourceTable(rowData.get(j),this.context,image);
                    // The cell text is copied into a final local so the long-click listener can
                    // use it later.
                    final String img = rowData.get(j);
                    image.setOnLongClickListener( new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View view) {
                            // A long press opens a report only when "url_rapport" exists and has
                            // this exact cell text as a key. The mapped value is used as the
                            // Firestore document id.
                            if (dataset.containsKey("url_rapport") && ((Map<String,String>)dataset.get("url_rapport")).containsKey(img)) {
                                goToRapport(((Map<String, String>) dataset.get("url_rapport")).get(img).toString());
                            }
                            // Returning false leaves the long click unconsumed.
                            return false;
                        }
                    });
                    // On ajoute une marge pour séparer l'image des autres colonnes du tableau
                    TableRow.LayoutParams paramsExample = new TableRow.LayoutParams(30, ViewGroup.LayoutParams.MATCH_PARENT);
                    // Image cells are 30 pixels wide with 3 pixels of padding, while text cells
                    // are capped at 200 pixels wide.
                    image.setLayoutParams(paramsExample);
                    image.setPadding(3,3,3,3);
                    image.setBackgroundColor(Color.parseColor(this.background));

                    row.addView(image);
                } else {
                    // Ajouter le texte à la ligne
                    TextView tx = new TextView(this.context);
                    tx.setTextColor(Color.parseColor(this.font_color));
                    tx.setText(rowData.get(j));
                    tx.setGravity(Gravity.CENTER);
                    tx.setBackgroundColor(Color.parseColor(this.background));
                    tx.setTextSize(20);
                    tx.setMaxWidth(200);
                    row.addView(tx);
                }
            }
            // Rows are added after the header row, so they appear below it.
            table.addView(row);
        }
    }

    /**
     * Ajouté l'entête du tableau
     * @param serie
     * @param table
     */
    private void createHeader(List<String> serie, TableLayout table) {
        // Each label is bold, centered and 20sp in size. setHorizontallyScrolling keeps a long
        // series name on one line.
        TableRow row = new TableRow(this.context);
        row.setBackgroundColor(Color.parseColor(this.colorHead));
        row.setMinimumHeight(100);
        row.setGravity(Gravity.CENTER);
        for(String nom_serie : serie)
        {
            TextView tx = new TextView(this.context);
            tx.setText(nom_serie);
            tx.setTextColor(Color.parseColor(this.colorFontHead));
            tx.setHorizontallyScrolling(true);
            tx.setGravity(Gravity.CENTER);
            tx.setTypeface(tx.getTypeface(), Typeface.BOLD);
            tx.setTextSize(20);
            row.addView(tx);
        }
        table.addView(row);
    }

    /**
     * Ajouter le titre du tableau
     */
    public void addTitleAndSubtitle() {
        // Paramètre du layout
        LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The title shows nom and the subtitle shows the response's subtitle. Both stretch to the
        // parent's width and use font_color on background.
        params1.setMargins(15, 20, 15, 2);
        TextView tv1= new TextView(this.context);
        tv1.setLayoutParams(params1);
        tv1.setTextColor(Color.parseColor(this.font_color));
        tv1.setGravity(Gravity.CENTER);
        tv1.setText(this.nom);
        tv1.setTextSize(17);
        tv1.setBackgroundColor(Color.parseColor(this.background));

        this.linearLayout.addView(tv1);

         // Paramètre du layout
        LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params2.setMargins(15, 0, 15, 30);
        TextView tv2= new TextView(this.context);
        tv2.setLayoutParams(params2);
        tv2.setTextColor(Color.parseColor(this.font_color));
        tv2.setGravity(Gravity.CENTER);
        tv2.setText(this.subtitle);
        tv2.setTextSize(15);
        tv2.setBackgroundColor(Color.parseColor(this.background));

        this.linearLayout.addView(tv2);

    }
    /**
     * aller au rapport souhaité si le graphe est cliqué
     * @param id
     */
    public void goToRapport(String id){
        // This reads the document with the given id from "rapports". If the read fails or the
        // document is absent, it only logs.
        DocumentReference docRef = db.collection("rapports").document(id);
        docRef.get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
            @Override
            public void onComplete(Task<DocumentSnapshot> task) {
                if (task.isSuccessful()) {
                    DocumentSnapshot document = task.getResult();
                    if (document.exists()) {
                        Log.d(VolleyLog.TAG, "DocumentSnapshot data: " + document.getData());
                        Bundle data = new Bundle();
                        data.putString("id_rapport", document.getId());
                        // Throws NullPointerException if the document has no "nom" field.
                        data.putString("nom_rapport",document.get("nom").toString());
                        Message msg = new Message();
                        msg.setData(data);
                        // The bundle keys and the message code 4 are what the receiver of
                        // RapportActivity.handler has to match.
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
