/*
 * Lists the orders stored for the current user's current visit. Tapping one loads its line items
 * into the shared list and opens ActivityOrderDetail in edit mode. The add action opens the
 * product screen. onResume clears the shared list and reloads, so returning from the detail screen
 * shows saved changes, and a new order starts with no leftover items.
 */
package com.pelviza.gps.adc.activity.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.pelviza.gps.adc.activity.MainApplication;
import com.pelviza.gps.adc.activity.R;
import com.pelviza.gps.adc.activity.adapter.AdapterOrder;
import com.pelviza.gps.adc.activity.model.Order;
import com.pelviza.gps.adc.activity.util.FontIcons;
import com.joanzapata.iconify.IconDrawable;

import java.util.ArrayList;

public class ActivityOrders extends ActivityBase implements AdapterView.OnItemClickListener {

    private ListView mLvItems;
    private View mNoOne;
    private AdapterOrder mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_orders);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(getString(R.string.order));
            getSupportActionBar().setDefaultDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        mNoOne = findViewById(R.id.tv_no_one);
        mLvItems = (ListView) findViewById(R.id.lv_items);
        mLvItems.setOnItemClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Dropping the shared list here means the add action begins an order with no items, and
        // unsaved items from the detail screen are discarded.
        MainApplication.setOrderDetails(null);
        loadData();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_orders, menu);
        if (menu != null) {
            menu.findItem(R.id.action_add).
                    setIcon(new IconDrawable(this, FontIcons.ic_add).colorRes(
                            android.R.color.white).actionBarSize());
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;

            case R.id.action_add:
                startActivity(new Intent(this, ActivityProducts.class));
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // The tapped row's order id comes from the adapter's list at that position.
        long orderId = ((AdapterOrder) adapterView.getAdapter()).getList().get(position).getId();
        // The detail screen reads its items from the shared list, so it must be filled before the
        // screen starts.
        MainApplication.setOrderDetails(MainApplication.getDatabaseHelper().getOrderDetailByOrderId(orderId));
        startActivity(new Intent(this, ActivityOrderDetail.class).
                putExtra(
                        "com.dvs.tick.extra.order_id",
                        orderId
                ).
                putExtra(
                        "com.dvs.tick.extra.is_edit",
                        true
                )
        );
    }

    public void loadData() {
        ArrayList<Order> list = MainApplication.getDatabaseHelper().getOrderByVisitId(MainApplication.getUserId_2(), MainApplication.getVisit().getId());
        // A null result is treated as no orders, so the empty message shows.
        if (list == null) {
            list = new ArrayList<>();
        }
        mAdapter = new AdapterOrder(this, list);
        mLvItems.setAdapter(mAdapter);
        refreshUi();
    }

    private void refreshUi() {
        mNoOne.setVisibility(mAdapter == null || mAdapter.getCount() == 0 ? View.VISIBLE : View.GONE);
    }
}
