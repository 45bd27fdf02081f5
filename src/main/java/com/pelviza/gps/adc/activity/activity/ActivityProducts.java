/*
 * Lets the user build or edit an order by choosing products grouped by category. onCreate loads
 * categories and products from the database helper and fills a working list, mOrderDetails, with
 * OrderDetail.clone of each detail held by MainApplication. The products are then shown in an
 * expandable list that search rebuilds on every query change. The adapter gets this activity and
 * mHandler, and a message with what == 1 recomputes the total line. showEnterPrice edits the
 * working list through a dialog, and the done action writes the lines with positive quantity back
 * to MainApplication, then either opens the order detail screen or, in edit mode, only closes.
 */
package com.pelviza.gps.adc.activity.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.SparseArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;

import com.pelviza.gps.adc.activity.MainApplication;
import com.pelviza.gps.adc.activity.R;
import com.pelviza.gps.adc.activity.adapter.AdapterProduct;
import com.pelviza.gps.adc.activity.model.Category;
import com.pelviza.gps.adc.activity.model.OrderDetail;
import com.pelviza.gps.adc.activity.model.Product;
import com.pelviza.gps.adc.activity.util.CurrencyUtil;
import com.pelviza.gps.adc.activity.util.FontIcons;
import com.pelviza.gps.adc.activity.util.NumbericUtil;
import com.pelviza.gps.adc.activity.util.StringUtil;
import com.pelviza.gps.adc.activity.util.Util;
import com.joanzapata.iconify.IconDrawable;

import java.util.ArrayList;

public class ActivityProducts extends ActivityBase implements ExpandableListView.OnChildClickListener {
    private ArrayList<Category> mCategories;
    /**
     * Keyed by the category id cast to int; holds an entry only for categories that have at least
     * one product.
     */
    private SparseArray<ArrayList<Product>> mProducts;
    private ArrayList<Product> mAllProducts;
    /**
     * Rebuilt by each search that has products to scan and passed to the adapter; it stays null
     * until such a search runs.
     */
    private SparseArray<ArrayList<Product>> mProductSearch = null;
    /**
     * Working order lines; MainApplication's list is replaced from these only in gotoOrderDetails.
     */
    private ArrayList<OrderDetail> mOrderDetails = new ArrayList<OrderDetail>();
    /**
     * When true, the done action closes this screen without starting ActivityOrderDetail.
     */
    private boolean mIsEditMode = false;

    private AdapterProduct mAdapter;
    private TextView mTvTotal;
    private ExpandableListView mLvItems;
    private View mNoOne;

