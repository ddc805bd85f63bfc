/*
 * Shows the records of one user's chat as rows that can reveal option panels with remove and share
 * buttons. onBindViewHolder sets the row's owner flag, and the holder reads it to decide which
 * directions open options. Bind also reads the stored listen status to mark unheard records, and
 * compares each record with currentItemId, which setCurrentItemId updates while redrawing only the
 * affected rows. Taps on the content, remove and share views go to one listener, which resets the
 * row and then forwards the tap to the UserChatItemListener.
 */
package com.drarafen.android.adapter;

import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.drarafen.android.R;
import com.drarafen.android.Session;
import com.drarafen.android.data.RecordChatListenStatus;
import com.drarafen.android.model.Record;
import com.drarafen.android.service.StorageService;
import com.drarafen.android.util.UIUtils;
import com.drarafen.android.view.AudioVisualizerView;

import java.util.Date;

public class UserChatAdapter extends BaseOptionsItemRecyclerAdapter<Record> {

    /**
     * Read once from Session in the constructor, so a later change of session user is not seen by
     * this adapter.
     */
    private final long sessionUserId;
    /**
     * The user whose chat this is, as passed in. When it equals sessionUserId, every row counts as
     * owned.
     */
    private final long userId;
    private final LayoutInflater inflater;
    private final UserChatItemListener itemEventListener;
    private long currentItemId = 0L;

    public UserChatAdapter(LayoutInflater inflater, UserChatItemListener itemEventListener, long userId) {
        this.inflater = inflater;
        this.itemEventListener = itemEventListener;
        this.userId = userId;
        sessionUserId = Session.getUserId();
        setHasStableIds(true);
    }

    @Override
    public long getItemId(int position) {
        return getItem(position).getId();
    }

    /**
     * Marks the record with this id as current. For example, going from 0 to 7 redraws only the
     * row of 7, since 0 marks no row. Unlike the old id, the new id is looked up even when it is
     * 0, and that lookup finds a row only if some record has id 0.
     */
    public void setCurrentItemId(long itemId) {
        if (currentItemId == itemId) {
            return;
        }
        if (currentItemId != 0L) {
            int index = findItemPosition(currentItemId);
            if (index != -1) {
                notifyItemChanged(index);
            }
        }
        currentItemId = itemId;
        int index = findItemPosition(itemId);
        if (index != -1) {
            notifyItemChanged(index);
        }
    }

    /**
     * Public, so callers can map a record id to its row. Returns -1 when no record has that id.
     */
    public int findItemPosition(final long itemId) {
        for (int i = 0; i < getItemCount(); i++) {
            if (itemId == getItem(i).getId()) {
                return i;
            }
        }
        return -1;
    }

    @NonNull
    @Override
    public OptionsViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecordViewHolder viewHolder = new RecordViewHolder(inflater.inflate(R.layout.user_chat_item, parent, false));
        // Set once for each created holder, since the value does not depend on the record.
        viewHolder.visualizerView.setDataRows(12);

        viewHolder.contentView.setOnClickListener(itemClickListener);
        viewHolder.contentView.setTag(viewHolder);

        viewHolder.removeView.setOnClickListener(itemClickListener);
        viewHolder.removeView.setTag(viewHolder);

        viewHolder.shareView.setOnClickListener(itemClickListener);
        viewHolder.shareView.setTag(viewHolder);

