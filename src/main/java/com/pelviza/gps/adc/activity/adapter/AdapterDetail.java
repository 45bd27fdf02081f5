/*
 * Lists one visit's orders and notes, oldest first, for the nested list inside AdapterActivity's
 * visit rows. The constructor sorts the list it is given using compare. Each row gets an order or
 * note icon, a label and an HH:mm time. A note's label is chosen from its type; an order always
 * gets the same label.
 */
package com.pelviza.gps.adc.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelviza.gps.adc.activity.R;
import com.pelviza.gps.adc.activity.model.Note;
import com.pelviza.gps.adc.activity.model.Order;
import com.pelviza.gps.adc.activity.util.DateTimeUtil;
import com.pelviza.gps.adc.activity.util.FontIcons;
import com.pelviza.gps.adc.activity.util.NumbericUtil;
import com.joanzapata.iconify.IconDrawable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class AdapterDetail extends BaseAdapter implements Comparator<Object> {
	private Context mContext;
	private LayoutInflater mInflater;
	private ArrayList<Object> mItems;

	public AdapterDetail(Context context, ArrayList<Object> items) {
		this.mContext = context;
		this.mInflater = LayoutInflater.from(mContext);
		this.mItems = items;

		if (mItems == null)
			mItems = new ArrayList<>();
		// The sort runs in place on the caller's list; any item that is not a Note is treated as
		// an Order, both here and in getView.
		Collections.sort(mItems, this);
	}

	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public Object getItem(int i) {
		return mItems.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int i, View convertView, ViewGroup viewGroup) {
		ViewHolder vh;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_detail, null);
			vh = new ViewHolder(convertView);
			convertView.setTag(vh);
		}
		else {
			vh = (ViewHolder) convertView.getTag();
		}

		Object object = getItem(i);

		String time, name;
		if (object instanceof Note) {
			vh.ivIcon.setImageDrawable(new IconDrawable(mContext, FontIcons.ic_note)
					.colorRes(R.color.icon_light).actionBarSize());
			Note note = (Note) object;
			time = DateTimeUtil.toDateTime(note.getDate(), "HH:mm");

			// get type name
			switch (note.getType()) {
				case 2:
					name = mContext.getString(R.string.note_type_product_quality);
					break;
				case 3:
					name = mContext.getString(R.string.note_type_note);
					break;
				case 4:
					name = mContext.getString(R.string.note_type_delivery_time);
					break;
				default:
					name = mContext.getString(R.string.note_type_quick_note);
					break;
			}
		}
		else {
			vh.ivIcon.setImageDrawable(new IconDrawable(mContext, FontIcons.ic_order)
					.colorRes(R.color.icon_light).actionBarSize());
			Order order = (Order) object;
			name = mContext.getString(R.string.order);
			// The order date is converted with NumbericUtil.toLong, the same conversion compare
			// uses, so the displayed time and the sort order agree.
			time = DateTimeUtil.toDateTime(NumbericUtil.toLong(order.getOrderDate()), "HH:mm");
		}

		vh.tvName.setText(name);
		vh.tvTime.setText(time);

		return convertView;
	}

	@Override
	public int compare(Object object1, Object object2) {
		long ts1 = object1 instanceof Note ? ((Note) object1).getDate() :
				NumbericUtil.toLong(((Order) object1).getOrderDate());
		long ts2 = object2 instanceof Note ? ((Note) object2).getDate() :
				NumbericUtil.toLong(((Order) object2).getOrderDate());

		// Ascending order, the reverse of AdapterActivity. For example, a note at 100 and an order
		// at 50 return 1, so the order is listed first.
		if (ts1 < ts2) return -1;
		else if (ts1 == ts2) return 0;
		else return 1;
	}

	/**
	 * Uses detail-specific view ids and is stored as the tag of the row view for reuse.
	 */
	static class ViewHolder {
		public TextView tvName, tvTime;
		public ImageView ivIcon;

		public ViewHolder(View v) {
			ivIcon = (ImageView) v.findViewById(R.id.iv_detail_icon);
			tvName = (TextView) v.findViewById(R.id.tv_detail_name);
			tvTime = (TextView) v.findViewById(R.id.tv_detail_time);
		}
	}
}
