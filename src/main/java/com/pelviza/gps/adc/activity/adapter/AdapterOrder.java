/*
 * Lists orders, each row showing its date, product quantity and total price. Quantity and total
 * are not read from the Order object. getView asks the database helper for both, by order id,
 * every time a row is bound. The caller's list is kept unsorted and not copied, and getList
 * returns that same instance.
 */
package com.pelviza.gps.adc.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelviza.gps.adc.activity.MainApplication;
import com.pelviza.gps.adc.activity.R;
import com.pelviza.gps.adc.activity.model.Order;
import com.pelviza.gps.adc.activity.util.CurrencyUtil;
import com.pelviza.gps.adc.activity.util.DateTimeUtil;
import com.pelviza.gps.adc.activity.util.NumbericUtil;

import java.util.ArrayList;

/**
 * Order list adapter
 */
public class AdapterOrder extends BaseAdapter {
    public static final int PAYMENT_NORMAL = 0;
    public static final int PAYMENT_HISTORY = 1;
    public static final int NO_PAYMENT = -1;

    private Context mContext;
    private LayoutInflater inflater;
    private ArrayList<Order> mItems;

    public AdapterOrder(Context context, ArrayList<Order> orders) {
        this.mContext = context;
        inflater = LayoutInflater.from(this.mContext);
        // No sorting is done, so rows appear in the caller's order. A null list becomes empty.
        this.mItems = orders;
        if (mItems == null) {
            mItems = new ArrayList<>();
        }
    }

    /**
     * Returns the backing list itself. Adding to or removing from it changes what the adapter
     * shows once notifyDataSetChanged is called.
     */
    public ArrayList<Order> getList() {
        return mItems;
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
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_order, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Order item = (Order) getItem(i);
        // A null entry skips all binding, so the row's texts stay as they were.
        if (item != null) {

            // The order date is a string holding a number. It is parsed to a long and shown as
            // day/month and time, while a null or empty string shows nothing.
            holder.tvDate.setText(item.getOrderDate() == null || item.getOrderDate().isEmpty() ? ""
                    : DateTimeUtil.toDateTime(
                    NumbericUtil.toLong(item.getOrderDate()), "dd/MM HH:mm"));
            // The empty-string prefix turns the quantity into text. setText with a bare int would
            // treat the number as a string resource id.
            holder.tvAmount.setText("" + MainApplication.getDatabaseHelper().getOrderProductQuantity(item.getId()));
            // The total is fetched from the database on each bind and formatted with a currency
            // unit.
            holder.tvTotalPrice.setText(CurrencyUtil.toCurrencyWithUnit(mContext, null,
                    MainApplication.getDatabaseHelper().getOrderTotalPrice(item.getId())));

        }
        return convertView;
    }

    /**
     * Holds the three text views, found once per inflated row.
     */
    static class ViewHolder {
        TextView tvDate, tvAmount, tvTotalPrice;

        public ViewHolder(View view) {
            this.tvDate = (TextView) view.findViewById(R.id.tv_date);
            this.tvAmount = (TextView) view.findViewById(R.id.tv_amount);
            this.tvTotalPrice = (TextView) view.findViewById(R.id.tv_total);
        }
    }
}
