/*
 * Lets the user write a note, choose its type, attach photos and videos taken with the camera app,
 * and store the note in the local database. onCreate reads the intent extras and loads the note by
 * id, and refreshUi fills the fields and copies the note's media into mMedias, the working list
 * the grid shows. The capture methods check permissions, then launch the camera with a request
 * code, and onActivityResult appends the result to mMedias. save() builds the note from the
 * fields; for a quick note it also inserts a local visit and hands it to the bound TickService.
 * History mode makes the screen read-only and hides the save and capture actions.
 */
package com.pelviza.gps.adc.activity.activity;

import android.Manifest;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;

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
import com.pelviza.gps.adc.activity.model.Note;
import com.pelviza.gps.adc.activity.model.Visit;
import com.pelviza.gps.adc.activity.service.TickService;
import com.pelviza.gps.adc.activity.util.DateTimeUtil;
import com.pelviza.gps.adc.activity.util.FontIcons;
import com.pelviza.gps.adc.activity.util.LocationUtil;
import com.pelviza.gps.adc.activity.util.MediaUtil;
import com.pelviza.gps.adc.activity.util.PrefUtil;
import com.pelviza.gps.adc.activity.util.Util;
import com.pelviza.gps.adc.activity.widget.CustomSpinner;
import com.joanzapata.iconify.IconDrawable;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * showAlertDialog, showAlertDialogPositive, hideKeyboard and
 * REQUEST_CODE_PERMISSION_READ_EXTERNAL_STORAGE are inherited, since none is declared here.
 */
public class ActivityNote extends ActivityBase {
    private static final String TAG                        = ActivityNote.class.getName();
    /**
     * Both codes serve twice: as activity result codes for the camera apps and as permission
     * request codes, 100 for the camera check and 101 for the write storage check.
     */
    public static final  int    REQUEST_CODE_CAPTURE_PHOTO = 100;
    public static final  int    REQUEST_CODE_CAPTURE_VIDEO = 101;
    private EditText            mEdtNote;
    private GridView            mLvPhotos;

