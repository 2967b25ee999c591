/*
 * Shows one of five server lists, chosen by an int argument. newInstance stores the type in the
 * arguments. onCreateView sets up the RecyclerView, posts the call named in CALLS for that type
 * and reads the array under the matching KEYS entry. showList turns the rows into models, picks
 * the adapter for the type, and shows either the list or the empty text according to the adapter's
 * item count.
 */
package com.selsavik.dollartune.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selsavik.dollartune.R;
import com.selsavik.dollartune.adapter.CompletedAdListAdapter;
import com.selsavik.dollartune.adapter.InProgressListAdapter;
import com.selsavik.dollartune.adapter.RedeemHistoryListAdapter;
import com.selsavik.dollartune.adapter.ReferrerListAdapter;
import com.selsavik.dollartune.model.PaytmDetailsModel;
import com.selsavik.dollartune.model.ReferrerModel;
import com.selsavik.dollartune.recycleview.CustomRecycleViewAdapter;
import com.selsavik.dollartune.recycleview.SpacesItemDecoration;
import com.selsavik.dollartune.utility.ApiClient;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * One of the user's lists from the server (completed offers, earning or earned app offers, redeem
 * history, referrers), with an empty-state text when it holds nothing.
 */
public class ListScreenFragment extends Fragment {

    /**
     * The values double as indexes into CALLS and KEYS, so they must stay 0 to 4 in the same order
     * as those arrays.
     */
    public static final int COMPLETED = 0, EARNING = 1, EARNED = 2, REDEEM_HISTORY = 3, REFERRERS = 4;
    /**
     * EARNING and EARNED share one call and differ only in the answer key they read, "earning" or
     * "earned".
     */
    private static final String[] CALLS = {"getCompletedOffers", "getAppOffers", "getAppOffers", "getRedeemHistory", "getReferrers"};
    private static final String[] KEYS = {"offers", "earning", "earned", "transactions", "referrers"};

    private RecyclerView rvList;
    private TextView tvListEmpty;

    public static ListScreenFragment newInstance(int listType) {
        ListScreenFragment fragment = new ListScreenFragment();
        Bundle arguments = new Bundle();
        // Kept in the arguments rather than a field, so the type survives the system recreating
        // the fragment.
        arguments.putInt("listType", listType);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_list, container, false);
        rvList = (RecyclerView) view.findViewById(R.id.rvList);
        tvListEmpty = (TextView) view.findViewById(R.id.tvListEmpty);
        rvList.setLayoutManager(new LinearLayoutManager(getActivity()));
        rvList.addItemDecoration(new SpacesItemDecoration(getResources().getInteger(R.integer.recycle_view_space_divider_height)));

        final int listType = getArguments().getInt("listType");
        // Sent each time the view is created, so coming back to this screen through the back stack
        // fetches the list again.
        ApiClient.post(CALLS[listType], new HashMap<String, String>(), new ApiClient.Callback() {
            @Override
            public void onSuccess(JSONObject response) {
                // The answer can arrive after the user has left; isAdded skips the view work then,
                // when getActivity would return null.
                if (isAdded()) {
                    showList(listType, response.optJSONArray(KEYS[listType]));
                }
            }

            @Override
            public void onFailure(String message) {
                if (isAdded()) {
                    // A failed call is shown like an empty answer: no rows, so the empty-state
                    // text appears.
                    showList(listType, null);
                }
            }
        });
        return view;
    }

    private void showList(int listType, JSONArray rows) {
        CustomRecycleViewAdapter adapter;
        // With rows null, parseOffers and the loops below all yield empty lists, so every branch
        // still builds an adapter.
        if (listType == COMPLETED) {
            adapter = new CompletedAdListAdapter(getActivity(), MainFragment.parseOffers(rows));
        } else if (listType == EARNING || listType == EARNED) {
            adapter = new InProgressListAdapter(getActivity(), MainFragment.parseOffers(rows), listType == EARNED);
        } else if (listType == REDEEM_HISTORY) {
            ArrayList<PaytmDetailsModel> transactions = new ArrayList<>();
            for (int i = 0; rows != null && i < rows.length(); i++) {
                JSONObject row = rows.optJSONObject(i);
                PaytmDetailsModel transaction = new PaytmDetailsModel();
                transaction.setTransactionID(row.optString("TransactionID"));
                transaction.setRedeemPoints(row.optString("RedeemPoints"));
                transaction.setTransactionDateTime(row.optString("TransactionDateTime"));
                transaction.setAmount(row.optString("Amount"));
                transactions.add(transaction);
            }
            adapter = new RedeemHistoryListAdapter(getActivity(), transactions);
        } else {
            ArrayList<ReferrerModel> referrers = new ArrayList<>();
            for (int i = 0; rows != null && i < rows.length(); i++) {
                JSONObject row = rows.optJSONObject(i);
                ReferrerModel referrer = new ReferrerModel();
                referrer.setReferrerName(row.optString("ReferrerName"));
                referrer.setReferrerTime(row.optString("ReferrerTime"));
                referrers.add(referrer);
            }
            adapter = new ReferrerListAdapter(getActivity(), referrers);
        }
        rvList.setAdapter(adapter);
        // E.g. an answer {"referrers":[]} gives an adapter with 0 items, so the list is hidden and
        // the empty text shown.
        boolean empty = adapter.getItemCount() == 0;
        rvList.setVisibility(empty ? View.GONE : View.VISIBLE);
        tvListEmpty.setVisibility(empty ? View.VISIBLE : View.GONE);
    }
}
