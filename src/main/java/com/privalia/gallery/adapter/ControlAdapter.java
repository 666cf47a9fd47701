/*
 * Shows a list of Control items in a RecyclerView, each as an icon and a name. onCreateViewHolder
 * inflates adapter_control, ViewHolder looks up its two views once, and onBindViewHolder fills
 * them from the list by position. The list is kept as passed in.
 */
package com.privalia.gallery.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.privalia.gallery.model.Control;
import com.photovideozone.gallery.photogallery.R;

import java.util.ArrayList;

public class ControlAdapter extends RecyclerView.Adapter<ControlAdapter.ViewHolder> {

    ArrayList<Control> controls;
    Context context;

    public ControlAdapter(Context context, ArrayList<Control> controls){
        this.context = context;
        this.controls = controls;
    }

    @Override
    public int getItemCount() {
        // The size is read on each call, so changes to the list show once the adapter is notified.
        return controls.size();
    }

    @Override
    public void onBindViewHolder(ControlAdapter.ViewHolder holder, int position) {
        // getId is used as a drawable resource id for the icon.
        holder.icon.setImageResource(controls.get(position).getId());
        holder.name.setText(controls.get(position).getName());
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.adapter_control, parent, false));
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView name;

        public ViewHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.imgControl);
            name = (TextView)  itemView.findViewById(R.id.txtName);
        }
    }
}