    private CustomSpinner mSpnNoteType;
    /**
     * The order matters: onRequestPermissionsResult reads each result by its index in this array.
     */
    private String[] PERMISSIONS = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
    };
    /**
     * Items the user removes stay here, flagged deleted, until save() drops them; onCreate may
     * replace the whole list with the saved copy.
     */
    private ArrayList<Media>      mMedias                = new ArrayList<Media>();
    private LocationManager       mLocationController;
    private TickService           mTickService           = null;
    private Note                  mNote                  = null;
    /**
     * Set just before the photo capture starts and read when its result arrives, so it is kept
     * across a rebuild of the screen.
     */
    private Uri                   mImageUri              = null;
    /**
     * Records which capture asked for the camera permission so the permission result can resume
     * it; reset to 0 once a capture is launched.
     */
    private int                   mWhatCommand           = 0;
    /**
     * Spinner index of the loaded note's type, kept so onBackPressed can tell whether the user
     * changed the type.
     */
    private int                   mNoteTypeSelectedIndex = 0;
    private int                   mWorkingMode           = Constants.WORKING_MODE_NORMAL;
    private boolean               mIsEditMode            = false;
    private boolean               mIsQuickNote           = false;
    private String[]              mNoteTypeTitles;
    private int[]                 mNoteTypeValues;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_note);

        // Location updates start only when the privilege's location value is 0; onDestroy stops
        // them.
        if (PrefUtil.getPrivilege().getLocation() == 0) {
            startUpdateLocation();
        }

        if (getIntent() != null && getIntent().getExtras() != null) {
            // getLong returns 0 when the extra is missing; mNote is whatever getNoteById gives
            // back, and later code treats null as a new note.
            long noteId = getIntent().getExtras().getLong("com.dvs.tick.extra.note_id");
            mIsQuickNote = getIntent().getExtras().getBoolean("com.dvs.tick.extra.is_quick_note", false);
            mIsEditMode = getIntent().getExtras().getBoolean("com.dvs.tick.extra.is_edit", false);
            mWorkingMode = getIntent().getExtras().getInt("com.dvs.tick.extra.working_mode", Constants.WORKING_MODE_NORMAL);
            mNote = MainApplication.getDatabaseHelper().getNoteById(noteId);
        }

        mSpnNoteType = (CustomSpinner) findViewById(R.id.spn_note_type);
        mEdtNote = (EditText) findViewById(R.id.edt_note);
        mLvPhotos = (GridView) findViewById(R.id.lv_images);
        // Enables the long-press menu whose only action flags an image for removal.
        registerForContextMenu(mLvPhotos);
        mLvPhotos.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Bundle args = new Bundle();
                // The preview receives the full current list and the tapped position, so it opens
                // on the item that was touched.
                args.putSerializable("medias", mMedias);
                args.putInt("position", position);
                FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                FragmentImagePreview slideshowDialogFragment = FragmentImagePreview.newInstance();
                slideshowDialogFragment.setArguments(args);
                slideshowDialogFragment.show(fragmentTransaction, "slideshow");
            }
        });

        if (mIsQuickNote) {
            // Flags 0 do not create the service, so mTickService stays null until
            // onServiceConnected runs for a service that already exists.
            bindService(new Intent(ActivityNote.this, TickService.class), mTickServiceConnection, 0);
        }

        // refreshUi copies the note's media into mMedias first; the restore below then replaces
        // the list wholesale, so media are not doubled after a rebuild.
        refreshUi();

        if (savedInstanceState != null) {
            // The screen was rebuilt while the camera app was in front: the capture's target and
            // the media taken so far come back before its result arrives.
            mImageUri = savedInstanceState.getParcelable("image_uri");
            mMedias = (ArrayList<Media>) savedInstanceState.getSerializable("medias");
            refreshImagesAdapter();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("image_uri", mImageUri);
        outState.putSerializable("medias", mMedias);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        //in view mode, images can't be removed
        if (mWorkingMode != Constants.WORKING_MODE_HISTORY && v.getId() == R.id.lv_images) {
            MenuInflater inflater = getMenuInflater();
            inflater.inflate(R.menu.activity_note_context, menu);
        }
    }


    @Override
    public boolean onContextItemSelected(final MenuItem item) {

        // info.position is the grid cell that was long-pressed; the runnable reads it later, after
        // the user confirms.
        final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();

        switch (item.getItemId()) {
            case R.id.action_remove:
                if (mLvPhotos.getAdapter() != null && mLvPhotos.getAdapter().getCount() > 0) {
                    showAlertDialog("", getString(R.string.message_confirm_remove_picture), new Runnable() {
                        @Override
                        public void run() {
                            // Removal only flags the item; its file is deleted in save() through
                            // remove(), so leaving without saving keeps the file.
                            Media media = (Media) ((AdapterMedia) mLvPhotos.getAdapter()).getItem(info.position);
                            media.setDeleted(true);
                            refreshImagesAdapter();
                        }
                    }, null);
                }

                break;
            default:
                return super.onContextItemSelected(item);
        }

        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (mWorkingMode != Constants.WORKING_MODE_HISTORY) {
            getMenuInflater().inflate(R.menu.activity_note, menu);
            if (menu != null && menu.size() > 0) {
                // In history mode nothing is inflated, so no save or capture actions appear.
                menu.findItem(R.id.action_done).setIcon(
                        new IconDrawable(this, FontIcons.ic_done).colorRes(android.R.color.white).actionBarSize());
                menu.findItem(R.id.action_photo).setIcon(
                        new IconDrawable(this, FontIcons.ic_photo).colorRes(android.R.color.white).actionBarSize());
                menu.findItem(R.id.action_video).setIcon(
                        new IconDrawable(this, FontIcons.ic_video).colorRes(android.R.color.white).actionBarSize());
            }
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.action_photo:
                gotoCapturePhoto();
                return true;
            case R.id.action_video:
                gotoCaptureVideo();
                return true;
            case R.id.action_done:
                // An empty note with no media is refused with a message; hasMedia also counts
                // items flagged deleted, because they are still in mMedias.
                boolean hasText = !mEdtNote.getText().toString().isEmpty();
                boolean hasMedia = mMedias != null && !mMedias.isEmpty();
                if (!hasText && !hasMedia) {
                    showAlertDialogPositive("", getString(R.string.message_note_has_no_data), null);
                    return false;
                }
                String confirmMessage = getString(
                        mIsQuickNote ? R.string.message_confirm_send_quicknote : R.string.message_confirm_save_note);
                // save() runs only if the user confirms the dialog.
                showAlertDialog("", confirmMessage, new Runnable() {
                    @Override
                    public void run() {
                        save();
                    }
                }, null);
                return true;
            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case REQUEST_CODE_CAPTURE_PHOTO:
                // The whole PERMISSIONS array is always requested, so grantResults[0] is the
                // result for its first entry, CAMERA, under every request code, [1] for write and
                // [2] for read storage.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // mWhatCommand decides which capture resumes once the camera permission is
                    // granted, because both captures ask with code 100.
                    if (mWhatCommand == REQUEST_CODE_CAPTURE_VIDEO) {
                        gotoCaptureVideo();
                    } else if (mWhatCommand == REQUEST_CODE_CAPTURE_PHOTO) {
                        gotoCapturePhoto();
                    }
                } else {
                    // On denial, the dialog's button requests the same set again, so the user is
                    // asked until they grant it or dismiss the dialog.
                    showAlertDialogPositive("", getString(R.string.message_must_grant_camera_permission),
                            new Runnable() {
                                @Override
                                public void run() {
                                    ActivityCompat
                                            .requestPermissions(ActivityNote.this, PERMISSIONS,
                                                    REQUEST_CODE_CAPTURE_PHOTO);

                                }
                            });
                }

                break;
            case REQUEST_CODE_CAPTURE_VIDEO:
                // Only gotoCapturePhoto asks with code 101, so a grant re-enters it and the chain
                // moves on to the read storage check.
                if (grantResults.length > 1 && grantResults[1] == PackageManager.PERMISSION_GRANTED) {

                    gotoCapturePhoto();
                } else {
                    showAlertDialogPositive("",
                            getString(R.string.message_must_grant_write_external_storage_permission),
                            new Runnable() {
                                @Override
                                public void run() {
                                    ActivityCompat
                                            .requestPermissions(ActivityNote.this, PERMISSIONS,
                                                    REQUEST_CODE_CAPTURE_VIDEO);

                                }
                            });
                }
                break;
            case REQUEST_CODE_PERMISSION_READ_EXTERNAL_STORAGE:
                // Also reached only from gotoCapturePhoto; a grant re-enters it, and with all
                // three permissions held the photo capture starts.
                if (grantResults.length > 2 && grantResults[2] == PackageManager.PERMISSION_GRANTED) {
                    gotoCapturePhoto();
                } else {
                    showAlertDialogPositive("",
                            getString(R.string.message_must_grant_read_external_storage_permission), new Runnable() {
                                @Override
                                public void run() {
                                    ActivityCompat
                                            .requestPermissions(ActivityNote.this, PERMISSIONS, REQUEST_CODE_PERMISSION_READ_EXTERNAL_STORAGE);

                                }
                            });
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled capture changes nothing; mImageUri keeps its last value, but no media is
        // added.
        if (resultCode != RESULT_OK) {
            return;
        }

        if (requestCode == REQUEST_CODE_CAPTURE_PHOTO) {
            // For photos the camera app writes to the file given as EXTRA_OUTPUT, so the stored
            // mImageUri, not the result intent, becomes the media entry.
            if (mImageUri != null && !mImageUri.toString().isEmpty()) {
                mMedias.add(new Media(mImageUri.toString(), 0));
                refreshImagesAdapter();
            }
        } else if (requestCode == REQUEST_CODE_CAPTURE_VIDEO) {
            if (data != null && data.getData() != null && data.getData().getPath() != null) {
                // For videos the camera app returns the recording's uri in the result intent; its
                // path and the uri itself are stored.
                mMedias.add(new Media(data.getData().getPath(), data.getData()));
                refreshImagesAdapter();
            }
        }
    }

    @Override
    public void onBackPressed() {
        hideKeyboard();

        boolean isChanged = false;

        //View mode quick leave
        if (mWorkingMode == Constants.WORKING_MODE_HISTORY) {
            super.onBackPressed();
            return;
        }

        // Edit mode checks in order: text against the stored description, then whether one media
        // list is empty while the other is not, then list sizes, then the spinner index against
        // the loaded one. Example: a note loaded with 2 media plus one new photo gives sizes 3 and
        // 2, so the screen counts as changed.
        if (mIsEditMode) {
            //Edit mode: changed or not?
            if ((mEdtNote.getText().toString() == null && mNote.getDesc() != null) ||
                    (mEdtNote.getText().toString() != null && mNote.getDesc() == null) ||
                    !TextUtils.equals(mEdtNote.getText().toString(), mNote.getDesc())) {
                isChanged = true;
            } else if ((mMedias == null && mNote.getMedias() != null && !mNote.getMedias().isEmpty()) ||
                    (mMedias != null && mNote.getMedias() == null && !mMedias.isEmpty())) {
                isChanged = true;
            } else if (mNote.getMedias() != null && mMedias.size() != mNote.getMedias().size()) {
                isChanged = true;
            } else if (mSpnNoteType.getSelectedIndex() != mNoteTypeSelectedIndex) {
                isChanged = true;
            }
        } else {
            //Normal mode: changed or not?
            if (!mEdtNote.getText().toString().isEmpty() || (mMedias != null && !mMedias.isEmpty())) {
                isChanged = true;
            }
        }

        if (isChanged) {
            showAlertDialog("", getString(R.string.message_confirm_note_is_changed), new Runnable() {
                @Override
                public void run() {
                    // ActivityNote.super is needed here because a plain super inside the anonymous
                    // Runnable would refer to the Runnable's superclass.
                    ActivityNote.super.onBackPressed();
                }
            }, null);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // Unbinds only in the quick note case, which is the only case where onCreate bound the
        // service.
        if (mIsQuickNote) {
            unbindService(mTickServiceConnection);
        }

        stopUpdateLocation();
        super.onDestroy();
    }

    private void startUpdateLocation() {
        // Reuses one controller and stops it before restarting, so a second call does not leave
        // two update sessions running.
        if (mLocationController == null) {
            mLocationController = new LocationManager(this);
        } else {
            mLocationController.stop();
        }

        mLocationController.start(false);
    }

    private void stopUpdateLocation() {
        if (mLocationController != null) {
            mLocationController.stop();
        }
    }

    /**
     * save() calls this service for quick notes; it is null before the connection is made and
     * after a disconnect.
     */
    public ServiceConnection mTickServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            mTickService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            mTickService = ((TickService.ServiceBinder) binder).getService();
        }
    };

    private void refreshUi() {
        if (getSupportActionBar() != null) {
            if (mWorkingMode == Constants.WORKING_MODE_HISTORY) {
                getSupportActionBar().setTitle(getString(R.string.note));
            } else {
                getSupportActionBar().setTitle(getString(mIsEditMode ? R.string.note : R.string.create_note));
            }
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDefaultDisplayHomeAsUpEnabled(true);
        }

        // History mode disables the spinner and the text field and clears the hint, so the stored
        // note is shown read-only.
        if (mWorkingMode == Constants.WORKING_MODE_HISTORY) {
            //lock the note type and text fields
            mSpnNoteType.setFocusableInTouchMode(false);
            mSpnNoteType.setFocusable(false);
            mSpnNoteType.setEnabled(false);

            mEdtNote.setEnabled(false);
            mEdtNote.setFocusableInTouchMode(false);
            mEdtNote.setFocusable(false);
            mEdtNote.setHint("");
        }

        mEdtNote.setText(mNote != null && mNote.getDesc() != null && !mNote.getDesc().isEmpty() ? mNote.getDesc() : "");

        if (mNote != null && mNote.getMedias() != null && !mNote.getMedias().isEmpty()) {
            // Existing media are appended to the working list; refreshUi runs once, from onCreate,
            // so this happens once per creation.
            mMedias.addAll(mNote.getMedias());
        }

        // Must run after mNote is loaded, because the preselected type comes from the note.
        initNoteTypeList();

        refreshImagesAdapter();
    }

    private void initNoteTypeList() {
        // A quick note has a single fixed type whose value is 1, and the spinner is locked, so the
        // index stays 0.
        if (mIsQuickNote) {
            mNoteTypeTitles = new String[]{getResources().getString(R.string.note_type_quick_note)};
            mNoteTypeValues = new int[]{1};
            mSpnNoteType.setEnabled(false);
        } else {
            mNoteTypeTitles = new String[3];
            mNoteTypeValues = new int[3];
            mNoteTypeTitles[0] = getResources().getString(R.string.note_type_note);
            mNoteTypeValues[0] = 3;
            mNoteTypeTitles[1] = getResources().getString(R.string.note_type_delivery_time);
            mNoteTypeValues[1] = 4;
            mNoteTypeTitles[2] = getResources().getString(R.string.note_type_product_quality);
            mNoteTypeValues[2] = 2;

            // Finds the spinner index of the note's stored type; with no match the index stays 0,
            // the first entry (value 3). Example: a stored type of 4 gives index 1.
            if (mNote != null) {
                for (int i = 0; i < mNoteTypeValues.length; i++) {
                    if (mNote.getType() == mNoteTypeValues[i]) {
                        mNoteTypeSelectedIndex = i;
                        break;
                    }
                }
            }
        }

        mSpnNoteType.setAdapter(this, mNoteTypeTitles, mNoteTypeValues, mNoteTypeSelectedIndex);
    }

    private void refreshImagesAdapter() {
        if (mLvPhotos != null) {
            // A fresh adapter is built each time, so the grid follows mMedias even after onCreate
            // replaces the list object.
            mLvPhotos.setAdapter(new AdapterMedia(ActivityNote.this, mMedias));
        }
    }

    private boolean isCameraGranted() {
        // The check passes outright whenever Util.isBuildAndroidM() returns false.
        return ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
                || !Util.isBuildAndroidM();
    }

    private boolean isWriteStorageGranted() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) ==
                PackageManager.PERMISSION_GRANTED || !Util.isBuildAndroidM();
    }

    private boolean isReadStorageGranted() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) ==
                PackageManager.PERMISSION_GRANTED || !Util.isBuildAndroidM();
    }

    private void gotoCaptureVideo() {
        // Video capture checks only the camera permission. It asks with code 100 and records the
        // command, so the camera branch of the permission result resumes the video.
        if (!isCameraGranted()) {
            mWhatCommand = REQUEST_CODE_CAPTURE_VIDEO;
            ActivityCompat.requestPermissions(this, PERMISSIONS, REQUEST_CODE_CAPTURE_PHOTO);
            return;
        }
        Intent intentVideo = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        // Limit video duration
        intentVideo.putExtra(MediaStore.EXTRA_DURATION_LIMIT, Constants.CONST_TIME_RECORD_VIDEO_LIMITED);
        intentVideo.putExtra(MediaStore.EXTRA_SCREEN_ORIENTATION, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        startActivityForResult(intentVideo, REQUEST_CODE_CAPTURE_VIDEO);
        mWhatCommand = 0;
    }

    private void gotoCapturePhoto() {
        // Permissions are checked one at a time: camera, then write, then read storage. Each
        // missing one triggers a request and a return, and the permission result re-enters this
        // method to reach the next check.
        if (!isCameraGranted()) {
            mWhatCommand = REQUEST_CODE_CAPTURE_PHOTO;
            ActivityCompat.requestPermissions(this, PERMISSIONS, REQUEST_CODE_CAPTURE_PHOTO);
            return;
        }

        if (!isWriteStorageGranted()) {
            ActivityCompat.requestPermissions(this, PERMISSIONS, REQUEST_CODE_CAPTURE_VIDEO);
            return;
        }

        if (!isReadStorageGranted()) {
            ActivityCompat.requestPermissions(this, PERMISSIONS, REQUEST_CODE_PERMISSION_READ_EXTERNAL_STORAGE);
            return;
        }

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Each capture gets a new file under "note_images" with a generated name, passed to the
        // camera as a file uri.
        mImageUri = Uri.fromFile(new File(MediaUtil.makeMediaPath(this, "note_images",
                MediaUtil.makeMediaName())));
        intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageUri);
        startActivityForResult(intent, REQUEST_CODE_CAPTURE_PHOTO);
        mWhatCommand = 0;
    }

    /**
     * Returns true when any item in mMedias has type 1; save() calls it before it clears the list.
     */
    private boolean hasVideo() {
        if (mMedias == null || mMedias.isEmpty()) {
            return false;
        }

        for (int i = 0; i < mMedias.size(); i++) {
            if (mMedias.get(i).getType() == 1) {
                return true;
            }
        }

        return false;
    }

    /**
     * Deletes the media's file from storage: a type 0 path is parsed as a uri to get a file path,
     * and any other type resolves its stored uri to a real path through MediaUtil.
     */
    private void remove(Media media) {
        if (media == null) {
            return;
        }

        File file;
        if (media.getType() == 0) {
            file = new File(Uri.parse(media.getPath()).getPath());
        } else {
            String realPath = MediaUtil.getRealPathFromUri(this, Uri.parse(media.getStrUri()));
            file = new File(realPath);
        }

        if (file.exists()) {
            try {
                file.getCanonicalFile().delete();
            } catch (IOException ex) {
                ex.printStackTrace();
            }

            // deleteFile also removes any file with the same name from the app's private files
            // directory; the grid is then rebuilt.
            ActivityNote.this.getApplicationContext().deleteFile(file.getName());
            refreshImagesAdapter();
        }
    }


    private void save() {
        // A new Note is created only for a new entry; edit mode relies on the note loaded in
        // onCreate.
        if (!mIsEditMode && mNote == null) {
            mNote = new Note();
        }

        Visit visit = new Visit();
        // Only non-null items without the deleted flag are kept; the flagged ones have their files
        // removed as they are skipped.
        ArrayList<Media> saveMedias = new ArrayList<Media>();
        if (mMedias != null && !mMedias.isEmpty()) {
            for (Media media : mMedias) {
                if (media != null) {
                    //remove in edit mode
                    if (media.isDeleted()) {
                        remove(media);
                        continue;
                    }

                    saveMedias.add(media);
                }
            }
        }

        mNote.setMedia(saveMedias);
        // The text is trimmed before it is stored; an empty field stores "".
        mNote.setDesc(mEdtNote.getText().toString() != null && !mEdtNote.getText().toString().isEmpty() ? mEdtNote
                .getText().toString().trim() : "");
        mNote.setUserId(MainApplication.getUserId_2());

        // The stored type is the spinner's selected value, not its index, e.g. index 2 stores 2
        // and index 1 stores 4.
        mNote.setType(mSpnNoteType.getSelectedValue());
        mNote.setDate(DateTimeUtil.getTime());

        if (mIsQuickNote) {
            //insert visit value
            visit.setAgentId(-2147483648L);
            visit.setEndTime(mNote.getDate());
            visit.setStartTime(mNote.getDate());
            visit.setUserId(MainApplication.getUserId_2());
            Location location = LocationUtil.getCurrentLocation(ActivityNote.this);
            visit.setLatitude(location.getLatitude());
            visit.setLongitude(location.getLongitude());
            // include video?
            if (hasVideo()) {
                // Status is 7 when any media is a video, otherwise 2 when latitude and longitude
                // both differ from -1.0, otherwise 9.
                visit.setStatus(7);
            } else if (visit.getLatitude() != -1.0 && visit.getLongitude() != -1.0) {
                visit.setStatus(2);
            } else {
                visit.setStatus(9);
            }

            int smallestId = MainApplication.getDatabaseHelper().getSmallestVisitId();
            //local visit ids are negative, one below the smallest existing id
            smallestId = smallestId <= 0 ? smallestId - 1 : -1;
            visit.setId(smallestId);

            long visit_id = MainApplication.getDatabaseHelper().insert(visit);
            // The note is linked to the new visit only when the visit insert returns a positive
            // id.
            if (visit_id > 0) {
                //insert note value
                mNote.setAgentId(-2147483648L);
                mNote.setVisitId(visit.getId());
            }

        } else {
            // A regular note is tied to the current visit and agent held by MainApplication.
            mNote.setVisitId(MainApplication.getVisit().getId());
            mNote.setAgentId(MainApplication.getAgent().getId());
        }

        // result stays 0 for edits, so the quick note send below runs only after a successful
        // insert.
        long result = 0;
        if (mIsEditMode) {
            MainApplication.getDatabaseHelper().update(mNote);
        } else {
            result = MainApplication.getDatabaseHelper().insert(mNote);
        }
        mMedias.clear();

        // After a quick note is inserted, the status set earlier picks the service call: a video
        // upload for 7, a send when both coordinates differ from -1.0, otherwise status 9 and a
        // location update so the visit can be sent once a position is known.
        if (mIsQuickNote && result > 0) {
            mNote = MainApplication.getDatabaseHelper().getLastestNote();
            // include video?
            if (visit.getStatus() == 7) {
                mTickService.uploadVideo(visit);
                Util.toast(this, getString(R.string.message_sending));
            } else if (visit.getLatitude() != -1.0 && visit.getLongitude() != -1.0) {
                mTickService.sendQuickNote(visit);
                Util.toast(this, getString(R.string.message_sending));
            } else {
                Util.toast(this, getString(R.string.message_waiting_location));
                visit.setStatus(9);
                mTickService.updateLocation(visit);
            }
        } else if (visit.getStatus() == 7) {
            mTickService.uploadVideo(visit);
            Util.toast(this, getString(R.string.message_sending));
        }

        // The screen closes after every save, whatever path was taken.
        finish();
    }
}
