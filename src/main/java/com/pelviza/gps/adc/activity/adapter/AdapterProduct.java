/*
 * Binds product categories and their products to a two-level expandable list. Each category is a
 * group, and its children are the products stored in the sparse array under the category id cast
 * to int. Each product row reads and edits the order-detail list held by the hosting
 * ActivityProducts, so the context passed in must be that activity. Plus and minus taps change a
 * detail's quantity, may post message 1 to the handler, and call notifyDataSetChanged so every row
 * is rebound from the updated details. The category with the default group id is moved to the top
 * once, at construction.
 */
package com.pelviza.gps.adc.activity.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelviza.gps.adc.activity.R;
import com.pelviza.gps.adc.activity.activity.ActivityProducts;
import com.pelviza.gps.adc.activity.common.Constants;
import com.pelviza.gps.adc.activity.model.Category;
import com.pelviza.gps.adc.activity.model.OrderDetail;
import com.pelviza.gps.adc.activity.model.Product;
import com.pelviza.gps.adc.activity.util.CurrencyUtil;
import com.pelviza.gps.adc.activity.util.FontIcons;
import com.joanzapata.iconify.IconDrawable;

import java.util.ArrayList;

public class AdapterProduct extends BaseExpandableListAdapter {

    private Context mContext;

    private ArrayList<Category> mCategories;

    private SparseArray<ArrayList<Product>> mProducts;

    private LayoutInflater mInflater;

    private Handler mHandler;

    /**
     * Null category or product collections are replaced with empty ones, so the count methods need
     * no null checks on the fields themselves. The category list is reordered in place, so the
     * caller's list ends up in the same order.
     */
    public AdapterProduct(
            Context context,
            Handler handler,
            ArrayList<Category> categories,
            SparseArray<ArrayList<Product>> products) {

        mContext = context;

        mCategories = categories;

        mProducts = products;

        if (mCategories == null) {
            mCategories = new ArrayList<>();
        }

        if (mProducts == null) {
            mProducts = new SparseArray<>();
        }

        // Move the category with id 0 to the top of the list
        if (mCategories != null && !mCategories.isEmpty()) {

            int index = -1;

            // The loop does not break, so if several categories carry the default id the last one
            // is moved. For example, ids [3, 0, 5] become [0, 3, 5].
            for (int i = 0; i < mCategories.size(); i++) {

                if (mCategories.get(i) != null && mCategories.get(i).getId() == Constants.DEFAULT_NA_GROUP_ID) {
                    index = i;
                }
            }

            if (index != -1) {
                mCategories.add(0, mCategories.remove(index));
            }
        }

        mInflater = LayoutInflater.from(mContext);

        mHandler = handler;
    }

    /**
     * Throws if the category has no product list. The expandable list only asks for children the
     * count method reports, and that count is zero in that case.
     */
    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return mProducts.get((int) mCategories.get(groupPosition).getId()).get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    /**
     * Rows and their holders are reused through convertView, so each view property set on one
     * branch below must also be reset on the other.
     */
    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

        ViewChildHolder holder = null;

        if (convertView == null) {

            convertView = mInflater.inflate(R.layout.item_product, null);

            holder = new ViewChildHolder(mContext, convertView);

            convertView.setTag(holder);

        } else {
            holder = (ViewChildHolder) convertView.getTag();
        }

        // The details list is created on demand so that findOrderDetail and the plus handler
        // always have a list to search and append to.
        if (((ActivityProducts) mContext).getOrderDetails() == null) {
            ((ActivityProducts) mContext).setOrderDetails(new ArrayList<OrderDetail>());
        }

        final Product product = (Product) getChild(groupPosition, childPosition);
        final OrderDetail orderDetail = OrderDetail.findOrderDetail(
                product.getId(), ((ActivityProducts) mContext).getOrderDetails());

        holder.tvName.setText(product.getName());

        holder.tvPrice.setText(CurrencyUtil.toCurrencyWithUnit(
                mContext, null, product.getUnit(), product.getPrice()));

