/*
 * Shows one agent's details and runs a single visit to that agent: starting it, timing it, and
 * ending it by sending or deleting it. The agent and the current visit are shared state held in
 * MainApplication. onCreate needs an agent, takes the first stored visit for the user and agent as
 * current, binds TickService and draws the screen. The header button and the toolbar action both
 * call startStopVisit, which either creates a visit record or, after a confirmation dialog,
 * finishes the current one and hands it to TickService. refreshUi redraws icons, colors and the
 * timer from whether a visit exists.
 */
package com.pelviza.gps.adc.activity.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelviza.gps.adc.activity.MainApplication;
import com.pelviza.gps.adc.activity.R;
import com.pelviza.gps.adc.activity.common.Constants;
import com.pelviza.gps.adc.activity.location.LocationManager;
import com.pelviza.gps.adc.activity.model.Media;
import com.pelviza.gps.adc.activity.model.Note;
import com.pelviza.gps.adc.activity.model.Visit;
import com.pelviza.gps.adc.activity.service.TickService;
import com.pelviza.gps.adc.activity.util.DateTimeUtil;
import com.pelviza.gps.adc.activity.util.FontIcons;
import com.pelviza.gps.adc.activity.util.NetworkUtil;
import com.pelviza.gps.adc.activity.util.PrefUtil;
import com.pelviza.gps.adc.activity.util.Util;
import com.google.android.material.appbar.AppBarLayout;
import com.joanzapata.iconify.IconDrawable;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class ActivityMenu extends ActivityBase implements View.OnClickListener, AppBarLayout.OnOffsetChangedListener {
	/**
	 * Collapse fraction at or above which the toolbar title and the start/stop action appear; with
	 * a 400 px scroll range that means 360 px of collapse.
	 */
	private static final float PERCENTAGE_TO_SHOW_TITLE_AT_TOOLBAR = 0.9f;

	private static final String TAG = ActivityMenu.class.getName();
	private AppBarLayout mAppBarLayout;
	/**
	 * Remembers the title's current fade state, so the animation runs only when the threshold is
	 * crossed and not on every offset callback.
	 */
	private boolean mIsTheTitleVisible = false;

	private TextView mTvName, mTvTime, mTvTitleName;
	private TextView mTvEdit, mTvOrder, mTvNote;

	private View mLayoutOrder, mLayoutNote;
	private ImageView mIvOrder, mIvNote;
	private ImageView mIvCode, mIvContact, mIvPhone, mIvAddress;
	private EditText mEdtId, mEdtContact, mEdtPhone, mEdtAddress;
	private ImageButton mIbStart;
	private Menu mMenu;

	private TickService mTickService = null;
	/**
	 * Holds the result of bindService; onDestroy unbinds only when this is true.
	 */
	private boolean mIsTickServiceBound = false;

	private LocationManager mLocationController;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_menu);

		// Every later step, refreshUi included, reads the agent, so without one the screen closes
		// before any view is found or the service is bound.
		if (MainApplication.getAgent() == null) {
			Log.e("getAgent", "ISNULL");
			finish();
			return;
		}
		// The first visit the database returns for this user and agent becomes the current visit,
		// so an unfinished visit resumes with its timer; if none is returned, the shared visit is
		// left unchanged.
		ArrayList<Visit> visits = MainApplication.getDatabaseHelper().getVisits(MainApplication.getUserId_2(), MainApplication.getAgent().getId(), 1);
		if (visits != null && !visits.isEmpty()) {
			MainApplication.setVisit(visits.get(0));
		}

		setSupportActionBar(findViewById(R.id.toolbar));

		mAppBarLayout = findViewById(R.id.appbar_layout);

		mIbStart = findViewById(R.id.ib_start);

		mLayoutOrder = findViewById(R.id.layout_order);

		mLayoutNote = findViewById(R.id.layout_note);

		mTvTitleName = findViewById(R.id.tv_title_name);
		mTvName = findViewById(R.id.edt_name);
		mTvTime = findViewById(R.id.tv_time);
		mTvEdit = findViewById(R.id.tv_edit);
		mTvOrder = findViewById(R.id.tv_order);
		mTvNote = findViewById(R.id.tv_note);

		mEdtId = findViewById(R.id.edt_id);
		mEdtContact = findViewById(R.id.edt_contact);
		mEdtPhone = findViewById(R.id.edt_phone);
		mEdtAddress = findViewById(R.id.edt_address);

		mIvOrder = findViewById(R.id.iv_order);
		mIvNote = findViewById(R.id.iv_note);
		mIvCode = findViewById(R.id.iv_code);
		mIvContact = findViewById(R.id.iv_contact);
		mIvPhone = findViewById(R.id.iv_phone);
		mIvAddress = findViewById(R.id.iv_address);

		mIvCode.setImageDrawable(new IconDrawable(this, FontIcons.ic_customer_code)
				.colorRes(R.color.icon_light)
				.actionBarSize());
		mIvContact.setImageDrawable(new IconDrawable(this, FontIcons.ic_customer)
				.colorRes(R.color.icon_light)
				.actionBarSize());
		mIvPhone.setImageDrawable(new IconDrawable(this, FontIcons.ic_phone)
				.colorRes(R.color.icon_light)
				.actionBarSize());
		mIvAddress.setImageDrawable(new IconDrawable(this, FontIcons.ic_location)
				.colorRes(R.color.icon_light)
				.actionBarSize());

		mTvEdit.setOnClickListener(this);
		mIbStart.setOnClickListener(this);
		mLayoutOrder.setOnClickListener(this);
		mLayoutNote.setOnClickListener(this);
		mEdtAddress.setOnClickListener(this);

		mAppBarLayout.addOnOffsetChangedListener(this);

		// mTickService stays null until mTickServiceConnection reports the connection, which
		// happens after this call returns.
		mIsTickServiceBound = bindService(new Intent(this, TickService.class), mTickServiceConnection, BIND_AUTO_CREATE);

		refreshUi();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity_menu, menu);
		// Kept so refreshMenu and handleMenuVisibility can reach the action item; both return
		// early while this is still null.
		mMenu = menu;
		refreshMenu();
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		switch (id) {
			case android.R.id.home:
				onBackPressed();
				return true;
			case R.id.action_start_stop:
				startStopVisit();
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Shared agent and visit state can change in the screens opened from here, so the whole UI
		// is rebuilt on each return.
		refreshUi();
	}

	@Override
	protected void onDestroy() {
		// Clears the shared agent and visit so they do not outlive this screen. unbindService
		// pairs with the bindService in onCreate, which returns before it without an agent.
		MainApplication.setAgent(null);
		MainApplication.setVisit(null);
		stopUpdateLocation();
		if (mTimer != null) {
			mTimer.cancel();
		}
		if (mIsTickServiceBound) {
			unbindService(mTickServiceConnection);
		}
		super.onDestroy();
	}

	@Override
	public void onOffsetChanged(AppBarLayout appBarLayout, int offset) {
		int maxScroll = appBarLayout.getTotalScrollRange();
		// Example: a scroll range of 400 and an offset of -360 give 0.9, which shows the title and
		// the action; an offset of -200 gives 0.5 and hides both.
		float percentage = (float) Math.abs(offset) / (float) maxScroll;
		handleToolbarTitleVisibility(percentage);
		handleMenuVisibility(percentage);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.ib_start:
				startStopVisit();
				break;
			case R.id.tv_edit:
				// Editing, orders and notes open only while a visit is active; refreshUi greys
				// these entries when there is none.
				if (MainApplication.getVisit() != null) {
					Intent intent = new Intent(this, ActivityAgent.class);
					startActivity(intent);
				}
				break;
			case R.id.layout_order:
				if (MainApplication.getVisit() != null) {
					Intent intent = new Intent(this, ActivityOrders.class);
					startActivity(intent);
				}
				break;
			case R.id.layout_note:
				if (MainApplication.getVisit() != null) {
					Intent intent = new Intent(this, ActivityNotes.class);
					startActivity(intent);
				}
				break;
			case R.id.edt_address:
				// The map opens whether or not a visit is active.
				Intent intent = new Intent(this, ActivityMap.class);
				startActivity(intent);
				break;
		}
	}

	private void startStopVisit() {
		ArrayList<Visit> visits = null;
		// The lookup runs only with a valid user id and an agent; otherwise visits stays null and
		// the start-new-visit branch is taken.
		if (MainApplication.getUserId_2() != Constants.INVALID_USER_ID && MainApplication.getAgent() != null) {
			visits = MainApplication.getDatabaseHelper().getVisits(MainApplication.getUserId_2(), MainApplication.getAgent().getId(), 1);
		}
		if (visits != null && !visits.isEmpty() && visits.get(0) != null) {
			MainApplication.setVisit(visits.get(0));
			// ask to send visit
			Runnable positiveTask = new Runnable() {
				@Override
				public void run() {
					startUpdateLocation();
					MainApplication.getVisit().setEndTime(DateTimeUtil.getTime());
					// Status 7 marks a visit whose notes include video and which goes through
					// uploadVideo; status 2 goes through send. Both branches below test the status
					// set here.
					if (hasVideo(MainApplication.getVisit())) {
						MainApplication.getVisit().setStatus(7);
					} else {
						MainApplication.getVisit().setStatus(2);
					}
					// Coordinates are copied only when a latest location exists; otherwise the
					// visit keeps whatever it already held.
					if (MainApplication.getLatestLocation() != null) {
						MainApplication.getVisit().setLatitude(MainApplication.getLatestLocation().getLatitude());
						MainApplication.getVisit().setLongitude(MainApplication.getLatestLocation().getLongitude());
					}
					// The finished visit is saved before it is handed to the service and cleared
					// from shared state, and the screen then closes.
					MainApplication.getDatabaseHelper().update(MainApplication.getVisit());
					if (MainApplication.getVisit().getStatus() == 7) {
						mTickService.uploadVideo(MainApplication.getVisit());
					} else if (MainApplication.getVisit().getStatus() == 2) {
						mTickService.send(MainApplication.getVisit());
						Util.toast(ActivityMenu.this, getString(R.string.message_sending));
					}
					MainApplication.setVisit(null);

					stopUpdateTimer();
					refreshUi();
					finish();
				}
			};
			Runnable negativeTask = new Runnable() {
				@Override
				public void run() { }
			};
			Runnable deleteTask = new Runnable() {
				@Override
				public void run() {
					// Deleting removes the stored record and clears the current visit; the screen
					// stays open in its idle state.
					MainApplication.getDatabaseHelper().deleteVisit(MainApplication.getVisit().getId());
					MainApplication.setVisit(null);

					stopUpdateTimer();
					refreshUi();
				}
			};
			// Three-button dialog: OK sends, Cancel runs an empty task, and the third button
			// deletes the visit.
			showAlertDialog("", getString(R.string.message_confirm_send_visit), getString(R.string.btn_ok), getString(R.string.btn_cancel), getString(R.string.btn_delete_visit), positiveTask, negativeTask, deleteTask);
		} else {
			// A new visit can start only with GPS on; otherwise turnGpsOn is called and nothing is
			// created.
			if (NetworkUtil.isGpsOn(this)) {
				Runnable positiveTask = new Runnable() {
					@Override
					public void run() {
						// create new visit
						int smallestId = MainApplication.getDatabaseHelper().getSmallestVisitId();
						int id;
						// New local ids stay below every existing non-positive id: a smallest id
						// of -3 gives -4, 0 gives -1, and a positive smallest id such as 5 gives
						// -1.
						if (smallestId <= 0) {
							id = smallestId - 1;
						} else {
							id = -1;
						}
						MainApplication.setVisit(new Visit(MainApplication.getAgent().getId(), MainApplication.getUserId_2(), id));
						MainApplication.getVisit().setStatus(1);
						MainApplication.getVisit().setStartTime(DateTimeUtil.getTime());
						MainApplication.getVisit().setEndTime(0);
						// startUpdateTimer runs only for a positive row id, but refreshUi starts
						// the timer again whenever a visit is set and switches the icons to stop.
						long row = MainApplication.getDatabaseHelper().insert(MainApplication.getVisit());
						if (row > 0) {
							startUpdateTimer();
						}
						refreshUi();
					}
				};
				showAlertDialog("", getString(R.string.message_confirm_start_new_visit), positiveTask, null);
			} else {
				turnGpsOn();
			}
		}
	}

	private void refreshMenu() {
		// refreshUi can run from onCreate before the options menu exists; onCreateOptionsMenu
		// calls this again once it does.
		if (mMenu == null) {
			return;
		}
		MenuItem itemStartStop = mMenu.findItem(R.id.action_start_stop);
		itemStartStop.setIcon(new IconDrawable(this, MainApplication.getVisit() == null ? FontIcons.ic_start : FontIcons.ic_stop)
				.colorRes(R.color.second)
				.actionBarSize());
	}

	private void refreshUi() {
		if (MainApplication.getVisit() != null) {
			// Safe to repeat on every refresh because startUpdateTimer cancels any earlier timer
			// first.
			startUpdateTimer();
		}

		if (getSupportActionBar() != null) {
			getSupportActionBar().setTitle("");
			getSupportActionBar().setDefaultDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}

		// A zero-length fade makes the toolbar title start invisible until
		// handleToolbarTitleVisibility fades it in.
		startAlphaAnimation(mTvTitleName, 0, View.INVISIBLE);
		mTvTitleName.setText(MainApplication.getAgent().getName() == null ? "" : MainApplication.getAgent().getName().trim());
		mTvName.setText(MainApplication.getAgent().getName() == null ? "" : MainApplication.getAgent().getName().trim());
		// Null or empty values show "N/a"; other values are trimmed, so a value made only of
		// spaces shows as blank.
		mEdtId.setText((MainApplication.getAgent().getClientCode() == null || MainApplication.getAgent().getClientCode().isEmpty()) ? "N/a" : MainApplication.getAgent().getClientCode().trim());
		mEdtContact.setText((MainApplication.getAgent().getContactName() == null || MainApplication.getAgent().getContactName().isEmpty()) ? "N/a" : MainApplication.getAgent().getContactName().trim());
		mEdtPhone.setText((MainApplication.getAgent().getContactPhone() == null || MainApplication.getAgent().getContactPhone().isEmpty()) ? "N/a" : MainApplication.getAgent().getContactPhone().trim());
		mEdtAddress.setText((MainApplication.getAgent().getAddress() == null || MainApplication.getAgent().getAddress().isEmpty()) ? "N/a" : MainApplication.getAgent().getAddress().trim());

		// Order and note entries appear only when the matching privilege flag equals 1; any other
		// value removes them from the layout.
		mLayoutOrder.setVisibility(PrefUtil.getPrivilege().getOrder() == 1 ? View.VISIBLE : View.GONE);
		mLayoutNote.setVisibility(PrefUtil.getPrivilege().getNote() == 1 ? View.VISIBLE : View.GONE);


		mIbStart.setImageDrawable(new IconDrawable(this, MainApplication.getVisit() == null ? FontIcons.ic_start : FontIcons.ic_stop)
				.colorRes(R.color.second)
				.actionBarSize());

		// Order and note icons are white while a visit is active and use the secondary text color
		// when there is none.
		mIvOrder.setImageDrawable(new IconDrawable(this, FontIcons.ic_order)
				.colorRes(MainApplication.getVisit() == null ? R.color.text_second : android.R.color.white)
				.actionBarSize());
		mIvNote.setImageDrawable(new IconDrawable(this, FontIcons.ic_note)
				.colorRes(MainApplication.getVisit() == null ? R.color.text_second : android.R.color.white)
				.actionBarSize());

		mTvOrder.setTextColor(getResources().getColor(MainApplication.getVisit() == null ? R.color.text_second : android.R.color.white));
		mTvNote.setTextColor(getResources().getColor(MainApplication.getVisit() == null ? R.color.text_second : android.R.color.white));
		mTvEdit.setTextColor(getResources().getColor(MainApplication.getVisit() == null ? R.color.text_second : R.color.second));

		refreshMenu();
	}

	private void handleToolbarTitleVisibility(float percentage) {
		if (percentage >= PERCENTAGE_TO_SHOW_TITLE_AT_TOOLBAR) {
			if (!mIsTheTitleVisible) {
				startAlphaAnimation(mTvTitleName, 0, View.VISIBLE);
				mIsTheTitleVisible = true;
			}
		} else {
			if (mIsTheTitleVisible) {
				startAlphaAnimation(mTvTitleName, 0, View.INVISIBLE);
				mIsTheTitleVisible = false;
			}
		}
	}

	private void handleMenuVisibility(float percentage) {
		if (mMenu == null) {
			return;
		}
		// Takes the first item of the inflated menu as the start/stop action, so the action
		// appears only when the header is nearly collapsed.
		MenuItem itemStartStop = mMenu.getItem(0);
		if (itemStartStop == null) {
			return;
		}

		if (percentage >= PERCENTAGE_TO_SHOW_TITLE_AT_TOOLBAR) {
			itemStartStop.setVisible(true);
		} else {
			itemStartStop.setVisible(false);
		}
	}

	private void startAlphaAnimation(View v, long duration, int visibility) {
		// The visibility argument only picks the fade direction; the view's own visibility is
		// never changed, and setFillAfter keeps the final alpha once the animation ends.
		AlphaAnimation alphaAnimation = (visibility == View.VISIBLE)
				? new AlphaAnimation(0f, 1f)
				: new AlphaAnimation(1f, 0f);

		alphaAnimation.setDuration(duration);
		alphaAnimation.setFillAfter(true);
		v.startAnimation(alphaAnimation);
	}

	private void startUpdateLocation() {
		// An existing controller is stopped and restarted rather than replaced, so only one
		// LocationManager is ever created per screen.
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

	// check if there is at least 1 video in visit
	private boolean hasVideo(Visit visit) {
		// The user id comes from the stored preference rather than MainApplication; an invalid id
		// makes the result false without a database query.
		long userId = PrefUtil.getLong("com.dvs.tick.prefuser_id", Constants.INVALID_USER_ID);
		boolean result = false;
		if (userId != Constants.INVALID_USER_ID) {
			ArrayList<Note> notes = MainApplication.getDatabaseHelper().getNotesByVisitId(userId, visit.getAgentId(), visit.getId());
			if (notes != null && notes.size() > 0) {
				for (Note note : notes) {
					ArrayList<Media> medias = note.getMedias();
					if (medias != null && medias.size() > 0) {
						for (Media media : medias) {
							// Media type 1 counts as video. The break leaves only the inner loop,
							// so the remaining notes are still scanned, but result stays true.
							if (media.getType() == 1) {
								result = true;
								break;
							}
						}
					}
				}
			}
		}
		return result;
	}

	/* ----------------------------- TIME MANAGEMENT ----------------------------- */
	private Handler mTimeHandler = new Handler();
	private Timer mTimer;
	/**
	 * Shows the time since the visit's start, formatted by DateTimeUtil.toDuration; once the visit
	 * is cleared, posted updates leave the text as it is.
	 */
	private Runnable updateElapsedTimeRunnable = new Runnable() {
		@Override
		public void run() {
			if (MainApplication.getVisit() != null) {
				mTvTime.setText(DateTimeUtil.toDuration(DateTimeUtil.getTime() - MainApplication.getVisit().getStartTime()));
			}
		}
	};

	/**
	 * The TimerTask runs on a background thread. Posting to mTimeHandler, created with the
	 * activity on the main thread, keeps the TextView update on the UI thread. Updates begin 1 s
	 * after the call and repeat every 1 s; a timer started before is cancelled.
	 */
	private void startUpdateTimer() {
		mTvTime.setTextColor(Color.WHITE);
		if (mTimer != null) {
			mTimer.cancel();
		}
		mTimer = new Timer();
		mTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				mTimeHandler.post(updateElapsedTimeRunnable);
			}
		}, 1000, 1000);
	}

	/**
	 * The timer is cancelled; removeCallbacks drops updates already posted and not yet run. The
	 * display is then reset to 00:00:00 in the idle color.
	 */
	private void stopUpdateTimer() {
		if (mTimer != null) {
			mTimer.cancel();
		}
		if (mTimeHandler != null) {
			mTimeHandler.removeCallbacks(updateElapsedTimeRunnable);
			mTvTime.setText("00:00:00");
			mTvTime.setTextColor(getResources().getColor(R.color.text_second));
		}
	}

	/* -----------------------------	BIND TICK SERVICE ----------------------------- */

	public ServiceConnection mTickServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// get tick service
			mTickService = ((TickService.ServiceBinder) service).getService();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// Cleared when the connection drops, so mTickService is null both before connecting
			// and after a disconnect.
			mTickService = null;
		}
	};

}
