/*
 * Shows the blocked-user list and sends its actions to the presenter. Refresh and load-more from
 * the list view call onRefresh and onLoadMore, which ask the presenter for a page. The page comes
 * back through setData, which resets the rows on the first page and appends later ones. Each row's
 * unblock button and row tap act on the user bound in that getView call.
 */
package com.app.yuewangame.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.app.controller.AppController;
import com.app.form.UserForm;
import com.app.model.ViewHolder;
import com.app.model.protocol.ForBidUserP;
import com.app.model.protocol.bean.UserSimpleB;
import com.app.presenter.ImageLoader;
import com.app.widget.BaseListAdapter;
import com.app.widget.CircleImageView;
import com.app.yuewangame.presenter.ForbidUserPresenter;
import com.yougeng.main.R;

/**
 * Users the current user has blocked. refresh and loadMore ask the presenter for the first or the
 * next page; each row can be unblocked, and a tap on the row opens the user's details.
 */
public class ForbidUserAdapter extends BaseListAdapter<UserSimpleB> {

    private Context context;
    private ForbidUserPresenter presenter;
    private ImageLoader imageLoader;

    public ForbidUserAdapter(Context context, ForbidUserPresenter presenter, ListView listView) {
        // The list view is handed to the base adapter, which drives refresh and load-more.
        super(listView);
        this.context = context;
        this.presenter = presenter;
        this.imageLoader = new ImageLoader(com.app.hx.R.drawable.avatar_default_round);
    }

    @Override
    protected void onRefresh() {
        presenter.refreshForbidUsers();
    }

    @Override
    protected void onLoadMore() {
        presenter.loadMoreForbidUsers();
    }

    /**
     * A page from the presenter: the first page replaces the rows, a later page is appended. A
     * first page with no users empties the list.
     */
    public void setData(ForBidUserP page) {
        // A null page is ignored, and the current rows stay.
        if (page == null) {
            return;
        }
        // A page number of 0 or 1 counts as the first page and clears the rows; page 3, for
        // example, is appended.
        if (page.getCurrent_page() <= 1) {
            clearData();
        }
        addItems(page.getUsers());
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_forbid_user, parent, false);
        }
        CircleImageView avatarView = ViewHolder.get(convertView, R.id.img_forbid_avatar);
        TextView nicknameText = ViewHolder.get(convertView, R.id.txt_forbid_nickname);
        TextView monologueText = ViewHolder.get(convertView, R.id.txt_forbid_monologue);
        TextView cancelButton = ViewHolder.get(convertView, R.id.txt_forbid_cancel);

        // Listeners are set again on every getView call, so a recycled row acts on its current
        // user, not on the one it showed before.
        final UserSimpleB user = getItemAt(position);
        imageLoader.displayImage(user.getAvatar_small_url(), avatarView, R.drawable.img_default_photo);
        nicknameText.setText(TextUtils.isEmpty(user.getNickname()) ? "" : user.getNickname());
        // Setting "" rather than skipping the call keeps a recycled row from showing the previous
        // user's monologue.
        monologueText.setText(TextUtils.isEmpty(user.getMonologue()) ? "" : user.getMonologue());

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends only the user's id; this adapter does not remove the row itself.
                presenter.unblockUser(user.getId());
            }
        });
        convertView.setOnClickListener(new View.OnClickListener() {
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
