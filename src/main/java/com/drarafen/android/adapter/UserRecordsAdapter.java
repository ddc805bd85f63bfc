/*
 * Shows a list of records as swipeable rows with stable ids taken from the record ids.
 * getItemViewType picks a plain or a redrop row from isRedrop, and onCreateViewHolder inflates the
 * matching layout and wires every clickable view to one shared listener, tagging each view with
 * its holder. onBindViewHolder fills the row, decides which option views and swipe directions it
 * offers from who owns the record and which links it has, and marks the row whose id equals
 * currentItemId. setCurrentItem moves that mark by redrawing the old and the new row.
 */
package com.drarafen.android.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.drarafen.android.R;
import com.drarafen.android.Session;
import com.drarafen.android.model.Record;
import com.drarafen.android.model.RecordLinks;
import com.drarafen.android.util.ModelUtils;
import com.drarafen.android.util.PlaybackUtils;
import com.drarafen.android.util.UIUtils;
import com.drarafen.android.view.AudioVisualizerView;

import java.util.Date;

public class UserRecordsAdapter extends BaseOptionsItemRecyclerAdapter<Record> {
    private static final int VIEW_TYPE_RECORD = 0;
    private static final int VIEW_TYPE_REDROP_RECORD = 1;
    /**
     * Id of the marked record; 0 means no record is marked, and setCurrentItem skips any lookup
     * for 0.
     */
    private long currentItemId = 0;
    private final LayoutInflater inflater;
    private final RecordsItemListener itemEventListener;

