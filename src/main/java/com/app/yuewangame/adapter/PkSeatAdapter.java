package com.app.yuewangame.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.listener.OnSeatSelectListener;
import com.app.model.protocol.bean.LiveSeatB;
import com.app.presenter.ImageLoader;
import com.app.widget.CircleImageView;
import com.yougeng.main.R;

import java.util.List;

/**
 * Seat grid for picking one side of a PK. A seat can be picked when someone sits on it and that
 * user is not already the other side's pick (setSelectedUserId); picked seats are marked. A pick
 * goes to the listener, which updates the seats and redraws.
 */
public class PkSeatAdapter extends RecyclerView.Adapter<PkSeatAdapter.SeatHolder> {

    private List<LiveSeatB> seats;
    private OnSeatSelectListener listener;
    /** The other side's user, who cannot be picked here; 0 for nobody. */
    private int selectedUserId;
    private ImageLoader imageLoader = new ImageLoader(com.app.hx.R.drawable.avatar_default_round);

    public PkSeatAdapter(List<LiveSeatB> seats, OnSeatSelectListener listener) {
        this.seats = seats;
        this.listener = listener;
    }

    public void setSelectedUserId(int userId) {
        this.selectedUserId = userId;
        notifyDataSetChanged();
    }

    @Override
    public SeatHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SeatHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_pk_seat, parent, false));
    }

    @Override
    public void onBindViewHolder(SeatHolder holder, int position) {
        final LiveSeatB seat = seats.get(position);
        boolean occupied = seat.getUser_id() != 0;
        final boolean selectable = occupied && seat.getUser_id() != selectedUserId;

        if (occupied) {
            imageLoader.displayImage(!TextUtils.isEmpty(seat.getAvatar_100x100_url()) ? seat.getAvatar_100x100_url()
                    : seat.getAvatar_small_url(), holder.avatarView, com.app.hx.R.drawable.avatar_default_round);
            holder.nameText.setText(TextUtils.isEmpty(seat.getNickname()) ? "" : seat.getNickname());
        } else {
            holder.avatarView.setImageResource(R.drawable.icon_liveroom_seat_free);
            holder.nameText.setText((position + 1) + "号麦");
        }
        holder.checkIcon.setVisibility(occupied && seat.isSelect() ? View.VISIBLE : View.GONE);
        // The other side's pick and empty seats are dimmed and ignore taps.
        holder.itemView.setAlpha(selectable ? 1f : 0.4f);
        holder.itemView.setOnClickListener(selectable ? new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onSeatSelected(seat);
                }
            }
        } : null);
    }

    @Override
    public int getItemCount() {
        return seats == null ? 0 : seats.size();
    }

    static class SeatHolder extends RecyclerView.ViewHolder {
        CircleImageView avatarView;
        TextView nameText;
        ImageView checkIcon;

        SeatHolder(View itemView) {
            super(itemView);
            avatarView = (CircleImageView) itemView.findViewById(R.id.img_pk_seat_avatar);
            nameText = (TextView) itemView.findViewById(R.id.txt_pk_seat_name);
            checkIcon = (ImageView) itemView.findViewById(R.id.img_pk_seat_check);
        }
    }
}
