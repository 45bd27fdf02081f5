/*
 * Lists agents with their trimmed name, the time elapsed since the start of a visit returned for
 * them, and their distance from the latest known location. initDistance stores a distance on each
 * Agent object and then sorts the list in place using compare, which reads a preference to choose
 * sorting by name or by distance. The constructor, refresh and add all run initDistance. refresh
 * and add also call notifyDataSetChanged.
 */
package com.pelviza.gps.adc.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelviza.gps.adc.activity.MainApplication;
import com.pelviza.gps.adc.activity.R;
import com.pelviza.gps.adc.activity.model.Agent;
import com.pelviza.gps.adc.activity.model.Visit;
import com.pelviza.gps.adc.activity.util.DateTimeUtil;
import com.pelviza.gps.adc.activity.util.LocationUtil;
import com.pelviza.gps.adc.activity.util.NumbericUtil;
import com.pelviza.gps.adc.activity.util.PrefUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class AdapterAgent extends BaseAdapter implements Comparator<Agent> {

	private Context mContext;
	private LayoutInflater mInflater;
	private ArrayList<Agent> mItems;

	public AdapterAgent(Context context, ArrayList<Agent> items) {
		mContext = context;
		mItems = items;
		mInflater = LayoutInflater.from(mContext);

		if (mItems == null)
			mItems = new ArrayList<>();

		// The caller's Agent objects are modified through setDistance, and the caller's list is
		// sorted in place.
		initDistance();
	}

	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public Object getItem(int position) {
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_agent, null);
			vh = new ViewHolder(convertView);
			convertView.setTag(vh);
		}
		else {
			vh = (ViewHolder) convertView.getTag();
		}

		Agent agent = (Agent) getItem(position);
		vh.tvName.setText(agent.getName().trim());

		// Queries the agent's visits with a flag of 1 and uses the first result's start time. A
		// duration of 0 or less shows an empty text.
		ArrayList<Visit> visits = MainApplication.getDatabaseHelper()
				.getVisits(MainApplication.getUserId_2(), agent.getId(), 1);
		if (visits != null && !visits.isEmpty()) {
			vh.tvTime.setVisibility(View.VISIBLE);
			long duration = DateTimeUtil.getTime() - visits.get(0).getStartTime();
			vh.tvTime.setText(duration <= 0 ? "" : DateTimeUtil.toDuration(duration));
		}
		else vh.tvTime.setVisibility(View.GONE);

		// fill distance
		float distance = agent.getDistance();
		String sDistance = null;
		// A negative distance leaves sDistance null and hides the distance row. Above 1000 it is
		// shown in km, so 2500 is divided to 2.5 and rounded to one decimal. Exactly 1000 and
		// below stay in metres.
		if (distance >= 0) {
			if (distance > 1000) sDistance = " " + NumbericUtil.round(distance / 1000, 1) + " km";
			else sDistance = " " + NumbericUtil.round(distance, 1) + " m";
		}

		vh.layoutDistance.setVisibility(sDistance == null || sDistance.isEmpty() ? View.GONE : View.VISIBLE);
		vh.tvDistance.setText(sDistance == null || sDistance.isEmpty() ? "" : sDistance);

		return convertView;
	}

	/**
	 * The preference is read on every comparison and defaults to 1, sorting by distance, nearest
	 * first. Any value other than 0 or 1 makes all agents equal, so the stable sort keeps their
	 * current order.
	 */
	@Override
	public int compare(Agent lhs, Agent rhs) {
		// 0 = by name, 1 = by distance
		int type = PrefUtil.getInt(PrefUtil.PREF_AGENTS_ARRANGE_BY, 1);

		if (type == 0) return lhs.getName().trim().compareToIgnoreCase(rhs.getName().trim());
		else if (type == 1) {
			if (lhs.getDistance() > rhs.getDistance()) return 1;
			else if (lhs.getDistance() == rhs.getDistance()) return 0;
			else return -1;
		}

		return 0;
	}

	public void refresh() {
		initDistance();
		notifyDataSetChanged();
	}

	public void add(ArrayList<Agent> agents) {
		if (agents == null) return;

		if (mItems == null) mItems = new ArrayList<>();
		mItems.addAll(agents);
		// Distances for the new agents are computed, and the whole list re-sorted, after the
		// change notice.
		notifyDataSetChanged();
		initDistance();
	}

	private void initDistance() {
		// calculate distance
		if (mItems == null || mItems.isEmpty()) return;

		// With no latest location, the origin 0,0 is used for every distance.
		double lati = MainApplication.getLatestLocation() == null ? 0 :
				MainApplication.getLatestLocation().getLatitude();
		double longti = MainApplication.getLatestLocation() == null ? 0 :
				MainApplication.getLatestLocation().getLongitude();

		// then set distance
		for (Agent agent : mItems) {
			float dis = LocationUtil.calculateDistance(lati, longti, agent.getLatitude(), agent.getLongitude());
			agent.setDistance(dis);
		}

		Collections.sort(mItems, this);
	}

	/**
	 * Stored as the tag of the row view, so recycled rows skip the findViewById lookups.
	 */
	static class ViewHolder {
		public TextView tvName, tvTime;
		public ImageView ivStatus;
		public TextView tvDistance;
		public LinearLayout layoutDistance;

		public ViewHolder(View v) {
			tvName = (TextView) v.findViewById(R.id.tv_name);
			tvTime = (TextView) v.findViewById(R.id.tv_time);
			ivStatus = (ImageView) v.findViewById(R.id.iv_status);
			tvDistance = (TextView) v.findViewById(R.id.tv_distance);
			layoutDistance = (LinearLayout) v.findViewById(R.id.dist_lay);
		}
	}
}