    /**
     * Message code 1 refreshes the quantity and price summary; every other code is ignored.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    getNumberAndPriceOfProduct();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_products);
        if (getIntent() != null && getIntent().getExtras() != null) {
            // Edit mode comes from this boolean extra and defaults to false when the extra is
            // absent.
            mIsEditMode = getIntent().getExtras().getBoolean("com.dvs.tick.extra.is_edit", false);
        }
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDefaultDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        mNoOne = findViewById(R.id.tv_no_one);
        mTvTotal = (TextView) findViewById(R.id.tv_total);
        mLvItems = (ExpandableListView) findViewById(R.id.lv_items);
        mCategories = MainApplication.getDatabaseHelper().getAllCategories();
        mAllProducts = MainApplication.getDatabaseHelper().getAllProducts();
        // Fills mProducts one database query per category, skipping categories with no products.
        if (mCategories != null && mCategories.size() > 0) {
            mProducts = new SparseArray<ArrayList<Product>>();
            for (Category category : mCategories) {
                ArrayList<Product> products = MainApplication.getDatabaseHelper().getProductByCategory(category.getId());
                if (products != null && products.size() > 0) {
                    mProducts.put((int) category.getId(), products);
                }
            }
        }
        // Both collections are made non-null so later code can iterate them without checks.
        if (mCategories == null) {
            mCategories = new ArrayList<Category>();
        }
        if (mProducts == null) {
            mProducts = new SparseArray<ArrayList<Product>>();
        }
        // Starts from the order already held by the application, so reopening the screen shows the
        // earlier quantities.
        if (MainApplication.getOrderDetails() != null && !MainApplication.getOrderDetails().isEmpty()) {
            for (OrderDetail orderDetail : MainApplication.getOrderDetails()) {
                mOrderDetails.add(OrderDetail.clone(orderDetail));
            }
        }
        refreshUi();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_products, menu);
        if (menu != null) {
            menu.findItem(R.id.action_search).setIcon(new IconDrawable(this, FontIcons.ic_search)
                    .colorRes(android.R.color.white).actionBarSize());
            menu.findItem(R.id.action_done).setIcon(new IconDrawable(this, FontIcons.ic_done)
                    .colorRes(android.R.color.white).actionBarSize());

            SearchView searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
            // Without an unbounded max width the expanded search view would not fill the action
            // bar.
            searchView.setMaxWidth(Integer.MAX_VALUE);
            searchView.setQueryHint(getString(R.string.find_product));
            // Every text change re-runs search; both callbacks return false, so the view's default
            // handling also runs.
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    return false;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    search(newText);
                    return false;
                }
            });
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The home arrow behaves exactly like the back button.
                onBackPressed();
                return true;
            case R.id.action_done:
                gotoOrderDetails();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Update the UI
     */
    private void refreshUi() {
        // The empty view depends only on categories, so it shows when there are no categories even
        // if products exist.
        mNoOne.setVisibility(mCategories == null || mCategories.isEmpty() ? View.VISIBLE : View.GONE);
        getNumberAndPriceOfProduct();
        //hide the default indicator
        mLvItems.setIndicatorBounds(0, 0);
        mLvItems.setOnChildClickListener(this);
        // An empty query matches every product, since any string contains "", so the first list
        // shows all products.
        search("");
    }

    @Override
    public boolean onChildClick(ExpandableListView expandableListView, View view, int groupPosition, int childPosition, long id) {
        // Returning false leaves child clicks unconsumed.
        return false;
    }

    public ArrayList<OrderDetail> getOrderDetails() {
        return mOrderDetails;
    }

    public void setOrderDetails(ArrayList<OrderDetail> orderDetails) {
        this.mOrderDetails = orderDetails;
    }

    /**
     * Builds the groups in the order their first matching product appears. For example, if
     * matching products A (category 3), B (category 5) and C (category 3) are found, categories
     * becomes [3, 5] and mProductSearch becomes {3: [A, C], 5: [B]}.
     */
    private void search(String query) {
        if (query == null) {
            query = "";
        }
        ArrayList<Category> categories = new ArrayList<Category>();
        ArrayList<Product> products = new ArrayList<Product>();
        // With no products, mProductSearch keeps its previous value and categories stays empty.
        if (mAllProducts != null && !mAllProducts.isEmpty()) {
            mProductSearch = new SparseArray<ArrayList<Product>>();
            for (Product product : mAllProducts) {
                // A product matches when its name or SKU contains the trimmed query, ignoring
                // case and accents.
                if (StringUtil.removeAccent(product.getName().toLowerCase()).contains(StringUtil.removeAccent(query.trim().toLowerCase()))
                        || StringUtil.removeAccent(product.getSku().toLowerCase()).contains(StringUtil.removeAccent(query.trim().toLowerCase()))) {
                    // A product whose category is not in mCategories is given a placeholder
                    // category with id 0 and an empty name. setCategoryId changes the product
                    // object in mAllProducts itself, so it stays in the placeholder group for
                    // later searches.
                    Category category = find(product.getCategoryId());
                    if (category == null) {
                        category = new Category(0, "");
                        product.setCategoryId(category.getId());
                    }
                    products.add(product);
                    // Each placeholder is a new object, but addCategory compares ids, so all such
                    // products share one group.
                    addCategory(category, categories);
                }
            }
            // Second pass: splits the matched products into one list per kept category, matching
            // on category id.
            for (Category category : categories) {
                if (category == null) {
                    continue;
                }
                ArrayList<Product> arrProduct = new ArrayList<Product>();
                for (Product product : products) {
                    if (product != null && product.getCategoryId() == category.getId()) {
                        arrProduct.add(product);
                    }
                }
                if (arrProduct.size() > 0) {
                    mProductSearch.put((int) category.getId(), arrProduct);
                }
            }
        }
        // A new adapter is built on each search and every group is expanded, so all matches are
        // visible at once.
        mAdapter = new AdapterProduct(this, mHandler, categories, mProductSearch);
        mLvItems.setAdapter(mAdapter);
        for (int i = 0; i < mAdapter.getGroupCount(); i++) {
            mLvItems.expandGroup(i);
        }
    }

