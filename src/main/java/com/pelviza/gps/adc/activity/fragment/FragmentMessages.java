/*
 * Shows chat messages and notices from the local database in one list, and lets the user send a
 * chat message. loadData rebuilds the list from the first page of each type and scrolls to the
 * end. loadMoreData runs when the list is scrolled to its top and adds the next page of each type.
 * mOffsets, indexed like TYPES, is the state these two methods share. Sending a message stores it,
 * starts its upload and reloads the list, as do both registered broadcasts, onResume and showing
 * the fragment again.
 */
package com.pelviza.gps.adc.activity.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.pelviza.gps.adc.activity.MainApplication;
import com.pelviza.gps.adc.activity.R;
import com.pelviza.gps.adc.activity.activity.ActivityNotice;
import com.pelviza.gps.adc.activity.adapter.AdapterMessage;
import com.pelviza.gps.adc.activity.common.Constants;
import com.pelviza.gps.adc.activity.model.Message;
import com.pelviza.gps.adc.activity.task.SendMessageTask;
import com.pelviza.gps.adc.activity.util.DateTimeUtil;

import java.util.ArrayList;

/**
 * Chat messages ("off") and notices ("on") in one list, oldest first. Older pages of 50 of each
 * type load when the top of the list is reached; a notice opens in ActivityNotice.
 */
public class FragmentMessages extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * The order of these type keys fixes which index of mOffsets belongs to which type.
     */
    private static final String[] TYPES = {"off", "on"};

    private ListView mLvItems;
    private EditText mEdtMessage;
    private View mNoOne;
    private AdapterMessage mAdapter;
    // rows of each type already loaded, the offset of its next page
    private long[] mOffsets = new long[TYPES.length];

    /**
     * Fragments need a public no-argument constructor so the system can recreate them.
     */
    public FragmentMessages() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_messages, container, false);
        mLvItems = (ListView) view.findViewById(R.id.lv_items);
        mEdtMessage = (EditText) view.findViewById(R.id.edt_message);
        mNoOne = view.findViewById(R.id.tv_no_one);
        view.findViewById(R.id.btn_send).setOnClickListener(this);

        // Starts with no items; loadData fills it through refresh.
        mAdapter = new AdapterMessage(getContext(), null);
        mLvItems.setAdapter(mAdapter);
        mLvItems.setOnItemClickListener(this);
        mLvItems.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // onScroll fires repeatedly while the first row stays visible, so loadMoreData may
                // run many times in a row. It skips any type whose offset already reaches its row
                // count. A list shorter than ITEMS_PER_PAGE never asks for more.
                if (firstVisibleItem == 0 && totalItemCount >= Constants.ITEMS_PER_PAGE) {
                    loadMoreData();
                }
            }
        });

        IntentFilter filter = new IntentFilter(Constants.ACTION_SEND_MESSAGE);
        filter.addAction(Constants.ACTION_NEW_MESSAGE_RECEIVED);
        // Because the receiver is not exported, only broadcasts from this app reach it. Each
        // registration here is matched by the unregister call in onDestroyView.
        ContextCompat.registerReceiver(requireContext(), mReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);

        return view;
    }

    @Override
    public void onDestroyView() {
        requireContext().unregisterReceiver(mReceiver);
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();

        loadData();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Hide and show transactions do not call onResume, so a fragment that becomes visible
        // again reloads here.
        if (!hidden) {
            loadData();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_send) {
            sendMessage();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        Message message = (Message) mAdapter.getItem(position);
        // Only notices open a detail screen; tapping a chat message does nothing.
        if ("on".equals(message.getType())) {
            Intent intent = new Intent(getContext(), ActivityNotice.class);
            intent.putExtra(Constants.EXTRA_MESSAGE_ID, message.getId());
            startActivity(intent);
        }
    }

    /**
     * Reloads the first page of each type. Chat messages count as read once shown.
     */
    private void loadData() {
        // A hidden fragment still reloads on broadcasts, but it leaves unread messages unread.
        if (!isHidden()) {
            MainApplication.getDatabaseHelper().updateUnReadMessage();
        }

        ArrayList<Message> messages = new ArrayList<>();
        for (int i = 0; i < TYPES.length; i++) {
            ArrayList<Message> page = MainApplication.getDatabaseHelper().getMessagesLimit(TYPES[i], 0);
            // Example: a first page of 50 chat messages and 12 notices sets mOffsets to {50, 12},
            // so the next loadMoreData starts each type after those rows. A null page resets that
            // type's offset to 0.
            mOffsets[i] = page == null ? 0 : page.size();
            if (page != null) {
                messages.addAll(page);
            }
        }
        mAdapter.refresh(messages);
        // Selects the last row so the end of the list is in view after every reload.
        mLvItems.setSelection(mAdapter.getCount() - 1);
        checkList();
    }

    private void loadMoreData() {
        ArrayList<Message> messages = new ArrayList<>();
        for (int i = 0; i < TYPES.length; i++) {
            // A type whose offset has reached its stored count has nothing older, so no page is
            // fetched for it.
            if (mOffsets[i] >= MainApplication.getDatabaseHelper().getMessagesCount(TYPES[i])) {
                continue;
            }
            ArrayList<Message> page = MainApplication.getDatabaseHelper().getMessagesLimit(TYPES[i], mOffsets[i]);
            if (page != null) {
                mOffsets[i] += page.size();
                messages.addAll(page);
            }
        }
        if (!messages.isEmpty()) {
            // Example: if 30 older rows are added in front, the former top row moves to index 30,
            // which the selection below brings back to the top.
            mAdapter.addMore(messages);
            // keeps the row that was at the top in place
            mLvItems.setSelection(messages.size());
        }
    }

    /**
     * Stores the message with a negative local id, which SendMessageTask replaces with the
     * server's id; TickService retries it while it stays unsent.
     */
    private void sendMessage() {
        String text = mEdtMessage.getText().toString().trim();
        if (text.isEmpty()) {
            return;
        }

        Message message = new Message();
        // The new id is one below both zero and the smallest stored id. A smallest id of -3 gives
        // -4, and a smallest id of 17 gives -1, so local ids stay negative and never repeat.
        message.setId(Math.min(MainApplication.getDatabaseHelper().getSmallestMessageId(), 0) - 1);
        message.setFrom("me");
        message.setType("off");
        message.setShortMessage(text);
        message.setFullMessage(text);
        message.setDate(DateTimeUtil.getTime());
        // Starts with send status 0 and is already marked read, since the user wrote it.
        message.setSendStatus(0);
        message.setRead(true);
        // The insert returns the row id, here the negative message id itself.
        MainApplication.getDatabaseHelper().insert(message);
        mEdtMessage.setText("");
        // The application context lets the task run on after this fragment is gone without holding
        // its activity.
        new SendMessageTask(requireContext().getApplicationContext(), message).execute();
        loadData();
    }

    private void checkList() {
        boolean empty = mAdapter.isEmpty();
        // Either the list or the tv_no_one placeholder is visible, never both.
        mLvItems.setVisibility(empty ? View.GONE : View.VISIBLE);
        mNoOne.setVisibility(empty ? View.VISIBLE : View.GONE);
    }

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A sent message and a newly received one both lead to the same full reload, which
            // also resets the paging offsets.
            loadData();
        }
    };
}
