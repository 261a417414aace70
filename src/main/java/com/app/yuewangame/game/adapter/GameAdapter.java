/*
 * Feeds a grid of games to a list view, with one row per game plus one extra trailing row that
 * shows only the "more" label. Each inflated row keeps a ViewHolder2 in its tag, and getView fills
 * it with the game's icon, name and description. Tapping a row whose game id is nonzero fills a
 * UserForm with that id, the game's name and the broadcasts held by the GameHallView, then asks
 * the presenter's view to open GameDetailsActivity. The games list is shared with the caller, and
 * updateGames rewrites that same object, so the caller's list changes too.
 */
package com.app.yuewangame.game.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.form.UserForm;
import com.app.presenter.ImageLoader;
import com.app.model.protocol.bean.GamesB;
import com.app.utils.CommonUtils;
import com.app.widget.CircleImageView;
import com.app.yuewangame.game.GameDetailsActivity;
import com.app.yuewangame.game.view.GameHallView;
import com.app.yuewangame.game.presenter.GamePresenter;
import com.yougeng.main.R;

import java.util.List;

public class GameAdapter extends BaseAdapter {
    private Context context;
    /**
     * The caller's list, kept by reference; updateGames clears and refills this same object.
     */
    private List<GamesB> games;
    /**
     * Supplies the broadcast lines that are copied into the form when a game is opened.
     */
    private GameHallView listener;
    private GamePresenter presenter;
    private ImageLoader imageLoader;

    public GameAdapter(Context context, List<GamesB> games, GameHallView listener,GamePresenter presenter) {
        this.context = context;
        this.games = games;
        this.listener=listener;
        this.presenter = presenter;
        imageLoader = new ImageLoader(R.mipmap.ic_launcher);

    }

    /**
     * Replaces the contents of the list passed to the constructor in place. When the given list is
     * empty or null, or the constructor's list is null, nothing is copied.
     */
    public void updateGames(List<GamesB> list) {
        if(games != null && !CommonUtils.isEmptyList(list)){
            this.games.clear();
            this.games.addAll(list);
        }
        // Runs even when nothing was copied, so the grid redraws from the current list either way.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // One more row than there are games, for the trailing more row; an empty or null list
        // gives zero rows, so the more row is not shown either. For 5 games this returns 6: rows 0
        // to 4 map to games and row 5 is the more row.
        return CommonUtils.isEmptyList(games)?0:games.size()+1;
    }

    public GamesB getGame(int position) {
        // Valid only for positions below games.size(); the trailing row's position is not a game
        // index, which is why getView never calls this for it.
        return games.get(position);
    }

    @Override
    public Object getItem(int position) {
        return getGame(position);
    }
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder2 viewHolder;
        // the extra last row is the "more games" entry
        if(position==getCount()-1){
            viewHolder=new ViewHolder2();
            convertView=viewHolder.root;
            convertView.setTag(viewHolder);
            viewHolder.moreView.setVisibility(View.VISIBLE);
            viewHolder.gameLayout.setVisibility(View.INVISIBLE);
        }else {
            // Reuse the recycled row's holder from its tag when a view is passed in; otherwise
            // inflate and tag a new one.
            if (CommonUtils.isNull(convertView)) {
                viewHolder = new ViewHolder2();
                convertView = viewHolder.root;
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder2) convertView.getTag();
            }
            final GamesB game = getGame(position);

            // A game with id 0 is drawn like the more row: the label is shown and the content and
            // game layout are hidden but still take space (INVISIBLE); the click listener below
            // also ignores it.
            if (game.getId() == 0) {
                viewHolder.moreView.setVisibility(View.VISIBLE);
                viewHolder.contentView.setVisibility(View.INVISIBLE);
                viewHolder.gameLayout.setVisibility(View.INVISIBLE);
            } else {
                viewHolder.moreView.setVisibility(View.GONE);
                viewHolder.contentView.setVisibility(View.VISIBLE);
                viewHolder.gameLayout.setVisibility(View.VISIBLE);
            }

            // Icon and name are only set when present, so a recycled row bound to a game without
            // them keeps what it showed before.
            if (!TextUtils.isEmpty(game.getIcon_small_url())) {
                imageLoader.displayImage(game.getIcon_small_url(), viewHolder.avatar);
            }
            if (!TextUtils.isEmpty(game.getName())) {
                viewHolder.nameView.setText(game.getName());
            }

            // A new listener replaces the old one on every bind, so a click always refers to the
            // game bound last to this row.
            viewHolder.root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (game.getId() != 0) {
                        UserForm userForm=new UserForm();
                        userForm.isDiamondGame=false;
                        userForm.game_id=game.getId();
                        // The lines are added onto the form's own broadcast list rather than
                        // replacing it.
                        userForm.broadcast.addAll(listener.getBroadcasts());
                        userForm.channel_name=game.getName();
                        presenter.getView().goToActivityWithForm(GameDetailsActivity.class,userForm);
                    }
                }
            });

            // Description is set every time, unlike icon and name.
            viewHolder.countView.setText(game.getDesc());

        }
        return convertView;
    }

    /**
     * Inflates item_game_fragment and looks up its child views once, so getView only touches
     * fields.
     */
    private class ViewHolder2 {
        final View root;
        final TextView nameView;
        final TextView countView;
        final CircleImageView avatar;
        final View contentView;
        final TextView moreView;
        final LinearLayout gameLayout;
        public ViewHolder2(){
            // Inflating with a null parent means the XML root's layout_ attributes are not
            // applied.
            root = LayoutInflater.from(context).inflate(R.layout.item_game_fragment, null);
            avatar = (CircleImageView) root.findViewById(R.id.iv_game);
            avatar.setCornerRadius(5, 5);
            countView = (TextView) root.findViewById(R.id.txt_game_count);
            contentView = root.findViewById(R.id.rl_content);
            nameView = (TextView) root.findViewById(R.id.txt_game_name);
            moreView = (TextView) root.findViewById(R.id.txt_more_game);
            gameLayout= (LinearLayout) root.findViewById(R.id.ll_game);
        }
    }
}
