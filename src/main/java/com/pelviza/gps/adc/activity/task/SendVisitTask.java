/*
 * Uploads a whole visit in one multipart request: its agent, its orders with their details, and
 * its notes with media. It then rewrites the local ids to the ones the server returns. The
 * constructor records the local visit, user and agent ids and saves status 5. doInBackground
 * assembles a RequestVisitObject from the database, checks connectivity and enqueues the upload.
 * On success, the callback sets status 4 and renames the visit id in the visit row and in the
 * order, note, answer and payment tables. It also remaps the agent id when the server assigns a
 * new one and updates debt. Failure and cancellation set status 3.
 */
package com.pelviza.gps.adc.activity.task;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.pelviza.gps.adc.activity.MainApplication;
import com.pelviza.gps.adc.activity.R;
import com.pelviza.gps.adc.activity.model.Agent;
import com.pelviza.gps.adc.activity.model.Media;
import com.pelviza.gps.adc.activity.model.Note;
import com.pelviza.gps.adc.activity.model.Order;
import com.pelviza.gps.adc.activity.model.OrderDetail;
import com.pelviza.gps.adc.activity.model.RequestAgentObject;
import com.pelviza.gps.adc.activity.model.RequestNoteObject;
import com.pelviza.gps.adc.activity.model.RequestOrderDetailObject;
import com.pelviza.gps.adc.activity.model.RequestOrderObject;
import com.pelviza.gps.adc.activity.model.RequestVisitObject;
import com.pelviza.gps.adc.activity.model.ResponseVisitObject;
import com.pelviza.gps.adc.activity.model.Visit;
import com.pelviza.gps.adc.activity.util.MediaUtil;
import com.pelviza.gps.adc.activity.util.NetworkUtil;
import com.pelviza.gps.adc.activity.util.NumbericUtil;
import com.pelviza.gps.adc.activity.util.PrefUtil;
import com.pelviza.gps.adc.activity.util.Util;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.util.ArrayList;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SendVisitTask extends LoadDataTask {

    public static final String TAG = SendVisitTask.class.getName();

    private Visit mVisit;
    private long mUserId;
    /**
     * These local ids are captured once at construction. All database reads and status writes in
     * the task use them, including those made after the server replies.
     */
    private long mStartVisitId;
    /**
     * Set only in the success callback, from the server response.
     */
    private long mFinalVisitId;
    private long mStartAgentId;
    private long mFinalAgentId;

    public SendVisitTask(Context context, Visit visit, boolean isNotify) {
        if (visit == null)
            return;

        this.mContext = context;
        this.mIsNotify = isNotify;
        this.mVisit = visit;
        this.mStartVisitId = visit.getId();
        this.mUserId = visit.getUserId();
        this.mStartAgentId = visit.getAgentId();

        mVisit.setStatus(5);
        MainApplication.getDatabaseHelper().update(mVisit);
    }

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected Throwable doInBackground(Bundle... bundles) {
        // The request is built in full before connectivity is known.
        RequestVisitObject requestVisitObject = new RequestVisitObject();
        requestVisitObject.setLatitude(mVisit.getLatitude());
        requestVisitObject.setLongitude(mVisit.getLongitude());
        requestVisitObject.setStartVisit(mVisit.getStartTime());
        requestVisitObject.setEndVisit(mVisit.getEndTime());

        // The visit's agent row is required. Without it, the visit gets status 3, Error(100) is
        // returned, and nothing is sent.
        Agent agent = MainApplication.getDatabaseHelper().getAgent(mStartAgentId);

        if (agent == null) {
            MainApplication.getDatabaseHelper().updateVisitState(mStartVisitId, 3);
            return new com.pelviza.gps.adc.activity.model.Error(100);
        }

        RequestAgentObject requestAgentObject = new RequestAgentObject();

        // The agent's full record goes with the visit, with its id set to the local agent id.
        requestAgentObject.setAddress(agent.getAddress());
        requestAgentObject.setId(agent.getId());
        requestAgentObject.setLatitude(agent.getLatitude());
        requestAgentObject.setLongitude(agent.getLongitude());
        requestAgentObject.setName(agent.getName());
        requestAgentObject.setWard(agent.getWard());
        requestAgentObject.setDistrict(agent.getDistrict());
        requestAgentObject.setCity(agent.getCity());
        requestAgentObject.setClientCode(agent.getClientCode());
        requestAgentObject.setContactName(agent.getContactName());
        requestAgentObject.setContactPhone(agent.getContactPhone());

        requestVisitObject.setAgent(requestAgentObject);

        //get orders and order details of visit
        ArrayList<RequestOrderObject> requestOrderObjects = new ArrayList<>();
        // Orders are looked up by user and local visit id. A null or empty result still sends an
        // empty orders list.
        ArrayList<Order> orders = MainApplication.getDatabaseHelper().getOrderByVisitId(mUserId, mStartVisitId);

        if (orders != null && orders.size() > 0) {
            for (Order order : orders) {
                RequestOrderObject requestOrderObject = new RequestOrderObject();

                // Order date and deadline are stored as strings and converted with
                // NumbericUtil.toLong. A null or empty deadline is sent as 0 without being parsed.
                requestOrderObject.setTime(NumbericUtil.toLong(order.getOrderDate()));
                requestOrderObject.setNote(order.getNote());
                requestOrderObject.setPaymentDeadline((order.getDeadline() == null || order.getDeadline().isEmpty()) ? 0 : NumbericUtil.toLong(order.getDeadline()));

                // If the signature string names an existing file, that file's content is sent
                // base64-encoded. Any other non-empty value is sent unchanged, and a null or empty
                // one leaves the signature unset.
                if (order.getSignature() != null && !order.getSignature().isEmpty()) {
                    if (new File(order.getSignature()).exists())
                        requestOrderObject.setSignature(MediaUtil.encodeTobase64(mContext, order.getSignature()));
                    else
                        requestOrderObject.setSignature(order.getSignature());
                }

                ArrayList<OrderDetail> orderDetails = MainApplication.getDatabaseHelper().getOrderDetailByOrderId(order.getId());

                // Products are attached only when the order has details, and null detail rows are
                // skipped.
                if (orderDetails != null && orderDetails.size() > 0) {
                    ArrayList<RequestOrderDetailObject> requestOrderDetailObjects = new ArrayList<>();

                    for (OrderDetail orderDetail : orderDetails) {
                        if (orderDetail == null)
                            continue;

                        requestOrderDetailObjects.add(new RequestOrderDetailObject(orderDetail.getPid(), orderDetail.getSku(), orderDetail.getQuantity(), orderDetail.getOrderUnitPrice()));
                    }

                    requestOrderObject.setProducts(requestOrderDetailObjects);
                }

                requestOrderObjects.add(requestOrderObject);
            }
        }

        requestVisitObject.setOrders(requestOrderObjects);

        //get notes and medias of visit
        ArrayList<RequestNoteObject> requestNoteObjects = new ArrayList<>();
        ArrayList<MultipartBody.Part> noteImageParts = new ArrayList<>();
        // Every note of the visit is sent, not only the first, and the query uses the visit's
        // agent id.
        ArrayList<Note> notes = MainApplication.getDatabaseHelper().getNotesByVisitId(mUserId, mStartAgentId, mStartVisitId);
        if (notes != null && notes.size() > 0) {
            for (Note note : notes) {
                ArrayList<String> images = new ArrayList<>();

                if (note.getMedias() != null && note.getMedias().size() > 0) {
                    for (Media media : note.getMedias()) {
                        if (media.getType() == 0) {
                            images.add(MediaUtil.encodeTobase64(mContext, media.getPath()));
                        } else if (media.getType() == 1)
                            images.add("https://www.youtube.com/embed/" + media.getYoutubeId());
                    }
                }

                // Parts from all notes share one list. Each part is named "image_" or "video_"
                // plus its note id, the same id sent as localId below, so the name ties a part to
                // its note within the request. Image files that no longer exist are skipped.
                if (note != null && note.getMedias() != null && !note.getMedias().isEmpty()) {
                    for (Media media : note.getMedias()) {
                        MultipartBody.Part imageNote = null;
                        if (media.getType() == 0) {
                            File file = new File(Uri.parse(media.getPath()).getPath());
                            if (!file.exists()) {
                                continue;
                            }
                            RequestBody requestFile = RequestBody.create(
                                    MediaType.parse("image/jpeg"), file);
                            imageNote = MultipartBody.Part.createFormData("image_" + note.getId(), file.getName(), requestFile);
                        } else if (media.getType() == 1) {
                            imageNote = MultipartBody.Part.createFormData("video_" + note.getId(), "https://www.youtube.com/embed/" + media.getYoutubeId());
                        }

                        noteImageParts.add(imageNote);
                    }
                }

                RequestNoteObject requestNoteObject = new RequestNoteObject();

                requestNoteObject.setLocalId(note.getId());
                requestNoteObject.setAgentId(note.getAgentId());
                requestNoteObject.setDescription(note.getDesc());
                // Each note keeps its own date, but its coordinates come from the agent rather
                // than from the visit.
                requestNoteObject.setTime(note.getDate());
                requestNoteObject.setLatitude(agent.getLatitude());
                requestNoteObject.setLongitude(agent.getLongitude());
                requestNoteObjects.add(requestNoteObject);
            }
        }
        requestVisitObject.setNotes(requestNoteObjects);

        // Connectivity is checked only after the payload is built. When offline, nothing is sent:
        // the visit goes back to status 3 for the timer to retry, and Error(101) is returned.
        if (!NetworkUtil.hasNetworkConnection(mContext)) {
            MainApplication.getDatabaseHelper().updateVisitState(mStartVisitId, 3);
            return new com.pelviza.gps.adc.activity.model.Error(101);
        }

        ObjectMapper objectMapper = new ObjectMapper();
        try {
            // The whole visit, with agent, orders and notes nested inside, becomes the single JSON
            // "data" part. Media travel beside it as separate parts.
            MultipartBody.Part visitObject = MultipartBody.Part.createFormData("data", objectMapper.writeValueAsString(requestVisitObject));
            MainApplication.getApi().sendVisit(PrefUtil.getString("com.dvs.tick.pref.token", null), visitObject, noteImageParts).enqueue(new Callback<ResponseVisitObject>() {
                @Override
                public void onResponse(Call<ResponseVisitObject> call, Response<ResponseVisitObject> response) {
                    if (response.isSuccessful()) {
                        ResponseVisitObject object = response.body();

                        // A 2xx reply with no body or no data is routed to this callback's
                        // onFailure, which sets status 3.
                        if (object == null || object.getData() == null) {
                            onFailure(call, new com.pelviza.gps.adc.activity.model.Error(100));
                            return;
                        }

                        // The server's ids are read first because every rewrite below maps from
                        // the start ids to them. Status 4 is written while the visit still has its
                        // local id, and updateVisitId runs after that. Then the orders, notes,
                        // answers and payments are moved from the start id to the final id.
                        // updateDebtAfterVisit, which runs after those calls, is given
                        // mFinalVisitId.
                        mFinalVisitId = object.getVisitId();
                        mFinalAgentId = object.getAgentId();

                        //update visit state
                        MainApplication.getDatabaseHelper().updateVisitState(mStartVisitId,
                                4);

                        //update visit with id
                        MainApplication.getDatabaseHelper().updateVisitId(mStartVisitId, mFinalVisitId);

                        //update ids for related tables (orders, notes, ...)
                        MainApplication.getDatabaseHelper().updateOrderVisitId(mStartVisitId, mFinalVisitId);
                        MainApplication.getDatabaseHelper().updateNoteVisitId(mStartVisitId, mFinalVisitId);
                        MainApplication.getDatabaseHelper().updateAnswerVisitId(mStartVisitId, mFinalVisitId);
                        MainApplication.getDatabaseHelper().updatePaymentVisitId(mStartVisitId, mFinalVisitId);

                        // The agent remap runs only for a positive server agent id that differs
                        // from the local one. For example, with local agent 7, a reply of 7 or 0
                        // changes nothing, while 1203 rewrites agent 7 to 1203 everywhere through
                        // updateNewAgentIdAll.
                        if (mFinalAgentId > 0 && mFinalAgentId != mStartAgentId)
                            MainApplication.getDatabaseHelper().updateNewAgentIdAll(mStartAgentId, mFinalAgentId);
                        MainApplication.getDatabaseHelper().updateDebtAfterVisit(mFinalVisitId);

                        onFinish(mContext.getString(R.string.message_send_visit_success));

                        // Sent after onFinish, so it follows the success message.
                        mContext.sendBroadcast(new Intent("com.dvs.tick.action.update_agent_adapter"));
                    } else {
                        // A non-2xx reply is parsed into an Error and takes the same failure path.
                        onFailure(call, com.pelviza.gps.adc.activity.model.Error.parseError(response));
                    }
                }

                @Override
                public void onFailure(Call<ResponseVisitObject> call, Throwable t) {
                    // Failure clears any progress dialog, puts the visit back to status 3 by its
                    // local id, and hands the error to processError.
                    dismissDialogProgress();
                    //set status for visit
                    MainApplication.getDatabaseHelper().updateVisitState(mStartVisitId,
                            3);
                    processError(t);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            //set status for visit
            MainApplication.getDatabaseHelper().updateVisitState(mStartVisitId,
                    3);
            processError(new com.pelviza.gps.adc.activity.model.Error(100));
        }
        return null;
    }

    /**
     * Cancellation also returns the visit to status 3.
     */
    @Override
    protected void onCancelled(Throwable throwable) {
        //set status for visit
        MainApplication.getDatabaseHelper().updateVisitState(mStartVisitId,
                3);
    }

    /**
     * An alert is shown only in the foreground with notify requested; otherwise a notification
     * broadcast carries the message. activity_created always follows. This class calls onFinish
     * only on success.
     */
    @Override
    public void onFinish(String message) {
        if (Util.isRunningInForeground(mContext) && mIsNotify) {
            Intent i = new Intent("com.dvs.tick.action.show_alert");
            i.putExtra("com.dvs.tick.extra.message", message);
            mContext.sendBroadcast(i);
        } else
            mContext.sendBroadcast(new Intent("com.dvs.tick.action.show_notification").putExtra("com.dvs.tick.extra.message", message));

        mContext.sendBroadcast(new Intent("com.dvs.tick.action.activity_created"));
    }
}
