/*
 * Handles push messages and turns them into local state. The trimmed task string in the payload
 * picks the action: fetch a chat message in full and store it, or insert, update or delete a
 * delivery package in the local database. On success each action broadcasts an app intent so
 * screens can reload, and package actions also post a notification that opens the package list.
 * Stored privilege settings can block messages, new packages and deletions. New registration
 * tokens are saved to the default shared preferences.
 */
package com.pelviza.gps.adc.activity.service;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.pelviza.gps.adc.activity.MainActivity;
import com.pelviza.gps.adc.activity.MainApplication;
import com.pelviza.gps.adc.activity.R;
import com.pelviza.gps.adc.activity.common.Api;
import com.pelviza.gps.adc.activity.fragment.FragmentPackages;
import com.pelviza.gps.adc.activity.model.Message;
import com.pelviza.gps.adc.activity.model.Package;
import com.pelviza.gps.adc.activity.model.Privilege;
import com.pelviza.gps.adc.activity.model.ResponseMessageFullObject;
import com.pelviza.gps.adc.activity.util.DateTimeUtil;
import com.pelviza.gps.adc.activity.util.PrefUtil;
import com.pelviza.gps.adc.activity.util.Util;
import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import okhttp3.RequestBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Service to handle Firebase Cloud Messaging push notifications
 */
public class TickMessagingService extends FirebaseMessagingService {

	private static final String TAG = TickMessagingService.class.getName();
	/**
	 * Compared against the trimmed task field to choose a branch in onMessageReceived.
	 */
	public static final String TASK_MESSAGE = "message";

	public static final String TASK_DELIVERY_NEW = "delivery-new";
	public static final String TASK_DELIVERY_UPDATE = "delivery-update";
	public static final String TASK_DELIVERY_DELETE  = "delivery-delete";

	@Override
	public void onNewToken(String token){
		Log.e(TAG, "Refreshed token");
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		// The token is only stored here, under the push_id preference key.
		prefs.edit().putString("com.dvs.tick.pref.push_id", token).apply();
	}

