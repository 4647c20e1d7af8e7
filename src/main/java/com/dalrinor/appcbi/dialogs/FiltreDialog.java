/*
 * Shows a filter dialog that cannot be cancelled, where the user picks a year, a start month and
 * an end month, then posts the choice to RapportActivity.handler as a Message. showDialog inflates
 * the layout, binds the views and fills them from the constructor's values. It then attaches one
 * picker per field, plus the button and switch listeners, before showing the dialog. Each field is
 * read-only text filled from a single-choice AlertDialog. The display button checks that all three
 * fields are set and sends them with what 1; the theme switch saves the mode, restyles and sends
 * what 6 without closing the dialog.
 */
package com.dalrinor.appcbi.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Switch;

import androidx.appcompat.app.AlertDialog;

import com.dalrinor.appcbi.R;
import com.dalrinor.appcbi.activities.RapportActivity;
import com.dalrinor.appcbi.managers.SharedPreferenceManager;
import com.dalrinor.appcbi.managers.StyleManager;

import java.util.ArrayList;
import java.util.HashMap;

public class FiltreDialog {

    /**
     * Options for the year picker. Each element is cast to String when the picker opens, so an
     * element of another type throws ClassCastException.
     */
    private ArrayList ListAnnees;
    /**
     * Only the values are shown and sent; the keys are used just to walk the map.
     */
    private HashMap<String, Object> ListMois;
    /**
     * Starting texts for the three fields. TextView shows null as empty text, which validateData
     * then rejects.
     */
    private String AnneeActuelle, MoisFin,MoisDebut;
    /**
     * Only "dark" ticks the theme switch and any other value leaves it off; null throws in
     * initView.
     */
    private String mode;

    private EditText anneeET,moisDebutET,moisFinET;
    private ImageView closeIV;
    private Switch switchMode;
    private Button displayBtn;

    private Activity mActivity;
    /**
     * Only stores the references; nothing is read until showDialog.
     */
    public FiltreDialog(ArrayList listAnnees,  HashMap<String, Object> listMois,String anneeActuelle,String moisDebut,String moisFin,String mode) {
        ListAnnees=listAnnees;
        ListMois = listMois;
        AnneeActuelle = anneeActuelle;
        MoisDebut = moisDebut;
        MoisFin = moisFin;
        this.mode = mode;
    }

    /**
     * Keeps the activity in mActivity because each picker dialog is built from it later, on every
     * tap.
     */
    public void showDialog(Activity activity) {
        mActivity = activity;
        final Dialog dialog = new Dialog(mActivity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Back and outside taps can't close it, so the close icon and a valid display are the only
        // ways out.
        dialog.setCancelable(false);
        // The content view must be set before initView, or its findViewById calls find nothing.
        dialog.setContentView(R.layout.filtre_dialog);
        initView(dialog);
        // setupETs must run before the populate methods. setOnClickListener makes a view clickable
        // again, so the fields end up non-focusable, with no keyboard, yet still tappable.
        setupETs();
        populateAnnees();
        populateMoisDebut();
        populateMoisFin();

        // Listeners are attached after initView has set the switch, so its starting state neither
        // saves the mode nor posts what 6.
        setListener(dialog);

        dialog.show();
    }

    /**
     * Each tap builds a fresh adapter, so the list follows the map's contents at that moment.
     */
    private void populateMoisFin() {
        moisFinET.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builderSingle = new AlertDialog.Builder(mActivity);
                builderSingle.setTitle("Choisir le mois de fin");
                final ArrayAdapter arrayAdapter = new ArrayAdapter(mActivity, android.R.layout.select_dialog_singlechoice);
                // Months are listed in the map's key iteration order. RapportActivity hands in the
                // LinkedHashMap of JsonObjectManager.toHashMap, so that is the server's order. A
                // null value throws on toString.
                for (Object key:ListMois.keySet()){
                    arrayAdapter.add(ListMois.get(key).toString());
                }
                builderSingle.setNegativeButton("Fermer", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        dialog.dismiss();
                    }
                });

