/*
 * Shows a banner ad above a vertical list of app offers taken from MainFragment's
 * priorityListOffer and randomListOffer. onCreateView inflates the layout, starts the banner load
 * and records this fragment as the static instance. On each resume the list is emptied and, when a
 * MainFragment instance exists, rebuilt by setAppAdList. Priority offers come first, followed by
 * the random offers in freshly shuffled order, with an empty-state label shown instead of the list
 * when there are none. The banner is paused in onPause and destroyed in onDestroy.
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
import android.widget.TextView;

import com.selsavik.dollartune.R;
import com.selsavik.dollartune.activity.MainActivity;
import com.selsavik.dollartune.adapter.AppAdListAdapter;
import com.selsavik.dollartune.model.OfferModel;
import com.selsavik.dollartune.recycleview.SpacesItemDecoration;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.Collections;

public class ApplicationFragment extends Fragment {
    /**
     * Set in onCreateView and returned by getInstance; null until a view has been created.
     */
    private static ApplicationFragment instance = null;
    private RecyclerView rvAppAdList;
    private ArrayList<OfferModel> appListOffline;
    private ArrayList<OfferModel> adListOffline;
    private TextView tvAppAdListEmptyList;
    private AdView mAdView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_application, null);
        // A view made again from the back stack replaces the old banner, which is released first.
        if (mAdView != null) {
            mAdView.destroy();
        }
        // Must be assigned before loadBannerAd, which dereferences mAdView.
        mAdView=(AdView)view.findViewById(R.id.adView);
        loadBannerAd();

        instance = this;
        appListOffline = new ArrayList<>();
        tvAppAdListEmptyList = (TextView) view.findViewById(R.id.tvAppAdListEmptyList);

        rvAppAdList = (RecyclerView)view.findViewById(R.id.rvAppAdList);
        // Row spacing comes from an integer resource.
        int space = getResources().getInteger(R.integer.recycle_view_space_divider_height);
        rvAppAdList.addItemDecoration(new SpacesItemDecoration(space));

        return view;
    }

    /**
     * Returns the fragment from the most recent onCreateView, or null before any has run.
     */
    public static ApplicationFragment getInstance(){
        return instance;
    }

    /**
     * Starts loading a default request and then attaches the listener. The banner is made visible
     * only after a successful load; a failure changes nothing.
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

    @Override
    public void onDestroy() {
        // Destroy the AdView.
        if (mAdView != null) {
            // Releases the banner when the fragment is destroyed.
            mAdView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onResume(){
        super.onResume();
        // Resume the AdView.
        if (mAdView != null) {
            mAdView.resume();
        }

        // Clearing and detaching first means that without a MainFragment the recycler has no
        // adapter rather than old rows.
        appListOffline.clear();
        rvAppAdList.setAdapter(null);

        if (MainFragment.getInstance() != null && appListOffline != null ) {
            setAppAdList();
        }
    }

    /**
     * Requires a non-null MainFragment.getInstance(), which onResume checks. For example, priority
     * [P] and random [X, Y] shuffled to [Y, X] yield [P, Y, X].
     */
    public void setAppAdList() {

        ArrayList<OfferModel> tempList = new ArrayList<OfferModel>();

        //for random ad

        if (MainFragment.getInstance().randomListOffer.size() > 0) {
            // The shuffle changes the order of MainFragment's own list, not a copy.
            Collections.shuffle(MainFragment.getInstance().randomListOffer);
        }
        System.out.println("pListAdoffer: "+ MainFragment.getInstance().priorityListOffer);
        System.out.println("rListAdoffer: "+ MainFragment.getInstance().randomListOffer.toString());

        for(int i=0; i< MainFragment.getInstance().priorityListOffer.size(); i++) {
            OfferModel model = MainFragment.getInstance().priorityListOffer.get(i);
            tempList.add(model);
        }

        for(int i=0; i< MainFragment.getInstance().randomListOffer.size(); i++) {
            OfferModel model = MainFragment.getInstance().randomListOffer.get(i);
            tempList.add(model);
        }

        System.out.println("offlineAdoffer: "+ tempList.toString());
        System.out.println("offlineAdSizeoffer: "+ tempList.size());

        // The field is replaced by the new list, so earlier references are not updated.
        appListOffline = tempList;
        Log.d("Inside add list", appListOffline.toString());
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(MainActivity.getInstance());
        rvAppAdList.setLayoutManager(linearLayoutManager);

        // A new adapter over the combined list is attached on every rebuild.
        AppAdListAdapter appAdListAdapter = new AppAdListAdapter(MainActivity.getInstance(), appListOffline);
        rvAppAdList.setAdapter(appAdListAdapter);
        // The empty label shows only when both source lists are empty.
        if(appListOffline.size() >0){
            rvAppAdList.setVisibility(View.VISIBLE);
            tvAppAdListEmptyList.setVisibility(View.GONE);
        }
        else{
            rvAppAdList.setVisibility(View.GONE);
            tvAppAdListEmptyList.setVisibility(View.VISIBLE);
        }

    }

}
