/*
 * Keeps four offer lists for the two pages: ads and app offers, each split into priority and
 * random. onCreateView first fills them from the database through setListDataOffline. When online,
 * fetchOffers then asks the server, parses both arrays with parseOffers, writes them to the tables
 * and fills the lists again from there, so the lists hold table contents, not the raw answer.
 * After each fill, setListDataOffline tells whichever page fragments are attached to redraw.
 * ListScreenFragment reuses parseOffers.
 */
package com.selsavik.dollartune.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selsavik.dollartune.R;
import com.selsavik.dollartune.app.AppController;
import com.selsavik.dollartune.database.DatabaseHelper;
import com.selsavik.dollartune.model.ActionModel;
import com.selsavik.dollartune.model.OfferModel;
import com.selsavik.dollartune.utility.ApiClient;
import com.selsavik.dollartune.utility.Utility;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The two pages of offers (AdFragment) and app offers (ApplicationFragment). The lists come from
 * the ad and app tables, which the server's offers refill whenever there is a connection.
 */
public class MainFragment extends Fragment {

    /**
     * Set to the most recent instance whose view was created; nothing here clears it.
     */
    private static MainFragment instance;

    /**
     * Filled by split: priorityList and randomList come from the ad table, the two ...Offer lists
     * from the app table. They are cleared and refilled in place, so any reference held elsewhere
     * sees the new contents.
     */
    public ArrayList<OfferModel> priorityList = new ArrayList<>();
    public ArrayList<OfferModel> randomList = new ArrayList<>();
    public ArrayList<OfferModel> priorityListOffer = new ArrayList<>();
    public ArrayList<OfferModel> randomListOffer = new ArrayList<>();

    public static MainFragment getInstance() {
        return instance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        instance = this;
        View view = inflater.inflate(R.layout.fragment_main, container, false);
        ViewPager vpMain = (ViewPager) view.findViewById(R.id.vpMain);
        // Uses the child fragment manager because the pages are nested in this fragment; getItem
        // is asked only for a position the pager does not already hold, 0 for ads and 1 for app
        // offers.
        vpMain.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return position == 0 ? new AdFragment() : new ApplicationFragment();
            }

            @Override
            public int getCount() {
                return 2;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return getString(position == 0 ? R.string.offers : R.string.app_offers);
            }
        });

        // Stored offers are shown first, so the pages are filled even offline; with no connection
        // no request is made at all.
        setListDataOffline();
        if (Utility.isOnline(getActivity())) {
            fetchOffers();
        }
        return view;
    }

    private void fetchOffers() {
        ApiClient.post("getOffers", new HashMap<String, String>(), new ApiClient.Callback() {
            @Override
            public void onSuccess(JSONObject response) {
                // Uses the application context because the fragment may be detached by the time
                // the answer arrives.
                DatabaseHelper db = new DatabaseHelper(AppController.getInstance());
                db.insertAdvertiseList(parseOffers(response.optJSONArray("ads")));
                db.insertAppList(parseOffers(response.optJSONArray("apps")));
                db.close();
                // Reads back from the tables instead of using the parsed lists, so the screen
                // reflects exactly what was stored.
                setListDataOffline();
            }

            @Override
            public void onFailure(String message) {
                // The tables keep what the last answer put there.
            }
        });
    }

    /**
     * Reads the ad and app tables: offers with a priority above 0 go to the priority lists in
     * stored order, the rest to the random ones; then the pages that exist show them again.
     */
    public void setListDataOffline() {
        DatabaseHelper db = new DatabaseHelper(AppController.getInstance());
        ArrayList<OfferModel> ads = db.getOfferList();
        ArrayList<OfferModel> apps = db.getAppList();
        db.close();
        // Both pairs are filled before either page is told to redraw.
        split(ads, priorityList, randomList);
        split(apps, priorityListOffer, randomListOffer);

        // A page that was never created or is no longer attached is skipped.
        if (AdFragment.getInstance() != null && AdFragment.getInstance().isAdded()) {
            AdFragment.getInstance().setAdList();
        }
        if (ApplicationFragment.getInstance() != null && ApplicationFragment.getInstance().isAdded()) {
            ApplicationFragment.getInstance().setAppAdList();
        }
    }

    private static void split(ArrayList<OfferModel> offers, ArrayList<OfferModel> priority, ArrayList<OfferModel> random) {
        // Clearing first keeps repeated calls from adding the same offers twice.
        priority.clear();
        random.clear();
        // Keeps stored order within each list. E.g. priorities 3, 0, 1 give priority [3, 1] and
        // random [0]; a negative value also goes to random.
        for (OfferModel offer : offers) {
            (offer.getPriority() > 0 ? priority : random).add(offer);
        }
    }

    /**
     * Offers as the server sends them, keyed by the table column names; app offers carry their
     * steps under "actions".
     */
    public static ArrayList<OfferModel> parseOffers(JSONArray array) {
        ArrayList<OfferModel> offers = new ArrayList<>();
        // A null array, as when the key is missing from the answer, gives an empty list; optString
        // returns "" and optInt 0 for a missing field, so an offer without Priority lands in the
        // random list.
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject o = array.optJSONObject(i);
            OfferModel offer = new OfferModel();
            offer.setItemDetailId(o.optString("ItemDetailID"));
            offer.setLogoUrl(o.optString("Logo"));
            offer.setItemName(o.optString("ItemName"));
            offer.setRewardPoints(o.optString("RewardPoints"));
            offer.setCampaignID(o.optString("CampaignID"));
            offer.setItemTypeId(o.optString("ItemTypeID"));
            offer.setSource(o.optString("Source"));
            offer.setPath(o.optString("Path"));
            offer.setLink(o.optString("Link"));
            offer.setTextAdDetail(o.optString("TextAdDetail"));
            offer.setWebsiteURL(o.optString("WebsiteURL"));
            offer.setNoOfTimes(o.optString("NoOfTimes"));
            offer.setDuration(o.optString("Duration"));
            offer.setDisplayFrom(o.optString("DisplayFrom"));
            offer.setDisplayTo(o.optString("DisplayTo"));
            offer.setStartDate(o.optString("StartDate"));
            offer.setTimeSlots(o.optString("TimeSlots"));
            offer.setGiveGAID(o.optString("GiveGAID"));
            offer.setGaidField(o.optString("GaidField"));
            offer.setGiveDeviceID(o.optString("GiveDeviceID"));
            offer.setDeviceidField(o.optString("DeviceidField"));
            offer.setButtonText(o.optString("ButtonText"));
            offer.setPriority(o.optInt("Priority"));
            offer.setPlayStoreUrl(o.optString("PlayStoreUrl"));
            offer.setRetentionDays(o.optInt("RetentionDays"));
            offer.setAppUseTimes(o.optInt("AppUseTimes"));
            offer.setGiveCallMe(o.optString("GiveCallMe"));
            JSONArray actions = o.optJSONArray("actions");
            for (int j = 0; actions != null && j < actions.length(); j++) {
                JSONObject a = actions.optJSONObject(j);
                ActionModel action = new ActionModel();
                // Each action copies its offer's CampaignID, so the step still names its offer
                // when read on its own.
                action.setCampaignID(offer.getCampaignID());
                action.setTitle(a.optString("title"));
                action.setPoints(a.optString("points"));
                action.setStatus(a.optString("status"));
                action.setApplicationActionID(a.optString("ApplicationActionID"));
                offer.getActionList().add(action);
            }
            offers.add(offer);
        }
        return offers;
    }
}
