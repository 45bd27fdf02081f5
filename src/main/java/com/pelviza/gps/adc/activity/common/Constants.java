/*
 * Holds app-wide constants: intent action and extra names built from one package prefix, timing
 * intervals, folder names for stored images, working modes and assorted limits. All are static
 * final compile-time values, so a change needs every class that uses them to be recompiled.
 */
package com.pelviza.gps.adc.activity.common;

public class Constants {
		
	public static final boolean CONST_IS_DEBUG = true;

	/**
	 * Prefix for the action, extra and preference names below. Changing it renames every one of
	 * them, so intents built with the old names would no longer match.
	 */
	public static final String DEFAULT_PACKAGE = "com.dvs.tick";

	public static final String DEFAULT_ACTIONS = DEFAULT_PACKAGE + ".action";

	public static final String DEFAULT_EXTRAS = DEFAULT_PACKAGE + ".extra";

	public static final String DEFAULT_PREF = DEFAULT_PACKAGE + ".pref";

	/**
	 * Connect, write and read limits for HTTP; the write limit of 300 is the largest of the three.
	 */
	public static final int MAX_HTTP_CONNECT_TIMEOUT = 60;

	public static final int MAX_HTTP_WRITE = 300;

	public static final int MAX_HTTP_READ = 30;

	/**
	 * 5 × 60 × 1000 = 300,000 ms, that is, five minutes.
	 */
	public static final int CONST_REQUEST_TIMEOUT = 5 * 60 * 1000; // in milliseconds

	public static final String CONST_NOTE_IMAGES_FOLDER = "note_images";

	public static final String CONST_PACKAGE_IMAGES_FOLDER = "package_images";
	
	public static final String CONST_IMAGE_PATH_FOLDER_BACKGROUND = "background_images";
	
	/**
	 * 2 × 60 × 1000 = 120,000 ms. The pending-data, location upload, location wait and agent
	 * update intervals all use this same two-minute value.
	 */
	public static final long CONST_SEND_PENDING_DATA_INTERVAL = 2 * 60 * 1000; // in milliseconds
	
	public static final long CONST_TIME_UPLOAD_LOCATION_INTERVAL = 2 * 60 * 1000; // in milliseconds

	/**
	 * 10 × 1000 = 10,000 ms, the same value for background and foreground requests.
	 */
	public static final long CONST_REQUEST_LOCATION_IN_BACKGROUND_INTERVAL = 10 * 1000; // in milliseconds

	public static final long CONST_REQUEST_LOCATION_IN_FOREGROUND_INTERVAL = 10 * 1000; // in milliseconds

	public static final float CONST_SMALLEST_DISPLACEMENT = 5.0f; // in metre
	
	public static final long CONST_TIME_OUT_LOCATION_WAITING = 2 * 60 * 1000; // in milliseconds

	public static final long CONST_AUTO_UPDATE_AGENTS_INTERVAL = 2 * 60 * 1000; // in milliseconds

	public static final String EXTRA_MESSAGE = DEFAULT_EXTRAS + ".message";

	public static final String EXTRA_MESSAGE_ID = DEFAULT_EXTRAS + ".message_id";

	/**
	 * Unlike the other extras, this key is not built from the package prefix, so it stays fixed if
	 * the prefix changes.
	 */
	public static final String EXTRA_LOCATION = "com.google.android.location.LOCATION";

	public static final String EXTRA_PACKAGE_ID = DEFAULT_EXTRAS + ".package_id";

	public static final String EXTRA_NOTE_ID = DEFAULT_EXTRAS + ".note_id";

	public static final String EXTRA_IS_EDIT = DEFAULT_EXTRAS + ".is_edit";

	public static final String EXTRA_SELECT_FRAGMENT_WHAT = DEFAULT_EXTRAS + ".select_fragment";

	public static final String EXTRA_ORDER_ID = DEFAULT_EXTRAS + ".order_id";

	public static final String EXTRA_WORKING_MODE = DEFAULT_EXTRAS + ".working_mode";

	public static final String EXTRA_VIEW_MODE = DEFAULT_EXTRAS + ".view_mode";

	public static final String EXTRA_IS_QUICK_NOTE = DEFAULT_EXTRAS + ".is_quick_note";

