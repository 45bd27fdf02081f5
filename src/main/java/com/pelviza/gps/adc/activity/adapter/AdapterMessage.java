/*
 * Lists chat messages oldest first, as bubbles aligned by sender. The caller's list is kept as the
 * backing list, not copied. The constructor, refresh and addMore each sort it in place with the
 * adapter's own compare, so the caller's list is reordered too. getView sets alignment, colours
 * and side spacers from whether the message came from "me", then shows a send-status line derived
 * from getSendStatus.
 */
package com.pelviza.gps.adc.activity.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelviza.gps.adc.activity.R;
import com.pelviza.gps.adc.activity.model.Message;
import com.pelviza.gps.adc.activity.util.DateTimeUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class AdapterMessage extends BaseAdapter implements Comparator<Message> {

    private Context mContext;
    private LayoutInflater mInflater;
    private ArrayList<Message> mItems;

    /**
     * A null list is replaced by an empty one, so mItems is non-null from here on.
     */
    public AdapterMessage(Context context, ArrayList<Message> list) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        mItems = list;
        if (mItems == null) {
            mItems = new ArrayList<>();
        }
        Collections.sort(mItems, this);
    }

    @Override
    public int getCount() {
        if (mItems == null || mItems.isEmpty()) return 0;
        return mItems.size();
    }

    @Override
    public Object getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Replaces the backing list instead of merging into it. A null list becomes empty, and the new
     * list is sorted in place before the redraw.
     */
    public void refresh(ArrayList<Message> list) {
        mItems = list == null ? new ArrayList<Message>() : list;
        Collections.sort(mItems, this);
        notifyDataSetChanged();
    }

    /**
     * Appends the new messages and then sorts the whole list again, so older messages loaded later
     * still land in date order. A null list changes nothing.
     */
    public void addMore(ArrayList<Message> list) {
        if (list != null) {
            mItems.addAll(list);
            Collections.sort(mItems, this);
            notifyDataSetChanged();
        }
    }

    /**
     * Sorts by date, oldest first. For dates 1000 and 2000, compare(1000, 2000) returns -1, so the
     * newest message ends up at the bottom. Equal dates return 0.
     */
    @Override
    public int compare(Message o1, Message o2) {
        if (o1.getDate() > o2.getDate()) {
            return 1;
        } else if (o1.getDate() == o2.getDate()) {
            return 0;
        }
        return -1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        final Message item = (Message) getItem(position);
        ViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_messages, null);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.tvMessage.setText(item.getFullMessage());
        // A date of 0 shows no time. Any other date shows day/month and 24-hour time.
        viewHolder.tvDate.setText(item.getDate() == 0 ? "" : DateTimeUtil.toDateTime(item.getDate(), "dd/MM HH:mm"));
        // Messages from this user sit on the right in white with black text. Other messages sit on
        // the left in the second colour with white text, and the left and right spacer views are
        // swapped to match.
        if ("me".equals(item.getFrom())) {
            viewHolder.layoutMain.setGravity(Gravity.RIGHT);
            viewHolder.layoutContent.setBackgroundResource(android.R.color.white);
            viewHolder.tvMessage.setTextColor(mContext.getResources()
                    .getColor(android.R.color.black));
            viewHolder.right.setVisibility(View.GONE);
            viewHolder.left.setVisibility(View.VISIBLE);
            // For own messages, a negative id makes the status row visible here. The setting after
            // the status text below replaces this for every message.
            viewHolder.layoutStatus.setVisibility(item.getId() < 0 ? View.VISIBLE : View.GONE);
        } else {
            viewHolder.layoutMain.setGravity(Gravity.LEFT);
            viewHolder.layoutContent.setBackgroundResource(R.color.second);
            viewHolder.tvMessage.setTextColor(mContext.getResources()
                    .getColor(android.R.color.white));

            viewHolder.right.setVisibility(View.VISIBLE);
            viewHolder.left.setVisibility(View.GONE);
        }
        // Send status: 0 = not sent, 1 = sending, 2 = sent
        if (item.getSendStatus() == 0) {
            viewHolder.tvStatus.setText(mContext.getString(R.string.status_cannot_sent));
        } else if (item.getSendStatus() == 1) {
            viewHolder.tvStatus.setText(mContext.getString(R.string.status_sending));
        } else {
            viewHolder.tvStatus.setText("");
        }
        // Only a send status of 2 hides the status row. Values 0, 1 and any other value show it.
        viewHolder.layoutStatus.setVisibility(item.getSendStatus() == 2
                ? View.GONE : View.VISIBLE);
        return convertView;
    }

    /**
     * Holds the row's views, found once when the row is inflated and reused on later binds.
     */
    static class ViewHolder {
        private LinearLayout layoutMain;
        private View layoutStatus;
        private View layoutContent;
        private TextView tvStatus;
        private TextView tvMessage;
        private TextView tvDate;
        private View left, right;

        public ViewHolder(View view) {
            layoutMain = (LinearLayout) view.findViewById(R.id.layout_main);
            layoutStatus = view.findViewById(R.id.layout_status);
            layoutContent = view.findViewById(R.id.layout_content);
            tvStatus = (TextView) view.findViewById(R.id.tv_status);
            tvMessage = (TextView) view.findViewById(R.id.tv_message);
            tvDate = (TextView) view.findViewById(R.id.tv_date);
            left = view.findViewById(R.id.left);
            right = view.findViewById(R.id.right);
        }
    }
}
