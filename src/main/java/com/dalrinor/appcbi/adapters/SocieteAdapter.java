/*
 * Fills each row_item_societe row of a list with a SocieteModel's name. A row is inflated only
 * when the list offers none to reuse, and its TextView is cached in a ViewHolder set as the row's
 * tag.
 */
package com.dalrinor.appcbi.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dalrinor.appcbi.R;
import com.dalrinor.appcbi.models.SocieteModel;

import java.util.ArrayList;

public class SocieteAdapter extends ArrayAdapter<SocieteModel> {
    Context mContext;
    private ArrayList<SocieteModel> dataSet;
    private int lastPosition = -1;

    public SocieteAdapter(ArrayList<SocieteModel> data, Context context) {
        super(context, R.layout.row_item_societe, data);
        this.dataSet = data;
        this.mContext = context;
    }

    private static class ViewHolder {
        TextView txtNom;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SocieteModel dataModel = getItem(position);
        ViewHolder viewHolder;

        // Only a new row pays for inflation and findViewById; a recycled row brings back the
        // holder stored by setTag.
        if (convertView == null) {

            viewHolder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.row_item_societe, parent, false);
            viewHolder.txtNom = convertView.findViewById(R.id.societeNom);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        lastPosition = position;

        // Writing the name on every call overwrites the text a recycled row kept from its earlier
        // item.
        viewHolder.txtNom.setText(dataModel.getNom());
        return convertView;
    }
}
