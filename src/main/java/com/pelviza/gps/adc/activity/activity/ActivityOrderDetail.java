/*
 * Shows one order's line items, note and client signature, and lets the user edit and save them or
 * delete the order. The line items are the shared list from MainApplication.getOrderDetails(): the
 * adapter renders it, showEnterPrice edits or appends entries in it, and the total is recomputed
 * from it. The done action confirms, then submitLocal writes the Order row, re-inserts every line
 * item under that order's id and clears the shared list. History working mode turns the screen
 * read-only by hiding the add, delete and done controls and ignoring signature and price taps. The
 * signature lives in mSignaturePath until saved, as either a file path or a base64 image string.
 */
package com.pelviza.gps.adc.activity.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.gesture.GestureOverlayView;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.pelviza.gps.adc.activity.MainApplication;
import com.pelviza.gps.adc.activity.R;
import com.pelviza.gps.adc.activity.adapter.AdapterOrderDetail;
import com.pelviza.gps.adc.activity.common.Constants;
import com.pelviza.gps.adc.activity.model.Order;
import com.pelviza.gps.adc.activity.model.OrderDetail;
import com.pelviza.gps.adc.activity.model.Product;
import com.pelviza.gps.adc.activity.util.CurrencyUtil;
import com.pelviza.gps.adc.activity.util.DateTimeUtil;
import com.pelviza.gps.adc.activity.util.FontIcons;
import com.pelviza.gps.adc.activity.util.MediaUtil;
import com.pelviza.gps.adc.activity.util.NumbericUtil;
import com.pelviza.gps.adc.activity.util.Util;
import com.joanzapata.iconify.IconDrawable;

import java.io.File;
import java.util.ArrayList;

public class ActivityOrderDetail extends ActivityBase implements View.OnClickListener {

    private AdapterOrderDetail mAdapter;

    private TextView mTvNoOne;
    private TextView mTvTotal;
    private TextView mTvSignature;
    private EditText mEdtNote;
    private ListView mLvItems;
    private ImageView mIvClear;
    /**
     * Stays null for a new order; it is created only in submitLocal.
     */
    private Order mOrder = null;
    /**
     * Zero means the order is not yet in the database; a positive id makes delete and save work on
     * the stored row.
     */
    private long mOrderId = 0;

    /**
     * In history mode the screen is read-only.
     */
    private int mWorkingMode = Constants.WORKING_MODE_NORMAL;
    /**
     * Chooses between updating and inserting the order row in submitLocal.
     */
    private boolean mIsEditMode = false;