        // A detail whose unit price is zero is treated like no detail: the amount shows "0" and
        // only the symbol appears in the total.
        if (orderDetail != null && orderDetail.getOrderUnitPrice() != 0) {

            // A stored quantity of zero leaves the amount field empty rather than showing 0.
            holder.tvAmount.setText(orderDetail.getQuantity() > 0 ? "" + orderDetail.getQuantity() : "");

            // For example, quantity 3 at unit price 1500 gives 4500; a product at or below zero is
            // shown as 0.
            long orderTotal = orderDetail.getQuantity() * orderDetail.getOrderUnitPrice();

            setDetailTotalText(
                    mContext.getString(R.string.summary_symbol) + "  ",
                    CurrencyUtil.toCurrencyWithUnit(mContext, null, orderTotal <= 0 ? 0 : orderTotal),
                    holder.tvTotal);

        } else {
            holder.tvAmount.setText("0");
            setDetailTotalText(mContext.getString(R.string.summary_symbol), "", holder.tvTotal);
        }

        // When the order's unit price differs from the catalog price, the catalog price is struck
        // through and the order price is shown beside it. For example, a product listed at 2000
        // and ordered at 1800 shows both.
        if (orderDetail != null && orderDetail.getOrderUnitPrice() != product.getPrice()) {

            holder.tvPrice.setText(CurrencyUtil.toCurrencyWithUnit(
                    mContext, null, product.getUnit(), product.getPrice()));

            holder.tvPrice.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG);

            holder.tvOrderPrice.setText(CurrencyUtil.toCurrencyWithUnit(
                    mContext, null, product.getUnit(), orderDetail.getOrderUnitPrice()));

