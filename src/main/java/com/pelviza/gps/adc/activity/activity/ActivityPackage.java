/*
 * Shows one delivery package, loaded from the database by the id in the launching intent, and lets
 * the user sign for it, attach camera photos and submit it with status 1 (OK button) or -1 (Cancel
 * button). The bound service in mTickService sends a package only after the database update
 * succeeds. mMedias holds the photos taken in this session; it is kept across recreation, its
 * entries are removed when the user confirms leaving, and their paths are written into the package
 * on submit. In history mode the same screen is read-only: it shows the stored status and images
 * and hides the commands, the photo action and the context menu. Collapsing the app bar fades the
 * package info out and the toolbar title in.
 */
package com.pelviza.gps.adc.activity.activity;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.gesture.GestureOverlayView;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.MediaStore;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;

import com.pelviza.gps.adc.activity.MainApplication;
import com.pelviza.gps.adc.activity.R;
import com.pelviza.gps.adc.activity.adapter.AdapterMedia;
import com.pelviza.gps.adc.activity.common.Constants;
import com.pelviza.gps.adc.activity.fragment.FragmentImagePreview;
import com.pelviza.gps.adc.activity.location.LocationManager;
import com.pelviza.gps.adc.activity.model.Media;
import com.pelviza.gps.adc.activity.model.Package;
import com.pelviza.gps.adc.activity.service.TickService;
import com.pelviza.gps.adc.activity.util.DateTimeUtil;
import com.pelviza.gps.adc.activity.util.FontIcons;
import com.pelviza.gps.adc.activity.util.MediaUtil;
import com.pelviza.gps.adc.activity.util.PrefUtil;
import com.pelviza.gps.adc.activity.util.StorageUtil;
import com.pelviza.gps.adc.activity.util.Util;
import com.pelviza.gps.adc.activity.widget.WrappingGridView;
import com.google.android.material.appbar.AppBarLayout;
import com.joanzapata.iconify.IconDrawable;

import java.io.File;
import java.util.ArrayList;

/**
 * Listens to its own clicks and to the app bar's scroll offset, which drives the title and info
 * fades.
 */
