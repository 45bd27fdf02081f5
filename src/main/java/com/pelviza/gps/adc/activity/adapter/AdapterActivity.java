/*
 * Builds the timeline of visits, notes and packages shown by the activities fragment, sorted
 * newest first by this class's own compare. getItemViewType picks a row kind by the item's class,
 * and onCreateViewHolder inflates the matching layout. onBindViewHolder works out the start and
 * end times and the sent flags for each kind, looking up the parent visit or the agent through the
 * database helper, and then fills the holder. Visit rows also load that visit's orders and notes
 * into a nested ListView backed by AdapterDetail. A show/hide link expands that list and reports
 * the row position back to the fragment.
 */
package com.pelviza.gps.adc.activity.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelviza.gps.adc.activity.MainApplication;
import com.pelviza.gps.adc.activity.R;
import com.pelviza.gps.adc.activity.fragment.FragmentActivities;
import com.pelviza.gps.adc.activity.model.Agent;
import com.pelviza.gps.adc.activity.model.Note;
import com.pelviza.gps.adc.activity.model.Order;
import com.pelviza.gps.adc.activity.model.Package;
import com.pelviza.gps.adc.activity.model.Visit;
import com.pelviza.gps.adc.activity.util.DateTimeUtil;
import com.pelviza.gps.adc.activity.util.FontIcons;
import com.joanzapata.iconify.IconDrawable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AdapterActivity extends RecyclerView.Adapter<AdapterActivity.ViewHolder> implements Comparator<Object> {

	private final static String TAG = AdapterActivity.class.getName();

	/**
	 * Row kinds: any item that is neither a Visit nor a Note is bound as a delivery and cast to
	 * Package.
	 */
	private static final int VIEW_TYPE_QUICK_NOTE = 1;
	private static final int VIEW_TYPE_VISIT = 0;
	private static final int VIEW_TYPE_DELIVERY = 2;

	private FragmentActivities mFragmentActivities;
	private List<Object> mItems = null;

	private int mLastPosition = -1;

	public AdapterActivity(FragmentActivities frm, ArrayList<Object> items) {
		mFragmentActivities = frm;
		mItems = items;

		if (mItems == null) mItems = new ArrayList<>();
		// The sort runs in place on the list that was passed in, so the caller's list is reordered
		// as well.
		Collections.sort(mItems, this);
	}

	@Override
	public int getItemViewType(int position) {
		Object obj = mItems.get(position);
		if (obj instanceof Visit) return VIEW_TYPE_VISIT;
		else if (obj instanceof Note) return VIEW_TYPE_QUICK_NOTE;
		else return VIEW_TYPE_DELIVERY;
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// create a new view
		View v;
		if (viewType == VIEW_TYPE_QUICK_NOTE) {
			v = LayoutInflater.from(mFragmentActivities.getContext())
					.inflate(R.layout.item_activity_quick_note, parent, false);
			return new QuickNoteViewHolder(v);
		}
		else if (viewType == VIEW_TYPE_VISIT) {
			v = LayoutInflater.from(mFragmentActivities.getContext()).inflate(R.layout.item_activity_visit, parent, false);
			return new VisitViewHolder(v);
		}
		else {
			// Delivery rows reuse the quick-note layout; only the icon and the text differ at bind
			// time.
			v = LayoutInflater.from(mFragmentActivities.getContext()).inflate(R.layout.item_activity_quick_note, parent, false);
			return new DeliveryViewHolder(v);
		}
	}

	@Override
	public void onBindViewHolder(final ViewHolder holder, final int position) {
		final Object object = mItems.get(position);

		// get data basing on type
		Visit visit;
		boolean isSent, isNotFinished;
		long startTime, endTime;

		// A note has no times of its own here: they come from its parent visit, found by visit id
		// and agent id. If that visit is not found, both times are 0 and isSent is false, so the
		// sync icon stays visible.
		if (object instanceof Note) {
			Note note = (Note) object;
			visit = MainApplication.getDatabaseHelper().getVisit(note.getVisitId(), note.getAgentId());
			startTime = visit == null ? 0 : visit.getStartTime();
			endTime = visit == null ? 0 : visit.getEndTime();
			isSent = visit != null && visit.getStatus() == 4;
			isNotFinished = false;
		}
		else if (object instanceof Visit) {
			visit = (Visit) object;
			startTime = visit == null ? 0 : visit.getStartTime();
			endTime = visit == null ? 0 : visit.getEndTime();
			isSent = visit != null && visit.getStatus() == 4;
			// A visit status of 1 sets isNotFinished, which later shows tvStatus and hides the
			// sync icon; a status of 4 alone sets isSent.
			isNotFinished = visit != null && visit.getStatus() == 1;
		}
		else {
			visit = null;
			Package pkg = (Package) object;
			startTime = pkg.getDeliveryTime();
			endTime = pkg.getEndTime();
			// A package counts as sent only when its send status equals 3.
			isSent = pkg.getSendStatus() == 3;
			isNotFinished = false;
		}

		// The sync icon is set on every row and hidden once the item counts as sent; the visit
		// branch below may override this visibility.
		holder.ivSendStatus.setImageDrawable(new IconDrawable(mFragmentActivities.getContext(), FontIcons.ic_sync)
				.colorRes(R.color.icon_light).actionBarSize());
		holder.ivSendStatus.setVisibility(isSent ? View.GONE : View.VISIBLE);

		// bind to different views
		if (holder instanceof QuickNoteViewHolder) {
			holder.ivIcon.setImageDrawable(new IconDrawable(mFragmentActivities.getContext(), FontIcons.ic_note)
					.colorRes(R.color.icon_light).actionBarSize());
			holder.tvName.setText(mFragmentActivities.getString(R.string.quick_note));
			holder.layoutMain.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mFragmentActivities.goDetail(object, true);
				}
			});
			// A quick note shows its parent visit's start time, not the note's own date.
			holder.tvDate.setText(DateTimeUtil.toDateTime(startTime, "dd/MM"));
			holder.tvTime.setText(DateTimeUtil.toDateTime(startTime, "HH:mm"));
		}
		else if (holder instanceof DeliveryViewHolder) {
			holder.ivIcon.setImageDrawable(new IconDrawable(mFragmentActivities.getContext(), FontIcons.ic_ship)
					.colorRes(R.color.icon_light).actionBarSize());
			holder.tvName.setText(((Package) object).getName());
			holder.layoutMain.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mFragmentActivities.goDetail(object, true);
				}
			});
			// Deliveries show their end time, which is also the key compare uses for packages.
			holder.tvDate.setText(DateTimeUtil.toDateTime(endTime, "dd/MM"));
			holder.tvTime.setText(DateTimeUtil.toDateTime(endTime, "HH:mm"));
		}
		else if (holder instanceof VisitViewHolder) {
			holder.ivIcon.setImageDrawable(new IconDrawable(mFragmentActivities.getContext(), FontIcons.ic_customer)
					.colorRes(R.color.icon_light).actionBarSize());
			holder.tvDate.setText(DateTimeUtil.toDateTime(startTime, "dd/MM"));
			holder.tvTime.setText(DateTimeUtil.toDateTime(startTime, "HH:mm"));

			// Here visit is the bound Visit itself, because only Visit items get the visit view
			// type.
			Agent agent = MainApplication.getDatabaseHelper().getAgent(visit.getAgentId());
			// A missing agent, or one with a null or empty name, gives an empty label; otherwise
			// the name is trimmed.
			holder.tvName.setText(agent == null
					|| agent.getName() == null || agent.getName().isEmpty() ?
					"" : agent.getName().trim());
			if (isNotFinished) {
				holder.tvStatus.setVisibility(View.VISIBLE);
				holder.ivSendStatus.setVisibility(View.GONE);
			} else {
				holder.tvStatus.setVisibility(View.GONE);
				holder.ivSendStatus.setVisibility(isSent ? View.GONE : View.VISIBLE);
			}

			if (visit != null) {
				// Orders and notes are fetched for the current user id and this visit's id.
				ArrayList<Order> orders = MainApplication.getDatabaseHelper().getOrders(MainApplication.getUserId_2(), visit.getId());
				ArrayList<Note> notes = MainApplication.getDatabaseHelper().getNotes(MainApplication.getUserId_2(), visit.getId());

				// set order and note counts
				final VisitViewHolder visitViewHolder = (VisitViewHolder) holder;
				// Holders are recycled, so the expanded state is reset on every bind. Without
				// this, a reused holder would keep the previous row's open list.
				visitViewHolder.isShowing = false;
				visitViewHolder.update();
				// While the end time is 0 or less, only " - " is shown; otherwise it is " - "
				// followed by HH:mm.
				visitViewHolder.tvEndTime.setText(visit.getEndTime() > 0 ? " - " + DateTimeUtil.toDateTime(visit.getEndTime(), "HH:mm") : " - ");
				visitViewHolder.layoutOrder.setVisibility(orders == null || orders.isEmpty() ? View.GONE : View.VISIBLE);
				visitViewHolder.layoutNote.setVisibility(notes == null || notes.isEmpty() ? View.GONE : View.VISIBLE);
				// For example, 2 orders give "2 " followed by the lower-cased order string. A null
				// list gives an empty text, but its layout is already hidden.
				visitViewHolder.tvOrder.setText(orders == null ? "" : orders.size() + " " + mFragmentActivities.getString(R.string.order).toLowerCase());
				visitViewHolder.tvNote.setText(notes == null ? "" : notes.size() + " " + mFragmentActivities.getString(R.string.note).toLowerCase());
				visitViewHolder.tvShowDetail.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						VisitViewHolder viewHolder = (VisitViewHolder) holder;
						// The click flips the state on the holder, redraws the label and list, and
						// then passes the position captured at bind time to the fragment.
						viewHolder.isShowing = !viewHolder.isShowing;
						viewHolder.update();
						mFragmentActivities.selectPosition(position);
					}
				});
				visitViewHolder.ivOrder.setImageDrawable(new IconDrawable(mFragmentActivities.getContext(), FontIcons.ic_order)
						.colorRes(R.color.icon_light).actionBarSize());
				visitViewHolder.ivNote.setImageDrawable(new IconDrawable(mFragmentActivities.getContext(), FontIcons.ic_note)
						.colorRes(R.color.icon_light).actionBarSize());

				// Orders are added first, then notes; AdapterDetail re-sorts the merged list by
				// time, oldest first.
				ArrayList<Object> items = new ArrayList<>();
				if (orders != null && !orders.isEmpty()) items.addAll(orders);
				if (notes != null && !notes.isEmpty()) items.addAll(notes);
				final AdapterDetail adapterDetail = new AdapterDetail(mFragmentActivities.getContext(), items);
				visitViewHolder.lvItems.setAdapter(adapterDetail);
				// The nested ListView gets a fixed height, so all its rows fit inside the
				// RecyclerView item without scrolling.
				visitViewHolder.setListViewHeightBasedOnChildren(adapterDetail);
				visitViewHolder.lvItems.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						// Detail rows open with false, while top-level rows above pass true.
						Object detail = adapterDetail.getItem(position);
						if (detail instanceof Note) {
							mFragmentActivities.goDetail(detail, false);
						}
						else {
							mFragmentActivities.goDetail(detail, false);
						}
					}
				});
			}
		}
	}

	@Override
	public int getItemCount() {
		return mItems == null ? 0 : mItems.size();
	}

	/**
	 * Orders items newest first. A Visit uses its start time, a Package its end time, and any
	 * other item is cast to Note and uses its date. For example, a visit at 200 and a note at 100
	 * return -1, so the visit comes first.
	 */
	@Override
	public int compare(Object lhs, Object rhs) {
		long lts, rts;
		if (lhs instanceof Visit) lts = ((Visit) lhs).getStartTime();
		else if (lhs instanceof Package) lts = ((Package) lhs).getEndTime();
		else lts = ((Note) lhs).getDate();
		if (rhs instanceof Visit) rts = ((Visit) rhs).getStartTime();
		else if (rhs instanceof Package) rts = ((Package) rhs).getEndTime();
		else rts = ((Note) rhs).getDate();

		if (lts > rts) return -1;
		else if (lts == rts) return 0;
		else return 1;
	}

	// View holder shared by all item types
	class ViewHolder extends RecyclerView.ViewHolder {

		/**
		 * Looked up by shared ids, so every row layout needs these views; findViewById returns
		 * null for any view a layout lacks.
		 */
		public View layoutMain;
		public ImageView ivIcon, ivSendStatus;
		public TextView tvName, tvDate, tvTime, tvStatus;

		public ViewHolder(View itemView) {
			super(itemView);
			layoutMain = itemView.findViewById(R.id.layout_main);
			ivIcon = (ImageView) itemView.findViewById(R.id.iv_icon);
			ivSendStatus = (ImageView) itemView.findViewById(R.id.iv_status);
			tvName = (TextView) itemView.findViewById(R.id.tv_name);
			tvDate = (TextView) itemView.findViewById(R.id.tv_date);
			tvTime = (TextView) itemView.findViewById(R.id.tv_time);
			tvStatus = (TextView) itemView.findViewById(R.id.tv_status);
		}

	}

	/**
	 * The subclasses add nothing; they exist so that onBindViewHolder can branch with instanceof.
	 */
	class QuickNoteViewHolder extends ViewHolder {
		public QuickNoteViewHolder(View itemView) {
			super(itemView);
		}
	}

	class DeliveryViewHolder extends ViewHolder {
		public DeliveryViewHolder(View itemView) {
			super(itemView);
		}
	}

	class VisitViewHolder extends ViewHolder {
		public TextView tvEndTime, tvOrder, tvNote, tvShowDetail;
		public ImageView ivOrder, ivNote;
		/**
		 * Tracks whether the nested detail list is open; onBindViewHolder resets it to false on
		 * each bind.
		 */
		public boolean isShowing = false;
		public ListView lvItems;
		public View layoutOrder,layoutNote;

		public VisitViewHolder(View itemView) {
			super(itemView);

			layoutOrder = itemView.findViewById(R.id.layout_order);
			layoutNote = itemView.findViewById(R.id.layout_note);
			ivOrder = (ImageView) itemView.findViewById(R.id.iv_order);
			ivNote = (ImageView) itemView.findViewById(R.id.iv_note);
			tvEndTime = (TextView) itemView.findViewById(R.id.tv_end_time);
			tvOrder = (TextView) itemView.findViewById(R.id.tv_order_number);
			tvNote = (TextView) itemView.findViewById(R.id.tv_note_number);
			tvShowDetail = (TextView) itemView.findViewById(R.id.tv_show_detail);
			lvItems = (ListView) itemView.findViewById(R.id.lv_items);


		}

		/**
		 * Keeps the show/hide label and the list's visibility in step with isShowing.
		 */
		public void update() {
			tvShowDetail.setText(isShowing ? mFragmentActivities.getText(R.string.hide) : mFragmentActivities.getText(R.string.show));
			this.lvItems.setVisibility(isShowing ? View.VISIBLE : View.GONE);
		}

		/**
		 * Each row is measured with measure(0, 0), an UNSPECIFIED spec, so it takes its natural
		 * height. Dividers are added between rows: 3 rows of 40 px with a 1 px divider give 122.
		 * An empty adapter gives a height of 0.
		 */
		private void setListViewHeightBasedOnChildren(AdapterDetail listAdapter) {
			if (listAdapter == null) return;

			int totalHeight = 0;
			for (int i = 0; i < listAdapter.getCount(); i++) {
				View listItem = listAdapter.getView(i, null, lvItems);
				listItem.measure(0, 0);
				totalHeight += listItem.getMeasuredHeight();
			}
			ViewGroup.LayoutParams params = lvItems.getLayoutParams();
			params.height = totalHeight + (lvItems.getDividerHeight() * Math.max(0, listAdapter.getCount() - 1));
			lvItems.setLayoutParams(params);
			lvItems.requestLayout();
		}

	}

}
