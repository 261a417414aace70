package com.app.yuewangame.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.app.model.ViewHolder;
import com.app.model.protocol.bean.SignInResultB;
import com.app.yuewangame.presenter.MakeMoneyPresenter;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.yougeng.main.R;

import java.util.List;

/**
 * Gold-earning tasks of the make-money screen. A task is done by sharing: a task not done yet
 * (work_status other than 1) offers a button that asks the presenter to share it to WeChat; the
 * screen marks it done when the presenter reports the share.
 */
public class MoneyListAdapter extends BaseAdapter {

    private static final Gson gson = new Gson();
    /** what a task shares (the type asked of the share service) */
    private static final String SHARE_TYPE = "gold_work";

    private Context context;
    private List<SignInResultB> works;
    private MakeMoneyPresenter presenter;

    public MoneyListAdapter(Context context, List<SignInResultB> works, MakeMoneyPresenter presenter) {
        this.context = context;
        this.works = works;
        this.presenter = presenter;
    }

    /**
     * The list shown, the same one the caller passed in.
     */
    public List<SignInResultB> getList() {
        return works;
    }

    /**
     * Shows these tasks in place of the current ones.
     */
    public void setData(List<SignInResultB> data) {
        if (data != works) {
            works.clear();
            if (data != null) {
                works.addAll(data);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return works == null ? 0 : works.size();
    }

    @Override
    public Object getItem(int position) {
        return works.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_money_work, parent, false);
        }
        TextView nameText = ViewHolder.get(convertView, R.id.txt_work_name);
        TextView actionButton = ViewHolder.get(convertView, R.id.txt_work_action);

        boolean done = workStatus(works.get(position)) == 1;
        SignInResultB work = works.get(position);
        nameText.setText((TextUtils.isEmpty(work.getTitle()) ? "任务" + (position + 1) : work.getTitle())
                + (work.getGold() > 0 ? "  +" + work.getGold() + "金币" : ""));
        actionButton.setText(done ? "已完成" : "去完成");
        actionButton.setEnabled(!done);
        actionButton.setOnClickListener(done ? null : new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.shareWork(position, SHARE_TYPE, SHARE_MEDIA.WEIXIN);
            }
        });
        return convertView;
    }

    /**
     * SignInResultB keeps work_status without a getter, so it is read from the bean's JSON form.
     */
    private static int workStatus(SignInResultB work) {
        JsonElement tree = gson.toJsonTree(work);
        if (tree.isJsonObject()) {
            JsonElement status = ((JsonObject) tree).get("work_status");
            if (status != null && status.isJsonPrimitive()) {
                return status.getAsInt();
            }
        }
        return 0;
    }
}
