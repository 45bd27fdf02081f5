/*
 * Shows media items as thumbnails, one row per item that is neither null nor marked deleted. The
 * constructor copies those items into the adapter's own list, so later changes to the caller's
 * list do not reach the adapter, and remove works only on this private copy. getView reuses row
 * views through a ViewHolder. It then either loads an image with Glide or shows a video icon,
 * depending on the item type.
 */
package com.pelviza.gps.adc.activity.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.pelviza.gps.adc.activity.R;
import com.pelviza.gps.adc.activity.model.Media;
import com.pelviza.gps.adc.activity.util.FontIcons;
import com.joanzapata.iconify.IconDrawable;

import java.util.ArrayList;

public class AdapterMedia extends BaseAdapter {

    private ArrayList<Media> mItems = new ArrayList<>();
    LayoutInflater mInflater;
    private Context mContext;

    public AdapterMedia(Context context, ArrayList<Media> list) {
        this.mContext = context;
        mInflater = LayoutInflater.from(mContext);
        // A null or empty input list leaves the adapter with zero rows.
        if (list != null && !list.isEmpty()) {
            for (Media media : list) {
                if (media != null && !media.isDeleted()) {
                    mItems.add(media);
                }
            }
        }
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public Object getItem(int position) {
        try {
            return mItems.get(position);
        } catch (Exception e) {
            e.printStackTrace();
            return e.getMessage();
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // The holder is stored in the view's tag, so a reused row skips the findViewById lookup.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_media, null);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        Media media = (Media) getItem(position);
        // 0 = image, 1 = video
        if (media.getType() == 0) {
            if (media.getPath() != null) {
                // The path string is parsed as a Uri before loading. thumbnail(0.5f) first shows a
                // half-resolution version while the full image loads, and black fills the view
                // while loading and if loading fails.
                Glide.with(mContext).load(Uri.parse(media.getPath()))
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .thumbnail(0.5f)
                        .centerCrop()
                        .placeholder(android.R.color.black)
                        .error(android.R.color.black)
                        .into(viewHolder.ivImage);
            }
        } else if (media.getType() == 1) {
            // Clearing cancels any image load still pending on this reused view, which could
            // otherwise finish later and replace the video icon.
            Glide.with(mContext).clear(viewHolder.ivImage);
            viewHolder.ivImage.setImageDrawable(new IconDrawable(mContext, FontIcons.ic_video)
                    .colorRes(android.R.color.white)
                    .actionBarSize());
            viewHolder.ivImage.setBackgroundResource(R.color.second);
        }
        return convertView;
    }

    /**
     * The index must be within the current rows. An empty list changes nothing, and
     * notifyDataSetChanged redraws the list without the removed item.
     */
    public void remove(int index) {
        if (mItems != null && !mItems.isEmpty()) {
            mItems.remove(index);
            notifyDataSetChanged();
        }
    }

    /**
     * Holds the row's single image view, found once when the row is inflated.
     */
    static class ViewHolder {
        ImageView ivImage;

        public ViewHolder(View view) {
            ivImage = (ImageView) view.findViewById(R.id.iv_image);
        }
    }
}
