/*
 * Binds PoleModel items to RecyclerView cards the way GridViewAdapter does for companies, with
 * three additions. The title gets a "Pôle" line above the name and a text colour chosen from the
 * pole name by setColorTextView. The image block of odd positions is pushed down by 100 pixels,
 * and that of even positions is set back to no offset. A tap opens DirectionActivity with the
 * pole's name, key, direction and the tag "pole".
 */
package com.dalrinor.appcbi.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dalrinor.appcbi.R;
import com.dalrinor.appcbi.activities.DirectionActivity;
import com.dalrinor.appcbi.models.PoleModel;

import java.util.List;

public class GridViewPoleAdapter extends RecyclerView.Adapter<GridViewPoleAdapter.MyViewHolder> {


    public int cpt = 0;
    private Context mContext;
    private List<PoleModel> mData;
    private Activity activity;

    public GridViewPoleAdapter(Context mContext, List<PoleModel> mData, Activity activity) {
        this.mContext = mContext;
        this.mData = mData;
        this.activity = activity;
    }

    @NonNull
    @Override
    public GridViewPoleAdapter.MyViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.pole_recycle_item, viewGroup, false);
        return new GridViewPoleAdapter.MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder myViewHolder, final int position) {
        // The title spans two lines: "Pôle", then the name after two spaces of indent.
        myViewHolder.title.setText("Pôle \n  " + mData.get(position).getNom());
        // This runs on every bind so the colour follows the name of the pole now bound to this
        // holder.
        setColorTextView(myViewHolder.title, mData.get(position).getNom());
        int id = mContext.getResources().getIdentifier(mData.get(position).getImage().toLowerCase(), "drawable", mContext.getPackageName());

        // Writes the running count to standard output on each bind.
        System.out.println("cpt " + cpt);

        // cpt belongs to the adapter instance, is never reset and grows on every bind. It only
        // feeds the line above; the offset below follows the position alone.
        cpt=cpt+1;
        // Every second item (the right column) gets its image shifted down. The others get the
        // layout's zero margin back, as a recycled holder may still carry the offset.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) myViewHolder.linearLayoutImg.getLayoutParams();
        // For example, position 3 gives 3 % 2 = 1 and a 100-pixel top margin, while position 4
        // gives 0 and no margin. setMargins takes raw pixels, so the visible offset varies with
        // screen density.
        if (position % 2 == 1){
            params.setMargins(0, 100, 0, 0);// top
        } else {
            params.setMargins(0, 0, 0, 0);
        }
        // Setting the params back applies the new margins and asks the view to lay out again.
        myViewHolder.linearLayoutImg.setLayoutParams(params);

        // A 0 id means no drawable matches the lower-cased image name, and then the image is cleared.
        if (id != 0) {
            myViewHolder.imageC.setImageResource(id);
        } else {
            myViewHolder.imageC.setImageDrawable(null);
        }
        // As in GridViewAdapter, the listener is replaced on each bind and reads the pole at the
        // bound position only when tapped.
        myViewHolder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PoleModel pole = mData.get(position);
                Intent intent = new Intent(mContext, DirectionActivity.class);
                intent.putExtra("nom_ps", pole.getNom());
                intent.putExtra("id_ps", pole.getKey());
                intent.putExtra("direction_societe", pole.getDirectionPole());
                intent.putExtra("pole_or_societe", "pole");

                mContext.startActivity(intent);
            }
        });
    }

    /**
     * Sets one of five fixed colours for the exact names below, matched case-sensitively. Any
     * other name leaves the colour unchanged. A null name throws NullPointerException, because a
     * switch on a null String does.
     */
    private void setColorTextView(TextView text, String nom_pole) {
        switch (nom_pole) {
            case "Agriculture":
                text.setTextColor(mContext.getResources().getColor(R.color.color_font_pole_agriculture));
                break;
            case "Construction":
                text.setTextColor(mContext.getResources().getColor(R.color.color_font_pole_construction));
                break;
            case "Industrie":
                text.setTextColor(mContext.getResources().getColor(R.color.color_font_pole_industrie));
                break;
            case "Pierre":
                text.setTextColor(mContext.getResources().getColor(R.color.color_font_pole_pierre));
                break;
            case "Service":
                text.setTextColor(mContext.getResources().getColor(R.color.color_font_pole_service));
                break;
        }
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Here the clickable "cardView" is a LinearLayout, and linearLayoutImg is the block whose
     * margin onBindViewHolder shifts.
     */
    public static class MyViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        ImageView imageC;
        LinearLayout cardView;
        LinearLayout linearLayoutImg;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.title);
            imageC = itemView.findViewById(R.id.image);
            cardView = itemView.findViewById(R.id.cardview_id);
            linearLayoutImg=itemView.findViewById(R.id.linearLayoutImg);
        }
    }


}
