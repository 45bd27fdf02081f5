/*
 * Stores and reads app settings in the default SharedPreferences of the application context, which
 * is fetched on every call. The typed put/get pairs write through an editor and read back with a
 * caller-supplied default. Doubles are kept as their raw long bits, so getDouble and putDouble
 * must be used together. The ten privilege keys are written, read and zeroed as one group by
 * putPrivilege, getPrivilege and resetPrivilege. Change listeners can be attached so other code
 * reacts when any of these keys is written.
 */
package com.pelviza.gps.adc.activity.util;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.pelviza.gps.adc.activity.MainApplication;
import com.pelviza.gps.adc.activity.model.Privilege;

public class PrefUtil {
	
	/**
	 * The string values below are the stored keys, so changing one makes data saved under the old
	 * value unreachable through that constant.
	 */
	public static final String PREF_OLD_USERID = "com.pelviza.gps.pref.userid";
	public static final String PREF_DATABASE_VERSION = "com.pelviza.gpd.database.version";
	public static final String PREF_APP_VERSION = "com.dvs.tick.pref.app_version";
	public static final String PREF_USER_ID = "com.dvs.tick.prefuser_id";
	public static final String PREF_USER_ACCOUNT = "com.dvs.tick.pref.username";
	public static final String PREF_PASSWORD = "com.dvs.tick.pref.password";
	public static final String PREF_USER_NAME = "com.dvs.tick.pref.fullname";
	public static final String PREF_TOKEN = "com.dvs.tick.pref.token";

	public static final String PREF_ORGANIZE_NAME = "com.dvs.tick.pref.partner_name";

	public static final String PREF_PUSH_ID = "com.dvs.tick.pref.push_id";

	/**
	 * The ten privilege keys are only handled as a set by the privilege methods below; adding a
	 * privilege means adding it to all three of them.
	 */
	public static final String PREF_PRIVILEGE_OVERVIEW = "com.dvs.tick.pref.privilege.overview";
	public static final String PREF_PRIVILEGE_DEBT_MANAGEMENT = "com.dvs.tick.pref.privilege.debt_management";
	public static final String PREF_PRIVILEGE_SURVEY = "com.dvs.tick.pref.privilege.survey";
	public static final String PREF_PRIVILEGE_ORDER = "com.dvs.tick.pref.privilege.order";
	public static final String PREF_PRIVILEGE_AGENT = "com.dvs.tick.pref.privilege.agent";
	public static final String PREF_PRIVILEGE_NOTE = "com.dvs.tick.pref.privilege.note";
	public static final String PREF_PRIVILEGE_LOCATION = "com.dvs.tick.pref.privilege.location";
	public static final String PREF_PRIVILEGE_NOTIFICATION = "com.dvs.tick.pref.privilege.notification";
	public static final String PREF_PRIVILEGE_DELIVERY = "com.dvs.tick.pref.privilege.delivery";
	public static final String PREF_PRIVILEGE_RESOLUTION = "com.dvs.tick.pref.privilege.resolution";
	
	public static final String PREF_LOCATION_BACKGROUND_INTERVAL = "com.dvs.tick.pref.background_interval";
	public static final String PREF_DATA_UPDATED_DATE = "com.dvs.tick.pref.data_updated_date";
	public static final String PREF_UPDATE_LOCATION_SERVICE_OFF = "com.dvs.tick.pref.update_location_servce.off";
	public static final String PREF_NEED_TO_UPDATE_DELTA = "com.dvs.tick.pref.changed_date_time_receiver.nedd_to_update_delta";
	public static final String PREF_DELTA_TIME = "com.dvs.tick.pref.changed_date_time_receiver.delta";
	
