/*
 * Runs a bound background service that keeps retrying records still stored locally as unsent. On
 * creation it first resets records left in an in-progress state, then starts six Timers. Each one
 * fires at once and again every CONST_SEND_PENDING_DATA_INTERVAL. Unless the user is logged out,
 * each timer task takes the first pending visit, package, quick note, message or video from the
 * database helper and runs one AsyncTask for it, or writes the latest location into a visit that
 * is waiting for one. The timer tasks and the public send methods share one task field per kind,
 * so a new task of a kind starts only when the last one has FINISHED. A receiver for app
 * broadcasts shows notifications and restarts timers after uploads or when the network returns.
 */
package com.pelviza.gps.adc.activity.service;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.pelviza.gps.adc.activity.MainActivity;
import com.pelviza.gps.adc.activity.MainApplication;
import com.pelviza.gps.adc.activity.R;
import com.pelviza.gps.adc.activity.common.Constants;
import com.pelviza.gps.adc.activity.fragment.FragmentMessages;
import com.pelviza.gps.adc.activity.model.Message;
import com.pelviza.gps.adc.activity.model.Package;
import com.pelviza.gps.adc.activity.model.Visit;
import com.pelviza.gps.adc.activity.receiver.NetworkStateChangedReceiver;
import com.pelviza.gps.adc.activity.task.SendMessageTask;
import com.pelviza.gps.adc.activity.task.SendPackageTask;
import com.pelviza.gps.adc.activity.task.SendQuickNoteTask;
import com.pelviza.gps.adc.activity.task.SendVisitTask;
import com.pelviza.gps.adc.activity.task.UploadVideoTask;
import com.pelviza.gps.adc.activity.util.DateTimeUtil;
import com.pelviza.gps.adc.activity.util.MediaUtil;
import com.pelviza.gps.adc.activity.util.PrefUtil;
import com.pelviza.gps.adc.activity.util.Util;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Clients bind to get a ServiceBinder, then call send, sendQuickNote, uploadVideo, updateLocation
 * or setContext directly on this instance.
 */
public class TickService extends Service {

    private static final String TAG = TickService.class.getName();
    /**
     * Each timer field is null while its timer is stopped. The start methods create a timer only
     * when the field is null, and the stop methods cancel the timer and null the field, so
     * stopping and then starting always gives a fresh timer whose first run is immediate.
     */
    private Timer mSendPendingVisitTimer;
    private Timer mSendPendingPackageTimer;
    private Timer mSendPendingQuickNoteTimer;
    private Timer mSendPendingMessageTimer;
    private Timer mUploadVideoTimer;
    private Timer mUpdateLocationTimer;
    /**
     * These hold the last task started for each kind. While one is non-null and its status is not
     * FINISHED, both the timer task and the public method of that kind refuse to start another, so
     * this service runs at most one task of each kind at a time.
     */
    private SendVisitTask mSendVisitTask = null;
    private SendPackageTask mSendPackageTask = null;
    private SendQuickNoteTask mSendQuickNoteTask = null;
    private SendMessageTask mSendMessageTask = null;

    private UploadVideoTask mUploadVideoTask = null;
    private Context mContext;
    private final IBinder mBinder = new ServiceBinder();
    /**
     * This same instance is registered in onCreate and unregistered in onDestroy; unregistering
     * needs the instance that was registered.
     */
    private final BroadcastReceiver mNetworkStateChangedReceiver = new NetworkStateChangedReceiver();

