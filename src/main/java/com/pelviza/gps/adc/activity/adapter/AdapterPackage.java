/*
 * Lists packages, each row showing a name and a delivery line that combines date, time and
 * recipient. The caller's list is kept as the backing list, in the order given, because the
 * constructor does not sort it. compare provides a latest-delivery-first order that callers can
 * pass to Collections.sort.
 */
package com.pelviza.gps.adc.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelviza.gps.adc.activity.R;
import com.pelviza.gps.adc.activity.model.Package;
import com.pelviza.gps.adc.activity.util.DateTimeUtil;

import java.util.ArrayList;
import java.util.Comparator;

public class AdapterPackage extends BaseAdapter implements Comparator<Package> {

    private Context mContext;
    private LayoutInflater mInflater;
    private ArrayList<Package> mItems;

    /**
     * A null list becomes an empty one, so getCount and getItem need no null checks.
     */
    public AdapterPackage(Context context, ArrayList<Package> list) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        mItems = list;
        if (mItems == null) {
            mItems = new ArrayList<>();
        }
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
    public int compare(Package lhs, Package rhs) {
        // Sorts by delivery time, latest first. compare(2000, 1000) returns -1, so the later
        // delivery comes first, and equal times return 0.
        if (rhs.getDeliveryTime() > lhs.getDeliveryTime()) {
            return 1;
        } else if (rhs.getDeliveryTime() == lhs.getDeliveryTime()) {
            return 0;
        }
        return -1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        ViewHolder vh;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_package, null);
            vh = new ViewHolder(convertView);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        Package p = (Package) getItem(position);
        // A null or empty name shows the no-name title instead.
        vh.tvName.setText(p.getName() == null || p.getName().length() == 0
                ? mContext.getString(R.string.title_package_no_name) : p.getName());

        // Only a positive delivery time fills the line, as day/month/year and time, then " | ",
        // then the recipient. Otherwise the text is cleared, so a reused row loses its old date.
        if (p.getDeliveryTime() > 0) {
            vh.tvDate.setText(DateTimeUtil.toDateTime(p.getDeliveryTime(), "dd/MM/yyyy HH:mm") + " | " + p.getRecipient());
        } else {
            vh.tvDate.setText("");
        }

        return convertView;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Holds the name and date views, found once per inflated row.
     */
    static class ViewHolder {
        TextView tvName, tvDate;

        public ViewHolder(View view) {
            tvName = (TextView) view.findViewById(R.id.tv_name);
            tvDate = (TextView) view.findViewById(R.id.tv_date);
        }
    }
}