    /**
     * Shared by all clickable views of all rows; it reads the holder from the view's tag, so every
     * view given this listener must also get its holder as tag.
     */
    private final View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            OptionsViewHolder viewHolder = ((OptionsViewHolder) view.getTag());
            // The reset happens before the position check, so a tap on a row with no position
            // still resets that row.
            viewHolder.reset(false);
            int itemPosition = viewHolder.getAdapterPosition();
            // A row being removed, or shown before the list's next layout, has no position.
            if (itemPosition == RecyclerView.NO_POSITION) {
                return;
            }
            Record item = getItem(itemPosition);
            // Both link views go to the same callback; an id not listed here is ignored.
            switch (view.getId()) {
                case R.id.my_channel_records_item_content:
                    itemEventListener.onItemClick(UserRecordsAdapter.this, item, itemPosition);
                    break;
                case R.id.my_channel_records_item_share:
                    itemEventListener.onItemShareClick(UserRecordsAdapter.this, item, itemPosition);
                    break;
                case R.id.my_channel_records_item_add_hashtag:
                    itemEventListener.onItemAddHashtagClick(UserRecordsAdapter.this, item, itemPosition);
                    break;
                case R.id.my_channel_records_item_remove:
                    itemEventListener.onItemRemoveClick(UserRecordsAdapter.this, item, itemPosition);
                    break;
                case R.id.my_channel_records_item_ext_buy:
                case R.id.my_channel_records_item_ext_read:
                    itemEventListener.onItemExtLinkClick(UserRecordsAdapter.this, item, itemPosition);
                    break;
                case R.id.my_channel_records_item_owner_content:
                    itemEventListener.onItemOwnerClick(UserRecordsAdapter.this, item, itemPosition);
                    break;
            }
        }
    };

    public UserRecordsAdapter(LayoutInflater inflater, RecordsItemListener itemListener) {
        this.inflater = inflater;
        this.itemEventListener = itemListener;
        // Ids come from getItemId, which returns the record id of each position.
        setHasStableIds(true);
    }

    /**
     * Example: marked id 5, call with 9: the row of 5 is redrawn without the mark, then the row of
     * 9 with it; a call with 0 only redraws the old row; a call with the current id does nothing.
     */
    public void setCurrentItem(long itemId) {
        if (currentItemId == itemId) {
            return;
        }

        if (currentItemId != 0) {
            // Looked up before currentItemId is overwritten, so the old row can still be found and
            // redrawn unmarked.
            int itemPosition = findItemPosition(currentItemId);
            if (itemPosition != RecyclerView.NO_POSITION) {
                notifyItemChanged(itemPosition);
            }
        }
        currentItemId = itemId;
        if (currentItemId != 0) {
            // A record that is not in the list is still stored as current and gets marked if a
            // bind shows it later.
            int itemPosition = findItemPosition(currentItemId);
            if (itemPosition != RecyclerView.NO_POSITION) {
                notifyItemChanged(itemPosition);
            }
        }
    }

    /**
     * Linear scan over all items; returns the first record with a matching id, or NO_POSITION if
     * none matches.
     */
    private int findItemPosition(long recordId) {
        for (int i = 0; i < getItemCount(); i++) {
            Record record = getItem(i);
            if (recordId == record.getId()) {
                return i;
            }
        }
        return RecyclerView.NO_POSITION;
    }

    @Override
    public long getItemId(int position) {
        return getItem(position).getId();
    }

    @Override
    public int getItemViewType(int position) {
        Record record = getItem(position);
        // The same isRedrop test is used in onBindViewHolder, which lets that method cast to the
        // redrop holder.
        return record.isRedrop() ? VIEW_TYPE_REDROP_RECORD : VIEW_TYPE_RECORD;
    }

    @NonNull
    @Override
    public OptionsViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecordViewHolder holder;

        // Redrop rows get their own layout, plus the owner area wired to the shared listener and
        // tagged like the other views.
        if (viewType == VIEW_TYPE_REDROP_RECORD) {
            holder = new RedropRecordViewHolder(
                    inflater.inflate(R.layout.my_channel_records_redrop_item, parent, false));
            ((RedropRecordViewHolder) holder).ownerContentView
                    .setOnClickListener(itemClickListener);
            ((RedropRecordViewHolder) holder).ownerContentView.setTag(holder);
        } else {
            holder = new RecordViewHolder(
                    inflater.inflate(R.layout.my_channel_records_item, parent, false));
        }

        // Set once per holder, since holders are reused across binds.
        holder.visualizerView.setDataRows(12);
        holder.contentView.setOnClickListener(itemClickListener);
        holder.contentView.setTag(holder);
        holder.removeView.setOnClickListener(itemClickListener);
        holder.removeView.setTag(holder);
        holder.extBuyView.setOnClickListener(itemClickListener);
        holder.extBuyView.setTag(holder);
        holder.extReadView.setOnClickListener(itemClickListener);
        holder.extReadView.setTag(holder);
        holder.shareView.setOnClickListener(itemClickListener);
        holder.shareView.setTag(holder);
        holder.addHashtagView.setOnClickListener(itemClickListener);
        holder.addHashtagView.setTag(holder);

        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull OptionsViewHolder holder, int position) {
        Record item = getItem(position);
        // onCreateViewHolder only creates RecordViewHolder instances or subclasses, so this cast
        // holds.
        RecordViewHolder rowHolder = (RecordViewHolder) holder;

        // isRedrop rows were created with the redrop layout by getItemViewType, so the holder is a
        // RedropRecordViewHolder.
        if (item.isRedrop()) {
            ((RedropRecordViewHolder) rowHolder).ownerView
                    .setText(item.getRedropInfo().getUsername());
        }

        // A fresh RecordLinks stands in for missing links, so the link getters below need no null
        // check on the links object.
        RecordLinks links = item.getLinks() != null ? item.getLinks() : new RecordLinks();
        boolean isMyOwnRecord = Session.getUserId() == item.getUser().getId();
        boolean hasReadLink = false;
        boolean hasBuyLink = false;
        // Read link counts only for text records and buy link only for audio records; other
        // records show neither.
        if (PlaybackUtils.isTextRecord(item)) {
            hasReadLink = links.getWebLink() != null;
        } else if (PlaybackUtils.isAudioRecord(item)) {
            hasBuyLink = links.getPlayLink() != null || links.getSpotifyLink() != null;
        }
        boolean isMyRedrop = ModelUtils.isRedropByMe(item);

        // Example: another user's record redropped by me shows remove but not add-hashtag; my own
        // plain record shows both.
        rowHolder.extReadView.setVisibility(hasReadLink ? View.VISIBLE : View.GONE);
        rowHolder.extBuyView.setVisibility(hasBuyLink ? View.VISIBLE : View.GONE);
        rowHolder.removeView
                .setVisibility(isMyOwnRecord || isMyRedrop ? View.VISIBLE : View.GONE);
        rowHolder.addHashtagView
                .setVisibility(isMyOwnRecord && !item.isRedrop() ? View.VISIBLE : View.GONE);
        // Right-hand options appear exactly when remove is visible; left options are always
        // offered, so getOptionsDirections yields RIGHT or LEFT|RIGHT here.
        rowHolder.hasRightOptions = isMyOwnRecord || isMyRedrop;
        rowHolder.hasLeftOptions = true;
        // Called after the flags are set, because a reused holder may still show options from its
        // previous row.
        rowHolder.reset(false);

        // The visualizer and selected state follow currentItemId, which setCurrentItem keeps up to
        // date by redrawing rows.
        rowHolder.visualizerView.setVisibility(item.getId() == currentItemId ? View.VISIBLE : View.GONE);
        rowHolder.contentView.setSelected(item.getId() == currentItemId);
        rowHolder.statusView.setSelected(item.getId() == currentItemId);
        rowHolder.titleView.setText(UIUtils.getRecordLocation(item));
        // createdAt is passed to Date, so it is read as milliseconds since the epoch.
        rowHolder.timeView
                .setText(inflater.getContext().getString(R.string.main_content_record_info,
                        new Date(item.getCreatedAt())));
        // Each count picks the plural form and also fills the number into the text, e.g. 1 gives
        // the singular form.
        rowHolder.listensView.setText(
                inflater.getContext().getResources().getQuantityString(
                        R.plurals.my_channel_records_listens, item.getStats().getListenCount(),
                        item.getStats().getListenCount()));
        rowHolder.likesView.setText(
                inflater.getContext().getResources().getQuantityString(
                        R.plurals.my_channel_records_likes, item.getStats().getLikesCount(),
                        item.getStats().getLikesCount()));
        rowHolder.redropsView.setText(
                inflater.getContext().getResources().getQuantityString(
                        R.plurals.my_channel_records_redrops, item.getStats().getRedropCount(),
                        item.getStats().getRedropCount()));
    }

    public static class RecordViewHolder extends OptionsViewHolder
            implements AudioVisualizerViewContainer {
        @BindView(R.id.my_channel_records_item_left_options)
        public View leftOptionsView;
        @BindView(R.id.my_channel_records_item_right_options)
        public View rightOptionsView;
        @BindView(R.id.my_channel_records_item_remove)
        public View removeView;
        @BindView(R.id.my_channel_records_item_share)
        public View shareView;
        @BindView(R.id.my_channel_records_item_add_hashtag)
        public View addHashtagView;
        @BindView(R.id.my_channel_records_item_ext_buy)
        public View extBuyView;
        @BindView(R.id.my_channel_records_item_ext_read)
        public View extReadView;
        @BindView(R.id.my_channel_records_item_visualizer)
        public AudioVisualizerView visualizerView;
        @BindView(R.id.my_channel_records_item_status)
        public View statusView;
        @BindView(R.id.my_channel_records_item_title)
        public TextView titleView;
        @BindView(R.id.my_channel_records_item_time)
        public TextView timeView;
        @BindView(R.id.my_channel_records_item_listens)
        public TextView listensView;
        @BindView(R.id.my_channel_records_item_likes)
        public TextView likesView;
        @BindView(R.id.my_channel_records_item_redrops)
        public TextView redropsView;
        @BindView(R.id.my_channel_records_item_content)
        public View contentView;

        /**
         * Set in onBindViewHolder and read by getOptionsDirections to decide which swipes reveal
         * options.
         */
        boolean hasLeftOptions;
        boolean hasRightOptions;

        RecordViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        @NonNull
        @Override
        public AudioVisualizerView getVisualizerView() {
            return visualizerView;
        }

        @Override
        public View getFrontView() {
            return contentView;
        }

        @Override
        public View getOptionsView(int directionId) {
            // A LEFT swipe reveals the right-hand panel; any other direction gets the left-hand
            // panel.
            return directionId == ItemTouchHelper.LEFT ? rightOptionsView : leftOptionsView;
        }

        @Override
        public int getOptionsDirections() {
            // Example: both flags true gives LEFT|RIGHT; only left gives RIGHT; only right gives
            // LEFT; neither gives 0.
            if (hasLeftOptions) {
                return hasRightOptions ? ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT
                        : ItemTouchHelper.RIGHT;
            }
            return hasRightOptions ? ItemTouchHelper.LEFT : 0;
        }
    }

    /**
     * Row for a record redropped from another user, adding the owner's name and a clickable owner
     * area.
     */
    public static class RedropRecordViewHolder extends RecordViewHolder {
        @BindView(R.id.my_channel_records_item_owner_content)
        public View ownerContentView;
        @BindView(R.id.my_channel_records_item_owner)
        public TextView ownerView;

        RedropRecordViewHolder(View itemView) {
            // ButterKnife.bind in the parent constructor resolves the binding from this object's
            // runtime class, so the owner fields are bound there too.
            super(itemView);
        }
    }
}
