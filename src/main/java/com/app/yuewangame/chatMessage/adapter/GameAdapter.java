/*
 * Binds a list of games to views, each with a round icon and a name, and passes the tapped GamesB
 * to GameClickListener. getItem and getItemId return null and 0, so selection reaches callers only
 * through the listener. Rows whose game has no icon URL are hidden but still count toward
 * getCount.
 */
package com.app.yuewangame.chatMessage.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.app.presenter.ImageLoader;
import com.app.model.ViewHolder;
import com.app.model.protocol.bean.GamesB;
import com.app.widget.CircleImageView;
import com.app.yuewangame.chatMessage.emoji.GameClickListener;
import com.app.yy.message.R;

import java.util.List;

public class GameAdapter extends BaseAdapter {
    private Context context;
    private List<GamesB> games;
    private ImageLoader imageLoader;
    private GameClickListener listener;
    public GameAdapter(Context context,List<GamesB> games,GameClickListener listener){
        this.context=context;
        this.games=games;
        this.listener=listener;

        this.imageLoader=new ImageLoader(0);
    }

    @Override
    public int getCount() {
        return games.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        if (view==null){
            view= LayoutInflater.from(context).inflate(R.layout.item_chat_game,null);
        }
        CircleImageView image= (CircleImageView) ViewHolder.get(view,R.id.img_game);
        final TextView name= (TextView) ViewHolder.get(view,R.id.tv_game_name);
        final View back=(View)ViewHolder.get(view,R.id.v_back);
        final GamesB game=games.get(position);
        // Visibility depends on icon_url, but the image that gets loaded is icon_small_url.
        if (TextUtils.isEmpty(game.getIcon_url())) {
            view.setVisibility(View.GONE);
        } else {
            // Visibility is reset on every bind because recycled views may have been hidden by an
            // earlier game.
            view.setVisibility(View.VISIBLE);
            imageLoader.loadImage(game.getIcon_small_url(), image);
            image.adjustSize(10,10);
        }
        if (!TextUtils.isEmpty(game.getName())){
            name.setText(game.getName());
        } else {
            // An empty name clears the text so that a recycled view does not keep an older game's
            // name.
            name.setText("");
        }

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Captures the game for this bind, so each tap reports the game shown in that row.
                listener.onGameSelected(game);
            }
        });
        return view;
    }
}
