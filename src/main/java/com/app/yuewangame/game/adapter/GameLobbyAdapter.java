/*
 * Backs a RecyclerView of diamond games whose rows come from the GameLobbyPresenter's list. The
 * adapter's own list starts empty, so nothing shows until reloadGames copies the presenter's games
 * and appends a blank GamesB, which bindGameHolder draws as the more label when its id is 0.
 * Clicking a row with a nonzero id builds a UserForm marked as a diamond game, with the broadcasts
 * from the GameDataSource, and asks the presenter's view to open GameDetailsActivity.
 */
package com.app.yuewangame.game.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.form.UserForm;
import com.app.presenter.ImageLoader;
import com.app.model.protocol.bean.GamesB;
import com.app.utils.CommonUtils;
import com.app.widget.CircleImageView;
import com.app.yuewangame.game.GameDetailsActivity;
import com.app.yuewangame.game.view.GameDataSource;
import com.app.yuewangame.game.presenter.GameLobbyPresenter;
import com.lzy.imagepicker.ScreenUtil;
import com.yougeng.main.R;

import java.util.ArrayList;
import java.util.List;

public class GameLobbyAdapter extends RecyclerView.Adapter {

    /**
     * Owned by the adapter and changed only by reloadGames; getItemCount is 0 before the first
     * reload.
     */
    private List<GamesB> games = new ArrayList<>();

    Context context;
    int imageSize;
    ImageLoader imageLoader;
    GameDataSource listener;
    private GameLobbyPresenter presenter;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Every holder comes from createGameHolder, so this cast holds; viewType is unused, so all
        // rows share one layout.
        bindGameHolder((LobbyViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createGameHolder(parent, viewType);
    }

    public GameLobbyAdapter(Context context, GameLobbyPresenter presenter, GameDataSource listener) {
        this.context = context;
        this.presenter = presenter;
        // This cast requires the constructor's context to be an Activity; any other Context type
        // throws ClassCastException.
        imageSize = ScreenUtil.getScreenPix((Activity) context).widthPixels;
        imageLoader = new ImageLoader(R.mipmap.ic_launcher);
        this.listener = listener;
    }

    public LobbyViewHolder createGameHolder(ViewGroup viewGroup, int i) {
        // Inflating against the parent with attachToRoot false keeps the XML root's layout params
        // while leaving attachment to RecyclerView.
        View view = LayoutInflater.from(context).inflate(R.layout.item_game_lobby, viewGroup, false);
        return new LobbyViewHolder(view);
    }

    public void bindGameHolder(LobbyViewHolder holder, int position) {
        final GamesB game = games.get(position);
        // Only the game layout is hidden for id 0; this layout has no separate content view to
        // toggle.
        if (game.getId() == 0) {
            holder.moreView.setVisibility(View.VISIBLE);
            holder.layout.setVisibility(View.INVISIBLE);
        } else {
            holder.moreView.setVisibility(View.GONE);
            holder.layout.setVisibility(View.VISIBLE);
        }
        if (!TextUtils.isEmpty(game.getIcon_small_url())) {
            imageLoader.displayImage(game.getIcon_small_url(), holder.avatar);
        }

        if (!TextUtils.isEmpty(game.getName())) {
            holder.nameView.setText(game.getName());
        }
        // The position is stored as the item's tag; the click listener below uses the captured
        // game instead.
        holder.itemView.setTag(position);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (game.getId() != 0) {
                    UserForm userForm = new UserForm();
                    userForm.game_id = game.getId();
                    userForm.isDiamondGame = true;
                    // The form gets the data source's list object itself, not a copy.
                    userForm.broadcast = listener.getBroadcasts();
                    userForm.channel_name = game.getName();
                    presenter.getView().goTo(GameDetailsActivity.class, userForm);
                }
            }
        });

        // Description is only set when non-empty, so otherwise a recycled holder keeps its
        // previous text.
        if (!CommonUtils.isEmptyText(game.getDesc())) {
            holder.countView.setText(game.getDesc());
        }

    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        return games.size();
    }

    public void reloadGames() {
        games.clear();
        // addAll throws NullPointerException if the presenter returns null, so getGames must
        // return a collection.
        games.addAll(presenter.getGames());
        // empty entry at the end is shown as the "more games" item
        GamesB gamesB=new GamesB();
        games.add(gamesB);
        // A full refresh: every row is rebound after each reload.
        notifyDataSetChanged();
    }

    static class LobbyViewHolder extends RecyclerView.ViewHolder {
        CircleImageView avatar;
        TextView nameView;
        LinearLayout layout;
        TextView moreView;
        TextView countView;
        LobbyViewHolder(View itemView) {
            super(itemView);
            avatar = (CircleImageView) itemView.findViewById(R.id.iv_game);
            avatar.setCornerRadius(5, 5);
            nameView = (TextView) itemView.findViewById(R.id.txt_game_name);
            moreView=(TextView)itemView.findViewById(R.id.txt_more_game);
            layout= (LinearLayout) itemView.findViewById(R.id.ll_game);
            countView=(TextView)itemView.findViewById(R.id.txt_game_count);
        }
    }
}
