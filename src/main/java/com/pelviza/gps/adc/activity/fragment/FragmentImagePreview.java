/*
 * Displays a full-screen dialog that pages through media items passed in its arguments.
 * onCreateView reads a serializable "medias" list and a "position" int from the arguments, keeps
 * only non-null, non-deleted items, and binds them to the inner pager adapter. The adapter
 * inflates one page per kept item and loads type-0 items by path with Glide. A text counter shows
 * the current page and the total, and is updated on page selection. The arguments bundle is read
 * without a null check and newInstance sets none, so callers must attach one before showing the
 * dialog.
 */
package com.pelviza.gps.adc.activity.fragment;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.pelviza.gps.adc.activity.R;
import com.pelviza.gps.adc.activity.model.Media;

import java.util.ArrayList;

/**
 * A simple {@link DialogFragment} subclass
 */
public class FragmentImagePreview extends DialogFragment {
    private String TAG = FragmentImagePreview.class.getSimpleName();
    private ViewPager mViewPager;
    private TextView mTvCount;

    private AdapterMediaPreview mViewPagerAdapter;

    /**
     * This is the filtered list that drives the page count, the counter total and the per-page
     * lookups.
     */
    private ArrayList<Media> mMedias = new ArrayList<>();
    private int mSelectedPosition = 0;

    public static FragmentImagePreview newInstance() {
        return new FragmentImagePreview();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_image_preview, container, false);

        mViewPager = (ViewPager) view.findViewById(R.id.viewpager);
        mTvCount = (TextView) view.findViewById(R.id.tv_amount);

        ArrayList<Media> medias = (ArrayList<Media>) getArguments().getSerializable("medias");
        // A missing key yields 0. The value indexes the filtered list, so deleted or null items
        // before it are not counted.
        mSelectedPosition = getArguments().getInt("position");

        // A missing or empty list leaves the pager with zero pages.
        if (medias == null || medias.isEmpty()) {
            // do nothing
        } else {
            for (Media m : medias) {
                if (m != null && !m.isDeleted()) {
                    mMedias.add(m);
                }
            }
        }

        mViewPagerAdapter = new AdapterMediaPreview();
        mViewPager.setAdapter(mViewPagerAdapter);
        mViewPager.addOnPageChangeListener(mViewPagerPageChangeListener);

        // The pager jumps straight to the page without a scroll animation.
        setCurrentItem(mSelectedPosition);

        return view;
    }

    private void setCurrentItem(int position) {
        mViewPager.setCurrentItem(position, false);

        // The counter uses the stored selection. For example, position 2 with five kept items
        // reads "3 / 5".
        displayMetaInfo(mSelectedPosition);
    }

    private void displayMetaInfo(int position) {
        // The index is shown one-based against the number of kept items.
        mTvCount.setText((position + 1) + " / " + mMedias.size());
    }

    ViewPager.OnPageChangeListener mViewPagerPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // This keeps the counter in step when the user swipes to another page.
            displayMetaInfo(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set in onCreate so the full-screen, title-less theme applies before the dialog is built.
        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
    }

    //  adapter
    public class AdapterMediaPreview extends PagerAdapter {
        private LayoutInflater mLayoutInflater;

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // A LayoutInflater is fetched from the host activity for each page that is created.
            mLayoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = mLayoutInflater.inflate(R.layout.item_image_preview, container, false);

            ImageView ivImage = (ImageView) view.findViewById(R.id.iv_image);

            Media m = mMedias.get(position);
            // Only type-0 items get an image. It loads first as a half-size thumbnail, with black
            // shown while loading or on error; other types leave the page blank.
            if (m.getType() == 0) {
                Glide.with(getActivity()).load(Uri.parse(m.getPath()))
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .thumbnail(0.5f)
                        .centerCrop()
                        .placeholder(android.R.color.black)
                        .error(android.R.color.black)
                        .into(ivImage);
            }

            // The page must be added to the container itself. Returning the view as the key lets
            // isViewFromObject match it by identity.
            container.addView(view);

            return view;
        }

        @Override
        public int getCount() {
            return mMedias.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // This removes the page's view from the container when the pager drops that page.
            container.removeView((View) object);
        }
    }

}