	public static final String EXTRA_IS_LOGIN_MANUALLY = DEFAULT_EXTRAS + ".is_login_manually";

	public static final String ACTION_SHOW_NOTIFICATION = DEFAULT_ACTIONS + ".show_notification";

	public static final String ACTION_NEW_LOCATION_RECEIVED = DEFAULT_ACTIONS + ".new_location_received";

	public static final String ACTION_NEW_MESSAGE_RECEIVED = DEFAULT_ACTIONS + ".new_message_received";

	public static final String ACTION_RELOAD_MESSAGE = DEFAULT_ACTIONS + ".reload_message";

	public static final String ACTION_RELOAD_PACKAGE = DEFAULT_ACTIONS + ".reload_package";

	public static final String ACTION_ACTIVITY_CREATED = DEFAULT_ACTIONS + ".activity_created";

	public static final String ACTION_REQUIRE_LOCATION = DEFAULT_ACTIONS + ".require_location";

	public static final String ACTION_NETWORK_CONNECTED = DEFAULT_ACTIONS + ".network_connected";

	public static final String ACTION_UNAUTHORIZED = DEFAULT_ACTIONS + ".unauthorized";

	public static final String ACTION_UPDATE_AGENT_ADAPTER = DEFAULT_ACTIONS + ".update_agent_adapter";

	public static final String ACTION_ADDRESS_LOADED = DEFAULT_ACTIONS + ".load_address_success";

	public static final String ACTION_LOAD_FULL_MESSAGE = DEFAULT_ACTIONS + ".load_full_message";

	public static final String ACTION_SEND_MESSAGE = DEFAULT_ACTIONS + ".send_message";

	public static final String ACTION_LOAD_IMAGE_SUCCESS = DEFAULT_ACTIONS + ".load_image_success";

	public static final String ACTION_DATA_SYNCED_UP = DEFAULT_ACTIONS + ".data_synced_up";

	public static final String ACTION_SELECT_FRAGMENT = DEFAULT_ACTIONS + ".select_fragment";

	public static final String ACTION_RUNNING_IN_BACKGROUND = DEFAULT_ACTIONS + ".running_in_background";

	public static final String ACTION_SHOW_CLOSE_BUTTON_ALERT = DEFAULT_ACTIONS + ".show_alert";

	public static final String ACTION_VIDEO_NORMAL_NOTE_UPLOADED = DEFAULT_ACTIONS + ".video_normal_note_uploaded";

	public static final String ACTION_VIDEO_QUICK_NOTE_UPLOADED = DEFAULT_ACTIONS + ".video_quick_note_uploaded";

	/**
	 * The two working modes, 0 and 1, are carried under the working mode extra name.
	 */
	public static final int WORKING_MODE_NORMAL = 0;
	public static final int WORKING_MODE_HISTORY = 1;

	/**
	 * The value -1 marks an invalid user id.
	 */
	public static final int INVALID_USER_ID = -1;

	public static final String CONST_YOUTUBE_WATCHING_URL = "https://www.youtube.com/embed/";

	public static final int CONST_TIME_RECORD_VIDEO_LIMITED = 15;

	public static final long CONST_TIME_LIMITED = 1000L;

	/**
	 * 60 × 60 × 1000 = 3,600,000 ms, which is one hour.
	 */
	public static final long CONST_DATETIME_WRONG_ALLOW = 60 * 60 * 1000; // 1 hour, in milliseconds

	/**
	 * The product adapter moves the category with this id to the top of its group list.
	 */
	public static final int DEFAULT_NA_GROUP_ID = 0;

	public static final int ITEMS_PER_PAGE = 50;

	public static final int PASSWORD_LENGTH = 6;

	/**
	 * Question states are stored as 1 for checked and 0 for unchecked.
	 */
	public static final int QUESTION_STATE_CHECKED = 1;
	public static final int QUESTION_STATE_UNCHECKED = 0;

	/**
	 * 24 × 3600 × 1000 = 86,400,000 fits in an int, so the int multiplication does not overflow
	 * before being widened to long.
	 */
	public static final long ONE_DAY = 24 * 3600 * 1000;
}
