/*
 * Shows UserRef search results as rows with a name, a picture and an overlay that marks users the
 * session user is a fan of. Each created row has the shared listener on its body. A tap is mapped
 * back to the row's current position and passed to the ItemClickListener given at construction.
 * onBindViewHolder fills every bound view from the user at that position.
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
import com.drarafen.android.model.UserRef;
import com.drarafen.android.util.ModelUtils;

public class SearchUsersAdapter extends BaseItemRecyclerAdapter<UserRef, SearchUsersAdapter.UserViewHolder> {

    private final LayoutInflater inflater;
    private final ItemClickListener<UserRef> clickListener;

    public SearchUsersAdapter(LayoutInflater inflater, ItemClickListener<UserRef> clickListener) {
        this.inflater = inflater;
        this.clickListener = clickListener;
    }

    @NonNull
    @Override
    public UserViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Rows reuse the my_channel_users_item layout, whose view ids the holder binds.
        UserViewHolder viewHolder = new UserViewHolder(inflater.inflate(R.layout.my_channel_users_item,  parent, false));

        viewHolder.contentView.setOnClickListener(itemClickListener);
        // The tag lets the shared listener recover the holder from the tapped view.
        viewHolder.contentView.setTag(viewHolder);

        return viewHolder;
    }

    private final View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            UserViewHolder viewHolder = (UserViewHolder) view.getTag();
            // The position is read at tap time, because holders are reused for other users.
            final int position = viewHolder.getAdapterPosition();
            // A row being removed or not yet laid out has no position; its click is ignored.
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            final UserRef item = getItem(position);
            clickListener.onItemClick(SearchUsersAdapter.this, item, position);
        }
    };

    @Override
    public void onBindViewHolder(@NonNull UserViewHolder holder, int position) {
        final UserRef item = getItem(position);

        holder.titleView.setText(item.getUsername());

        ImageLoader.getInstance().displayImage(item.getImageUrl(), holder.picView);

        // GONE rather than INVISIBLE means the overlay takes no space while hidden. The overlay is
        // set on every bind, so a recycled row never keeps the previous user's state.
        holder.fanOverlayView.setVisibility(ModelUtils.isFannedByMe(item) ? View.VISIBLE : View.GONE);
    }

    static class UserViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.my_channel_users_item_pic)
        public ImageView picView;
        @BindView(R.id.my_channel_users_item_fan_overlay)
        public View fanOverlayView;
        @BindView(R.id.my_channel_users_item_title)
        public TextView titleView;

        @BindView(R.id.my_channel_users_item_content)
        public View contentView;

        public UserViewHolder(View root) {
            super(root);
            ButterKnife.bind(this, root);
        }
    }
}
