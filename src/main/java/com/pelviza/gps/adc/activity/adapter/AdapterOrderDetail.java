/*
 * Lists the product lines of one order, sorted by product name, with quantity, unit price and a
 * delete icon. The adapter is tied to ActivityOrderDetail. The constructor uses that activity to
 * fill product names from the database. The delete icon asks it to confirm, then to update the
 * total price. Tapping a row asks it to open the price editor. The working mode decides whether
 * lines can be deleted. The caller's list is kept and sorted in place, so a deletion here also
 * removes the line from the caller's list.
 */
package com.pelviza.gps.adc.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelviza.gps.adc.activity.MainApplication;
import com.pelviza.gps.adc.activity.R;
import com.pelviza.gps.adc.activity.activity.ActivityOrderDetail;
import com.pelviza.gps.adc.activity.common.Constants;
import com.pelviza.gps.adc.activity.model.OrderDetail;
import com.pelviza.gps.adc.activity.model.Product;
import com.pelviza.gps.adc.activity.util.CurrencyUtil;
import com.pelviza.gps.adc.activity.util.FontIcons;
import com.joanzapata.iconify.IconDrawable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class AdapterOrderDetail extends BaseAdapter implements Comparator<OrderDetail> {

    private Context mContext;
    private LayoutInflater mInflater;
    private ArrayList<OrderDetail> mItems;
    /**
     * Compared with Constants.WORKING_MODE_HISTORY in getView. Any other value shows the delete
     * icon.
     */
    private int mWorkingMode = 0;

    public AdapterOrderDetail(Context context, ArrayList<OrderDetail> list, int workingMode) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        mItems = list;
        mWorkingMode = workingMode;
        if (mItems == null) {
            mItems = new ArrayList<>();
        }
        ((ActivityOrderDetail) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!mItems.isEmpty()) {
                    for (OrderDetail detail : mItems) {
                        if (detail != null) {
                            // A detail whose id matches no product keeps whatever name it already
                            // had.
                            Product p = MainApplication.getDatabaseHelper().getProductById(detail.getPid());
                            if (p != null) {
                                detail.setProductName(p.getName());
                            }
                        }
                    }
                }
            }
        });

        // The sort depends on the names set above, because compare orders by product name.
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

    /**
     * A null name counts as "".
     */
    @Override
    public int compare(OrderDetail lhs, OrderDetail rhs) {
        String lhsName = lhs.getProductName();
        String rhsName = rhs.getProductName();
        // Compares ignoring case, so "apple" sorts before "Banana". A line with a null name
        // compares as "" and sorts before any named line.
        return (lhsName == null ? "" : lhsName).compareToIgnoreCase(rhsName == null ? "" : rhsName);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_order_detail, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final OrderDetail detail = (OrderDetail) getItem(position);
        // The displayed name is looked up again through Product.findProduct, not read from the
        // detail. An unknown id shows an empty name, so a reused row does not keep another
        // product's name.
        final Product product = Product.findProduct(detail.getPid());
        if (product != null) {
            holder.tvName.setText(product.getName());
        } else {
            holder.tvName.setText("");
        }
        holder.tvAmount.setText("" + detail.getQuantity());
        // Shows the unit price only, not the quantity times the price.
        holder.tvOrderPrice.setText(CurrencyUtil.toCurrency(detail.getOrderUnitPrice()));
        // Working mode 1 is read-only: no delete button
        holder.ivDelete.setVisibility(mWorkingMode == Constants.WORKING_MODE_HISTORY ? View.GONE : View.VISIBLE);

        holder.ivDelete.setImageDrawable(new IconDrawable(mContext, FontIcons.ic_trash)
                .colorRes(R.color.icon_dark)
                .actionBarSize());
        // Deletion needs a confirmation dialog. The removal runs only in the confirm Runnable, and
        // null is passed for the other action.
        holder.ivDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ActivityOrderDetail) mContext).showAlertDialog("",
                        mContext.getString(R.string.message_confirm_delete_order_detail),
                        new Runnable() {
                            @Override
                            public void run() {
                                // Removes by the position captured when this row was bound. The
                                // total is recomputed on the shorter list, and then
                                // notifyDataSetChanged rebinds the visible rows so their captured
                                // positions match the list again.
                                mItems.remove(position);
                                ((ActivityOrderDetail) mContext).updateTotalPrice();
                                notifyDataSetChanged();
                            }
                        }, null);
            }
        });

        // Tapping the row passes the product and the detail to the price editor. The product is
        // null when the id matches no product.
        holder.layoutMain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Edit Order Price
                ((ActivityOrderDetail) mContext).showEnterPrice(product, detail);
            }
        });

        return convertView;
    }

    /**
     * Holds the row's container, text views and delete icon, found once per inflated row.
     */
    static class ViewHolder {
        View layoutMain;
        TextView tvName, tvAmount, tvOrderPrice;
        ImageView ivDelete;

        public ViewHolder(View view) {
            this.layoutMain = view.findViewById(R.id.layout_main);
            this.tvName = (TextView) view.findViewById(R.id.tv_name);
            this.tvAmount = (TextView) view.findViewById(R.id.tv_amount);
            this.tvOrderPrice = (TextView) view.findViewById(R.id.tv_order_price);
            this.ivDelete = (ImageView) view.findViewById(R.id.btn_delete);
        }
    }
}