    /**
     * Returns the outer service itself, so a client bound in the same process calls its methods
     * without any IPC.
     */
    public class ServiceBinder extends Binder {
        public TickService getService() {
            return TickService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    @Override
    public void onCreate() {
        // The reset runs before the timers start, so their immediate first runs already see the
        // reset records with the statuses they query.
        checkSendingObjectButUnDone();
        startSendVisitTimer();
        startSendPackageTimer();
        startSendQuickNoteTimer();
        startSendMessageTimer();
        startUpdateLocationTimer();
        startUploadVideoTimer();

        // Each of these five actions has a branch in mBroadcastReceiver. RECEIVER_NOT_EXPORTED
        // means broadcasts from other apps do not reach it.
        IntentFilter filter = new IntentFilter("com.dvs.tick.action.new_message_received");
        filter.addAction("com.dvs.tick.action.video_normal_note_uploaded");
        filter.addAction("com.dvs.tick.action.video_quick_note_uploaded");
        filter.addAction("com.dvs.tick.action.show_notification");
        filter.addAction("com.dvs.tick.action.network_connected");
        ContextCompat.registerReceiver(this, mBroadcastReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
        // Network changes, while the service lives; a connection coming back resends at once.
        ContextCompat.registerReceiver(this, mNetworkStateChangedReceiver,
                new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION), ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    public void onDestroy() {
        // Cancelling the timers only stops future runs. An AsyncTask already started by an earlier
        // run keeps going after the service is destroyed.
        unregisterReceiver(mBroadcastReceiver);
        unregisterReceiver(mNetworkStateChangedReceiver);

        stopSendVisitTimer();
        stopSendPackageTimer();
        stopSendQuickNoteTimer();
        stopSendMessageTimer();
        stopUpdateLocationTimer();
        stopUploadVideoTimer();
        super.onDestroy();
    }

    public void setContext(Context context) {
        mContext = context;
    }

    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The message id is read with -1 as its default. When the database has no row for that
            // id, the lookup result is passed on and processMessage ignores a null.
            if (action.equals("com.dvs.tick.action.new_message_received")) {
                Bundle bundle = intent.getExtras();
                long id = bundle.getLong("com.dvs.tick.extra.message_id", -1);
                Message msg = MainApplication.getDatabaseHelper().getMessageById(id);
                processMessage(msg);
            }
            else if(action.equals("com.dvs.tick.action.video_normal_note_uploaded")){
                // Stopping and restarting the visit timer makes it run again at once, so pending
                // visits are checked now instead of at the next interval.
                stopSendVisitTimer();
                startSendVisitTimer();
            }
            else if(action.equals("com.dvs.tick.action.video_quick_note_uploaded")){
                stopSendQuickNoteTimer();
                startSendQuickNoteTimer();
            }
            else if(action.equals("com.dvs.tick.action.show_notification")){
                Bundle bundle = intent.getExtras();
                String msg = bundle.getString("com.dvs.tick.extra.message", null);
                // A missing or empty text shows no notification.
                if (msg != null && !msg.isEmpty()) {
                    showNormalNotification(msg);
                }
            }
            else if(action.equals("com.dvs.tick.action.network_connected")){
                // Every timer is restarted so that all six kinds of pending work are tried
                // immediately once the connection is back, without waiting up to a full interval.
                stopSendVisitTimer();
                startSendVisitTimer();
                stopSendPackageTimer();
                startSendPackageTimer();
                stopSendQuickNoteTimer();
                startSendQuickNoteTimer();
                stopSendMessageTimer();
                startSendMessageTimer();
                stopUpdateLocationTimer();
                startUpdateLocationTimer();
                stopUploadVideoTimer();
                startUploadVideoTimer();
            }
        }
    };

    /**
     * A message of type "on" always gets a notification with the notice sound. Type "off" gets a
     * notification with the message sound only when the background preference is true; otherwise
     * only the chat sound plays. Any other type, or a null message, does nothing.
     */
    private void processMessage(Message msg) {
        if (msg == null) {
            return;
        }

        if (msg.getType().equals("on")) {
            // The android.resource URI is built from the package name and the raw resource id so
            // that the notification plays the sound bundled in the app.
            Uri uri = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.notice);
            showNotification(msg, uri);
        } else if (msg.getType().equals("off")) {
            Uri uri = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.message);
            boolean isRunningBackground = PrefUtil.getBoolean("com.dvs.tick.pref.is_running_background", false);
            if (isRunningBackground) {
                showNotification(msg, uri);
            } else {
                MediaUtil.playSound(this, MediaUtil.SOUND_TYPE_CHAT);
            }
        }
    }

