package com.selsavik.dollartune.recycleview;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Base of the app's list adapters: every row holder extends CustomRecycleViewHolder.
 */
public abstract class CustomRecycleViewAdapter extends RecyclerView.Adapter<CustomRecycleViewAdapter.CustomRecycleViewHolder> {

    public static class CustomRecycleViewHolder extends RecyclerView.ViewHolder {
        public CustomRecycleViewHolder(View itemView) {
            super(itemView);
        }
    }
}
