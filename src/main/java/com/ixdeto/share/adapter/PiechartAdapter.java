/*
 * Lists chart legend entries: each row shows one label next to a colour swatch. The swatch colour
 * comes from colorsArray at the same index as the label. The row count follows the labels list
 * alone.
 */
package com.ixdeto.share.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdeto.share.R;
import com.ixdeto.share.utils.SharedPreference;

import java.util.ArrayList;

public class PiechartAdapter extends RecyclerView.Adapter<PiechartAdapter.MyViewHolder> {

    private Context mContext;
    /**
     * Labels are held by reference, so changes made by the caller show only after refreshList.
     */
    ArrayList<String> pieList;
    int[] colorsArray;
    SharedPreference sharedPreference;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView colorTv;
        public ImageView colorIv;

        public MyViewHolder(View view) {
            super(view);

            colorTv = view.findViewById(R.id.nameTv);
            colorIv = view.findViewById(R.id.imageIv);

        }
    }

    /**
     * colorsArray holds colour resource ids, not colour values. It needs at least as many entries
     * as labels, or binding throws ArrayIndexOutOfBoundsException.
     */
    public PiechartAdapter(Context mContext, ArrayList<String> labels, int[] colorsArray) {
        this.mContext = mContext;
        this.pieList = labels;
        this.colorsArray = colorsArray;
        sharedPreference = new SharedPreference(mContext);
    }

    public void refreshList() {
        notifyDataSetChanged();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.pie_item, parent, false);

        return new PiechartAdapter.MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final PiechartAdapter.MyViewHolder holder, final int position) {

        holder.colorTv.setText(pieList.get(position));
        // colorsArray[position] is turned into a colour through the resources. For example, row 2
        // is painted with the colour whose id is colorsArray[2].
        holder.colorIv.setBackgroundColor(mContext.getResources().getColor(colorsArray[position]));

    }

    @Override
    public int getItemCount() {
        return pieList.size();
    }

}
