/*
 * Fills each row_item_rapport row of a list with a RapportModel's name. A row is inflated only
 * when the list has none to reuse, and its single TextView is kept in a ViewHolder attached as the
 * row's tag.
 */
package com.dalrinor.appcbi.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dalrinor.appcbi.R;
import com.dalrinor.appcbi.models.RapportModel;

import java.util.ArrayList;

public class RapportAdapter  extends ArrayAdapter<RapportModel> {

    Context mContext;
    private ArrayList<RapportModel> dataSet;
    private int lastPosition = -1;

    public RapportAdapter(ArrayList<RapportModel> data, Context context) {
        super(context, R.layout.row_item_rapport, data);
        this.dataSet = data;
        this.mContext=context;
    }

    private static class ViewHolder {
        TextView txtNom;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RapportModel dataModel = getItem(position);
        ViewHolder viewHolder;

        // With no row to recycle, one is inflated and its holder stored. Otherwise the stored
        // holder is read back with getTag.
        if (convertView == null) {

            viewHolder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.row_item_rapport, parent, false);
            viewHolder.txtNom = convertView.findViewById(R.id.rapportNom);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        lastPosition = position;

        // The name is written on every call, so a reused row never keeps its previous item's text.
        viewHolder.txtNom.setText(dataModel.getNom());

        return convertView;
    }
}
