/*
 * Supplies CityModel names to an AdapterView as plain text rows, reusing recycled row views
 * through a Holder stored in each view's tag.
 */
package com.selsavik.dollartune.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selsavik.dollartune.R;
import com.selsavik.dollartune.model.CityModel;

import java.util.ArrayList;

public class CityListAdapter extends BaseAdapter {
	private ArrayList<CityModel> cityList;
	private LayoutInflater inflater;
	public CityListAdapter(Context context, ArrayList<CityModel> cityList) {
		this.cityList = cityList;
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
	}
	@Override
	public int getCount() {
		return cityList.size();
	}

	@Override
	public Object getItem(int position) {
		return cityList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * A row is inflated only when no recycled view is passed in; the Holder kept as the view's tag
	 * then lets later calls reuse the cached TextView. Each call only resets the text; for
	 * example, position 3 shows cityList.get(3).getCityName().
	 */
	@Override
	public View getView(int position, View view, ViewGroup parent) {
                 Holder  holder;

		if(view==null){
			view=inflater.inflate(R.layout.inflater_text_list,null);
            holder =new Holder();
            holder.tvCityName= (TextView) view.findViewById(R.id.tvTextInflaterName);
			view.setTag(holder);
		}else
		{
			holder= (Holder) view.getTag();
		}

		holder.tvCityName.setText(cityList.get(position).getCityName());
		
		return view;
	}
    /**
     * Per-row cache of the name TextView, kept in the row view's tag.
     */
    class Holder
    {
        TextView tvCityName;
    }
}
