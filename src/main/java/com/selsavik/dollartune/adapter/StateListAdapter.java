/*
 * Supplies state names from a list of StateModel to an AdapterView, reusing row views through a
 * Holder kept in each view's tag. getItem returns the StateModel itself, and the row shows only
 * its state name.
 */
package com.selsavik.dollartune.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selsavik.dollartune.R;
import com.selsavik.dollartune.model.StateModel;

import java.util.ArrayList;

public class StateListAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private ArrayList<StateModel> stateList;

    public StateListAdapter(Context context, ArrayList<StateModel> stateList) {
        this.stateList = stateList;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return stateList.size();
    }

    @Override
    public Object getItem(int position) {
        return stateList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        Holder holder;
        // A new row is inflated and its TextView looked up only when no recycled view is passed
        // in; a recycled view brings its Holder back through the tag.
        if (view == null) {
            view = inflater.inflate(R.layout.inflater_text_list, null);

            holder = new Holder();

            holder.tvStateName = (TextView) view.findViewById(R.id.tvTextInflaterName);

            view.setTag(holder);
        } else {
            holder = (Holder) view.getTag();
        }

        StateModel model = stateList.get(position);
        holder.tvStateName.setText(model.getStateName());

        return view;
    }

    /**
     * Holds the single TextView so that reused rows skip findViewById.
     */
    class Holder {
        TextView tvStateName;
    }
}
