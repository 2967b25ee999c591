/*
 * Shows one row per referral, with the name and time text taken directly from each ReferrerModel.
 * Rows are inflated through the Activity passed in, and because the list is read directly, the row
 * count follows the list's current size.
 */
package com.selsavik.dollartune.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selsavik.dollartune.R;
import com.selsavik.dollartune.model.ReferrerModel;
import com.selsavik.dollartune.recycleview.CustomRecycleViewAdapter;

import java.util.ArrayList;

public class ReferrerListAdapter extends CustomRecycleViewAdapter {
    private Activity activity;
    private ArrayList<ReferrerModel> referrerModelList;

    public ReferrerListAdapter(Activity activity, ArrayList<ReferrerModel> referrerModelList) {
        this.activity = activity;
        this.referrerModelList = referrerModelList;
    }

    @Override
    public CustomRecycleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The row is inflated against the parent without being attached, so it keeps the
        // RecyclerView's layout params.
        View v = LayoutInflater.from(activity).inflate(R.layout.inflater_referrer_list, parent, false);
        return new Holder(v);
    }

    @Override
    public void onBindViewHolder(CustomRecycleViewHolder customRecycleViewHolder, int position) {
        Holder holder = (Holder) customRecycleViewHolder;

        // The name and time are shown exactly as the model holds them, with no formatting.
        ReferrerModel model = referrerModelList.get(position);
        holder.tvReferrerListInflaterName.setText(model.getReferrerName());
        holder.tvReferrerListInflaterDateTime.setText(model.getReferrerTime());
    }

    @Override
    public int getItemCount() {
        return referrerModelList.size();
    }

    /**
     * Looks up the two text views once per inflated row.
     */
    public class Holder extends CustomRecycleViewHolder {
        private TextView tvReferrerListInflaterName;
        private TextView tvReferrerListInflaterDateTime;

        public Holder(View itemView) {
            super(itemView);

            tvReferrerListInflaterName = (TextView) itemView.findViewById(R.id.tvReferrerListInflaterName);
            tvReferrerListInflaterDateTime = (TextView) itemView.findViewById(R.id.tvReferrerListInflaterDateTime);
        }
    }
}
