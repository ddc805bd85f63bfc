/*
 * Shows a list of Record search results as RecyclerView rows and marks at most one row as the
 * current record. onCreateViewHolder inflates a row, binds its views and attaches one shared click
 * listener to the row body and the user picture. onBindViewHolder then fills the row from the
 * Record at that position. setCurrentItem keeps the current record's id in state that
 * onBindViewHolder reads to show the visualizer and the selected look, and it redraws only the
 * rows whose marking changed. Taps are passed to the ItemListener given at construction.
 */
package com.drarafen.android.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.drarafen.android.R;
import com.drarafen.android.model.Record;
import com.drarafen.android.util.UIUtils;
import com.drarafen.android.view.AudioVisualizerView;

import java.util.Date;

public class SearchRecordsAdapter extends BaseItemRecyclerAdapter<Record, SearchRecordsAdapter.RecordViewHolder> {

    private final LayoutInflater inflater;
    private final ItemListener clickListener;
    /**
     * Id of the record shown as current. 0 means none, so a record whose id is 0 cannot be marked.
     */
    private long currentItemId = 0L;

    public SearchRecordsAdapter(LayoutInflater inflater, ItemListener clickListener) {
        this.inflater = inflater;
        this.clickListener = clickListener;
        // Stable ids let the visualizer listener find the row of the playing record.
        setHasStableIds(true);
    }

    @Override
    public long getItemId(int position) {
        // The record's own id serves as the row id, so a row keeps its id when items move.
        return getItem(position).getId();
    }

    /**
     * Marks the record with this id as current, or clears the mark when given 0. For example,
     * going from 5 to 9 redraws the row of 5, which loses its mark, and the row of 9, which gains
     * it. An id not in the list causes no redraw, and repeating the same id does nothing.
     */
    public void setCurrentItem(long itemId) {
        if (itemId == this.currentItemId) {
            return;
        }
        // notifyItemChanged only schedules a rebind, so by the time both rows are bound,
        // currentItemId already holds the new id.
        if (this.currentItemId != 0) {
            int index = findItemPosition(this.currentItemId);
            if (index != -1) {
                notifyItemChanged(index);
            }
        }
        this.currentItemId = itemId;
        if (this.currentItemId != 0) {
            int index = findItemPosition(this.currentItemId);
            if (index != -1) {
                notifyItemChanged(index);
            }
        }
    }

    /**
     * Scans the items in order and returns the position of the first one with this id, or -1. The
     * cost grows with list length, and setCurrentItem can pay it twice.
     */
    private int findItemPosition(final long itemId) {
        for (int i = 0; i < getItemCount(); i++) {
            if (itemId == getItem(i).getId()) {
                return i;
            }
        }
        return -1;
    }

    @NonNull
    @Override
    public RecordViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecordViewHolder viewHolder = new RecordViewHolder(inflater.inflate(R.layout.search_records_item,  parent, false));
        // This is set once for each created holder rather than on each bind, because it does not
        // depend on the record.
        viewHolder.visualizerView.setDataRows(12);

        viewHolder.contentView.setOnClickListener(itemClickListener);
        // The tag lets the shared listener get from the tapped view back to its holder, and from
        // there to the holder's current position.
        viewHolder.contentView.setTag(viewHolder);

        viewHolder.picView.setOnClickListener(itemClickListener);
        viewHolder.picView.setTag(viewHolder);

        return viewHolder;
    }

    /**
     * One listener instance serves every row. The id of the tapped view picks the callback, and
     * any other id is ignored.
     */
    private final View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            RecordViewHolder viewHolder = (RecordViewHolder) view.getTag();
            final int position = viewHolder.getAdapterPosition();
            // A row being removed or not yet laid out has no position; its click is ignored.
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            // The position is read at tap time, not captured at creation, because holders are
            // reused for other records.
            final Record item = getItem(position);
            switch (view.getId()) {
                case R.id.search_records_item_content:
                    clickListener.onItemClick(SearchRecordsAdapter.this, item, position);
                    break;
                case R.id.search_records_item_user_pic:
                    clickListener.onUserItemClick(SearchRecordsAdapter.this, item, position);
                    break;
            }
        }
    };

    @Override
    public void onBindViewHolder(@NonNull RecordViewHolder holder, int position) {
        // Every bound view is set on each call, including visibility and selection, so a recycled
        // holder keeps nothing from its previous record.
        final Record item = getItem(position);

        ImageLoader.getInstance().displayImage(item.getUser().getImageUrl(), holder.picView);

        // INVISIBLE rather than GONE keeps the visualizer's space, so the row does not change size
        // when it becomes current.
        holder.visualizerView.setVisibility(item.getId() == currentItemId ? View.VISIBLE : View.INVISIBLE);
        holder.contentView.setSelected(item.getId() == currentItemId);
        holder.statusView.setSelected(item.getId() == currentItemId);

        holder.titleView.setText(item.getUser().getUsername());
        holder.infoView.setText(UIUtils.getRecordLocation(item));
        // The creation time becomes a Date, which reads getCreatedAt as milliseconds since the
        // epoch.
        holder.timeView.setText(inflater.getContext().getString(R.string.main_content_record_info, new Date(item.getCreatedAt())));
        // The count is passed twice: once to choose the plural form and once as the format
        // argument.
        holder.listensView.setText(inflater.getContext().getResources().getQuantityString(R.plurals.my_channel_records_listens, item.getStats().getListenCount(), item.getStats().getListenCount()));
        holder.likesView.setText(inflater.getContext().getResources().getQuantityString(R.plurals.my_channel_records_likes, item.getStats().getLikesCount(), item.getStats().getLikesCount()));
        holder.redropsView.setText(inflater.getContext().getResources().getQuantityString(R.plurals.my_channel_records_redrops, item.getStats().getRedropCount(), item.getStats().getRedropCount()));
    }

    /**
     * Adds a separate callback for taps on the user picture, alongside the plain item click.
     */
    public interface ItemListener extends ItemClickListener<Record> {
        void onUserItemClick(SearchRecordsAdapter adapter, Record item, int position);
    }

    /**
     * The holder exposes its visualizer through AudioVisualizerViewContainer so that code outside
     * the adapter can reach it.
     */
    public static class RecordViewHolder extends RecyclerView.ViewHolder implements AudioVisualizerViewContainer {

        @BindView(R.id.search_records_item_visualizer)
        public AudioVisualizerView visualizerView;
        @BindView(R.id.search_records_item_user_pic)
        public ImageView picView;
        @BindView(R.id.search_records_item_status)
        public View statusView;
        @BindView(R.id.search_records_item_title)
        public TextView titleView;
        @BindView(R.id.search_records_item_info)
        public TextView infoView;
        @BindView(R.id.search_records_item_time)
        public TextView timeView;
        @BindView(R.id.search_records_item_listens)
        public TextView listensView;
        @BindView(R.id.search_records_item_likes)
        public TextView likesView;
        @BindView(R.id.search_records_item_redrops)
        public TextView redropsView;

        @BindView(R.id.search_records_item_content)
        public View contentView;

        public RecordViewHolder(View v) {
            super(v);
            // Fills the @BindView fields, which stay null until this call.
            ButterKnife.bind(this, v);
        }

        @NonNull
        @Override
        public AudioVisualizerView getVisualizerView() {
            return visualizerView;
        }
    }

}
