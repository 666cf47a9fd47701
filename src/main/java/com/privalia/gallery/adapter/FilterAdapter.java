/*
 * Shows filter thumbnails with labels in a RecyclerView and draws a border around the selected
 * one. A tap on a thumbnail makes it the selection, rebinds every row so only that one keeps its
 * border, then reports the position to the host through FilterCallback. setSelection moves the
 * border without calling back. The context passed in must implement FilterCallback.
 */
package com.privalia.gallery.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.privalia.gallery.model.Filter;
import com.photovideozone.gallery.photogallery.R;

import java.util.ArrayList;

public class FilterAdapter extends RecyclerView.Adapter<FilterAdapter.ViewHolder> {

    ArrayList<Filter> filters;
    Context context;
    /**
     * The selected index is stored as text and parsed on every bind. It starts at "0", so the
     * first filter is bordered at first.
     */
    String selectedPosition = "0";
    FilterCallback callback;

    public FilterAdapter(Context context, ArrayList<Filter> filters) {
        this.context = context;
        this.filters = filters;
        // The constructor throws ClassCastException if the context does not implement
        // FilterCallback.
        this.callback = (FilterCallback) context;
    }

    public interface FilterCallback{
        void FilterMethod(int position);
    }
    @Override
    public int getItemCount() {
        return filters.size();
    }

    @Override
    public void onBindViewHolder(FilterAdapter.ViewHolder holder, final int position) {
        holder.image.setImageResource(filters.get(position).getImgFilterID());
        holder.label.setText(filters.get(position).getFilterName());

        //done for check border on filter
        if (position != Integer.parseInt(selectedPosition)) {
            holder.border.setVisibility(View.INVISIBLE);
        } else {
            holder.border.setVisibility(View.VISIBLE);
        }

        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position is the index from this bind. notifyDataSetChanged redraws all rows so
                // the old border disappears before the host is told.
                selectedPosition = String.valueOf(position);
                notifyDataSetChanged();
                callback.FilterMethod(position);
            }
        });
    }

    /**
     * Moves the highlight without invoking the callback, so the host can set the selection without
     * getting its own call back.
     */
    public void setSelection(int position) {
        selectedPosition = String.valueOf(position);
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.adapter_filter, parent, false));
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        RelativeLayout border;
        ImageView image;
        TextView label;

        public ViewHolder(View itemView) {
            super(itemView);
            border = itemView.findViewById(R.id.border);
            image = (ImageView) itemView.findViewById(R.id.imgFilter);
            label = (TextView)  itemView.findViewById(R.id.txtName);
        }
    }
}