    /**
     * Null means no signature. Clearing or drawing a signature only changes this field; the order
     * row gets it only when submitLocal runs.
     */
    private String mSignaturePath = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_detail);
        Intent intent = getIntent();
        if (intent != null && intent.getExtras() != null) {
            // getLong returns 0 when the extra is absent, so the screen then treats the order as
            // new.
            mOrderId = intent.getExtras().getLong("com.dvs.tick.extra.order_id");
            mIsEditMode = intent.getExtras().getBoolean("com.dvs.tick.extra.is_edit", false);
            mWorkingMode = intent.getExtras().getInt("com.dvs.tick.extra.working_mode", Constants.WORKING_MODE_NORMAL);
        }
        if (mOrderId > 0) {
            mOrder = MainApplication.getDatabaseHelper().getOrder(mOrderId);
        }
        // Starts from the stored signature so an existing order shows it and re-saves it
        // unchanged.
        mSignaturePath = mOrder != null ? mOrder.getSignature() : null;
        mTvNoOne = (TextView) findViewById(R.id.tv_no_one);
        mTvTotal = (TextView) findViewById(R.id.tv_total);
        mTvSignature = (TextView) findViewById(R.id.tv_signature);
        mLvItems = (ListView) findViewById(R.id.lv_items);
        mEdtNote = (EditText) findViewById(R.id.edt_note);
        mIvClear = (ImageView) findViewById(R.id.iv_clear);
        mIvClear.setImageDrawable(new IconDrawable(this, FontIcons.ic_undo).colorRes(R.color.icon_dark).actionBarSize());
        findViewById(R.id.tv_add).setOnClickListener(this);
        findViewById(R.id.btn_delete).setOnClickListener(this);
        findViewById(R.id.layout_signature).setOnClickListener(this);
        mIvClear.setOnClickListener(this);
        // Runs after every view field is bound, since refreshUi and setupSignature use them.
        refreshUi();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilds the adapter from the shared list, so items added while another screen was in
        // front appear with an updated total.
        refreshAdapter();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // No menu in history mode, so there is no done action to save from.
        if (mWorkingMode != Constants.WORKING_MODE_HISTORY) {
            getMenuInflater().inflate(R.menu.activity_order_detail, menu);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;

            case R.id.action_done:
                // Saving needs at least one entry with a positive quantity; for example quantities
                // 0 and 3 allow it, while 0 and 0 show the must-select message.
                boolean allowSave = MainApplication.getOrderDetails() != null && !MainApplication.getOrderDetails().isEmpty();
                if (allowSave) {
                    allowSave = false;
                    for (OrderDetail detail : MainApplication.getOrderDetails()) {
                        if (detail != null && detail.getQuantity() > 0) {
                            allowSave = true;
                        }
                    }
                }
                if (allowSave) {
                    showAlertDialog("", getString(R.string.message_confirm_save_order), new Runnable() {
                        @Override
                        public void run() {
                            submitLocal();
                        }
                    }, null);
                } else {
                    showAlertDialogPositive("", getString(R.string.message_must_select_product), null);
                }
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_delete:
                showAlertDialog("", getString(R.string.message_confirm_cancel_order), new Runnable() {
                    @Override
                    public void run() {
                        // For a stored order, the row is deleted only if it is found for the
                        // current user and agent.
                        if (mOrderId > 0) {
                            //delete orderId first
                            Order order = MainApplication.getDatabaseHelper()
                                    .getOrder(
                                            MainApplication.getUserId_2(),
                                            MainApplication.getAgent().getId(),
                                            mOrderId
                                    );
                            if (order != null) {
                                // After the delete the order is read again. Its line items are
                                // removed only when the row is really gone, and a toast reports
                                // either result.
                                MainApplication.getDatabaseHelper().deleteOrder(mOrderId);
                                //check result
                                order = MainApplication.getDatabaseHelper()
                                        .getOrder(
                                                MainApplication.getUserId_2(),
                                                MainApplication.getAgent().getId(),
                                                mOrderId
                                        );
                                if (order == null) {
                                    //remove all order detail dependence
                                    MainApplication.getDatabaseHelper().deleteOrderDetailByOrderId(mOrderId);
                                    Util.toast(
                                            ActivityOrderDetail.this,
                                            getString(R.string.message_delete_order_success));
                                } else {
                                    Util.toast(
                                            ActivityOrderDetail.this,
                                            getString(R.string.message_delete_order_failed));
                                }

                            }
                        } else {
                            //order detail in memory
                            MainApplication.setOrderDetails(null);
                        }
                        // Closes the screen after any confirmed cancel, including when the stored
                        // order was not found.
                        finish();
                    }
                }, null);
                break;

            case R.id.iv_clear:
                if (mWorkingMode != Constants.WORKING_MODE_HISTORY) {
                    showAlertDialog("", getString(R.string.message_confirm_delete_signature), new Runnable() {
                        @Override
                        public void run() {
                            // Clearing only changes memory; the stored signature is replaced only
                            // when the order is saved.
                            if (mOrder != null) {
                                mOrder.setSignature(null);
                            }
                            mSignaturePath = null;
                            setupSignature();
                        }
                    }, null);
                }
                break;

            case R.id.layout_signature:
                if (mWorkingMode != Constants.WORKING_MODE_HISTORY) {
                    showSignaturePopup();
                }
                break;

            case R.id.tv_add:
                startActivity(new Intent(this, ActivityProducts.class).putExtra(
                        "com.dvs.tick.extra.is_edit", true));
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // A first entry with order id 0 means the items have not been saved under an order, so
        // leaving asks for confirmation first.
        if (MainApplication.getOrderDetails() != null && !MainApplication.getOrderDetails().isEmpty()
                && MainApplication.getOrderDetails().get(0) != null && MainApplication.getOrderDetails().get(0).getOrderId() == 0) {
            showAlertDialog("", getString(R.string.message_confirm_order_unsave), new Runnable() {
                @Override
                public void run() {
                    // Goes through onNewBackPressed so this override, and its prompt, is not
                    // entered again.
                    onNewBackPressed();
                }
            }, null);
        } else {
            onNewBackPressed();
        }
    }

    private void refreshUi() {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDefaultDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // The empty message is set only here at creation, not on resume.
        mTvNoOne.setVisibility(
                MainApplication.getOrderDetails() == null
                        || MainApplication.getOrderDetails().isEmpty() ?
                        View.VISIBLE : View.GONE);
        mTvTotal.setText(CurrencyUtil.toCurrencyWithUnit(this, getTotalPrice()));
        refreshAdapter();
        mEdtNote.setEnabled(mWorkingMode != Constants.WORKING_MODE_HISTORY);
        mEdtNote.setText(mOrder != null && mOrder.getNote() != null && !mOrder.getNote().isEmpty() ? mOrder.getNote() : "");
        findViewById(R.id.tv_add).setVisibility(mWorkingMode == Constants.WORKING_MODE_HISTORY ? View.GONE : View.VISIBLE);
        findViewById(R.id.btn_delete).setVisibility(mWorkingMode == Constants.WORKING_MODE_HISTORY ? View.GONE : View.VISIBLE);
        if (mWorkingMode == Constants.WORKING_MODE_HISTORY) {
            mEdtNote.setHint("");
        }
        setupSignature();
    }

    /**
     * Sizes the ListView to the summed height of all its rows so it shows every row instead of
     * scrolling itself. measure(0, 0) asks each row for its unconstrained size; for example three
     * 100px rows with a 2px divider give 3 × 100 + 2 × 2 = 304px.
     */
    private void setListViewHeightBasedOnChildren() {
        if (mAdapter == null) {
            return;
        }
        int totalHeight = 0;
        for (int i = 0; i < mAdapter.getCount(); i++) {
            View listItem = mAdapter.getView(i, null, mLvItems);
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }

        ViewGroup.LayoutParams params = mLvItems.getLayoutParams();
        params.height = totalHeight + (mLvItems.getDividerHeight() * (mAdapter.getCount() - 1));
        mLvItems.setLayoutParams(params);
        mLvItems.requestLayout();
    }

    private void refreshAdapter() {
        // A new adapter is built on each call, so it always reflects the current shared list and
        // working mode.
        mAdapter = new AdapterOrderDetail(
                this, MainApplication.getOrderDetails(), mWorkingMode);
        mLvItems.setAdapter(mAdapter);
        setListViewHeightBasedOnChildren();
        updateTotalPrice();
    }

    /**
     * Calls the base back behaviour directly, without this class's unsaved-order prompt.
     */
    private void onNewBackPressed() {
        super.onBackPressed();
    }

    /**
     * Sums unit price times quantity over every entry, for example 2 × 15000 + 1 × 5000 = 35000;
     * it returns 0 for a null or empty list.
     */
    private long getTotalPrice() {
        long total = 0;
        if (MainApplication.getOrderDetails() != null && !MainApplication.getOrderDetails().isEmpty()) {
            for (OrderDetail item : MainApplication.getOrderDetails()) {
                total += item.getOrderUnitPrice() * item.getQuantity();
            }
        }
        return total;
    }

    public void updateTotalPrice() {
        mTvTotal.setText(CurrencyUtil.toCurrencyWithUnit(this, getTotalPrice()));
    }

    /**
     * The dialog cannot be cancelled with back, so it closes only through OK or Cancel. Only OK
     * keeps the drawing.
     */
    public void showSignaturePopup() {
        View dialogView = getLayoutInflater().inflate(R.layout.popup_signature, null);
        final GestureOverlayView gestureView = (GestureOverlayView) dialogView.findViewById(R.id.gesture_view);
        new AlertDialog.Builder(this, R.style.AppTheme_Dialog).setTitle(getString(R.string.client_signature)).
                setMessage("").setView(dialogView).setCancelable(false).
                setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        hideKeyboard();
                    }
                }).
                setPositiveButton(getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        hideKeyboard();
                        // The drawing cache turns the gesture view into a bitmap, which is kept as
                        // a base64 string and shown at once.
                        gestureView.setDrawingCacheEnabled(true);
                        mSignaturePath = MediaUtil.encodeTobase64(gestureView.getDrawingCache());
                        setupSignature();
                    }
                }).
                setNegativeButton(getString(R.string.btn_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        hideKeyboard();
                        dialog.dismiss();
                    }
                }).show();
    }

    /**
     * A stored order has its old line items deleted first because every current entry is inserted
     * again below. A new order is built from the current agent, user and visit and stamped with
     * the current time.
     */
    public void submitLocal() {
        if (mOrderId > 0 && mOrder != null) {
            ArrayList<OrderDetail> listDetails = MainApplication.getDatabaseHelper().getOrderDetailByOrderId(mOrder.getId());
            if (listDetails != null && listDetails.size() > 0) {
                MainApplication.getDatabaseHelper().deleteOrderDetailByOrderId(mOrder.getId());
            }
        } else {
            mOrder = new Order(MainApplication.getAgent().getId(), MainApplication.getUserId_2(), MainApplication.getVisit().getId());
            mOrder.setOrderDate("" + DateTimeUtil.getTime());
        }
        // Total, note and signature are taken from the screen for both new and existing orders.
        mOrder.setTotal(getTotalPrice());
        mOrder.setNote(mEdtNote.getText().toString() != null || !mEdtNote.getText().toString().isEmpty() ? mEdtNote.getText().toString() : "");
        mOrder.setSignature(mSignaturePath);
        // Edit mode updates the row and re-reads it by id. Otherwise the order is inserted with
        // paid amount 0, and the latest stored order is read back to get its generated id.
        if (mIsEditMode) {
            long result = MainApplication.getDatabaseHelper().update(mOrder);
            if (result > 0) {
                mOrder = MainApplication.getDatabaseHelper().getOrder(MainApplication.getUserId_2(), MainApplication.getAgent().getId(), mOrderId);
            }
        } else {
            mOrder.setPaidAmount(0);
            long result = MainApplication.getDatabaseHelper().insert(mOrder);
            if (result > 0) {
                mOrder = MainApplication.getDatabaseHelper().getLastestOrder();
            }
        }
        // If re-reading failed, mOrder is null: the screen stays open and the shared list is kept.
        if (mOrder != null) {
            if (MainApplication.getOrderDetails() != null && !MainApplication.getOrderDetails().isEmpty()) {
                for (OrderDetail item : MainApplication.getOrderDetails()) {
                    // Each entry is tied to the saved order's id before insert. The success toast
                    // appears only when there was at least one entry.
                    item.setOrderId(mOrder.getId());
                    MainApplication.getDatabaseHelper().insert(item);
                }
                Util.toast(ActivityOrderDetail.this, getString(R.string.message_order_saved_success));
            }
            // Clears the shared list before closing so the next screen does not reuse these items.
            MainApplication.setOrderDetails(null);
            finish();
        }

    }

    /**
     * Without a signature the text view fills the width and, outside history mode, prompts to
     * sign. With one, the image is drawn as the view's background and the undo icon is shown,
     * except in history mode.
     */
    public void setupSignature() {
        ViewGroup.LayoutParams params = mTvSignature.getLayoutParams();
        if (mSignaturePath == null) {
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            mTvSignature.setLayoutParams(params);
            mTvSignature.setText(mWorkingMode != Constants.WORKING_MODE_HISTORY ? getString(R.string.click_to_sign) : "");
            mTvSignature.setBackgroundResource(R.color.white);
            mIvClear.setVisibility(View.INVISIBLE);
        } else {
            mIvClear.setVisibility(mWorkingMode == Constants.WORKING_MODE_HISTORY ? View.INVISIBLE : View.VISIBLE);
            mTvSignature.setText("");
            Drawable drawable = null;
            // The signature is either a file path or a base64-encoded image
            File file = new File(mSignaturePath);
            // An existing file is loaded from disk; any other string is decoded as base64.
            if (file.exists()) {
                drawable = Drawable.createFromPath(mSignaturePath);
            } else {
                Bitmap bitmap = MediaUtil.encodedToBitmap(mSignaturePath);
                drawable = new BitmapDrawable(getResources(), bitmap);
            }
            if (drawable != null) {
                // Keeps the image's aspect ratio at the view's current inner height. For example,
                // a 400×100 image with height 120 and 10px padding on each side gives inner height
                // 100 and width 400 / 100 × 100 + 20 = 420.
                int srcWidth = drawable.getIntrinsicWidth();
                int srcHeight = drawable.getIntrinsicHeight();
                int desHeight = params.height - mTvSignature.getPaddingTop() - mTvSignature.getPaddingBottom();
                int desWidth = (int) ((srcWidth / (srcHeight * 1.0)) * desHeight + mTvSignature.getPaddingLeft() + mTvSignature.getPaddingRight());
                // When either computed size is 0 the view keeps its size, but the image is still
                // set as background.
                if (desHeight != 0 && desWidth != 0) {
                    params.width = desWidth;
                    params.height = desHeight + mTvSignature.getPaddingTop() + mTvSignature.getPaddingBottom();
                    mTvSignature.setLayoutParams(params);
                }
                mTvSignature.setBackgroundDrawable(drawable);
            } else {
                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                mTvSignature.setLayoutParams(params);
                mTvSignature.setText(R.string.click_to_sign);
                mTvSignature.setBackgroundResource(R.color.white);
            }

        }
    }

    /**
     * Opens a dialog to set quantity and unit price for a product. With baseItem null, a new entry
     * is appended to the shared list; otherwise baseItem is changed in place. Nothing happens in
     * history mode.
     */
    public void showEnterPrice(final Product product, final OrderDetail baseItem) {
        if (mWorkingMode == Constants.WORKING_MODE_HISTORY) {
            return;
        }
        View dialogView = getLayoutInflater().inflate(R.layout.popup_enter_price, null);
        final EditText edtNumber = (EditText) dialogView.findViewById(R.id.edt_number);
        final EditText edtOrderPrice = (EditText) dialogView.findViewById(R.id.edt_order_price);
        edtOrderPrice.addTextChangedListener(new TextWatcher() {
            // Holds the last text this watcher wrote, so the callback fired by its own setText is
            // recognised and not reformatted again.
            private String current = "";

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s != null && s.length() > 0 && !s.toString().equals(current)) {
                    // Strips dollar signs, commas, dots and minus signs to leave digits, then
                    // reformats the number with CurrencyUtil.toCurrency.
                    String money = s.toString().replaceAll("[$,.-]", "");
                    String formatted;
                    try {
                        formatted = CurrencyUtil.toCurrency(Long.parseLong(money));
                    } catch (NumberFormatException e) {
                        // Only signs or separators, or too many digits: left as typed, as an empty
                        // field is.
                        return;
                    }
                    current = formatted;
                    edtOrderPrice.setText(formatted);
                    // The cursor moves to the end only when the new text fits within the field's
                    // length.
                    if (formatted.length() <= edtOrderPrice.length()) {
                        edtOrderPrice.setSelection(formatted.length());
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        // A new item starts at quantity 0.
        edtNumber.setText(baseItem == null ? "0" : "" + baseItem.getQuantity());
        // Pre-fills the product's price for a new item or an unchanged price, otherwise the item's
        // own unit price. The watcher then formats it.
        edtOrderPrice.setText("" + (baseItem == null || baseItem.getOrderUnitPrice() == product.getPrice() ? product.getPrice() : baseItem.getOrderUnitPrice()));
        new AlertDialog.Builder(this, R.style.AppTheme_Dialog).
                setTitle(product.getName())
                .setMessage("")
                .setView(dialogView)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        hideKeyboard();
                    }
                })
                .setPositiveButton(getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        hideKeyboard();
                        boolean allowSave = true;
                        // Both fields are required. Each empty one shows its own message and
                        // nothing is saved, but the dialog still closes.
                        if (edtNumber.getText().toString() == null
                                || edtNumber.getText().toString().isEmpty()) {
                            allowSave = false;
                            Util.toast(ActivityOrderDetail.this, getString(R.string.message_enter_product_number));
                        }
                        if (edtOrderPrice.getText().toString() == null
                                || edtOrderPrice.getText().toString().isEmpty()) {
                            allowSave = false;
                            Util.toast(ActivityOrderDetail.this, getString(R.string.message_enter_order_price));
                        }
                        if (allowSave) {
                            //save order item for later submit
                            int quantity = NumbericUtil.toInt(edtNumber.getText().toString()) > 0 ? NumbericUtil.toInt(edtNumber.getText().toString()) : 0;
                            // At quantity 0 the typed price is ignored and the catalog price is
                            // kept.
                            long price = quantity > 0 ? CurrencyUtil.currencyToNumber(ActivityOrderDetail.this, edtOrderPrice.getText().toString()) : product.getPrice();
                            if (baseItem == null) {
                                OrderDetail item = new OrderDetail();
                                // A new entry has id -1 and gets its order id only when
                                // submitLocal saves it.
                                item.setId(-1);
                                item.setPid(product.getId());
                                item.setQuantity(quantity);
                                item.setOrderUnitPrice(price);
                                MainApplication.getOrderDetails().add(item);
                            } else {
                                baseItem.setQuantity(quantity);
                                baseItem.setOrderUnitPrice(price);
                            }
                            // Redraws the rows and the total from the changed shared list.
                            mAdapter.notifyDataSetChanged();
                            updateTotalPrice();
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