                // Picking a row writes its label into the field, and a list AlertDialog closes
                // itself after the pick.
                builderSingle.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, int which) {
                        moisFinET.setText((String) arrayAdapter.getItem(which));

                    }
                });

                builderSingle.show();
            }
        });
    }

    /**
     * Same flow as populateMoisFin, for the start month. The two month fields are independent:
     * nothing checks that the start comes before the end.
     */
    private void populateMoisDebut() {
        moisDebutET.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builderSingle = new AlertDialog.Builder(mActivity);
                builderSingle.setTitle("Choisir le mois de début");
                final ArrayAdapter arrayAdapter = new ArrayAdapter(mActivity, android.R.layout.select_dialog_singlechoice);
                for (Object key:ListMois.keySet()){
                    arrayAdapter.add(ListMois.get(key).toString());
                }
                builderSingle.setNegativeButton("Fermer", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        dialog.dismiss();
                    }
                });

                builderSingle.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, int which) {
                        moisDebutET.setText((String) arrayAdapter.getItem(which));

                    }
                });

                builderSingle.show();
            }
        });
    }

    /**
     * Lists the years in list order. Choosing one only changes the field's text, not
     * AnneeActuelle.
     */
    private void populateAnnees(){
        anneeET.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builderSingle = new AlertDialog.Builder(mActivity);
                builderSingle.setTitle("Choisir une année");
                final ArrayAdapter arrayAdapter = new ArrayAdapter(mActivity, android.R.layout.select_dialog_singlechoice);
                for (int i=0;i<ListAnnees.size();i++){
                    arrayAdapter.add((String) ListAnnees.get(i));
                }
                builderSingle.setNegativeButton("Fermer", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        dialog.dismiss();
                    }
                });

                builderSingle.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, int which) {
                        anneeET.setText((String) arrayAdapter.getItem(which));

                    }
                });

                builderSingle.show();
            }
        });
    }

    private void setupETs() {
        anneeET.setFocusable(false);
        anneeET.setClickable(false);


        moisDebutET.setFocusable(false);
        moisDebutET.setClickable(false);

        moisFinET.setFocusable(false);
        moisFinET.setClickable(false);
    }

    /**
     * The close icon dismisses without posting anything, so the activity keeps its current filter.
     */
    private void setListener(Dialog dialog) {

        closeIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });


        displayBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If any field is empty, the dialog stays open with error marks and nothing is
                // sent.
                if (validateData()) {
                    String annee=anneeET.getText().toString();
                    String mois_debut=moisDebutET.getText().toString();
                    String mois_fin=moisFinET.getText().toString();

                    // The bundle carries the texts exactly as shown, so months go as their labels
                    // rather than as map keys.
                    Message message=new Message();
                    Bundle bundle=new Bundle();
                    bundle.putString("annee",annee);
                    bundle.putString("mois_debut",mois_debut);
                    bundle.putString("mois_fin",mois_fin);
                    message.setData(bundle);
                    // what 1 marks a filter request. sendMessage only queues it, and the dialog
                    // closes right after.
                    message.what=1;
                    RapportActivity.handler.sendMessage(message);
                    dialog.dismiss();
                }
            }
        });

        // Each toggle stores "dark" or "white" under the key "mode", switches the style and posts
        // what 6, while this dialog stays open.
        switchMode.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked){
                    SharedPreferenceManager.saveString("mode","dark");
                    StyleManager.setStyleModelDark();
                }else{
                    SharedPreferenceManager.saveString("mode","white");
                    StyleManager.setStyleModelWhite();
                }
                Message message=new Message();
                message.what=6;
                RapportActivity.handler.sendMessage(message);
            }
        });

    }

    /**
     * Every field is checked, not just the first empty one, so each empty field shows its own
     * error; the result is false if any field is empty.
     */
    private boolean validateData() {
        boolean isDataValid = true;

        if (anneeET.getText().toString().equals("")) {
            anneeET.setError("Année obligatoire");
            anneeET.requestFocus();
            isDataValid = false;
        }

        if (moisDebutET.getText().toString().equals("")) {
            moisDebutET.setError("Mois de début obligatoire");
            moisDebutET.requestFocus();
            isDataValid = false;
        }
        if (moisFinET.getText().toString().equals("")) {
            moisFinET.setError("Mois de fin obligatoire");
            moisFinET.requestFocus();
            isDataValid = false;
        }

        return isDataValid;
    }

    private void initView(Dialog dialog) {
        closeIV = dialog.findViewById(R.id.closeIV);
        anneeET = dialog.findViewById(R.id.anneeET);
        moisDebutET = dialog.findViewById(R.id.moisDebutET);
        moisFinET = dialog.findViewById(R.id.moisFinET);
        displayBtn = dialog.findViewById(R.id.displayBtn);
        switchMode = dialog.findViewById(R.id.switchMode);
        

        anneeET.setText(AnneeActuelle);
        moisDebutET.setText(MoisDebut);
        moisFinET.setText(MoisFin);


        if (mode.equals("dark")){
            switchMode.setChecked(true);
        }else
            switchMode.setChecked(false);
    }
}