    private void showNotification(Message msg, Uri uri) {

        // A tap opens MainActivity with an action and extra naming FragmentMessages for it to
        // select. CLEAR_TOP closes any activities above an existing MainActivity instance.
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setAction("com.dvs.tick.action.select_fragment");
        intent.putExtra("com.dvs.tick.extra.select_fragment", FragmentMessages.class.getName());
        // Request code 0 with FLAG_ONE_SHOT means the PendingIntent can be sent only once.
        PendingIntent pIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT);

        // The prefix depends on the type: "off" uses the message_from string and any other type
        // uses notice_from, with the sender appended in both cases.
        String title = (TextUtils.equals(msg.getType(), "off")) ? (getString(R.string.message_from) + msg.getFrom()) : (getString(R.string.notice_from) + msg.getFrom());

        NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext(), "fcm_default_channel")
                .setSmallIcon(R.drawable.ic_silhouette)
                .setContentTitle(title)
                .setContentText(msg.getShortMessage())
                .setAutoCancel(true)
                .setSound(uri)
                .setContentIntent(pIntent);

        NotificationManager nm = (NotificationManager) getSystemService(Service.NOTIFICATION_SERVICE);
        // The notification id comes from Util.getRandomNotificationId. Posting with an id that is
        // already showing would replace that notification.
        nm.notify(Util.getRandomNotificationId(), builder.build());
    }

    /**
     * Shows plain text under the app name with the default notification sound; a tap opens
     * MainActivity without choosing a fragment.
     */
    private void showNormalNotification(String msg) {

        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext(), "fcm_default_channel")
                .setSmallIcon(R.drawable.ic_silhouette)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(msg)
                .setAutoCancel(true)
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setContentIntent(pIntent);

        NotificationManager nm = (NotificationManager) getSystemService(Service.NOTIFICATION_SERVICE);
        nm.notify(Util.getRandomNotificationId(), builder.build());
    }

    // Items left in the "sending" state by an interrupted run are reset so they get retried
    private void checkSendingObjectButUnDone() {
        // Packages of the current user with send status 2 cause every status 2 row in table
        // "package", column "send_status", to be set to 1. That is the status the package timer
        // queries.
        ArrayList<Package> packages = MainApplication.getDatabaseHelper().getPackagesBySendStatus(MainApplication.getUserId_2(), 2);
        if (packages != null && !packages.isEmpty()) {
            MainApplication.getDatabaseHelper().updateSendStatus("package", "send_status", 2, 1);
        }

        // In the same way, quick-note visits in state 5 are set to 3 in table "agent_state", which
        // is the state the quick-note timer queries.
        ArrayList<Visit> visits = MainApplication.getDatabaseHelper().getVisitQuickNoteBySendStatus(MainApplication.getUserId_2(), 5);
        if (visits != null && !visits.isEmpty()) {
            MainApplication.getDatabaseHelper().updateSendStatus("agent_state", "state", 5, 3);
        }
    }

    /**
     * The null check keeps repeated starts from stacking a second timer. schedule with a period
     * runs with fixed delay, with the first run at delay 0.
     */
    private void startSendVisitTimer() {
        Log.v(TAG, "start send pending visit");
        if (mSendPendingVisitTimer == null) {
            mSendPendingVisitTimer = new Timer();
            mSendPendingVisitTimer.schedule(new SendVisitTimerTask(), 0, Constants.CONST_SEND_PENDING_DATA_INTERVAL);
        }
    }

    /**
     * A cancelled Timer cannot take new tasks, so the field is nulled and the next start creates a
     * new one. purge drops the cancelled tasks from its queue.
     */
    private void stopSendVisitTimer() {
        Log.v(TAG, "stop send pending visit");
        if (mSendPendingVisitTimer != null) {
            mSendPendingVisitTimer.cancel();
            mSendPendingVisitTimer.purge();
            mSendPendingVisitTimer = null;
        }
    }

    private void startSendPackageTimer() {
        Log.v(TAG, "start send pending package");
        if (mSendPendingPackageTimer == null) {
            mSendPendingPackageTimer = new Timer();
            mSendPendingPackageTimer.schedule(new SendPackageTimerTask(), 0, Constants.CONST_SEND_PENDING_DATA_INTERVAL);
        }
    }

    private void stopSendPackageTimer() {
        Log.v(TAG, "stop send pending package");
        if (mSendPendingPackageTimer != null) {
            mSendPendingPackageTimer.cancel();
            mSendPendingPackageTimer.purge();
            mSendPendingPackageTimer = null;
        }
    }

    private void startSendQuickNoteTimer() {
        Log.v(TAG, "start send pending quick note");
        if (mSendPendingQuickNoteTimer == null) {
            mSendPendingQuickNoteTimer = new Timer();
            mSendPendingQuickNoteTimer.schedule(new SendQuickNoteTimerTask(), 0, Constants.CONST_SEND_PENDING_DATA_INTERVAL);
        }
    }

    private void stopSendQuickNoteTimer() {
        Log.v(TAG, "stop send pending quick note");
        if (mSendPendingQuickNoteTimer != null) {
            mSendPendingQuickNoteTimer.cancel();
            mSendPendingQuickNoteTimer.purge();
            mSendPendingQuickNoteTimer = null;
        }
    }

    private void startSendMessageTimer() {
        Log.v(TAG, "start send pending message");
        if (mSendPendingMessageTimer == null) {
            mSendPendingMessageTimer = new Timer();
            mSendPendingMessageTimer.schedule(new SendMessageTimerTask(), 0, Constants.CONST_SEND_PENDING_DATA_INTERVAL);
        }
    }

    private void stopSendMessageTimer() {
        Log.v(TAG, "stop send pending message");
        if (mSendPendingMessageTimer != null) {
            mSendPendingMessageTimer.cancel();
            mSendPendingMessageTimer.purge();
            mSendPendingMessageTimer = null;
        }
    }
    /**
     * The video timer follows the same start/stop pattern and uses the same interval as the send
     * timers.
     */
    private void startUploadVideoTimer() {
        Log.v(TAG, "start upload video");
        if (mUploadVideoTimer == null) {
            mUploadVideoTimer = new Timer();
            mUploadVideoTimer.schedule(new UploadVideoTimerTask(), 0, Constants.CONST_SEND_PENDING_DATA_INTERVAL);
        }
    }

    private void stopUploadVideoTimer() {
        Log.v(TAG, "stop upload video task");
        if (mUploadVideoTimer != null) {
            mUploadVideoTimer.cancel();
            mUploadVideoTimer.purge();
            mUploadVideoTimer = null;
        }
    }
    /**
     * The location timer also fires immediately and then at the shared send interval.
     */
    private void startUpdateLocationTimer() {
        Log.v(TAG, "start send pending message");
        if (mUpdateLocationTimer == null) {
            mUpdateLocationTimer = new Timer();
            mUpdateLocationTimer.schedule(new UpdateLocationTimerTask(), 0, Constants.CONST_SEND_PENDING_DATA_INTERVAL);
        }
    }

    private void stopUpdateLocationTimer() {
        Log.v(TAG, "stop send pending message");
        if (mUpdateLocationTimer != null) {
            mUpdateLocationTimer.cancel();
            mUpdateLocationTimer.purge();
            mUpdateLocationTimer = null;
        }
    }

    /**
     * If a visit task is still running, this visit is saved with status 3 instead of being sent
     * now. The final true argument marks a send started by a caller; the timer task passes false.
     */
    public void send(Visit visit) {
        if (visit == null) {
            return;
        }

        if (mSendVisitTask != null
                && mSendVisitTask.getStatus() != AsyncTask.Status.FINISHED) {
            visit.setStatus(3);
            MainApplication.getDatabaseHelper().update(visit);
            return;
        }

        mSendVisitTask = new SendVisitTask(this, visit, true);
        mSendVisitTask.execute();
    }

    /**
     * A package that arrives while a package task is running is neither sent nor saved by this
     * call.
     */
    public void send(Package pack) {
        if (pack == null) {
            return;
        }

        if (mSendPackageTask != null
                && mSendPackageTask.getStatus() != AsyncTask.Status.FINISHED) {
            return;
        }

        mSendPackageTask = new SendPackageTask(this, pack, true);
        mSendPackageTask.execute();
    }

    /**
     * Skipped in the same way while a quick-note task is unfinished. Timer runs pick up visits
     * whose quick-note status is 3.
     */
    public void sendQuickNote(Visit visit) {
        if (visit == null) {
            return;
        }
        if (mSendQuickNoteTask != null
                && mSendQuickNoteTask.getStatus() != AsyncTask.Status.FINISHED) {
            return;
        }

        mSendQuickNoteTask = new SendQuickNoteTask(this, visit, true);
        mSendQuickNoteTask.execute();
    }

    /**
     * The task receives the visit together with its own agent id.
     */
    public void uploadVideo(Visit visit) {
        if (visit == null) {
            return;
        }
        if (mUploadVideoTask != null
                && mUploadVideoTask.getStatus() != AsyncTask.Status.FINISHED) {
            return;
        }

        mUploadVideoTask = new UploadVideoTask(this, visit, visit.getAgentId());
        mUploadVideoTask.execute();
    }

    public void updateLocation(Visit visit) {
        Location loc = MainApplication.getLatestLocation();
        long endTime= visit.getEndTime();
        // The difference is the raw time difference divided by 60. For example, 7,200,000 gives
        // 120,000 and reaches the limit, while 7,199,940 gives 119,999 and does not.
        long difference = (DateTimeUtil.getTime() - endTime) / 60;
        {
            // Once the limit is reached, the visit is saved with status 3 and no coordinates, so
            // it stops waiting for a location.
            if (difference >= 120000L) {

                visit.setStatus(3);
                MainApplication.getDatabaseHelper().update(visit);
                return;
            }
        }

        // A value of -1 in either coordinate counts as no fix. The visit is then left unchanged,
        // and a later call or timer run tries again.
        if(loc.getLatitude() != -1 && loc.getLongitude() != -1 ){

            visit.setLatitude(loc.getLatitude());
            visit.setLongitude(loc.getLongitude());
            visit.setStatus(3);
            MainApplication.getDatabaseHelper().update(visit);
        }
    }

    /**
     * Runs on the Timer's own thread. The logout preference defaults to true, so nothing is sent
     * until a value of false has been stored.
     */
    class SendVisitTimerTask extends TimerTask {

        @Override
        public void run() {
            boolean isLogout = PrefUtil.getBoolean("com.dvs.tick.pref.is_logout", true);
            if (isLogout) {
                return;
            }

            if (mSendVisitTask != null
                    && mSendVisitTask.getStatus() != AsyncTask.Status.FINISHED) {
                return;
            }

            ArrayList<Visit> list = MainApplication.getDatabaseHelper().getPendingVisits(MainApplication.getUserId_2());
            if (list == null || list.isEmpty()) {
                return;
            }

            // Only the first pending visit is sent per run. Three pending visits therefore take at
            // least three runs, one per interval, as long as each task finishes before the next
            // run.
            mSendVisitTask = new SendVisitTask(TickService.this, list.get(0), false);
            mSendVisitTask.execute();
            Log.v(TAG, "start auto send pending visit");
        }
    }

    class SendPackageTimerTask extends TimerTask {

        @Override
        public void run() {
            boolean isLogout = PrefUtil.getBoolean("com.dvs.tick.pref.is_logout", true);
            if (isLogout) {
                return;
            }

            if (mSendPackageTask != null
                    && mSendPackageTask.getStatus() != AsyncTask.Status.FINISHED) {
                return;
            }

            // Status 1 is the value that checkSendingObjectButUnDone resets stuck packages to, so
            // those packages are retried here.
            ArrayList<Package> list = MainApplication.getDatabaseHelper().getPackagesBySendStatus(MainApplication.getUserId_2(),
                    1);
            if (list == null || list.isEmpty()) {
                return;
            }

            mSendPackageTask = new SendPackageTask(TickService.this, list.get(0), false);
            mSendPackageTask.execute();
            Log.v(TAG, "start auto send pending package");
        }
    }

    class SendQuickNoteTimerTask extends TimerTask {

        @Override
        public void run() {
            boolean isLogout = PrefUtil.getBoolean("com.dvs.tick.pref.is_logout", true);
            if (isLogout) {
                return;
            }

            if (mSendQuickNoteTask != null
                    && mSendQuickNoteTask.getStatus() != AsyncTask.Status.FINISHED) {
                return;
            }

            // Status 3 matches both the reset target for stuck quick notes and the status that
            // send(Visit) stores for a visit when its task is busy.
            ArrayList<Visit> list = MainApplication.getDatabaseHelper().getVisitQuickNoteBySendStatus(MainApplication.getUserId_2(),
                    3);
            if (list == null || list.isEmpty()) {
                return;
            }

            mSendQuickNoteTask = new SendQuickNoteTask(TickService.this, list.get(0), false);
            mSendQuickNoteTask.execute();
            Log.v(TAG, "start auto send pending quick note");
        }
    }

    class SendMessageTimerTask extends TimerTask {

        @Override
        public void run() {
            boolean isLogout = PrefUtil.getBoolean("com.dvs.tick.pref.is_logout", true);
            if (isLogout) {
                return;
            }

            if (mSendMessageTask != null
                    && mSendMessageTask.getStatus() != AsyncTask.Status.FINISHED) {
                return;
            }

            // Messages are selected by send status 0 alone; this query takes no user id.
            ArrayList<Message> list = MainApplication.getDatabaseHelper().getMessageBySendStatus(0);
            if (list == null || list.isEmpty()) {
                return;
            }

            mSendMessageTask = new SendMessageTask(TickService.this, list.get(0));
            mSendMessageTask.execute();
            Log.v(TAG, "start auto send pending message");
        }
    }

    class UploadVideoTimerTask extends TimerTask {

        @Override
        public void run() {
            boolean isLogout = PrefUtil.getBoolean("com.dvs.tick.pref.is_logout", true);
            if (isLogout) {
                return;
            }

            if (mUploadVideoTask != null
                    && mUploadVideoTask.getStatus() != AsyncTask.Status.FINISHED) {
                return;
            }

            ArrayList<Visit> list = MainApplication.getDatabaseHelper().getVisitUploadPending(MainApplication.getUserId_2());
            if (list == null || list.isEmpty()) {
                return;
            }

            Visit visit = list.get(0);
            // As in uploadVideo, the visit's own agent id goes to the upload task.
            mUploadVideoTask = new UploadVideoTask(TickService.this, visit, visit.getAgentId());
            mUploadVideoTask.execute();
            Log.v(TAG, "start auto send pending message");
        }
    }

    class UpdateLocationTimerTask extends TimerTask {

        @Override
        public void run() {

            boolean isLogout = PrefUtil.getBoolean("com.dvs.tick.pref.is_logout", true);
            if (isLogout) {
                return;
            }
            ArrayList<Visit> list = null;
            // With an invalid user id the query is skipped and the run ends with an empty list.
            if (MainApplication.getUserId_2() != Constants.INVALID_USER_ID) {
                list = MainApplication.getDatabaseHelper().getVisitWaitingLocation(MainApplication.getUserId_2());
            }

            if (list == null || list.isEmpty()) {
                return;
            }
            // Each run handles one waiting visit, using the same cutoff and coordinate checks as
            // updateLocation.
            Visit visit = list.get(0);
            Location loc = MainApplication.getLatestLocation();
            long endTime= visit.getEndTime();
            long difference = (DateTimeUtil.getTime() - endTime) / 60;
            {
                if (difference >= 120000L) {

                    visit.setStatus(3);
                    MainApplication.getDatabaseHelper().update(visit);
                    return;
                }
            }

            if(loc.getLatitude() != -1 && loc.getLongitude() != -1 ){

                visit.setLatitude(loc.getLatitude());
                visit.setLongitude(loc.getLongitude());
                visit.setStatus(3);
                MainApplication.getDatabaseHelper().update(visit);
            }
            Log.v(TAG, "start auto refresh waiting location visit");
        }
    }
}
