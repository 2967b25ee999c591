/*
 * Shows a banner ad above a vertical list of offers taken from lists that the current MainFragment
 * holds. onCreateView inflates the layout, starts the banner load and records this fragment as the
 * static instance. onResume resumes the banner, empties the list and, when a MainFragment instance
 * exists, rebuilds it through setAdList. setAdList puts MainFragment's priority entries first and
 * its shuffled random entries after them, then shows either the list or an empty-state label. The
 * banner is paused in onPause and destroyed in onDestroy.
 */
package com.selsavik.dollartune.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selsavik.dollartune.R;
import com.selsavik.dollartune.activity.MainActivity;
import com.selsavik.dollartune.adapter.AdListAdapter;
import com.selsavik.dollartune.model.OfferModel;
import com.selsavik.dollartune.recycleview.SpacesItemDecoration;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.Collections;

public class AdFragment extends Fragment {
    /**
     * Set in onCreateView and returned by getInstance; it holds the last fragment whose view was
     * created and is null until then.
     */
    private static AdFragment instance = null;
    private RecyclerView rvAdList;
    private LinearLayout llAdView;
    private ArrayList<OfferModel> appListOffline;
    private ArrayList<OfferModel> adListOffline;
    private AdView mAdView;
    private TextView tvAdListEmptyList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_ad, null);

        // A view made again from the back stack replaces the old banner, which is released first.
        if (mAdView != null) {
            mAdView.destroy();
        }
        // The banner must be looked up before loadBannerAd, which uses mAdView directly.
        mAdView=(AdView)view.findViewById(R.id.adView);
        loadBannerAd();

        instance = this;
        adListOffline = new ArrayList<>();
        tvAdListEmptyList = (TextView) view.findViewById(R.id.tvAdListEmptyList);

        rvAdList = (RecyclerView)view.findViewById(R.id.rvAdList);
        // Row spacing is read from an integer resource and handed to SpacesItemDecoration.
        int space = getResources().getInteger(R.integer.recycle_view_space_divider_height);
        rvAdList.addItemDecoration(new SpacesItemDecoration(space));

        return view;
    }
    /**
     * Builds a default AdRequest and starts the load, then attaches the listener. Only onAdLoaded
     * changes the banner's visibility, so until a load succeeds the banner keeps the visibility
     * the layout gives it.
     */
    public void loadBannerAd() {

        AdRequest adRequest = new AdRequest.Builder().build();

        // Load ads into Banner Ads
        mAdView.loadAd(adRequest);
        mAdView.setAdListener(new AdListener() {
            public void onAdFailedToLoad(int errorCode) {
                // Failures are ignored.
            }

            @Override
            public void onAdLoaded() {
                Log.e("ad", "Google onAdLoaded");
                mAdView.setVisibility(View.VISIBLE);
            }
        });

    }


    @Override
    public void onPause() {
        if (mAdView != null) {
            mAdView.pause();
        }

        super.onPause();
    }

    /**
     * Returns the fragment recorded by the most recent onCreateView, or null if none has run yet.
     */
    public static AdFragment getInstance(){
        return instance;
    }

    @Override
    public void onResume(){
        super.onResume();
        // Resume the AdView.
        if (mAdView != null) {
            mAdView.resume();
        }

        // Emptying the list and detaching the adapter first means that if no MainFragment exists,
        // the recycler is left without an adapter instead of showing stale rows.
        adListOffline.clear();
        rvAdList.setAdapter(null);

        if (MainFragment.getInstance() != null && adListOffline != null ) {
            setAdList();
        }
    }

    /**
     * Callers must first check that MainFragment.getInstance() is non-null, as onResume does. For
     * example, priority [A, B] and random [C, D, E] shuffled to [E, C, D] give the list [A, B, E,
     * C, D].
     */
    public void setAdList() {
        ArrayList<OfferModel> tempList = new ArrayList<OfferModel>();

        //for random ad

        if (MainFragment.getInstance().randomList.size() > 0) {
            // The shuffle reorders MainFragment's own list in place, so anything else reading
            // randomList sees the new order.
            Collections.shuffle(MainFragment.getInstance().randomList);
        }

        System.out.println("pListAd: "+ MainFragment.getInstance().priorityList);
        System.out.println("pListAdsize: "+ MainFragment.getInstance().priorityList.size());
        System.out.println("rListAd: "+ MainFragment.getInstance().randomList.toString());
        System.out.println("rListAdSize: "+ MainFragment.getInstance().randomList.size());

        for(int i=0; i< MainFragment.getInstance().priorityList.size(); i++) {
            OfferModel model = MainFragment.getInstance().priorityList.get(i);
            tempList.add(model);
        }

        for(int i=0; i< MainFragment.getInstance().randomList.size(); i++) {
            OfferModel model = MainFragment.getInstance().randomList.get(i);
            tempList.add(model);
        }

        System.out.println("offlineAd: "+ tempList.toString());
        System.out.println("offlineAdSize: "+ tempList.size());

        // The field is replaced with the new list rather than filled.
        adListOffline = tempList;

        Log.d("Inside add list", adListOffline.toString());
        // Each call creates a new layout manager, using MainActivity's instance as the context.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(MainActivity.getInstance());
        rvAdList.setLayoutManager(linearLayoutManager);

        AdListAdapter adAdapter = new AdListAdapter(MainActivity.getInstance(), adListOffline);
        adAdapter.notifyDataSetChanged();
        rvAdList.setAdapter(adAdapter);
        // The empty label appears only when both the priority list and the random list are empty.
        if(adListOffline.size() >0){
            rvAdList.setVisibility(View.VISIBLE);
            tvAdListEmptyList.setVisibility(View.GONE);
        }
        else{
            rvAdList.setVisibility(View.GONE);
            tvAdListEmptyList.setVisibility(View.VISIBLE);

        }
    }

    @Override
    public void onDestroy() {
        // Destroy the AdView.
        if (mAdView != null) {
            // Releases the banner when the fragment itself ends, not only when its view does.
            mAdView.destroy();
        }
        super.onDestroy();
    }


}
