/*
 * Fills each row_item_historique_details row from a HistoriqueDetailsModel with two lines. The
 * first joins getNiveau, the upper-cased direction and getRapport with " / ". The second is the
 * date and time followed by the duration. Row views are recycled through a ViewHolder stored as
 * the view's tag, so only fresh rows run the findViewById lookups.
 */
package com.dalrinor.appcbi.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.dalrinor.appcbi.R;
import com.dalrinor.appcbi.models.HistoriqueDetailsModel;

import java.util.ArrayList;

public class HistoriqueDetailsAdapter extends ArrayAdapter<HistoriqueDetailsModel> {
    Context mContext;
    private ArrayList<HistoriqueDetailsModel> dataSet;
    private int lastPosition = -1;

    public HistoriqueDetailsAdapter(ArrayList<HistoriqueDetailsModel> data, Context context) {
        super(context, R.layout.row_item_historique_details, data);
        this.dataSet = data;
        this.mContext = context;
    }

    private static class ViewHolder {
        TextView directionDetailsTV;
        TextView dateHeurDureeDetailsTV;
        CardView cardView;
        LinearLayout linearLayoutCardView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HistoriqueDetailsModel dataModel = getItem(position);
        ViewHolder viewHolder;

        if (convertView == null) {

            viewHolder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.row_item_historique_details, parent, false);
            viewHolder.directionDetailsTV = convertView.findViewById(R.id.direction_detailsTV);
            viewHolder.dateHeurDureeDetailsTV = convertView.findViewById(R.id.dateHeurDuree_detailsTV);
            viewHolder.cardView = convertView.findViewById(R.id.cardView);
            viewHolder.linearLayoutCardView = convertView.findViewById(R.id.linearLayoutCardView);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        lastPosition = position;

        // upperCase lets a null direction through, and string concatenation then prints it as
        // "null" instead of throwing.
        viewHolder.directionDetailsTV.setText(dataModel.getNiveau()+ " / " + upperCase(dataModel.getDirection()) + " / "+ dataModel.getRapport());

        // The date is shown in its own string form, not reformatted as in HistoriqueAdapter, and
        // is joined to the duration by two spaces.
        viewHolder.dateHeurDureeDetailsTV.setText(dataModel.getDateHeure() + "  " +dataModel.getDuree());

        return convertView;
    }

    /**
     * Returns null unchanged. Otherwise it upper-cases with the default locale, which in some
     * locales, such as Turkish, maps letters differently from plain ASCII rules.
     */
    public String upperCase(String str) {
        if (str != null) str = str.toUpperCase();
        return str;
    }
}
