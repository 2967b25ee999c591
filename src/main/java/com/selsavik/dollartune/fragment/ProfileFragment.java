/*
 * Loads age groups and states when the view is built, and then the cities of each state the user
 * selects. The three lists are fields that line up index for index with their spinners, so
 * saveProfile can map a selected position back to an ID. Server answers go through Loaded, which
 * pulls the array under one key and drops it if the fragment has left the screen. Saving posts the
 * three IDs, with an empty string for any spinner that has no selection.
 */
package com.selsavik.dollartune.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.Toast;

import com.rey.material.widget.Button;
import com.selsavik.dollartune.R;
import com.selsavik.dollartune.adapter.CityListAdapter;
import com.selsavik.dollartune.adapter.StateListAdapter;
import com.selsavik.dollartune.model.AgeGroupModel;
import com.selsavik.dollartune.model.CityModel;
import com.selsavik.dollartune.model.StateModel;
import com.selsavik.dollartune.utility.ApiClient;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * The user's age group, state and city (the cities of the chosen state), saved to the server.
 */
public class ProfileFragment extends Fragment {

    private Spinner spProfileAgeGroup, spProfileState, spProfileCity;
    /**
     * The state and city adapters are built over these same list objects, so rows added here
     * appear once notifyDataSetChanged is called.
     */
    private final ArrayList<AgeGroupModel> ageGroups = new ArrayList<>();
    private final ArrayList<StateModel> states = new ArrayList<>();
    private final ArrayList<CityModel> cities = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_profile, container, false);
        spProfileAgeGroup = (Spinner) view.findViewById(R.id.spProfileAgeGroup);
        spProfileState = (Spinner) view.findViewById(R.id.spProfileState);
        spProfileCity = (Spinner) view.findViewById(R.id.spProfileCity);
        Button btnProfileSave = (Button) view.findViewById(R.id.btnProfileSave);

        spProfileState.setAdapter(new StateListAdapter(getActivity(), states));
        spProfileCity.setAdapter(new CityListAdapter(getActivity(), cities));
        spProfileState.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Each state selection asks for its cities by the StateID at the same position in
                // states.
                loadCities(states.get(position).getStateID());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        btnProfileSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveProfile();
            }
        });

        // Age groups and states are requested independently, and either answer may come first.
        ApiClient.post("getAgeGroups", new HashMap<String, String>(), new Loaded() {
            @Override
            void onRows(JSONArray rows) {
                // Names are added in the same order as ageGroups, so spinner position i is
                // ageGroups.get(i).
                ArrayList<String> names = new ArrayList<>();
                for (int i = 0; i < rows.length(); i++) {
                    AgeGroupModel ageGroup = new AgeGroupModel();
                    ageGroup.setAgeGroupID(rows.optJSONObject(i).optString("AgeGroupID"));
                    ageGroup.setAgeGroupName(rows.optJSONObject(i).optString("AgeGroupName"));
                    ageGroups.add(ageGroup);
                    names.add(ageGroup.getAgeGroupName());
                }
                // This adapter is made only when the answer arrives, so until then the spinner has
                // no selection and reports position -1.
                spProfileAgeGroup.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_dropdown_item, names));
            }
        }.key("ageGroups"));
        ApiClient.post("getStates", new HashMap<String, String>(), new Loaded() {
            @Override
            void onRows(JSONArray rows) {
                for (int i = 0; i < rows.length(); i++) {
                    StateModel state = new StateModel();
                    state.setStateID(rows.optJSONObject(i).optString("StateID"));
                    state.setStateName(rows.optJSONObject(i).optString("StateName"));
                    states.add(state);
                }
                ((StateListAdapter) spProfileState.getAdapter()).notifyDataSetChanged();
            }
        }.key("states"));
        return view;
    }

    private void loadCities(String stateID) {
        ApiClient.post("getCities", Collections.singletonMap("stateID", stateID), new Loaded() {
            @Override
            void onRows(JSONArray rows) {
                // Cleared first so that a new state's cities replace the previous state's instead
                // of adding to them.
                cities.clear();
                for (int i = 0; i < rows.length(); i++) {
                    CityModel city = new CityModel();
                    city.setCityID(rows.optJSONObject(i).optString("CityID"));
                    city.setCityName(rows.optJSONObject(i).optString("CityName"));
                    cities.add(city);
                }
                ((CityListAdapter) spProfileCity.getAdapter()).notifyDataSetChanged();
                // Moves the selection to the first city of the newly chosen state.
                spProfileCity.setSelection(0);
            }
        }.key("cities"));
    }

    private void saveProfile() {
        Map<String, String> fields = new HashMap<>();
        int ageGroup = spProfileAgeGroup.getSelectedItemPosition(), state = spProfileState.getSelectedItemPosition(),
                city = spProfileCity.getSelectedItemPosition();
        // getSelectedItemPosition returns -1 when nothing is selected, which sends "" for that
        // field.
        fields.put("ageGroupID", ageGroup < 0 ? "" : ageGroups.get(ageGroup).getAgeGroupID());
        fields.put("stateID", state < 0 ? "" : states.get(state).getStateID());
        // Cities also get an upper bound because the list is refilled per state; e.g. a selection
        // at 5 with only 3 cities loaded sends "" instead of reading past the end.
        fields.put("cityID", city < 0 || city >= cities.size() ? "" : cities.get(city).getCityID());
        ApiClient.post("updateProfile", fields, new ApiClient.Callback() {
            @Override
            public void onSuccess(JSONObject response) {
                if (isAdded()) {
                    Toast.makeText(getActivity(), R.string.profile_saved, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(String message) {
                if (isAdded()) {
                    Toast.makeText(getActivity(), R.string.try_again, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * An answer's rows under one key, handed on while this screen is still shown.
     */
    private abstract class Loaded implements ApiClient.Callback {
        private String key;

        /**
         * Returns this so the key can be set inline on the anonymous subclass passed to
         * ApiClient.post.
         */
        Loaded key(String key) {
            this.key = key;
            return this;
        }

        abstract void onRows(JSONArray rows);

        @Override
        public void onSuccess(JSONObject response) {
            if (isAdded()) {
                // A missing key becomes an empty array, so onRows never receives null; a detached
                // fragment gets no call at all.
                onRows(response.optJSONArray(key) == null ? new JSONArray() : response.optJSONArray(key));
            }
        }

        /**
         * On failure the lists keep what they already hold, and the spinners stay as they are.
         */
        @Override
        public void onFailure(String message) {
        }
    }
}
