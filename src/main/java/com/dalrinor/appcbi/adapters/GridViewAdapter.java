/*
 * Binds a list of SocieteModel items to RecyclerView cards that show a name and an image, and
 * opens DirectionActivity when a card is tapped. onCreateViewHolder inflates societe_recycle_item,
 * and MyViewHolder looks up its three views once. onBindViewHolder then fills them for each
 * position and replaces the card's click listener. The list is kept by reference, so item counts
 * and click lookups read that same list.
 */
package com.dalrinor.appcbi.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.dalrinor.appcbi.R;
import com.dalrinor.appcbi.activities.DirectionActivity;
import com.dalrinor.appcbi.models.SocieteModel;

import java.util.List;

public class GridViewAdapter extends RecyclerView.Adapter<GridViewAdapter.MyViewHolder> {

    public static int cpt = 0;
    private Context mContext;
    private List<SocieteModel> mData;
    private Activity activity;

    public GridViewAdapter(Context mContext, List<SocieteModel> mData, Activity activity) {
        this.mContext = mContext;
        this.mData = mData;
        this.activity = activity;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // attachToRoot is false because the RecyclerView adds the item view itself.
        View view = LayoutInflater.from(mContext).inflate(R.layout.societe_recycle_item, viewGroup, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder myViewHolder,final int position) {
        myViewHolder.title.setText(mData.get(position).getNom());
        // The image name is lower-cased before the lookup. A 0 id means no drawable has that name,
        // and then the image is cleared.
        int id = mContext.getResources().getIdentifier(mData.get(position).getImage().toLowerCase(), "drawable", mContext.getPackageName());
        if (id != 0) {
            myViewHolder.imageC.setImageResource(id);
        } else {
            myViewHolder.imageC.setImageDrawable(null);
        }
        // A new listener is set on every bind and replaces the one left from the holder's previous
        // item. It keeps the bind position and reads the item at that index only when the card is
        // tapped.
        myViewHolder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SocieteModel societe = mData.get(position);
                Log.d("GridAdapter", "onItemClick - Nom : " + societe.getNom());
                // The extras carry the company's name, key, getId_odoo() value and direction, plus
                // the tag "societe". GridViewPoleAdapter sends the same keys, but without
                // id_societe and with "pole".
                Intent intent = new Intent(mContext, DirectionActivity.class);
                intent.putExtra("nom_ps", societe.getNom());
                intent.putExtra("id_ps", societe.getKey());
                intent.putExtra("id_societe", societe.getId_odoo());
                intent.putExtra("direction_societe", societe.getDirectionSociete());
                intent.putExtra("pole_or_societe", "societe");

                mContext.startActivity(intent);
            }
        });

    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    @Override
    public long getItemId(int position) {
        return  position;
    }

    /**
     * Each holder looks up its title, image and card once, when it is created, and reuses them for
     * every item bound to it.
     */
    public static class MyViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        ImageView imageC;
        CardView cardView;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.title);
            imageC = itemView.findViewById(R.id.image);
            cardView = itemView.findViewById(R.id.cardview_id);
        }
    }



}
