/*
 * Lists recommended users (UserSimpleB) in a paged ListView through BaseListAdapter, passing
 * refresh and load-more to UserListPresenter. Each row shows an avatar, with the default round
 * drawable when the URL is empty, and the nickname. Rows are inflated only when ListView has none
 * to recycle, and setContacts replaces or clears the data.
 */
package com.app.jokes.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.app.imageloader.ImageLoader;
import com.app.jokes.feed2.UserListPresenter;
import com.app.model.ViewHolder;
import com.app.model.protocol.bean.UserSimpleB;
import com.app.widget.BaseListAdapter;
import com.app.widget.CircleImageView;
import com.example.funnyjokeprojects.R;

import java.util.List;

/**
 * 推荐用户的adapter
 */
public class ContactAdapter extends BaseListAdapter<UserSimpleB> {

    private Context context;
    private UserListPresenter presenter;
    private ImageLoader imageLoader = new ImageLoader(0);

    public ContactAdapter(Context context, UserListPresenter presenter, ListView listView) {
        super(listView);
        this.context = context;
        this.presenter = presenter;
    }

    @Override
    protected void onRefresh() {
        this.presenter.refresh();
    }

    @Override
    protected void onLoadMore() {
        this.presenter.loadMore();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (null == convertView) {
            // Inflated with a null parent, so the layout_* attributes on the XML root are not
            // applied to the row.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_contact_view, null);
        }

        CircleImageView avatarView = ViewHolder.get(convertView,R.id.civ_avatar);
        TextView nameView = ViewHolder.get(convertView,R.id.txt_name);

        final UserSimpleB user = getItemAt(position);
        // A null user leaves the row as it was; an empty avatar URL or nickname resets that part.
        if(null != user)
        {
            if(!TextUtils.isEmpty(user.getAvatar_100x100_url()))
                imageLoader.loadImage(user.getAvatar_100x100_url(),avatarView,R.drawable.avatar_default_round);
            else
                avatarView.setImageResource(R.drawable.avatar_default_round);

            if(!TextUtils.isEmpty(user.getNickname()))
                nameView.setText(user.getNickname());
            else
                nameView.setText("");

        }

        return convertView;
    }

    public void setContacts(List<UserSimpleB> contacts) {
        // A null or empty list clears the rows and redraws. Anything else is handed to updateData.
        if (null == contacts || contacts.size() <= 0) {
            clearData();
            notifyDataSetChanged();
        } else {
            updateData(contacts);
        }

    }
}
