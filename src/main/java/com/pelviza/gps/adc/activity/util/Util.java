/*
 * Gathers unrelated helpers: toasts, checks on foreground state, screen size and device type,
 * parsing of a JSON array of Config objects, and lookups for survey answers and order details. The
 * survey progress helper pulls questions and answers from the application's database helper for
 * the current agent. The two clearing helpers write through PrefUtil to reset stored login data
 * and the data-updated timestamp.
 */
package com.pelviza.gps.adc.activity.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.res.Configuration;
import android.os.PowerManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.widget.Toast;

import com.pelviza.gps.adc.activity.MainApplication;
import com.pelviza.gps.adc.activity.model.Answer;
import com.pelviza.gps.adc.activity.model.Config;
import com.pelviza.gps.adc.activity.model.OrderDetail;
import com.pelviza.gps.adc.activity.model.Question;
import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class Util {
	
	/**
	 * Log tag equal to the class's fully qualified name.
	 */
	public static final String TAG = Util.class.getName();
	
	public static void toast(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}
	
	public static void toastLong(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
	}
	
	/**
	 * Returns true only when the top task's top activity belongs to this package and the screen is
	 * on; an empty task list, another app on top, or a dark screen all give false.
	 */
	public static boolean isRunningInForeground(Context context) {
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> runningTaskInfos = activityManager.getRunningTasks(1);
		if(!runningTaskInfos.isEmpty())
		{
		    if(runningTaskInfos.get(0).topActivity.getPackageName().equalsIgnoreCase(context.getPackageName()))
		    {
				if (((PowerManager) context.getSystemService(Context.POWER_SERVICE)).isScreenOn()) {
					Log.e(TAG, "screen on");
					return true;
				} else {
					Log.e(TAG, "screen off");
					return false;
				}
		    }
		}
		
		return false;
	}

	public static int getHeightScreen(Context context) {
		DisplayMetrics metrics = new DisplayMetrics();
		// The context must be an Activity, or the cast throws ClassCastException; the same holds
		// for the other screen-size helpers.
		Display display = ((Activity)context).getWindowManager().getDefaultDisplay();
		display.getMetrics(metrics);
		return metrics.heightPixels;

	}

	public static int getHeightScreenWithoutStatusbar(Context context) {
		DisplayMetrics metrics = new DisplayMetrics();
		Display display = ((Activity)context).getWindowManager().getDefaultDisplay();
		display.getMetrics(metrics);

		int height = metrics.heightPixels;
		// Looks up the platform status bar dimension by name; if it is not found the id is 0 and
		// the full height is returned. Example: 1920 pixels with a 72-pixel status bar gives 1848.
		int statusBarId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (statusBarId > 0) {
			height -= context.getResources().getDimensionPixelSize(statusBarId);
		}

		return  height;

	}

	public static int getWidthScreen(Context context) {
		DisplayMetrics metrics = new DisplayMetrics();
		Display display = ((Activity)context).getWindowManager().getDefaultDisplay();
		display.getMetrics(metrics);
		return metrics.widthPixels;

	}

	public static float getDensity(Context context)
	{
		DisplayMetrics metrics = new DisplayMetrics();
		Display display = ((Activity)context).getWindowManager().getDefaultDisplay();
		display.getMetrics(metrics);
		return metrics.density;

	}

	/**
	 * Expects a top-level JSON array of Config objects. The list is null only if creating the
	 * parser throws; a parse error later returns the entries read before it.
	 */
	public static ArrayList<Config> getConfig(String jsonConfig) {
		JsonParser jsonRspStream = null;
		ArrayList<Config> config = null;
		try {
			jsonRspStream = (new JsonFactory())
					.createParser(jsonConfig);
			ObjectMapper  mapper = new ObjectMapper();
			config = new ArrayList<Config>();
			// just read the start tag
			if (jsonRspStream != null) {
				// Consumes the START_ARRAY token so each later nextToken lands on an element's
				// start.
				jsonRspStream.nextToken();

				Config tmpConfig = null;
				while (jsonRspStream.nextToken() != JsonToken.END_ARRAY) {
					// readValue consumes one whole Config object, leaving the parser on that
					// object's end so the loop's next token is the next element or END_ARRAY.
					tmpConfig = mapper.readValue(jsonRspStream, Config.class);
					if (tmpConfig != null) {
						config.add(tmpConfig);
					}
				}
			}
		} catch (JsonParseException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return config;
	}

	/**
	 * Returns the first answer whose question id matches, or null for a null or empty list or when
	 * none matches.
	 */
	public static Answer getAnswerByQuestion(long questionId,
			ArrayList<Answer> answers) {
		if (answers != null && answers.size() > 0) {
			for (Answer answer : answers) {
				if (answer.getQuestionId() == questionId) {
					return answer;
				}
			}
		}
		return null;
	}
	
	/**
	 * Builds an "answered/total" label from one answer query per question for the current agent
	 * and store, for example "3/5"; a group with no questions gives "0/0".
	 */
	public static String questionGroupHasAnswer(Context context, long groupId, long storeId) {
		ArrayList<Question> questions = MainApplication.getDatabaseHelper().getQuestionByGroup(groupId);
		int answeredCount = 0;
		int questionCount = 0;
		if (questions != null && questions.size() > 0) {
			questionCount = questions.size();
			for (Question question: questions) {
				Answer answer = MainApplication.getDatabaseHelper().getAnswerByQuestion(MainApplication.getAgent().getId(), question.getId(), storeId);
				if (answer != null) {
					answeredCount++;
				}
			}
		}
		return answeredCount + "/" + questionCount;
	}
	
	/**
	 * Blanks the stored credentials, name, token and background image, and sets the signed-out and
	 * location-service-off flags to true.
	 */
	public static void clearOfflinePreferencesData() {
		PrefUtil.putString(PrefUtil.PREF_USER_ACCOUNT, "");
		PrefUtil.putString(PrefUtil.PREF_PASSWORD, "");
		PrefUtil.putString(PrefUtil.PREF_USER_NAME, "");
		PrefUtil.putString(PrefUtil.PREF_TOKEN, "");
		PrefUtil.putBoolean(PrefUtil.PREF_UPDATE_LOCATION_SERVICE_OFF, true);
		PrefUtil.putString(PrefUtil.PREF_IMAGE_BACKGROUND, "");
		PrefUtil.putBoolean(PrefUtil.PREF_IS_SIGNED_OUT, true);
	}
	
	public static void clearOnlinePreferencesData() {
		// Zero marks the data as never updated.
		PrefUtil.putLong(PrefUtil.PREF_DATA_UPDATED_DATE, 0);
	}
	
	public static boolean isTablet(Context context)
	{
		// Masks out the screen size bits, so both large and xlarge layouts count as tablets.
		return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}
	
	/**
	 * Two null lists are equal; exactly one null, or different sizes, is unequal. Each new detail
	 * must find an old detail with the same pid, and any matching pid with a different quantity
	 * makes the result false. Example: new {pid 1 qty 2} against old {pid 1 qty 3} gives false.
	 */
	public static boolean compareOrderDetails(ArrayList<OrderDetail> newDetails, ArrayList<OrderDetail> oldDetails) {
		boolean Equal = true;
		
		if (newDetails == null && oldDetails == null) return Equal;
		else if(newDetails == null) return false;
		else if(oldDetails == null) return false;
		if(newDetails.size() != oldDetails.size()) return false;
		
		for (OrderDetail detail: newDetails) {
			boolean isMatch = false;
			for (OrderDetail oldDetail: oldDetails) {
				if(detail.getPid() == oldDetail.getPid() ){
					if(detail.getQuantity() != oldDetail.getQuantity()) {
						Equal = false;
					}
					isMatch = true;
				}
			}
			// A pid with no counterpart returns at once; a quantity mismatch only clears Equal, so
			// the loop still checks the remaining pids.
			if(!isMatch) return false;
		}
		
		return Equal;
	}

	public static boolean isBuildLollipop(){
		return (android.os.Build.VERSION.SDK_INT >=  android.os.Build.VERSION_CODES.LOLLIPOP);
	}
	public static boolean isBuildAndroidM(){
		return (android.os.Build.VERSION.SDK_INT >=  android.os.Build.VERSION_CODES.M);
	}
	/**
	 * Uses a fresh Random on every call and may return any int, including negative values and
	 * zero.
	 */
	public static int getRandomNotificationId() {
		Random rand = new Random();
		return rand.nextInt();

	}
}
