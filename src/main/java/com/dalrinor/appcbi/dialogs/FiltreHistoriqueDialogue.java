/*
 * Shows a dialog that cannot be cancelled, where the user chooses users, AD2000 entries and
 * companies from three option lists, then posts the chosen lists to HistoriqueActivity.handler
 * with what 7. In each option list, row 0 is an "all" row. The matching check list holds only
 * chosen items from row 1 on. A field reads "Tous" when every such item is chosen, otherwise the
 * chosen items joined by commas. Each picker is a multi-choice AlertDialog whose row listener
 * keeps the check list and the ticks in step; Ok keeps the new selection and any cancel restores
 * the old one.
 */
package com.dalrinor.appcbi.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.dalrinor.appcbi.R;
import com.dalrinor.appcbi.activities.HistoriqueActivity;

import java.util.ArrayList;

public class FiltreHistoriqueDialogue {

    /**
     * Option lists with row 0 as the "all" row, so the real items sit at indexes 1 to size-1.
     * These empty starting lists are replaced by the constructor.
     */
    private ArrayList ListNom=new ArrayList(),ListAD2000=new ArrayList(),ListSociete=new ArrayList();
    /**
     * Current selections, without row 0. A picker swaps in a new list before editing, so the lists
     * passed to the constructor are not changed by this class.
     */
    private ArrayList listNomCheck=new ArrayList(),listAD2000Check=new ArrayList(),listSocieteCheck=new ArrayList();

    private Activity mActivity;

    private EditText nomET,ad2000ET,societeET;
    private ImageView closeIV;
    private Button displayBtn;

    /**
     * Stores the six references; the check lists decide what the fields show when the dialog
     * opens.
     */
    public FiltreHistoriqueDialogue(ArrayList listNom, ArrayList listAD2000, ArrayList listSociete, ArrayList listNomCheck, ArrayList listAD2000Check, ArrayList listSocieteCheck) {
        ListSociete=listSociete;
        ListNom = listNom;
        ListAD2000=listAD2000;

        this.listNomCheck = listNomCheck;
        this.listAD2000Check = listAD2000Check;
        this.listSocieteCheck = listSocieteCheck;
    }

    public void showDialog(Activity activity) {
        mActivity = activity;
        final Dialog dialog = new Dialog(mActivity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Only the close icon or a valid display can close the dialog.
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.filtre_historique_dialogue);
        initView(dialog);
        // setupETs must come first, because the setOnClickListener calls in the populate methods
        // make the fields clickable again, leaving them tappable but not focusable.
        setupETs();
        populateNomPrenom();
        populateAD2000();
        populateSociete();

        setListener(dialog);

        dialog.show();
    }