    /**
     * Adds the category unless one with the same id is already present, keeping first-seen order;
     * null is ignored.
     */
    private void addCategory(Category category, ArrayList<Category> categories) {
        if (category == null) {
            return;
        }
        if (categories == null) {
            categories = new ArrayList<Category>();
        }
        if (!categories.isEmpty()) {
            boolean isContain = false;
            for (Category tempCategory : categories) {
                if (tempCategory != null && tempCategory.getId() == category.getId()) {
                    isContain = true;
                    break;
                }
            }
            if (!isContain) {
                categories.add(category);
            }
        } else {
            categories.add(category);
        }
    }

    /**
     * Linear scan of mCategories by id; returns null when the id is absent or the list is empty.
     */
    private Category find(long categoryId) {
        if (mCategories != null && !mCategories.isEmpty()) {
            for (Category category : mCategories) {
                if (category != null && category.getId() == categoryId) {
                    return category;
                }
            }
        }
        return null;
    }

    /**
     * Get number and price of product
     */
    public void getNumberAndPriceOfProduct() {
        if (mOrderDetails != null) {
            int orderNumber = 0;
            long orderPrice = 0;
            for (OrderDetail orderDetail : mOrderDetails) {
                orderNumber += orderDetail.getQuantity();
                orderPrice += orderDetail.getQuantity() * orderDetail.getOrderUnitPrice();
            }
            String strNum = orderNumber + " " + getString(R.string.number_and_price_summary_title) + " ";
            String strPrice = "(" + CurrencyUtil.toCurrencyWithUnit(this, null, orderPrice) + ")";
            Spannable spannable = new SpannableString(strNum + strPrice);
            // Only the bracketed price part, from the end of strNum to the end of the text, is
            // colored.
            spannable.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.second)),
                    strNum.length(), spannable.length(), 0);
            mTvTotal.setText(spannable);
        }
    }

    /**
     * An order is accepted only when at least one line has a quantity above zero; otherwise an
     * alert asks the user to choose a product.
     */
    private void gotoOrderDetails() {
        boolean isValid = true;
        if (mOrderDetails == null || mOrderDetails.isEmpty()) {
            isValid = false;
        }
        if (isValid) {
            boolean isEmptyOrder = true;
            for (OrderDetail orderDetail : mOrderDetails) {
                if (orderDetail != null && orderDetail.getQuantity() > 0) {
                    isEmptyOrder = false;
                    break;
                }
            }
            if (isEmptyOrder) {
                isValid = false;
            }
        }
        if (isValid) {
            // MainApplication's list is replaced by a new list holding only the positive-quantity
            // line objects; lines left at zero are dropped here.
            MainApplication.setOrderDetails(new ArrayList<OrderDetail>());
            for (OrderDetail orderDetail : mOrderDetails) {
                if (orderDetail != null && orderDetail.getQuantity() > 0) {
                    MainApplication.getOrderDetails().add(orderDetail);
                }
            }
            // Both paths finish this activity, but only the non-edit path first starts the order
            // detail screen.
            if (!mIsEditMode) {
                startActivity(new Intent(ActivityProducts.this, ActivityOrderDetail.class));
            }
            finish();
        } else {
            showAlertDialogPositive("", getString(R.string.message_must_select_product), null);
        }
    }

    /**
     * Shows a dialog to set the quantity and unit price of one product; orderDetail is null when
     * the product has no line yet.
     */
    public void showEnterPrice(final Product product, final OrderDetail orderDetail) {
        View view = getLayoutInflater().inflate(R.layout.popup_enter_price, null);
        final EditText edtNumber = (EditText) view.findViewById(R.id.edt_number);
        final EditText edtOrderPrice = (EditText) view.findViewById(R.id.edt_order_price);
        edtOrderPrice.addTextChangedListener(new TextWatcher() {
            // Holds the last formatted text, so the setText below, which calls this watcher again,
            // stops at the equality check instead of looping.
            private String current = "";

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                if (charSequence != null && charSequence.length() > 0 && !charSequence.toString().equals(current)) {
                    // Removes the characters $ , . and -, leaving the digits to be parsed and
                    // formatted again with CurrencyUtil.toCurrency.
                    String cleanString = charSequence.toString().replaceAll("[$,.-]", "");
                    String formated;
                    try {
                        formated = CurrencyUtil.toCurrency(Long.parseLong(cleanString));
                    } catch (NumberFormatException e) {
                        // Only signs or separators, or too many digits: left as typed, as an empty
                        // field is.
                        return;
                    }
                    current = formated;
                    edtOrderPrice.setText(formated);
                    // Moves the cursor to the end only when that position fits in the field's
                    // current text.
                    if (formated.length() <= edtOrderPrice.length()) {
                        edtOrderPrice.setSelection(formated.length());
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        // A new line starts at quantity 0.
        edtNumber.setText(orderDetail == null ? "0" : orderDetail.getQuantity() + "");
        // When the two prices are equal both branches give the same number, so this shows the
        // line's price if there is a line and the catalog price otherwise. Setting the text runs
        // the watcher, so the field shows the formatted price.
        edtOrderPrice.setText(orderDetail != null && orderDetail.getOrderUnitPrice() != product.getPrice() ? orderDetail.getOrderUnitPrice() + "" : product.getPrice() + "");
        new AlertDialog.Builder(this, R.style.AppTheme_Dialog)
                .setTitle(product.getName())
                .setMessage("")
                .setView(view)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        // The keyboard is hidden however the dialog closes.
                        hideKeyboard();
                    }
                })
                .setPositiveButton(getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        hideKeyboard();
                        // Both empty checks always run, so both toasts can appear, and either one
                        // blocks saving.
                        boolean isValidate = true;
                        if (edtNumber.getText().toString() == null || edtNumber.getText().toString().isEmpty()) {
                            Util.toast(ActivityProducts.this, getString(R.string.message_enter_product_number));
                            isValidate = false;
                        }
                        if (edtOrderPrice.getText().toString() == null || edtOrderPrice.getText().toString().isEmpty()) {
                            Util.toast(ActivityProducts.this, getString(R.string.message_enter_order_price));
                            isValidate = false;
                        }
                        if (isValidate) {
                            // Values not above zero become 0.
                            int quantity = NumbericUtil.toInt(edtNumber.getText().toString()) > 0 ? NumbericUtil.toInt(edtNumber.getText().toString()) : 0;
                            // A quantity of 0 resets the price to the catalog price; otherwise the
                            // formatted field text is turned back into a number with
                            // currencyToNumber.
                            long orderPrice = quantity > 0 ? CurrencyUtil.currencyToNumber(ActivityProducts.this, edtOrderPrice.getText().toString()) : product.getPrice();
                            // A new line gets id -1 and is appended; an existing line is changed
                            // in place, and a zero quantity keeps it in the working list until
                            // gotoOrderDetails drops it.
                            if (orderDetail == null) {
                                OrderDetail orderDetail = new OrderDetail();
                                orderDetail.setId(-1);
                                orderDetail.setPid(product.getId());
                                orderDetail.setQuantity(quantity);
                                orderDetail.setOrderUnitPrice(orderPrice);
                                mOrderDetails.add(orderDetail);
                            } else {
                                orderDetail.setQuantity(quantity);
                                orderDetail.setOrderUnitPrice(orderPrice);
                            }
                            // Refreshes the total and redraws the list so the change shows at
                            // once.
                            getNumberAndPriceOfProduct();
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                })
                .setNegativeButton(getString(R.string.btn_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        hideKeyboard();
                        dialog.dismiss();
                    }
                })
                .show();
    }
}