	@Override
	public void onMessageReceived(RemoteMessage remoteMessage) {
		super.onMessageReceived(remoteMessage);
		Log.e("onMessageReceived", remoteMessage.getData().toString());
		// Only pushes whose data map is non-empty and has a message entry go further; all others
		// are ignored.
		if (remoteMessage != null && (remoteMessage.getData() != null || remoteMessage.getNotification() != null) &&
				remoteMessage.getData().size() != 0 && remoteMessage.getData().get("message") != null) {
			// Any parse, JSON or database exception ends in the catch below, so a malformed push
			// is dropped with its stack trace printed and no notification.
			try {
				JSONObject payload = null;
				String deliveryData = "";
				String messageData = "";
				String task = "";
				// Privilege is read once and gates the branches below.
				Privilege privilege = PrefUtil.getPrivilege();

				if(remoteMessage.getData() == null && remoteMessage.getNotification() != null){
					deliveryData = "{'note':'','address':'','deliveryTime':0,'receiverName':'','contactName':'','packageID':'',"
							+ "'userID':0,'receiverAddress':'','receiverID':'','receiverPhone':'',"
							+ "'id':0,'contactPhone':'','status':0})";
					JSONObject jsonObject = new JSONObject(String.valueOf(remoteMessage.getNotification()));
					messageData = jsonObject.toString();
					task = TASK_MESSAGE;
				}else {
					// The message entry is itself a JSON string with task, deliveryData and
					// messageData fields. If any field is missing, getString throws and the catch
					// drops the push.
					payload = new JSONObject(remoteMessage.getData().get("message"));
					task = payload.getString("task").trim();
					Log.e("task", task);
					deliveryData = payload.getString("deliveryData");
					messageData = payload.getString("messageData");
				}

				if (task != null && !task.isEmpty()) {
					ObjectMapper mapper = new ObjectMapper();
					if (task.equals(TASK_MESSAGE)) {

						// new message: fetch its full content, store it and broadcast its id
						// privilege setting to enable/disable notification
						JSONObject infoParser = new JSONObject(messageData);
						// With notifications turned off, the message is neither fetched nor
						// stored. Its messageData has already been parsed, though, so malformed
						// data still ends in the catch.
						if (privilege.getNotification() == 0) {
							return;
						}

						final Message msg = new Message();

						msg.setId(infoParser.getInt("message_id"));
						msg.setFrom(infoParser.getString("from"));

						msg.setShortMessage(infoParser.getString("message"));
						msg.setFullMessage(infoParser.getString("message"));

						msg.setType(infoParser.getString("type"));
						msg.setDate(DateTimeUtil.getTime());
						msg.setSendStatus(2);

						// A message id already in the database is ignored, so a repeated push is
						// not fetched or stored twice.
						Message existedMessage = MainApplication.getDatabaseHelper().getMessageById(msg.getId());
						if (existedMessage != null) {
							Log.e("ExistedMessage", String.valueOf(existedMessage));
							return;
						}

						// For example, message_id 42 gives the request body {"id":42}.
						String json = "{\"id\":" + msg.getId() + "}";

						String apiToken = PrefUtil.getString("com.dvs.tick.pref.token", null);
						// The call is asynchronous. This method returns before the reply arrives,
						// so the message is stored only inside the callback.
						MainApplication.getApi()
								.getFullMessageContent(apiToken, RequestBody.create(Api.JSON_FORMAT, json))
								.enqueue(new Callback<ResponseMessageFullObject>() {
									@Override
									public void onResponse(Call<ResponseMessageFullObject> call,
									                       Response<ResponseMessageFullObject> response) {

										final ResponseMessageFullObject responseBody;

										if (response == null || response.body() == null) {
											return;
										}

										responseBody = response.body();
										if (responseBody == null ||
												responseBody.getMessage() == null || responseBody.getMessage().isEmpty()) {
											return;
										}

										// Until now both fields held the push text. The push text
										// becomes the short message and the fetched content
										// becomes the full message.
										msg.setShortMessage(msg.getFullMessage());
										msg.setFullMessage(response.body().getMessage());

										// The broadcast, which carries the message id, is sent
										// only when the insert returns a positive result.
										if (MainApplication.getDatabaseHelper().insert(msg) > 0) {
											long id = msg.getId();

											Intent countIntent =
													new Intent("com.dvs.tick.action.new_message_received");
											countIntent.putExtra("com.dvs.tick.extra.message_id", id);
											sendBroadcast(countIntent);
										}
									}

									@Override
									public void onFailure(Call<ResponseMessageFullObject> call, Throwable t) {
										// A failed fetch stores nothing and sends no broadcast.
										Log.v("", "");
									}
								});
					} else if (task.equals(TASK_DELIVERY_NEW)) {
						// deliveryData is parsed as a Package. New packages are dropped when the
						// delivery privilege is 0.
						Package pack =
								mapper.readValue((new JsonFactory()).createParser(deliveryData), Package.class);
						if (pack == null || privilege.getDelivery() == 0) {
							return;
						}

						MainApplication.getDatabaseHelper().insert(pack);

						sendBroadcast(new Intent("com.dvs.tick.action.reload_package"));
						showNormalNotification(
								String.format(getString(R.string.message_new_package_income), pack.getName()));
					} else if (task.equals(TASK_DELIVERY_UPDATE)) {
						Package pack =
								mapper.readValue((new JsonFactory()).createParser(deliveryData), Package.class);
						// Updates are applied whatever the delivery privilege is, unlike the new
						// and delete branches.
						if (pack == null) {
							return;
						}

						MainApplication.getDatabaseHelper().update(pack);

						sendBroadcast(new Intent("com.dvs.tick.action.reload_package"));
						showNormalNotification(String.format(getString(R.string.message_package_detail_updated), pack.getName()));
					} else if (task.equals(TASK_DELIVERY_DELETE)) {
						Package pack =
								mapper.readValue((new JsonFactory()).createParser(deliveryData), Package.class);
						if (pack == null || privilege.getDelivery() == 0) {
							return;
						}

						// The stored package is looked up by id so the notification can use its
						// stored name. An unknown id is ignored.
						Package existedPackage = MainApplication.getDatabaseHelper().getPackage(pack.getId());
						if (existedPackage == null) {
							return;
						}
						MainApplication.getDatabaseHelper().deletePackage(existedPackage.getId());

						sendBroadcast(new Intent("com.dvs.tick.action.reload_package"));
						showNormalNotification(String.format(getString(R.string.message_package_deleted), existedPackage.getName()));
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Posts a notification that, when tapped, opens MainActivity with an action and extra
	 * selecting the package list fragment.
	 */
	private void showNormalNotification(String message) {
		Intent notificationIntent = new Intent(this, MainActivity.class);
		notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		notificationIntent.setAction("com.dvs.tick.action.select_fragment");
		notificationIntent.putExtra(
				"com.dvs.tick.extra.select_fragment", FragmentPackages.class.getName());

		// With request code 0 and FLAG_ONE_SHOT, the pending intent can be sent only once.
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent,
				PendingIntent.FLAG_ONE_SHOT);

		// On Android 8 and later, the notification appears only if a channel with this id has been
		// created.
		NotificationCompat.Builder builder = new NotificationCompat
				.Builder(getApplicationContext(), "fcm_default_channel")
				.setSmallIcon(R.drawable.ic_silhouette)
				.setContentTitle(getString(R.string.app_name))
				.setContentText(message).setAutoCancel(true)
				.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
				.setContentIntent(pendingIntent);

		NotificationManager manager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
		// Notifications posted with the same id replace one another; the id here comes from
		// Util.getRandomNotificationId.
		manager.notify(Util.getRandomNotificationId(), builder.build());
	}
}
