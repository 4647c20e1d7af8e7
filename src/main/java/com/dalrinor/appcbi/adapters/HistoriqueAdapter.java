/*
 * Fills each row_item_historique row of a list from a HistoriqueModel: a user picture, the name,
 * getAd2000, the description, the company, a line made of getNiveau, the upper-cased direction and
 * getRapport, and a reformatted date with its duration. Rows are recycled through a ViewHolder
 * kept in the view's tag. Pictures arrive as Base64 text and go through decodeSampleBitmap, which
 * measures the image first and then decodes a reduced copy aimed at 60×60. Rows without a picture
 * get the "personne" drawable through StyleManager.
 */
package com.dalrinor.appcbi.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.dalrinor.appcbi.R;
import com.dalrinor.appcbi.activities.HomeActivity;
import com.dalrinor.appcbi.managers.StyleManager;
import com.dalrinor.appcbi.models.HistoriqueModel;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class HistoriqueAdapter extends ArrayAdapter<HistoriqueModel> {
    private ArrayList<HistoriqueModel> dataSet;
    private Context mContext;
    private int lastPosition = -1;

    public HistoriqueAdapter(ArrayList<HistoriqueModel> data, Context context) {
        super(context, R.layout.row_item_historique, data);
        this.dataSet = data;
        this.mContext = context;
    }

    private static class ViewHolder {
        TextView nomTV;
        TextView ad2000TV;
        TextView descriptionTV;
        TextView directionTV;
        TextView dateHeurDureeTV;
        CardView cardView;
        ImageView userIV;
        TextView companyTV;
        TextView nomRapportTV;
        LinearLayout linearLayoutCardView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HistoriqueModel dataModel = getItem(position);
        ViewHolder viewHolder;

        // Only a fresh row runs the findViewById lookups; a recycled one gets its holder back from
        // the tag.
        if (convertView == null) {

            viewHolder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.row_item_historique, parent, false);
            viewHolder.ad2000TV = convertView.findViewById(R.id.ad2000TV);
            viewHolder.nomTV = convertView.findViewById(R.id.nomTV);
            viewHolder.descriptionTV = convertView.findViewById(R.id.descriptionTV);
            viewHolder.directionTV = convertView.findViewById(R.id.directionTV);
            viewHolder.dateHeurDureeTV = convertView.findViewById(R.id.dateHeurDureeTV);
            viewHolder.cardView = convertView.findViewById(R.id.cardView);
            viewHolder.userIV = convertView.findViewById(R.id.userIV);
            viewHolder.companyTV = convertView.findViewById(R.id.companyTV);
            viewHolder.linearLayoutCardView = convertView.findViewById(R.id.linearLayoutCardView);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        lastPosition = position;

        // The picture is a Base64 string; missing pictures come as null or "null"
        if(dataModel.getPic()!=null){
            if(!dataModel.getPic().equals("null")){
                // Base64.decode throws IllegalArgumentException on malformed input. BitmapFactory
                // returns null for bytes that are not an image, and setImageBitmap then shows no
                // image.
                byte[] bytes = Base64.decode(dataModel.getPic(), Base64.DEFAULT);
                Bitmap decodedByte = decodeSampleBitmap(bytes,60,60);
                viewHolder.userIV.setImageBitmap(decodedByte);
            } else {
                StyleManager.setImgRessource("personne", mContext, viewHolder.userIV);
            }
        } else {
            StyleManager.setImgRessource("personne", mContext, viewHolder.userIV);
        }
        viewHolder.ad2000TV.setText(dataModel.getAd2000());
        viewHolder.nomTV.setText(dataModel.getNom());
        viewHolder.descriptionTV.setText(dataModel.getDescription());
        viewHolder.companyTV.setText(dataModel.getCompany());
        // getDirection() must not be null here, because it is upper-cased directly.
        viewHolder.directionTV.setText(dataModel.getNiveau()+ " / " + dataModel.getDirection().toUpperCase() + " / "+ dataModel.getRapport());
        // The pattern gives day/month/year, two spaces, then hours on a 24-hour clock and minutes.
        SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy  HH:mm");
        // Date.parse reads the string form of getDateHeure() and returns milliseconds since the
        // epoch. A string it cannot parse throws IllegalArgumentException.
        Date date = new Date(Date.parse(dataModel.getDateHeure().toString()));
        String dateStr = formatter.format(date);
        viewHolder.dateHeurDureeTV.setText(dateStr + "   "+ dataModel.getDuree());
        return convertView;
    }

    /**
     * Decodes an image in two passes so that only a reduced bitmap is ever allocated. The
     * requested width and height guide the sampling factor and are not an exact output size.
     */
    public static Bitmap decodeSampleBitmap(byte[] res, int reqWidth, int reqHeight) {

        // Get the source image's dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, this call allocates no pixels and only fills
        // options.outWidth and options.outHeight.
        BitmapFactory.decodeByteArray(res, 0, res.length,options);

        // Compute inSampleSize
        options.inSampleSize = HomeActivity.calculateInSampleSize(options, reqWidth, reqHeight);
        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;

        // inJustDecodeBounds is cleared before this call; if it were still true, this call would
        // return no bitmap either. BitmapFactory uses a power of two for inSampleSize, so a factor
        // of 4 keeps one pixel in four along each side.
        return BitmapFactory.decodeByteArray(res,0,res.length,options);
    }
}
