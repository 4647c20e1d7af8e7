/*
 * Fills each row_item_direction row of a list with a DirectionModel's name and an image picked by
 * drawable name. getView inflates a row only when the list offers none to reuse, and keeps its
 * child views in a ViewHolder stored as the view's tag, so later calls reuse both. The image comes
 * from the model's logo string, with the drawable named "dir" as a second choice.
 */
package com.dalrinor.appcbi.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.dalrinor.appcbi.R;
import com.dalrinor.appcbi.models.DirectionModel;

import java.util.ArrayList;

public class DirectionAdapter extends ArrayAdapter<DirectionModel> {
    Context mContext;
    private ArrayList<DirectionModel> dataSet;
    private int lastPosition = -1;

    public DirectionAdapter(ArrayList<DirectionModel> data, Context context) {
        super(context, R.layout.row_item_direction, data);
        this.dataSet = data;
        this.mContext=context;
    }

    private static class ViewHolder {
        TextView txtNom;
        CardView cardView;
        ImageView imageDirection;
        LinearLayout linearLayoutCardView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DirectionModel dataModel = getItem(position);
        ViewHolder viewHolder;

        // A null convertView means no row can be recycled. Otherwise the holder set by setTag
        // below is read back, so every row this adapter returns must carry one.
        if (convertView == null) {

            viewHolder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.row_item_direction, parent, false);
            viewHolder.txtNom = convertView.findViewById(R.id.directionNom);
            viewHolder.cardView=convertView.findViewById(R.id.cardView);
            viewHolder.imageDirection=convertView.findViewById(R.id.imageDirection);
            viewHolder.linearLayoutCardView=convertView.findViewById(R.id.linearLayoutCardView);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        lastPosition = position;

        viewHolder.txtNom.setText(dataModel.getNom());
        // getIdentifier turns the logo string into a drawable id in the app's own package and
        // returns 0 when no drawable has that exact name. Unlike the grid adapters, the string is
        // used as is, without lower-casing.
        int id = mContext.getResources().getIdentifier(dataModel.getLogo(), "drawable", mContext.getPackageName());
        if(id!=0){
            viewHolder.imageDirection.setImageResource(id);
        }
        else{
            // Fall back to the generic direction image
            int rsrcId = mContext.getResources().getIdentifier("dir", "drawable", mContext.getPackageName());
            // If "dir" does not resolve either, the image view is left as it was.
            if(rsrcId!=0){
                viewHolder.imageDirection.setImageResource(rsrcId);
            }
        }

        return convertView;
    }
}
