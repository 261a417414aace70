/*
 * Shows a group's muted members, with the list owned by the presenter and read in through setData.
 * A row's remove action asks the presenter to unmute that user in the presenter's own group, and
 * tapping the row opens the user's profile. Paging requests are forwarded to presenter.refresh and
 * presenter.loadMore.
 */
package com.app.yuewangame.chatMessage.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.app.controller.AppController;
import com.app.form.UserForm;
import com.app.image.ImageLoader;
import com.app.model.ViewHolder;
import com.app.model.protocol.bean.UserSimpleB;
import com.app.widget.BaseListAdapter;
import com.app.widget.CircleImageView;
import com.app.yuewangame.chatMessage.presenter.GroupStopSpeakPresenter;
import com.app.yy.message.R;

public class GroupStopSpeakAdapter extends BaseListAdapter<UserSimpleB> {
	private GroupStopSpeakPresenter presenter;
	private Context context;
	private ImageLoader imageLoader;

	public GroupStopSpeakAdapter(Context context,
			GroupStopSpeakPresenter presenter, ListView listView) {
		super(listView);
		this.context = context;
		this.presenter = presenter;
		imageLoader = new ImageLoader(0);
	}

    @Override
    protected void onRefresh() {
        this.presenter.refresh();
    }

    @Override
    protected void onLoadMore() {
        this.presenter.loadMore();
    }

    /**
     * Reads getMutedUsers() with no null check, so the presenter must return a list, empty if need
     * be; a non-empty list goes to showItems and an empty one clears the rows and redraws.
     */
    public void setData() {
        if (this.presenter.getMutedUsers().size() > 0) {
            showItems(presenter.getMutedUsers(), 200);
        } else {
            this.clearItems();
            this.notifyDataSetChanged();
        }
    }

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_stop_speak, parent, false);
		}
		// Child views are looked up through ViewHolder.get on every bind, whether the row was just
		// inflated or recycled.
		CircleImageView headImg = ViewHolder.get(convertView, R.id.icon_avatar);
		TextView name = ViewHolder.get(convertView, R.id.txt_stopspeak_name);
		TextView stopSpeakTime = ViewHolder.get(convertView,
				R.id.txt_stopspeak_time);
		TextView delStop = ViewHolder.get(convertView, R.id.txt_stopspeak_del);
		final UserSimpleB user = getItemAt(position);
		if (!TextUtils.isEmpty(user.getAvatar_small_url())) {
			imageLoader.displayImage(user.getAvatar_small_url(), headImg,
					R.drawable.icon_hotroom_defalut);
		} else {
			headImg.setImageResource(R.drawable.icon_hotroom_defalut);
		}
		if (!TextUtils.isEmpty(user.getNickname())) {
			name.setText(user.getNickname());
		} else {
			name.setText("");
		}
		// Both listeners are set anew on each bind so they capture the user now shown in this
		// recycled row.
		delStop.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				presenter.unmute(presenter.getGroupId(), user);
			}
		});
		convertView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				UserForm form = new UserForm();
				form.user_id = user.getId();
				AppController.getInstance().openUserDetail(form);
			}
		});
		return convertView;
	}

}
