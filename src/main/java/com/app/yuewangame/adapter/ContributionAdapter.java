package com.app.yuewangame.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.app.controller.AppController;
import com.app.form.UserForm;
import com.app.model.ViewHolder;
import com.app.model.protocol.bean.HiCoinsB;
import com.app.presenter.ImageLoader;
import com.app.widget.BaseListAdapter;
import com.app.widget.CircleImageView;
import com.app.yuewangame.presenter.ContributionPresenter;
import com.yougeng.main.R;

import java.util.List;

/**
 * Ranking rows below the top-three header of a contribution (or rank) list. refresh and loadMore
 * ask the presenter for the first or the next page of the list named by sortType; the page comes
 * back to the screen, which hands the rows here. A tapped row opens that user's details.
 */
public class ContributionAdapter extends BaseListAdapter<HiCoinsB> {

    private Context context;
    private ContributionPresenter presenter;
    /**
     * Which list this adapter pages through, for example day, week or total.
     */
    private String sortType;
    private ImageLoader imageLoader;

    public ContributionAdapter(Context context, ContributionPresenter presenter, ListView listView, String sortType) {
        super(listView);
        this.context = context;
        this.presenter = presenter;
        this.sortType = sortType;
        this.imageLoader = new ImageLoader(com.app.hx.R.drawable.avatar_default_round);
    }

    @Override
    protected void onRefresh() {
        presenter.refreshRank(sortType);
    }

    @Override
    protected void onLoadMore() {
        presenter.loadMoreRank(sortType);
    }

    /**
     * A page of rows: the first page after refresh replaces the rows, later pages are appended.
     * The rows are copied, so the caller may clear its list afterwards.
     */
    @Override
    public void updateData(List<HiCoinsB> list) {
        addItems(list);
    }

    /**
     * Same as updateData.
     */
    public void setData(List<HiCoinsB> list) {
        addItems(list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_contribution, parent, false);
        }
        TextView rankText = ViewHolder.get(convertView, R.id.txt_contribution_rank);
        CircleImageView avatarView = ViewHolder.get(convertView, R.id.img_contribution_avatar);
        TextView nicknameText = ViewHolder.get(convertView, R.id.txt_contribution_nickname);
        TextView sexText = ViewHolder.get(convertView, R.id.txt_contribution_sex);
        ImageView medalView = ViewHolder.get(convertView, R.id.img_contribution_medal);
        TextView hiCoinText = ViewHolder.get(convertView, R.id.txt_contribution_hb);

        final HiCoinsB user = getItemAt(position);
        rankText.setText(String.valueOf(user.getRank()));
        imageLoader.displayImage(user.getAvatar_url(), avatarView, R.drawable.img_default_photo);
        nicknameText.setText(TextUtils.isEmpty(user.getNickname()) ? "" : user.getNickname());
        presenter.setSexAndAge(sexText, user.getSex(), user.getAge());
        // Rows are recycled, so the medal is hidden again when this user has none.
        if (!TextUtils.isEmpty(user.getMedal_image_url())) {
            medalView.setVisibility(View.VISIBLE);
            imageLoader.load(user.getMedal_image_url(), medalView);
        } else {
            medalView.setVisibility(View.GONE);
        }
        hiCoinText.setText(TextUtils.isEmpty(user.getHi_coin()) ? "0" : user.getHi_coin());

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
