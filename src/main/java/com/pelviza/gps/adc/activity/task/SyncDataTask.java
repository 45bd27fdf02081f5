/*
 * Pulls the signed-in account's data from the server and replaces the local copy. onPreExecute
 * shows a progress dialog, and each completion path in doInBackground and the callback dismisses
 * it. doInBackground enqueues a sync call with an empty JSON body. The callback stores the account
 * id, name and token in preferences, plus the privileges when sent. It wipes all local data when
 * the returned user differs from the stored one, then refreshes the agent, category, product and
 * package tables as the privileges allow. Success, offline, network failure and exceptions all end
 * in onFinish; an unsuccessful HTTP reply goes to processError instead.
 */
package com.pelviza.gps.adc.activity.task;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.pelviza.gps.adc.activity.MainApplication;
import com.pelviza.gps.adc.activity.R;
import com.pelviza.gps.adc.activity.common.Api;
import com.pelviza.gps.adc.activity.model.Category;
import com.pelviza.gps.adc.activity.model.Privilege;
import com.pelviza.gps.adc.activity.model.Product;
import com.pelviza.gps.adc.activity.model.ResponseLoginObject;
import com.pelviza.gps.adc.activity.util.DateTimeUtil;
import com.pelviza.gps.adc.activity.util.NetworkUtil;
import com.pelviza.gps.adc.activity.util.PrefUtil;
import com.pelviza.gps.adc.activity.util.Util;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Task to synchronize data from the user account on the server
 */
public class SyncDataTask extends LoadDataTask {

    public SyncDataTask(Context context) {
        this.mContext = context;
    }

    @Override
    protected void onPreExecute() {
        showProgressDialog(mContext.getString(R.string.message_syncing_data));
    }

    @Override
    protected Throwable doInBackground(Bundle... bundles) {
        // When offline, the error text for code 101 is shown through onFinish and null is
        // returned, so no Error is handed back as the result.
        if (!NetworkUtil.hasNetworkConnection(mContext)) {
            dismissDialogProgress();
            onFinish(com.pelviza.gps.adc.activity.model.Error.getErrorMessage(mContext, new com.pelviza.gps.adc.activity.model.Error(101)));
            return null;
        }

        try {
            // The request is authorized with the token stored before this sync; the token in the
            // reply replaces it below.
            MainApplication.getApi().sync(PrefUtil.getString("com.dvs.tick.pref.token", null), RequestBody.create(Api.JSON_FORMAT, "{}")).enqueue(new Callback<ResponseLoginObject>() {
                @Override
                public void onResponse(Call<ResponseLoginObject> call, Response<ResponseLoginObject> response) {
                    dismissDialogProgress();

                    if (response.isSuccessful()) {
                        ResponseLoginObject object = response.body();

                        // The stored user id defaults to -1, so on a first sync any returned key
                        // differs. When the key differs, all local data and online preferences are
                        // cleared before the new values are written.
                        if (PrefUtil.getLong("com.dvs.tick.prefuser_id", -1L) != object.getKey()) {
                            MainApplication.getDatabaseHelper().deleteAllData();
                            Util.clearOnlinePreferencesData();
                        }

                        Privilege privilege = null;

                        // Privileges are saved only when the server sends them. Otherwise a
                        // default Privilege object decides which tables are refreshed.
                        if (object.getPrivilege() != null) {
                            PrefUtil.putPrivilege(object.getPrivilege());

                            privilege = object.getPrivilege();
                        }

                        if (privilege == null)
                            privilege = new Privilege();

                        if (object.getOrgName() != null && object.getOrgName().length() > 0) {
                            PrefUtil.putString("com.dvs.tick.pref.partner_name", object.getOrgName());
                        }

                        MainApplication.setUserId(object.getKey());
                        PrefUtil.putLong("com.dvs.tick.prefuser_id", object.getKey());
                        PrefUtil.putString("com.dvs.tick.pref.fullname", object.getFullName());
                        PrefUtil.putString("com.dvs.tick.pref.token", object.getToken());
                        // The app image is loaded by a separate LoadImageTask and does not hold up
                        // this callback.
                        if (object.getImageAppUri() != null && object.getImageAppUri().length() > 0)
                            new LoadImageTask(mContext).execute(object.getImageAppUri());

                        //save data to local db
                        if (object.getAgents() != null && !object.getAgents().isEmpty() && privilege.getAgent() != 0) {
                            MainApplication.getDatabaseHelper().deleteAllRowTable("agent");

                            MainApplication.getDatabaseHelper().insert(object.getAgents());
                        }

                        if (object.getCategories() != null && !object.getCategories().isEmpty() && privilege.getAgent() != 0) {
                            MainApplication.getDatabaseHelper().deleteAllRowTable("category");

                            for (Category category : object.getCategories())
                                MainApplication.getDatabaseHelper().insert(category);
                        }

                        if (object.getProducts() != null && !object.getProducts().isEmpty() && privilege.getAgent() != 0) {
                            MainApplication.getDatabaseHelper().deleteAllRowTable("product");

                            for (Product product : object.getProducts())
                                MainApplication.getDatabaseHelper().insert(product);
                        }

                        if (object.getPackages() != null && !object.getPackages().isEmpty() && privilege.getDelivery() != 0) {
                            MainApplication.getDatabaseHelper().deleteAllRowTable("package");

                            for (com.pelviza.gps.adc.activity.model.Package aPackage : object.getPackages())
                                MainApplication.getDatabaseHelper().insert(aPackage);
                        }

                        // The update time is stamped only after the tables are written, just
                        // before the success message and the data_synced_up broadcast.
                        PrefUtil.putLong("com.dvs.tick.pref.data_updated_date", DateTimeUtil.getTime());

                        onFinish(mContext.getString(R.string.message_sync_data_success));

                        mContext.sendBroadcast(new Intent("com.dvs.tick.action.data_synced_up"));
                    } else
                        processError(com.pelviza.gps.adc.activity.model.Error.parseError(response));
                }

                @Override
                public void onFailure(Call<ResponseLoginObject> call, Throwable t) {
                    // A network failure is turned into a readable message and shown through
                    // onFinish, not processError.
                    dismissDialogProgress();
                    onFinish(com.pelviza.gps.adc.activity.model.Error.getErrorMessage(mContext, t));
                }
            });
        } catch (Exception e) {
            // An exception while building or enqueuing the call shows its own message.
            dismissDialogProgress();
            onFinish(e.getMessage());
        }

        return null;
    }

    /**
     * In the foreground, an alert is shown and the agent adapter is told to refresh. Otherwise
     * only a notification broadcast carries the message. There is no notify flag here, and this
     * method also carries the offline and failure messages.
     */
    @Override
    public void onFinish(String message) {
        if (Util.isRunningInForeground(mContext)) {
            Intent i = new Intent("com.dvs.tick.action.show_alert");
            i.putExtra("com.dvs.tick.extra.message", message);
            mContext.sendBroadcast(i);

            mContext.sendBroadcast(new Intent("com.dvs.tick.action.update_agent_adapter"));
        } else
            mContext.sendBroadcast(new Intent("com.dvs.tick.action.show_notification").putExtra("com.dvs.tick.extra.message", message));
    }
}
