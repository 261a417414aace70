/*
 * Holds no copy of the numbers: every count, item and row reads the presenter's current list
 * again. Choosing and deleting only pass a row index to the presenter, which owns the list. Rows
 * redraw only when notifyDataSetChanged is called on this adapter.
 */
package com.app.yuewangame.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.model.ViewHolder;
import com.app.yuewangame.presenter.LoginRegistPresenter;
import com.yougeng.main.R;

import java.util.Collections;
import java.util.List;

/**
 * Drop-down of the phone numbers remembered on this phone, read from the presenter. A tapped number
 * is chosen, and the delete icon forgets it; both go through the presenter.
 */
public class PhoneListAdapter extends BaseAdapter {

    private Context context;
    private LoginRegistPresenter presenter;

    public PhoneListAdapter(Context context, LoginRegistPresenter presenter) {
        this.context = context;
        this.presenter = presenter;
    }

    private List<String> phones() {
        // With no presenter or no list the result is empty, so the drop-down shows zero rows.
        List<String> phones = presenter == null ? null : presenter.getPhoneList();
        return phones == null ? Collections.<String>emptyList() : phones;
    }

    @Override
    public int getCount() {
        return phones().size();
    }

    @Override
    public Object getItem(int position) {
        return phones().get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_login_phone, parent, false);
        }
        TextView phoneText = ViewHolder.get(convertView, R.id.txt_login_phone);
        ImageView deleteIcon = ViewHolder.get(convertView, R.id.img_login_phone_delete);
        phoneText.setText(phones().get(position));
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The index is the row's position at bind time, which matches the presenter's list
                // as it was then read.
                presenter.selectPhone(position);
            }
        });
        deleteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The index is the row's position at bind time, which matches the presenter's list
                // as it was then read.
                presenter.removePhone(position);
            }
        });
        return convertView;
    }
}