    /**
     * Opens a multi-choice picker over ListNom. The selection is built in listNomCheck, but nomET
     * only changes when Ok is pressed.
     */
    private void populateNomPrenom() {
        nomET.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The selection is rebuilt on every opening. The new dialog's rows also start
                // unchecked, so the list and the ticks stay in step. Closing without Ok puts the
                // earlier selection back, as the field still shows it.
                final ArrayList previousCheck = listNomCheck;
                listNomCheck=new ArrayList();
                ArrayAdapter arrayAdapter = new ArrayAdapter(mActivity, android.R.layout.select_dialog_multichoice);
                for (int i=0;i<ListNom.size();i++){
                    arrayAdapter.add((String) ListNom.get(i));

                }
                // No click listener is passed to setAdapter; row taps are handled by the listener
                // set on the ListView below.
                AlertDialog hdialog=new AlertDialog.Builder(mActivity)
                        .setTitle("Choisir les utilisateurs")
                        .setAdapter(arrayAdapter, null)
                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                // With four options (row 0 plus users A, B and C), three picks
                                // show "Tous", and picks A and C show "A, C": the list's toString
                                // without its brackets. An empty selection leaves the field empty.
                                if (listNomCheck.size()==ListNom.size()-1){
                                    nomET.setText("Tous");
                                }else
                                    nomET.setText(listNomCheck.toString().replace("[","").replace("]",""));
                                dialog.dismiss();
                            }
                        }).setNegativeButton("Fermer", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // cancel, unlike dismiss, fires the cancel listener, which
                                // restores the earlier selection. A back press takes the same
                                // route.
                                dialog.cancel();
                            }
                        }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                listNomCheck = previousCheck;
                            }
                        }).create();

                final ListView listView = hdialog.getListView();
                listView.setItemsCanFocus(false);
                // Multiple choice mode lets the list keep each row's tick between taps, which the
                // handler below reads.
                listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> arg0, View v, int position, long arg3) {
                        // The branch takes isChecked as the state this tap produced: a tick adds
                        // the item and an untick removes it.
                        boolean isChecked = ((CheckedTextView) v).isChecked();
                        if (isChecked){
                            // Ticking row 0 rebuilds the selection from every real row and ticks
                            // them all, so items picked earlier are not added twice.
                            if (position==0){
                                listNomCheck=new ArrayList();
                                for (int i=1;i<ListNom.size();i++){
                                    listView.setItemChecked(i,true);
                                    listNomCheck.add(ListNom.get(i));
                                }
                            }else{
                                listNomCheck.add(ListNom.get(position));
                                // When the last real row is ticked by hand, row 0 is ticked too,
                                // matching the "Tous" rule.
                                if (listNomCheck.size()==ListNom.size()-1){
                                    listView.setItemChecked(0,true);
                                }
                            }
                        }else{
                            // Unticking row 0 clears the selection and every tick.
                            if (position==0){
                                listView.setItemChecked(0,false);
                                listNomCheck=new ArrayList();
                                for (int i=1;i<ListNom.size();i++){
                                    listView.setItemChecked(i,false);
                                }
                            }else{
                                // Removes by the index of the first equal item. Unticking B from
                                // [A, B, C] removes index 1 and leaves [A, C]. Row 0 is then
                                // unticked because the selection is no longer complete.
                                listNomCheck.remove(listNomCheck.indexOf(ListNom.get(position)));
                                listView.setItemChecked(0,false);
                            }
                        }
                    }
                });

                hdialog.show();
            }
        });
    }

    /**
     * Same picker and row rules as populateNomPrenom, over ListAD2000 with its own check list and
     * field.
     */
    private void populateAD2000() {
        ad2000ET.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Same rules as the user picker: the selection is reset on opening, put back on
                // closing without Ok, and row 0 is the "all" row.
                final ArrayList previousCheck = listAD2000Check;
                listAD2000Check=new ArrayList();
                ArrayAdapter arrayAdapter = new ArrayAdapter(mActivity, android.R.layout.select_dialog_multichoice);
                for (int i=0;i<ListAD2000.size();i++){
                    arrayAdapter.add((String) ListAD2000.get(i));
                }

                AlertDialog hdialog=new AlertDialog.Builder(mActivity)
                        .setTitle("Choisir les AD2000")
                        .setAdapter(arrayAdapter, null)
                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Same display rule: size-1 chosen items give "Tous", otherwise a
                                // comma-separated list.
                                if (listAD2000Check.size()==ListAD2000.size()-1){
                                    ad2000ET.setText("Tous");
                                }else
                                    ad2000ET.setText(listAD2000Check.toString().replace("[","").replace("]",""));
                                dialog.dismiss();
                            }
                        }).setNegativeButton("Fermer", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                // Restores the selection from before this opening, so the field
                                // text and listAD2000Check still agree.
                                listAD2000Check = previousCheck;
                            }
                        }).create();


                final ListView listView = hdialog.getListView();
                listView.setItemsCanFocus(false);
                listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> arg0, View v, int position, long arg3) {
                        boolean isChecked = ((CheckedTextView) v).isChecked();
                        if (isChecked){
                            if (position==0){
                                listAD2000Check=new ArrayList();
                                for (int i=1;i<ListAD2000.size();i++){
                                    listView.setItemChecked(i,true);
                                    listAD2000Check.add(ListAD2000.get(i));
                                }
                            }else{
                                listAD2000Check.add(ListAD2000.get(position));
                                if (listAD2000Check.size()==ListAD2000.size()-1){
                                    listView.setItemChecked(0,true);
                                }
                            }
                        }else{
                            if (position==0){
                                listView.setItemChecked(0,false);
                                listAD2000Check=new ArrayList();
                                for (int i=1;i<ListAD2000.size();i++){
                                    listView.setItemChecked(i,false);
                                }
                            }else{
                                listAD2000Check.remove(listAD2000Check.indexOf(ListAD2000.get(position)));
                                listView.setItemChecked(0,false);
                            }
                        }
                    }
                });


                hdialog.show();
            }
        });
    }


    /**
     * Same picker and row rules as populateNomPrenom, over ListSociete for the company field.
     */
    private void populateSociete() {
        societeET.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Same rules as the user picker: the selection is reset on opening, put back on
                // closing without Ok, and row 0 is the "all" row.
                final ArrayList previousCheck = listSocieteCheck;
                listSocieteCheck=new ArrayList();
                ArrayAdapter arrayAdapter = new ArrayAdapter(mActivity, android.R.layout.select_dialog_multichoice);
                for (int i=0;i<ListSociete.size();i++){
                    arrayAdapter.add((String) ListSociete.get(i));
                }
                AlertDialog hdialog=new AlertDialog.Builder(mActivity)
                        .setTitle("Choisir les sociétés")
                        .setAdapter(arrayAdapter, null)
                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // As in the other pickers, choosing every company shows "Tous"
                                // while listSocieteCheck still holds each company by name.
                                if (listSocieteCheck.size()==ListSociete.size()-1){
                                    societeET.setText("Tous");
                                }else
                                    societeET.setText(listSocieteCheck.toString().replace("[","").replace("]",""));
                                dialog.dismiss();
                            }
                        }).setNegativeButton("Fermer", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                listSocieteCheck = previousCheck;
                            }
                        }).create();

                final ListView listView = hdialog.getListView();
                listView.setItemsCanFocus(false);
                listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> arg0, View v, int position, long arg3) {
                        boolean isChecked = ((CheckedTextView) v).isChecked();
                        if (isChecked){
                            if (position==0){
                                listSocieteCheck=new ArrayList();
                                for (int i=1;i<ListSociete.size();i++){
                                    listView.setItemChecked(i,true);
                                    listSocieteCheck.add(ListSociete.get(i));
                                }
                            }else{
                                listSocieteCheck.add(ListSociete.get(position));
                                if (listSocieteCheck.size()==ListSociete.size()-1){
                                    listView.setItemChecked(0,true);
                                }
                            }
                        }else{
                            if (position==0){
                                listView.setItemChecked(0,false);
                                listSocieteCheck=new ArrayList();
                                for (int i=1;i<ListSociete.size();i++){
                                    listView.setItemChecked(i,false);
                                }
                            }else{
                                listSocieteCheck.remove(listSocieteCheck.indexOf(ListSociete.get(position)));
                                listView.setItemChecked(0,false);
                            }
                        }
                    }
                });

                hdialog.show();
            }
        });
    }

    private void setupETs() {
        nomET.setFocusable(false);
        nomET.setClickable(false);


        ad2000ET.setFocusable(false);
        ad2000ET.setClickable(false);

        societeET.setFocusable(false);
        societeET.setClickable(false);
    }

    /**
     * The close icon dismisses without posting, so the activity keeps its earlier filter.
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
                if (validateData()) {

                    // Sends the check lists themselves, not the field texts: with "Tous" a list
                    // holds every real item, never row 0's label. ArrayList is Serializable, which
                    // lets it go in the bundle.
                    Message message=new Message();
                    Bundle bundle=new Bundle();
                    bundle.putSerializable("list_nom_user_historique",listNomCheck);
                    bundle.putSerializable("list_ad2000_historique", listAD2000Check);
                    bundle.putSerializable("liste_societe_historique",listSocieteCheck);
                    message.setData(bundle);
                    // what 7 marks a history filter request; the dialog closes once the message is
                    // queued.
                    message.what=7;
                    HistoriqueActivity.handler.sendMessage(message);
                    dialog.dismiss();
                }
            }
        });

    }

    /**
     * Only the user and company fields are required, so an empty AD2000 selection passes. Both
     * fields are checked, so each empty one shows its own error.
     */
    private boolean validateData() {
        boolean isDataValid = true;

        if (nomET.getText().toString().equals("")) {
            nomET.setError("Utilisateur ou ad2000 obligatoire");
            nomET.requestFocus();
            isDataValid = false;
        }

        if (societeET.getText().toString().equals("")) {
            societeET.setError("Societe obligatoire");
            societeET.requestFocus();
            isDataValid = false;
        }

        return isDataValid;
    }

    private void initView(Dialog dialog) {
        closeIV = dialog.findViewById(R.id.closeIV);
        nomET = dialog.findViewById(R.id.nomET);
        ad2000ET = dialog.findViewById(R.id.ad2000ET);
        societeET = dialog.findViewById(R.id.societeET);
        displayBtn = dialog.findViewById(R.id.displayBtn);


        // Caps each field at 300 pixels so a long comma list cannot make the dialog grow without
        // limit.
        nomET.setMaxHeight(300);
        ad2000ET.setMaxHeight(300);
        societeET.setMaxHeight(300);

        // Fields start from the check lists, using the same rule as the Ok buttons. With an empty
        // option list, size-1 is -1 and never matches; with only row 0, an empty selection already
        // shows "Tous".
        if (listNomCheck.size()==ListNom.size()-1){
            nomET.setText("Tous");
        }else
            nomET.setText(listNomCheck.toString().replace("[","").replace("]",""));

        if (listAD2000Check.size()==ListAD2000.size()-1){
            ad2000ET.setText("Tous");
        }else
            ad2000ET.setText(listAD2000Check.toString().replace("[","").replace("]",""));

        System.out.println(listSocieteCheck+" $$$ "+ListSociete);
        if (listSocieteCheck.size()==ListSociete.size()-1){
            societeET.setText("Tous");
        }else
            societeET.setText(listSocieteCheck.toString().replace("[","").replace("]",""));
    }
}
