/*
 * RecyclerView adapter that renders each AppListModel as a row with its icon, name, "Installed:"
 * text and a Shown/Hidden label taken from isShow. appsList and selectedList are public and held
 * by reference. Callers change them in place and must notify the adapter for rows to refresh. A
 * row gets the light_hash background when selectedList contains its item, otherwise a transparent
 * one.
 */
package com.ixdeto.share.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdeto.share.R;
import com.ixdeto.share.response.AppListModel;

import java.util.List;

/**
 * Lists installed apps with their install date and whether contacts see them. Rows in
 * selectedList are highlighted.
 */
public class AppsAdapter extends RecyclerView.Adapter<AppsAdapter.MyViewHolder> {

    private Context mContext;
    public List<AppListModel> appsList;
    public List<AppListModel> selectedList;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public ImageView iconIv;
        public TextView nameTv, installedTv, statusTv;

        public MyViewHolder(View view) {
            super(view);
            iconIv = view.findViewById(R.id.iconIv);
            nameTv = view.findViewById(R.id.nameTv);
            installedTv = view.findViewById(R.id.installedTv);
            statusTv = view.findViewById(R.id.statusTv);
        }
    }

    public AppsAdapter(Context mContext, List<AppListModel> appsList, List<AppListModel> selectedList) {
        this.mContext = mContext;
        this.appsList = appsList;
        this.selectedList = selectedList;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row to the parent itself.
        return new MyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.app_item, parent, false));
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        AppListModel app = appsList.get(position);
        holder.iconIv.setImageDrawable(app.getIcon());
        holder.nameTv.setText(app.getName());
        holder.installedTv.setText("Installed: " + app.getInstalled());
        holder.statusTv.setText(app.isShow() ? "Shown" : "Hidden");
        // The background is set on every bind so a recycled row does not keep an earlier
        // highlight. contains relies on equals, which AppListModel does not override, so a row is
        // highlighted only if that same object is in selectedList.
        holder.itemView.setBackgroundColor(selectedList.contains(app) ? ContextCompat.getColor(mContext, R.color.light_hash) : Color.TRANSPARENT);
    }

    @Override
    public int getItemCount() {
        return appsList.size();
    }
}