public class ActivityPackage extends ActivityBase
        implements View.OnClickListener, AppBarLayout.OnOffsetChangedListener {

    private static final String TAG = ActivityPackage.class.getName();

    /**
     * Collapse fraction from 0 to 1 at which the toolbar title appears; below it the title is
     * hidden again.
     */
    private static final float PERCENTAGE_TO_SHOW_TITLE_AT_TOOLBAR = 0.4f;
    /**
     * Collapse fraction at which the main info layout is hidden. It is higher than the title
     * threshold, so between 0.4 and 0.6 both are shown.
     */
    private static final float PERCENTAGE_TO_HIDE_PACKAGE_INFO = 0.6f;
    /**
     * A duration of 0 makes every fade an instant switch of alpha.
     */
    private static final int ALPHA_ANIMATIONS_DURATION              = 0;
    /**
     * Request code that onActivityResult matches to recognise the camera result.
     */
    public static final int REQUEST_CODE_CAPTURE_PHOTO = 100;

    /**
     * The order is fixed: onRequestPermissionsResult reads grant indexes 0, 1 and 2 as camera,
     * write and read storage, and every request passes this whole array.
     */
    private String[] PERMISSIONS = {
            Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
    };

    private AppBarLayout mAppBarLayout;
    private View mLayoutMain, mLayoutStatus, mLayoutMoreInfo;

    private TextView mTvTitleName;
    private TextView mTvName;
    private TextView mTvSignature;

    private EditText mEdtContact;
    private EditText mEdtPhone;
    private EditText mEdtAddress;
    private EditText mEdtDate;
    private EditText mEdtNotice;
    private EditText mEdtNote;
    private EditText mEdtMoreInfo;
    private EditText mEdtStatus;

    private ImageView mIvCustomer, mIvPhone, mIvAddress, mIvCalendar, mIvNote, mIvClear;

    /**
     * Null until onServiceConnected runs, and set back to null on disconnect.
     */
    private TickService mTickService = null;

    /**
     * The package being shown and edited; save writes the form values into this object before
     * updating the database.
     */
    private Package mPackage = null;
    /**
     * Target file for a full-size capture, set in gotoCapturePhoto and read in onActivityResult.
     * It is saved in instance state because the activity may be rebuilt while the camera is open.
     */
    private Uri mImageUri = null;
    /**
     * Photos attached in this session. In history mode refreshUi replaces it with the package's
     * stored images.
     */
    private ArrayList<Media> mMedias = new ArrayList<>();

    private WrappingGridView mLvPhotos;

    /**
     * Read from the intent; WORKING_MODE_HISTORY turns every editing path off.
     */
    private int mWorkingMode = Constants.WORKING_MODE_NORMAL;
    /**
     * These two flags must match what refreshUi first shows (title hidden, info visible), so that
     * the offset handlers only animate real changes.
     */
    private boolean mIsTheTitleVisible = false;
    private boolean mIsThePackageInfoVisible = true;

    private LocationManager mLocationController;

    /**
     * Startup order matters: the package is loaded before any views exist, the views are bound
     * before refreshUi fills them, and saved media is restored after refreshUi so that it replaces
     * what refreshUi set.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        long packageId = -1;

        Bundle bundle = getIntent().getExtras();
        if (bundle == null) {
            finish();
            // Read as no package, which the check below also closes on.
            bundle = new Bundle();
        }
        // A missing id reads as -1, which is then passed to getPackage as is.
        packageId = bundle.getLong("com.dvs.tick.extra.package_id", -1);
        mWorkingMode = bundle.getInt("com.dvs.tick.extra.working_mode", Constants.WORKING_MODE_NORMAL);

        // Get package
        mPackage = MainApplication.getDatabaseHelper().getPackage(packageId);
        if (mPackage == null) {
            finish();
        }

        // Location updates start here only when the privilege's location value is 0. onDestroy
        // stops them.
        if (PrefUtil.getPrivilege().getLocation() == 0) startUpdateLocation();

        setContentView(R.layout.activity_package);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // With flags 0 the binding does not create TickService. mTickService is set only once the
        // service is running and the connection callback fires.
        bindService(new Intent(this, TickService.class), mTickServiceConnection, 0);

        mAppBarLayout = (AppBarLayout) findViewById(R.id.appbar_layout);
        mLayoutMain = findViewById(R.id.layout_main);
        mLayoutStatus = findViewById(R.id.layout_status);

        mLayoutMoreInfo = findViewById(R.id.layout_more_info);
        mLvPhotos = (WrappingGridView) findViewById(R.id.lv_images);

        mTvTitleName = (TextView) findViewById(R.id.tv_title_name);
        mTvName = (TextView) findViewById(R.id.tv_name);
        mTvSignature = (TextView) findViewById(R.id.tv_signature);

        mEdtContact = (EditText) findViewById(R.id.edt_contact);
        mEdtPhone = (EditText) findViewById(R.id.edt_phone);
        mEdtAddress = (EditText) findViewById(R.id.edt_address);
        mEdtDate = (EditText) findViewById(R.id.edt_date);
        mEdtNotice = (EditText) findViewById(R.id.edt_notice);
        mEdtNote = (EditText) findViewById(R.id.edt_note);
        mEdtStatus = (EditText) findViewById(R.id.edt_status);

        mEdtMoreInfo = (EditText) findViewById(R.id.edt_more_info);

        mIvCustomer = (ImageView) findViewById(R.id.iv_customer);
        mIvPhone = (ImageView) findViewById(R.id.iv_phone);
        mIvAddress = (ImageView) findViewById(R.id.iv_address);
        mIvCalendar = (ImageView) findViewById(R.id.iv_calendar);
        mIvNote = (ImageView) findViewById(R.id.iv_note);
        mIvClear = (ImageView) findViewById(R.id.iv_clear);
        // The clear icon is drawn once here. refreshUi sets only the other icons.
        mIvClear.setImageDrawable(new IconDrawable(this, FontIcons.ic_undo).colorRes(R.color.icon_dark).actionBarSize());

        mAppBarLayout.addOnOffsetChangedListener(this);

        findViewById(R.id.layout_signature).setOnClickListener(this);
        findViewById(R.id.btn_ok).setOnClickListener(this);
        findViewById(R.id.btn_cancel).setOnClickListener(this);
        mIvClear.setOnClickListener(this);

        // Long-press on a photo opens the context menu built in onCreateContextMenu.
        registerForContextMenu(mLvPhotos);

        mLvPhotos.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle args = new Bundle();
                // The preview gets the whole list and the tapped index, so it can open at that
                // photo.
                args.putSerializable("medias", mMedias);
                args.putInt("position", position);

                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                FragmentImagePreview newFragment = FragmentImagePreview.newInstance();
                newFragment.setArguments(args);
                newFragment.show(ft, "slideshow");
            }
        });

        // Fills the views from mPackage. With a null package it sets only the action bar and
        // returns.
        refreshUi();

        if (savedInstanceState != null) {
            // The screen was rebuilt while the camera app was in front: the capture's target and
            // the photos taken so far come back before its result arrives.
            mImageUri = savedInstanceState.getParcelable("image_uri");
            mMedias = (ArrayList<Media>) savedInstanceState.getSerializable("medias");
            refreshImagesAdapter();
        }
    }

    /**
     * Keeps the pending capture target and the session photos, which onCreate reads back by the
     * same keys.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("image_uri", mImageUri);
        outState.putSerializable("medias", mMedias);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        // History mode returns before inflating, so long-press gives no remove action there.
        if (mWorkingMode == Constants.WORKING_MODE_HISTORY) return;

        if (v.getId() == R.id.lv_images) {
            MenuInflater inflater = getMenuInflater();
            inflater.inflate(R.menu.activity_note_context, menu);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {

        // Holds the grid position of the long-pressed photo; the dialog callback uses it later to
        // pick the entry.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        switch (item.getItemId()) {
            case R.id.action_remove:
                if (mLvPhotos.getAdapter() != null && mLvPhotos.getAdapter().getCount() > 0) {
                    showAlertDialog("", getString(R.string.message_confirm_remove_picture),
                                    new Runnable() {
                                        @Override
                                        public void run() {
                                            Media media = (Media) ((AdapterMedia)mLvPhotos.getAdapter()).getItem(info.position);

                                            // The entry leaves the list only when its own remove
                                            // reports success. Otherwise list and grid stay as
                                            // they were.
                                            if (media != null && media.remove(ActivityPackage.this)) {
                                                mMedias.remove(media);
                                                refreshImagesAdapter();
                                            }
                                        }
                                    }, null);
                }

                return true;
        }
        return super.onContextItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The photo action exists only outside history mode, so onOptionsItemSelected gets
        // action_photo only when capture is allowed.
        if (mWorkingMode != Constants.WORKING_MODE_HISTORY) {
            getMenuInflater().inflate(R.menu.activity_package, menu);

            if (menu != null && menu.size() > 0) {
                menu.findItem(R.id.action_photo)
                        .setIcon(new IconDrawable(this, FontIcons.ic_photo)
                                .colorRes(android.R.color.white)
                                .actionBarSize());
            }
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.action_photo:
                // Starts the permission chain; the camera opens only once all three permissions
                // pass.
                gotoCapturePhoto();

                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * OK and Cancel both go through save and differ only in the status they store: 1 or -1.
     */
    @Override
    public void onClick(View v) {
        final int id = v.getId();

        switch (id) {
            case R.id.layout_signature:
                if (mWorkingMode != Constants.WORKING_MODE_HISTORY) showSignaturePopup();

                break;
            case R.id.btn_ok:
                // Status 1 later shows as delivered in history mode; any other value shows as
                // canceled.
                save(1);

                break;
            case R.id.btn_cancel:
                save(-1);

                break;
            case R.id.iv_clear:
                if (mWorkingMode != Constants.WORKING_MODE_HISTORY) {
                    // Clearing drops the stored signature, redraws the empty box and reopens the
                    // pad. Cancelling the pad afterwards leaves the signature empty.
                    mPackage.setSignature(null);

                    setupSignature();
                    showSignaturePopup();
                }

                break;
            default:

                break;
        }
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int offset) {
        // While the bar collapses, offset runs from 0 down to -maxScroll, so percentage runs from 0
        // to 1. Example: a range of 400 and offset -200 give 0.5. The title shows (0.5 ≥ 0.4) and the
        // info stays (0.5 < 0.6). With a range of 0, 0/0 gives NaN, which fails both ≥ tests.
        int maxScroll = appBarLayout.getTotalScrollRange();
        float percentage = (float) Math.abs(offset) / (float) maxScroll;

        handleToolbarTitleVisibility(percentage);
        handlePackageInfoVisibility(percentage);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Each code matches the check that failed in gotoCapturePhoto, and each reads the result of
        // its own permission: PERMISSIONS is always requested whole. On a grant,
        // gotoCapturePhoto runs all checks again and asks for the next missing permission with its
        // own code. On a denial, the dialog asks again with the same code, so this repeats until
        // the user grants.
        switch (requestCode) {
            case REQUEST_CODE_PERMISSION_CAMERA:
                // An empty grantResults, as on an interrupted request, fails the length check and
                // leads to the dialog.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    gotoCapturePhoto();
                } else {
                    showAlertDialogPositive("", getString(R.string.message_must_grant_camera_permission),
                                            new Runnable() {
                                                @Override
                                                public void run() {
                                                    ActivityCompat.requestPermissions(ActivityPackage.this, PERMISSIONS, REQUEST_CODE_PERMISSION_CAMERA);
                                                }
                                            });
                }

                break;
            case REQUEST_CODE_PERMISSION_WRITE_EXTERNAL_STORAGE:
                // Index 1 is WRITE_EXTERNAL_STORAGE in PERMISSIONS; the length check guards short
                // or empty results.
                if (grantResults.length > 1 && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    gotoCapturePhoto();
                } else {
                    showAlertDialogPositive("", getString(R.string.message_must_grant_write_external_storage_permission),
                                            new Runnable() {
                                                @Override
                                                public void run() {
                                                    ActivityCompat.requestPermissions(ActivityPackage.this, PERMISSIONS, REQUEST_CODE_PERMISSION_WRITE_EXTERNAL_STORAGE);
                                                }
                                            });
                }

                break;
            case REQUEST_CODE_PERMISSION_READ_EXTERNAL_STORAGE:
                // Index 2 is READ_EXTERNAL_STORAGE in PERMISSIONS.
                if (grantResults.length > 2 && grantResults[2] == PackageManager.PERMISSION_GRANTED) {
                    gotoCapturePhoto();
                } else {
                    showAlertDialogPositive("", getString(R.string.message_must_grant_read_external_storage_permission),
                                            new Runnable() {
                                                @Override
                                                public void run() {
                                                    ActivityCompat.requestPermissions(ActivityPackage.this, PERMISSIONS, REQUEST_CODE_PERMISSION_READ_EXTERNAL_STORAGE);
                                                }
                                            });
                }

                break;
        }
    }

    /**
     * Any result other than RESULT_OK, such as the user backing out of the camera, adds nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        switch (requestCode) {
            case REQUEST_CODE_CAPTURE_PHOTO:
            {
                String mediaPath = "";

                // This branch must agree with gotoCapturePhoto. With resolution 1 no output file
                // was given, so the camera returns only a small bitmap in the "data" extra, which
                // is written to package_images here.
                if (PrefUtil.getPrivilege().getResolution() == 1) {
                    mediaPath = StorageUtil.storeImage(this, (Bitmap)data.getExtras().get("data"), "package_images", MediaUtil.makeMediaName());

                    File imageFile = new File(mediaPath);

                    // The photo is listed only when the stored file exists, so a failed write adds
                    // nothing.
                    if (imageFile.exists()) {
                        mMedias.add(new Media(Uri.fromFile(imageFile).toString(), 0));

                        refreshImagesAdapter();
                    }
                } else if (mImageUri != null && !mImageUri.toString().isEmpty()) {
                    // The camera wrote the full image to the mImageUri chosen before launch; only
                    // that URI string is kept.
                    mMedias.add(new Media(mImageUri.toString(), 0));

                    refreshImagesAdapter();
                }

                break;
            }

            default:
                break;
        }
    }

    /**
     * Pairs with the bind in onCreate and with startUpdateLocation.
     */
    @Override
    protected void onDestroy() {
        unbindService(mTickServiceConnection);

        stopUpdateLocation();

        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Leaving with any entry in mMedias asks for confirmation. Confirming calls remove on each
        // entry and then leaves; declining keeps the screen open. Read-only mode shows the stored
        // images and leaves them.
        if (mWorkingMode == Constants.WORKING_MODE_HISTORY || mMedias == null || mMedias.isEmpty()) {
            super.onBackPressed();
        } else {
            showAlertDialog("", getString(R.string.message_confirm_package_is_changed), new Runnable() {
                @Override
                public void run() {
                    if (mMedias != null && !mMedias.isEmpty()) {
                        for (Media media : mMedias) {
                            if (media != null) {
                                media.remove(ActivityPackage.this);
                            }
                        }
                    }

                    ActivityPackage.super.onBackPressed();
                }
            }, null);
        }
    }

    /**
     * Service connection.
     */
    public ServiceConnection mTickServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mTickService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // The binder is cast to TickService.ServiceBinder to reach the service instance.
            mTickService = ((TickService.ServiceBinder) binder).getService();
        }
    };

    /**
     * Reuses an existing controller, stopping it first so that start is not layered on a running
     * one.
     */
    private void startUpdateLocation() {
        if (mLocationController == null) mLocationController = new LocationManager(this);
        else mLocationController.stop();

        mLocationController.start(false);
    }

    private void stopUpdateLocation() {
        if (mLocationController != null) {
            mLocationController.stop();
        }
    }

    // Private methods
    private void refreshUi() {
        // The title stays blank because the name is shown in mTvTitleName and mTvName. The up
        // arrow routes through onBackPressed.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("");
            getSupportActionBar().setElevation(0);
            getSupportActionBar().setDefaultDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        if (mPackage == null) return;

        // Initial state for the fade handlers: title hidden and info shown, which match the two
        // flags' starting values.
        startAlphaAnimation(mTvTitleName, ALPHA_ANIMATIONS_DURATION, View.INVISIBLE);
        startAlphaAnimation(mLayoutMain, ALPHA_ANIMATIONS_DURATION, View.VISIBLE);

        // Icons
        mIvCustomer.setImageDrawable(new IconDrawable(this, FontIcons.ic_customer).colorRes(R.color.icon_light).actionBarSize());
        mIvPhone.setImageDrawable(new IconDrawable(this, FontIcons.ic_phone).colorRes(R.color.icon_light).actionBarSize());
        mIvAddress.setImageDrawable(new IconDrawable(this, FontIcons.ic_location).colorRes(R.color.icon_light).actionBarSize());
        mIvCalendar.setImageDrawable(new IconDrawable(this, FontIcons.ic_calendar).colorRes(R.color.icon_light).actionBarSize());
        mIvNote.setImageDrawable(new IconDrawable(this, FontIcons.ic_note).colorRes(R.color.icon_light).actionBarSize());

        // Both name views show the no-name string for a null or empty name.
        mTvTitleName.setText((mPackage.getName() == null || mPackage.getName().length() == 0) ? getString(R.string.title_package_no_name) : mPackage.getName());
        mTvName.setText((mPackage.getName() == null || mPackage.getName().length() == 0) ? getString(R.string.title_package_no_name): mPackage.getName());
        // Null fields show "-". The delivery note below uses "" instead, so its hint stays visible
        // when it is empty.
        mEdtContact.setText(mPackage.getRecipient() == null ? "-" : mPackage.getRecipient());
        mEdtAddress.setText(mPackage.getAddress() == null ? "-" : mPackage.getAddress());
        mEdtPhone.setText(mPackage.getPhone() == null ? "-" : mPackage.getPhone());
        // A delivery time of 0 counts as unset and shows "-".
        mEdtDate.setText(mPackage.getDeliveryTime() == 0 ? "-" : DateTimeUtil.toDateTime(mPackage.getDeliveryTime(), "dd/MM/yyyy"));
        mEdtNotice.setText(((mPackage.getNote() == null || mPackage.getNote().length() == 0) ? "-" : mPackage.getNote()));

        mEdtNote.setText((mPackage.getDeliveryNote() == null || mPackage.getDeliveryNote().length() == 0) ? "" : mPackage.getDeliveryNote());

        // The section is made visible only when custom data exists.
        if (mPackage.getCustomDataItems() != null && !mPackage.getCustomDataItems().isEmpty()) {
            String moreInfo = "";
            int totalItems = mPackage.getCustomDataItems().keySet().size();
            int i = 0;

            for (String key : mPackage.getCustomDataItems().keySet()) {
                // Joins "key: value" lines with a newline between them but none after the last;
                // two entries a→1 and b→2 give "a: 1\nb: 2". Line order follows the map's key
                // iteration.
                moreInfo = moreInfo + key + ": " + (String) mPackage.getCustomDataItems().get(key) + (i < totalItems -1 ? "\n" : "");
                i ++;
            }

            mEdtMoreInfo.setText(moreInfo);
            mLayoutMoreInfo.setVisibility(View.VISIBLE);
        }

        // History mode locks the delivery note, shows the stored status and images, and hides the
        // OK and Cancel buttons.
        if (mWorkingMode == Constants.WORKING_MODE_HISTORY) {
            mEdtNote.setEnabled(false);
            mEdtNote.setFocusableInTouchMode(false);
            mEdtNote.setFocusable(false);
            mEdtNote.setHint("");

            mLayoutStatus.setVisibility(View.VISIBLE);
            // Only status 1 counts as delivered; -1 or any other value shows as canceled.
            mEdtStatus.setText(
                getString(mPackage.getStatus() == 1 ? R.string.title_delivery_status_delivered : R.string.title_delivery_status_canceled));

            if (mPackage.getImages() != null && !mPackage.getImages().isEmpty()) {
                // A fresh list of the package's stored image paths replaces the session list for
                // display.
                mMedias = new ArrayList<>();

                for (String url : mPackage.getImages()) {
                    mMedias.add(new Media(url, 0));
                }

                refreshImagesAdapter();
            }

            findViewById(R.id.layout_commands).setVisibility(View.GONE);
        }

        // Signature
        setupSignature();
    }

    /**
     * Animates only on a change of side of the threshold, tracked by mIsTheTitleVisible, so
     * repeated offset callbacks do not restart the fade.
     */
    private void handleToolbarTitleVisibility(float percentage) {
        if (percentage >= PERCENTAGE_TO_SHOW_TITLE_AT_TOOLBAR) {
            if(!mIsTheTitleVisible) {
                startAlphaAnimation(mTvTitleName, ALPHA_ANIMATIONS_DURATION, View.VISIBLE);
                mIsTheTitleVisible = true;
            }
        } else {
            if (mIsTheTitleVisible) {
                startAlphaAnimation(mTvTitleName, ALPHA_ANIMATIONS_DURATION, View.INVISIBLE);
                mIsTheTitleVisible = false;
            }
        }
    }

    /**
     * Same edge-triggered pattern as the title, with the higher threshold and the opposite
     * direction.
     */
    private void handlePackageInfoVisibility(float percentage) {
        if (percentage >= PERCENTAGE_TO_HIDE_PACKAGE_INFO) {
            if (mIsThePackageInfoVisible) {
                startAlphaAnimation(mLayoutMain, ALPHA_ANIMATIONS_DURATION, View.INVISIBLE);
                mIsThePackageInfoVisible = false;
            }
        } else {
            if (!mIsThePackageInfoVisible) {
                startAlphaAnimation(mLayoutMain, ALPHA_ANIMATIONS_DURATION, View.VISIBLE);
                mIsThePackageInfoVisible = true;
            }
        }
    }

    /**
     * The visibility argument only picks the direction (0→1 or 1→0). The view's visibility
     * property itself is never set; only its drawn alpha changes.
     */
    private void startAlphaAnimation(View v, long duration, int visibility) {
        AlphaAnimation alphaAnimation = (visibility == View.VISIBLE)
                ? new AlphaAnimation(0f, 1f)
                : new AlphaAnimation(1f, 0f);

        alphaAnimation.setDuration(duration);
        // Fill-after keeps the final alpha once the animation ends; without it the view would snap
        // back to full opacity.
        alphaAnimation.setFillAfter(true);
        v.startAnimation(alphaAnimation);
    }

    /**
     * Show a popup to capture the client's signature.
     */
    public void showSignaturePopup() {
        View content = getLayoutInflater().inflate(R.layout.popup_signature, null);
        final GestureOverlayView gestureView = (GestureOverlayView) content.findViewById(R.id.gesture_view);

        // The pad can't be cancelled by touching outside or pressing back, so only the two buttons
        // close it, and each hides the keyboard.
        new AlertDialog.Builder(this, R.style.AppTheme_Dialog)
                .setTitle(getString(R.string.client_signature)).setMessage("").setView(content).setCancelable(false)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        hideKeyboard();
                    }
                }).setPositiveButton(getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                hideKeyboard();
                // The drawing cache gives a bitmap of what was drawn on the overlay. It is encoded
                // to base64 and stored as the signature string.
                gestureView.setDrawingCacheEnabled(true);

                mPackage.setSignature(MediaUtil.encodeTobase64(gestureView.getDrawingCache()));

                // Redraws the signature box from the new value.
                setupSignature();
            }
        }).setNegativeButton(getString(R.string.btn_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                hideKeyboard();
                dialog.dismiss();
            }
        }).show();
    }

    /**
     * Show client's signature on package dropoff screen
     */
    public void setupSignature() {
        // A signature is either a path to an existing file or a base64 string. The file check
        // decides which of the two decodings is used.
        if (mPackage != null && mPackage.getSignature() != null && !mPackage.getSignature().isEmpty()) {
            // The clear icon appears only when there is a signature and editing is allowed.
            mIvClear.setVisibility(mWorkingMode == Constants.WORKING_MODE_HISTORY ? View.INVISIBLE : View.VISIBLE);
            mTvSignature.setText("");

            Drawable d = null;
            File file = new File(mPackage.getSignature());

            if (file.exists()) {
                d = Drawable.createFromPath(mPackage.getSignature());
            } else {
                Bitmap bitmap = MediaUtil.encodedToBitmap(mPackage.getSignature());
                // Wraps the decoded bitmap; only the file branch can leave d null.
                d = new BitmapDrawable(getResources(), bitmap);
            }

            // A file that can't be decoded resets the box to the full-width tap-to-sign state.
            if(d == null) {
                ViewGroup.LayoutParams params = mTvSignature.getLayoutParams();

                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                mTvSignature.setLayoutParams(params);

                mTvSignature.setText(R.string.click_to_sign);
                mTvSignature.setBackgroundResource(R.color.white);
            } else {
                int width = d.getIntrinsicWidth();
                int height = d.getIntrinsicHeight();

                ViewGroup.LayoutParams params = mTvSignature.getLayoutParams();

                // Keeps the box's layout height and sets its width to the drawable's aspect ratio.
                // With a 300×100 drawable, height 120 and 10 padding on each side: content height
                // 100, width 300/100×100+20=320, and the height is restored to 120.
                int realHeight = params.height - mTvSignature.getPaddingTop() - mTvSignature.getPaddingBottom();
                int realWidth = (int) (width / (height * 1.0) * realHeight + mTvSignature.getPaddingLeft() + mTvSignature.getPaddingRight());

                // A zero result leaves the layout params as they are.
                if(realHeight != 0 && realWidth != 0) {
                    params.width = realWidth;
                    params.height = realHeight + mTvSignature.getPaddingTop() + mTvSignature.getPaddingBottom();
                    mTvSignature.setLayoutParams(params);
                }

                mTvSignature.setBackgroundDrawable(d);
            }
        } else {
            ViewGroup.LayoutParams params = mTvSignature.getLayoutParams();
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            mTvSignature.setLayoutParams(params);

            // With no signature, history mode leaves the box blank instead of inviting a
            // signature.
            mTvSignature.setText(mWorkingMode == Constants.WORKING_MODE_HISTORY ? "" : getString(R.string.click_to_sign));
            mTvSignature.setBackgroundResource(R.color.white);

            mIvClear.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Each check returns true when the permission is held or when Util.isBuildAndroidM() returns
     * false.
     */
    private boolean isCameraGranted() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED || !Util.isBuildAndroidM();
    }

    private boolean isWriteStorageGranted() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED || !Util.isBuildAndroidM();
    }

    private boolean isReadStorageGranted() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED || !Util.isBuildAndroidM();
    }

    /**
     * Checks run in order camera, write, read. The first missing one requests the whole
     * PERMISSIONS array under its own code, and onRequestPermissionsResult calls this method again
     * after a grant.
     */
    private void gotoCapturePhoto() {
        if(!isCameraGranted()) {
            ActivityCompat.requestPermissions(this, PERMISSIONS, REQUEST_CODE_PERMISSION_CAMERA);
        } else if(!isWriteStorageGranted()) {
            ActivityCompat.requestPermissions(this, PERMISSIONS, REQUEST_CODE_PERMISSION_WRITE_EXTERNAL_STORAGE);
        } else if(!isReadStorageGranted()) {
            ActivityCompat.requestPermissions(this, PERMISSIONS, REQUEST_CODE_PERMISSION_READ_EXTERNAL_STORAGE);
        } else {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

            // Outside resolution 1 the camera is given a new file in package_images to write the
            // full image to, and the URI is kept for onActivityResult.
            if (PrefUtil.getPrivilege().getResolution() != 1) {
                mImageUri = Uri.fromFile(new File(MediaUtil.makeMediaPath(this, "package_images", MediaUtil.makeMediaName())));
                intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageUri);
            }

            startActivityForResult(intent, REQUEST_CODE_CAPTURE_PHOTO);
        }
    }

    private void refreshImagesAdapter() {
        // Returns if the grid isn't bound yet.
        if (mLvPhotos == null) return;

        if (mMedias != null && !mMedias.isEmpty()) {
            mLvPhotos.setVisibility(View.VISIBLE);
        } else {
            mLvPhotos.setVisibility(View.GONE);
        }

        // A new adapter over the current list each time, so the grid reflects additions, removals
        // and a replaced list.
        mLvPhotos.setAdapter(new AdapterMedia(this, mMedias));
    }

    /**
     * Nothing changes until the user confirms the dialog; declining leaves the package and the
     * screen untouched.
     */
    private void save(final int packageStatus) {
        if (mPackage == null) return;

        showAlertDialog("", getString(R.string.message_confirm_package_submit),
                         new Runnable() {
                            @Override
                            public void run() {
                                // The delivery note is trimmed; an empty field stores "".
                                mPackage.setDeliveryNote(
                                        (mEdtNote.getText().toString() == null || mEdtNote.getText().toString().isEmpty()) ? "" : mEdtNote.getText().toString().trim());
                                mPackage.setStatus(packageStatus);
                                // Without a known location, both coordinates are stored as 0.
                                mPackage.setLatitude(MainApplication.getLatestLocation() == null ? 0 : MainApplication.getLatestLocation().getLatitude());
                                mPackage.setLongitude(MainApplication.getLatestLocation() == null ? 0 : MainApplication.getLatestLocation().getLongitude());
                                mPackage.setEndTime(DateTimeUtil.getTime());

                                // Session photos replace the package's image list only when there
                                // are some; with none, the existing list is left as it is.
                                if (mMedias != null && !mMedias.isEmpty()) {
                                    mPackage.setImages(new ArrayList<String>());

                                    for (Media media : mMedias) {
                                        if (media != null) {
                                            mPackage.getImages().add(media.getPath());
                                        }
                                    }
                                }

                                // The statuses passed in by onClick, 1 and -1, both set the send
                                // status to 1.
                                if (mPackage.getStatus() == 1 || mPackage.getStatus() == -1) {
                                    mPackage.setSendStatus(1);
                                }

                                // Sending, the toast and finish happen only after the database
                                // update succeeds. On failure the screen stays open with the
                                // values already set on mPackage.
                                if (MainApplication.getDatabaseHelper().update(mPackage)) {
                                    if (mPackage.getStatus() == 1 || mPackage.getStatus() == -1) {
                                        mTickService.send(mPackage);

                                        Util.toast(ActivityPackage.this, getString(R.string.message_sending));
                                    }

                                    finish();
                                }
                            }
                         }, null);
    }
}