	public static final String PREF_IMAGE_BACKGROUND = "com.dvs.tick.pref.image_background";
	public static final String PREF_IS_RUNNING_BACKGROUND = "com.dvs.tick.pref.is_running_background";
	public static final String PREF_IS_SIGNED_OUT = "com.dvs.tick.pref.is_logout";
	public static final String PREF_AGENTS_ARRANGE_BY = "com.dvs.tick.pref.arrange_agent_by";
	public static final String PREF_LASTEST_LOCATION_LATITUDE = "com.dvs.tick.pref.latest_latitude";
	public static final String PREF_LASTEST_LOCATION_LONGITUDE = "com.dvs.tick.pref.latest_longitude";
	public static final String PREF_LASTEST_LOCATION_TIME = "com.dvs.tick.pref.latest_time";
	
	public static boolean getBoolean(String key, boolean defaultValue) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(MainApplication.getContext());
		
		return pref.getBoolean(key, defaultValue);
	}
	
	/**
	 * apply() queues the write to disk and returns at once, but the in-memory value changes
	 * straight away, so a getBoolean right after this call already sees the new value.
	 */
	public static void putBoolean(String key, boolean value) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(MainApplication.getContext());
		SharedPreferences.Editor editor = pref.edit();
		editor.putBoolean(key, value);
		editor.apply();
	}
	
	public static int getInt(String key, int defaultValue) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(MainApplication.getContext());
		
		return pref.getInt(key, defaultValue);
	}
	
	public static void putInt(String key, int value) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(MainApplication.getContext());
		SharedPreferences.Editor editor = pref.edit();
		editor.putInt(key, value);
		editor.apply();
	}
	
	public static long getLong(String key, long defaultValue) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(MainApplication.getContext());
		
		return pref.getLong(key, defaultValue);
	}
	
	public static void putLong(String key, long value) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(MainApplication.getContext());
		SharedPreferences.Editor editor = pref.edit();
		editor.putLong(key, value);
		editor.apply();
	}

	/**
	 * The default is taken as raw long bits, not as a numeric value: a default of 0 decodes to
	 * 0.0, but a default of 1 decodes to the smallest positive double, not 1.0.
	 */
	public static double getDouble(String key, long defaultValue) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(MainApplication.getContext());

		// Reading with getLong only makes sense for keys written by putDouble; a key saved another
		// way would throw or decode to an unrelated number.
		return Double.longBitsToDouble(pref.getLong(key, defaultValue));
	}

	public static void putDouble(String key, double value) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(MainApplication.getContext());
		SharedPreferences.Editor editor = pref.edit();
		// Stored as the double's bit pattern in a long, which keeps the exact value, including NaN
		// payloads, when getDouble decodes it.
		editor.putLong(key, Double.doubleToRawLongBits(value));
		editor.apply();
	}
	
	public static String getString(String key, String defaultValue) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(MainApplication.getContext());
		
		return pref.getString(key, defaultValue);
	}
	
	public static void putString(String key, String value) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(MainApplication.getContext());
		SharedPreferences.Editor editor = pref.edit();
		editor.putString(key, value);
		editor.apply();
	}
	
	/**
	 * Deleting the key makes later getters return their default instead of a stored value.
	 */
	public static void remove(String key){
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(MainApplication.getContext());
		SharedPreferences.Editor editor = pref.edit();
		editor.remove(key);
		editor.apply();
	}

	/**
	 * Any exception while fetching the preferences or registering is swallowed, so the caller gets
	 * no sign that registration failed. Android holds registered listeners only weakly, so the
	 * caller must keep its own reference for callbacks to keep arriving.
	 */
	public static void registerOnPrefChangeListener(
			SharedPreferences.OnSharedPreferenceChangeListener listener) {
		
		try {
			SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(MainApplication.getContext());
			pref.registerOnSharedPreferenceChangeListener(listener);
		} catch (Exception e) {
		}
	}

	/**
	 * Mirrors the register call and should get the same listener instance; failures are ignored
	 * here as well.
	 */
	public static void unregisterOnPrefChangeListener(
			SharedPreferences.OnSharedPreferenceChangeListener listener) {
		
		try {
			SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(MainApplication.getContext());
			pref.unregisterOnSharedPreferenceChangeListener(listener);
		} catch (Exception e) {
		}
	}
	
	public static void putPrivilege(Privilege privilege) {
		// A null privilege writes nothing, so the previously stored privilege values stay in
		// place.
		if (privilege == null) return;
		
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(MainApplication.getContext());
		SharedPreferences.Editor editor = pref.edit();
		editor.putInt(PREF_PRIVILEGE_OVERVIEW, privilege.getOverView());
		editor.putInt(PREF_PRIVILEGE_DEBT_MANAGEMENT, privilege.getDebtManagement());
		editor.putInt(PREF_PRIVILEGE_SURVEY, privilege.getSurvey());
		editor.putInt(PREF_PRIVILEGE_ORDER, privilege.getOrder());
		editor.putInt(PREF_PRIVILEGE_AGENT, privilege.getAgent());
		editor.putInt(PREF_PRIVILEGE_NOTE, privilege.getNote());
		editor.putInt(PREF_PRIVILEGE_LOCATION, privilege.getLocation());
		editor.putInt(PREF_PRIVILEGE_NOTIFICATION, privilege.getNotification());
		editor.putInt(PREF_PRIVILEGE_DELIVERY, privilege.getDelivery());
		editor.putInt(PREF_PRIVILEGE_RESOLUTION, privilege.getResolution());
		// commit() writes synchronously, so all ten values are saved before the method returns;
		// the boolean result it gives back is ignored.
		editor.commit();
	}
	
	/**
	 * Every missing key reads as 0, so a device that never stored privileges yields the same
	 * object as one that was reset.
	 */
	public static Privilege getPrivilege(){
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(MainApplication.getContext());
		Privilege privilege = new Privilege();
		privilege.setOverView(pref.getInt(PREF_PRIVILEGE_OVERVIEW, 0));
		privilege.setDebtManagement(pref.getInt(PREF_PRIVILEGE_DEBT_MANAGEMENT, 0));
		privilege.setSurvey(pref.getInt(PREF_PRIVILEGE_SURVEY, 0));
		privilege.setOrder(pref.getInt(PREF_PRIVILEGE_ORDER, 0));
		privilege.setAgent(pref.getInt(PREF_PRIVILEGE_AGENT, 0));
		privilege.setNote(pref.getInt(PREF_PRIVILEGE_NOTE, 0));
		privilege.setLocation(pref.getInt(PREF_PRIVILEGE_LOCATION, 0));
		privilege.setNotification(pref.getInt(PREF_PRIVILEGE_NOTIFICATION, 0));
		privilege.setDelivery(pref.getInt(PREF_PRIVILEGE_DELIVERY, 0));
		privilege.setResolution(pref.getInt(PREF_PRIVILEGE_RESOLUTION, 0));
		return privilege;
	}
	
	/**
	 * Writes explicit zeros rather than removing keys; getPrivilege returns the same all-zero
	 * result either way.
	 */
	public static void resetPrivilege(){
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(MainApplication.getContext());
		SharedPreferences.Editor editor = pref.edit();
		editor.putInt(PREF_PRIVILEGE_OVERVIEW, 0);
		editor.putInt(PREF_PRIVILEGE_DEBT_MANAGEMENT, 0);
		editor.putInt(PREF_PRIVILEGE_SURVEY, 0);
		editor.putInt(PREF_PRIVILEGE_ORDER, 0);
		editor.putInt(PREF_PRIVILEGE_AGENT, 0);
		editor.putInt(PREF_PRIVILEGE_NOTE, 0);
		editor.putInt(PREF_PRIVILEGE_LOCATION, 0);
		editor.putInt(PREF_PRIVILEGE_NOTIFICATION, 0);
		editor.putInt(PREF_PRIVILEGE_DELIVERY, 0);
		editor.putInt(PREF_PRIVILEGE_RESOLUTION, 0);
		editor.commit();
	}
	
}