            holder.tvOrderPrice.setVisibility(View.VISIBLE);

        } else {

            holder.tvPrice.setText(CurrencyUtil.toCurrencyWithUnit(
                    mContext, null, product.getUnit(), product.getPrice()));

            // Setting the flags to anti-alias alone replaces the whole flag set, which clears a
            // strike-through left on a recycled row.
            holder.tvPrice.setPaintFlags(Paint.ANTI_ALIAS_FLAG);

            // INVISIBLE keeps the space the order price takes, so the row layout does not shift
            // between bindings.
            holder.tvOrderPrice.setVisibility(View.INVISIBLE);
        }

        // The listener captures the detail found at bind time. After a new detail is added,
        // notifyDataSetChanged rebinds the row, so later taps capture and increment that detail
        // instead of adding another.
        holder.ibPlus.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                if (orderDetail != null) {
                    orderDetail.setQuantity(orderDetail.getQuantity() + 1);

                } else {

                    // A new detail gets id -1, quantity 1 and the current catalog price as its
                    // order unit price.
                    OrderDetail detail = new OrderDetail();
                    detail.setId(-1L);
                    detail.setPid(product.getId());
                    detail.setQuantity(1);
                    detail.setOrderUnitPrice(product.getPrice());

                    ((ActivityProducts) mContext).getOrderDetails().add(detail);
                }

                // Message 1 goes to the handler only for products priced above -1, while the list
                // is redrawn either way.
                if (product.getPrice() > -1) {

                    if (mHandler != null) {
                        Message msg = new Message();
                        msg.what = 1;
                        mHandler.sendMessage(msg);
                    }
                }

                notifyDataSetChanged();
            }
        });

        holder.ibMinus.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // Quantity stops at zero, and the detail stays in the list at zero. A tap on a
                // product with no detail changes no data.
                if (orderDetail != null) {
                    orderDetail.setQuantity(orderDetail.getQuantity() == 0 ? 0 : orderDetail.getQuantity() - 1);
                }

                if (product.getPrice() > -1) {

                    if (mHandler != null) {
                        Message msg = new Message();
                        msg.what = 1;
                        mHandler.sendMessage(msg);
                    }
                }

                notifyDataSetChanged();
            }
        });

        // Tapping the row hands the product and its detail, which may be null, to the activity.
        holder.layoutMain.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                ((ActivityProducts) mContext).showEnterPrice(product, orderDetail);
            }
        });

        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {

        // A category with no product list, or with an empty one, reports zero children.
        ArrayList<Product> products = mProducts.get((int) mCategories.get(groupPosition).getId());
        return products == null || products.isEmpty() ? 0 : products.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return mCategories.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return mCategories == null || mCategories.isEmpty() ? 0 : mCategories.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

        ViewGroupHolder holder = null;

        if (convertView == null) {

            convertView = mInflater.inflate(R.layout.item_category, null);

            holder = new ViewGroupHolder(convertView);

            convertView.setTag(holder);

        } else {
            holder = (ViewGroupHolder) convertView.getTag();
        }

        Category category = (Category) getGroup(groupPosition);
        ArrayList<Product> products = mProducts.get((int) mCategories.get(groupPosition).getId());

        // Shows the collapse icon when the group is open and the expand icon otherwise. The icon
        // is hidden for a category without products, while the count still shows "0".
        holder.ivIcon.setImageDrawable(new IconDrawable(
                mContext,
                isExpanded ? FontIcons.ic_collapse : FontIcons.ic_expand)
                .colorRes(R.color.icon_dark)
                .actionBarSize());

        holder.tvChildNumber.setText(products == null || products.isEmpty() ? "0" : products.size() + "");

        holder.ivIcon.setVisibility(products == null || products.isEmpty() ? View.INVISIBLE : View.VISIBLE);

        holder.tvName.setText(category.getName());

        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * View holder pattern using to manipulate any View more easily.
     */
    static class ViewChildHolder {

        View layoutMain;

        TextView tvName;

        TextView tvAmount;

        TextView tvPrice;

        TextView tvOrderPrice;

        TextView tvTotal;

        ImageButton ibPlus;

        ImageButton ibMinus;

        /**
         * Looks up the row views once per inflated row and sets the plus and minus icons here,
         * because they never change between bindings.
         */
        public ViewChildHolder(Context context, View convertView) {

            layoutMain = convertView.findViewById(R.id.layout_main);
            tvName = (TextView) convertView.findViewById(R.id.tv_name);
            tvAmount = (TextView) convertView.findViewById(R.id.tv_amount);
            tvPrice = (TextView) convertView.findViewById(R.id.tv_price);
            tvTotal = (TextView) convertView.findViewById(R.id.tv_total);
            tvOrderPrice = (TextView) convertView.findViewById(R.id.tv_order_price);

            ibPlus = (ImageButton) convertView.findViewById(R.id.ib_plus);
            ibMinus = (ImageButton) convertView.findViewById(R.id.ib_minus);

            ibPlus.setImageDrawable(new IconDrawable(context, FontIcons.ic_add).colorRes(R.color.icon_dark).actionBarSize());
            ibMinus.setImageDrawable(new IconDrawable(context, FontIcons.ic_subtract).colorRes(R.color.icon_dark).actionBarSize());
        }
    }

    /**
     * View holder pattern using to manipulate any View more easily.
     */
    static class ViewGroupHolder {

        TextView tvName;

        TextView tvChildNumber;

        ImageView ivIcon;

        public ViewGroupHolder(View convertView) {

            tvName = (TextView) convertView.findViewById(R.id.tv_name);
            // In the category layout, the child count is shown in the view with id tv_total.
            tvChildNumber = (TextView) convertView.findViewById(R.id.tv_total);
            ivIcon = (ImageView) convertView.findViewById(R.id.iv_icon);
        }
    }

    /**
     * Joins both parts and colors them black from the end of part1 to the end of the text. For
     * example, a 3-character part1 with part2 "4,500" colors characters 3 to 8. Null parts count
     * as empty, and an empty part2 leaves only part1 in its default color.
     */
    private void setDetailTotalText(String part1, String part2, TextView textView) {

        if (part1 == null) {
            part1 = "";
        }

        if (part2 == null) {
            part2 = "";
        }

        // The second part is drawn in black
        Spannable spannable = new SpannableString(part1 + part2);
        spannable.setSpan(
                new ForegroundColorSpan(mContext.getResources().getColor(android.R.color.black)),
                part1.length(),
                spannable.length(), 0);

        textView.setText(spannable);
    }
}
