/*
 * Lists past redemptions, one row per PaytmDetailsModel, showing the transaction ID, points
 * redeemed, date-time and amount. Every value except the date passes through a formatted string
 * resource; the date text is shown exactly as the model holds it. The list is read directly, so
 * the row count follows its current size.
 */
package com.selsavik.dollartune.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selsavik.dollartune.R;
import com.selsavik.dollartune.model.PaytmDetailsModel;
import com.selsavik.dollartune.recycleview.CustomRecycleViewAdapter;

import java.util.ArrayList;

public class RedeemHistoryListAdapter extends CustomRecycleViewAdapter {
    private Context context;
    private ArrayList<PaytmDetailsModel> redeemHistoryList;

    public RedeemHistoryListAdapter(Context context, ArrayList<PaytmDetailsModel> redeemHistoryList) {
        this.context = context;
        this.redeemHistoryList = redeemHistoryList;
    }

    @Override
    public CustomRecycleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The row is inflated against the parent without being attached, so it takes the list's
        // layout params.
        View v = LayoutInflater.from(context).inflate(R.layout.inflater_paytm_details_list, parent, false);
        return new Holder(v);
    }

    @Override
    public void onBindViewHolder(CustomRecycleViewHolder customRecycleViewHolder, int position) {
        Holder holder = (Holder) customRecycleViewHolder;

        PaytmDetailsModel model = redeemHistoryList.get(position);
        // Each getString call fills the resource's format argument with one model value.
        holder.tvPaytmDetailsInflaterTransactionID.setText(context.getString(R.string.paytm_transaction_id, model.getTransactionID()));
        holder.tvPaytmDetailsInflaterRedeemPoints.setText(context.getString(R.string.paytm_transaction_redeem_points, model.getRedeemPoints()));
        holder.tvPaytmDetailsInflaterDateTime.setText(model.getTransactionDateTime());
        // The amount reaches the format string as the Integer produced by Integer.valueOf.
        holder.tvPaytmDetailsInflaterAmount.setText(context.getString(R.string.paytm_transaction_amount, Integer.valueOf(model.getAmount())));
    }

    @Override
    public int getItemCount() {
        return redeemHistoryList.size();
    }

    /**
     * Looks up the row's four text views once, when the row is inflated.
     */
    public class Holder extends CustomRecycleViewHolder {
        private TextView tvPaytmDetailsInflaterTransactionID;
        private TextView tvPaytmDetailsInflaterRedeemPoints;
        private TextView tvPaytmDetailsInflaterDateTime;
        private TextView tvPaytmDetailsInflaterAmount;

        public Holder(View itemView) {
            super(itemView);

            tvPaytmDetailsInflaterTransactionID = (TextView) itemView.findViewById(R.id.tvPaytmDetailsInflaterTransactionID);
            tvPaytmDetailsInflaterRedeemPoints = (TextView) itemView.findViewById(R.id.tvPaytmDetailsInflaterRedeemPoints);
            tvPaytmDetailsInflaterDateTime = (TextView) itemView.findViewById(R.id.tvPaytmDetailsInflaterDateTime);
            tvPaytmDetailsInflaterAmount = (TextView) itemView.findViewById(R.id.tvPaytmDetailsInflaterAmount);
        }
    }
}