        return viewHolder;
    }

    private final View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The cast is to the base holder type, because the listener needs only reset and the
            // position.
            BaseOptionsItemRecyclerAdapter.OptionsViewHolder viewHolder = (BaseOptionsItemRecyclerAdapter.OptionsViewHolder) view.getTag();
            // The row is reset before the position check, so even a tap that is ignored below
            // still resets it.
            viewHolder.reset(false);
            final int position = viewHolder.getAdapterPosition();
            // A row being removed, or shown before the list's next layout, has no position.
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            final Record item = getItem(position);
            switch (view.getId()) {
                case R.id.user_chat_item_content:
                    itemEventListener.onItemClick(UserChatAdapter.this, item, position);
                    break;
                case R.id.user_chat_item_remove:
                    itemEventListener.onItemRemoveClick(UserChatAdapter.this, item, position);
                    break;
                case R.id.user_chat_item_share:
                    itemEventListener.onItemShareClick(UserChatAdapter.this, item, position);
                    break;
            }
        }
    };

    @Override
    public void onBindViewHolder(@NonNull OptionsViewHolder optionsViewHolder, int position) {
        final Record item = getItem(position);
        // The cast holds because onCreateViewHolder only ever creates RecordViewHolder.
        final RecordViewHolder holder =  (RecordViewHolder) optionsViewHolder;
        // A row is owned when its record's author is the session user, or when the chat's userId
        // is the session user. For example, with session user 3 and chat user 5, a record by 3 is
        // owned and can open options both ways. A record by 5 is not owned and opens options only
        // to the RIGHT.
        holder.owner = item.getUser().getId() == sessionUserId || userId == sessionUserId;
        // The holder is reset on every bind, after owner has been updated for this record.
        holder.reset(false);

        ImageLoader.getInstance().displayImage(item.getUser().getImageUrl(), holder.picView);

        RecordChatListenStatus recordStatus = StorageService.getRecordStatus(item.getId());
        // No stored status counts as not listened, so a record with no status shows the new marker
        // and a bold title.
        final boolean listened = recordStatus != null && recordStatus.isListened();

        holder.visualizerView.setVisibility(item.getId() == currentItemId ? View.VISIBLE : View.INVISIBLE);
        holder.contentView.setSelected(item.getId() == currentItemId);
        holder.statusView.setSelected(item.getId() == currentItemId);

        // The new marker and the bold title both follow the same listened flag.
        holder.newView.setVisibility(listened ? View.GONE : View.VISIBLE);
        holder.titleView.setTypeface( Typeface.defaultFromStyle(listened ? Typeface.NORMAL : Typeface.BOLD));
        holder.titleView.setText(item.getUser().getUsername());

        holder.locationView.setText(UIUtils.getRecordLocation(item));
        holder.timeView.setText(inflater.getContext().getString(R.string.main_content_record_info, new Date(item.getCreatedAt())));
        holder.listensView.setText(inflater.getContext().getResources().getQuantityString(R.plurals.my_channel_records_listens, item.getStats().getListenCount(), item.getStats().getListenCount()));
        holder.likesView.setText(inflater.getContext().getResources().getQuantityString(R.plurals.my_channel_records_likes, item.getStats().getLikesCount(), item.getStats().getLikesCount()));
        holder.redropsView.setText(inflater.getContext().getResources().getQuantityString(R.plurals.my_channel_records_redrops, item.getStats().getRedropCount(), item.getStats().getRedropCount()));
    }

    public static class RecordViewHolder extends BaseOptionsItemRecyclerAdapter.OptionsViewHolder implements AudioVisualizerViewContainer {

        @BindView(R.id.user_chat_item_left_options)
        public View leftOptionsView;
        @BindView(R.id.user_chat_item_right_options)
        public View rightOptionsView;
        @BindView(R.id.user_chat_item_remove)
        public View removeView;
        @BindView(R.id.user_chat_item_share)
        public View shareView;

        @BindView(R.id.user_chat_item_share_visualizer)
        public AudioVisualizerView visualizerView;
        @BindView(R.id.user_chat_item_pic)
        public ImageView picView;
        @BindView(R.id.user_chat_item_status)
        public View statusView;
        @BindView(R.id.user_chat_item_new)
        public View newView;
        @BindView(R.id.user_chat_item_title)
        public TextView titleView;
        @BindView(R.id.user_chat_item_location)
        public TextView locationView;
        @BindView(R.id.user_chat_item_time)
        public TextView timeView;
        @BindView(R.id.user_chat_item_listens)
        public TextView listensView;
        @BindView(R.id.user_chat_item_likes)
        public TextView likesView;
        @BindView(R.id.user_chat_item_redrops)
        public TextView redropsView;

        @BindView(R.id.user_chat_item_content)
        public View contentView;
        /**
         * Set on each bind from the record and the session. getOptionsDirections reads it.
         */
        boolean owner;

        public RecordViewHolder(View v) {
            super(v);
            ButterKnife.bind(this, v);
        }

        @Override
        public View getFrontView() {
            return contentView;
        }

        // owners can open the options on both sides, others on one side only
        @Override
        public int getOptionsDirections() {
            // The directions are bit flags, so owners get both LEFT and RIGHT combined in one
            // value.
            return owner ? ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT : ItemTouchHelper.RIGHT;
        }

        @Override
        public View getOptionsView(int direction) {
            // LEFT maps to the right options. Any other direction maps to the left.
            return direction == ItemTouchHelper.LEFT ? rightOptionsView : leftOptionsView;
        }

        @NonNull
        @Override
        public AudioVisualizerView getVisualizerView() {
            return visualizerView;
        }
    }

}
