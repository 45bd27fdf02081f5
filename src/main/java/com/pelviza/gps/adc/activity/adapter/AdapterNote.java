/*
 * Lists notes newest first, each with a type label, a date and a trash icon. The caller's list is
 * kept as the backing list and sorted in place once, in the constructor. Tapping the trash icon
 * hands that row's note to ActivityNotes.delete. The context passed in must therefore be an
 * ActivityNotes, or the click throws a ClassCastException.
 */
package com.pelviza.gps.adc.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelviza.gps.adc.activity.R;
import com.pelviza.gps.adc.activity.activity.ActivityNotes;
import com.pelviza.gps.adc.activity.model.Note;
import com.pelviza.gps.adc.activity.util.DateTimeUtil;
import com.pelviza.gps.adc.activity.util.FontIcons;
import com.joanzapata.iconify.IconDrawable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class AdapterNote extends BaseAdapter implements Comparator<Note> {

    private Context mContext;
    private LayoutInflater mInflater;
    private ArrayList<Note> mItems;

    /**
     * A null list becomes an empty one, so getCount can call size without a null check.
     */
    public AdapterNote(Context context, ArrayList<Note> list) {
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

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        ViewHolder vh;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_note, null);
            vh = new ViewHolder(convertView);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        // The item is read after the holder is set up, and every field below is set again, so a
        // reused row shows only this note.
        final Note item = (Note) getItem(position);
        String name;
        // Types 4, 2 and 1 get their own labels. Type 3, 0, negative values and any other value
        // fall back to the plain note label.
        switch (item.getType()) {
            case 4:
                name = mContext.getString(R.string.note_type_delivery_time);
                break;
            case 2:
                name = mContext.getString(R.string.note_type_product_quality);
                break;
            case 1:
                name =  mContext.getString(R.string.quick_note);
                break;
            default:
                name =  mContext.getString(R.string.note_type_note);
                break;
        }
        vh.tvName.setText(name);
        // A date of zero or less shows nothing. Any other date is shown as day/month and 24-hour
        // time.
        vh.tvDate.setText(item.getDate() <= 0 ? "" : DateTimeUtil.toDateTime(item.getDate(), "dd/MM HH:mm"));
        vh.ivIcon.setImageDrawable(new IconDrawable(mContext, FontIcons.ic_trash)
                .colorRes(R.color.icon_dark)
                .actionBarSize());
        // A new listener is set on every bind, so a reused row deletes the note it currently
        // shows, not the one it first showed.
        vh.ivIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((ActivityNotes) mContext).delete(item);
            }
        });
        return convertView;
    }

    @Override
    public int compare(Note lhs, Note rhs) {
        // Sorts by date, newest first. compare(2000, 1000) reaches the final return -1, so the
        // note dated 2000 comes first. Equal dates return 0.
        if (rhs.getDate() > lhs.getDate()) {
            return 1;
        } else if (rhs.getDate() == lhs.getDate()) {
            return 0;
        }
        return -1;
    }

    /**
     * Holds the name, date and icon views, found once per inflated row.
     */
    static class ViewHolder {
        TextView tvName, tvDate;
        ImageView ivIcon;

        public ViewHolder(View view) {
            tvName = (TextView) view.findViewById(R.id.tv_name);
            tvDate = (TextView) view.findViewById(R.id.tv_date);
            ivIcon = (ImageView) view.findViewById(R.id.iv_icon);
        }
    }
}
