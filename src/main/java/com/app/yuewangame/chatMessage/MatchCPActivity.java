/*
 * Shows a stack of match candidates in a CardView and sends the user on to the match settings or
 * the match-success screen. MatchCpPresenter does the loading and reports back through the
 * MatchCpView callbacks here: showMatchList, showMatchSuccess and requestDataFail. The adapter and
 * the card view share that same presenter. The presenter field must exist before onCreateContent
 * dereferences it, and getCpPresenter creates it lazily. Returning from the settings screen with a
 * refresh flag reloads the list.
 */
package com.app.yuewangame.chatMessage;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.app.activity.YWBaseActivity;
import com.app.presenter.BasePresenter;
import com.app.model.MatchCpP;
import com.app.model.protocol.bean.UserSimpleB;
import com.app.utils.CommonUtils;
import com.app.yuewangame.chatMessage.matchCP.CardView;
import com.app.yuewangame.chatMessage.matchCP.MatchCpAdapter;
import com.app.yuewangame.chatMessage.matchCP.MatchCpPresenter;
import com.app.yuewangame.chatMessage.matchCP.MatchCpView;
import com.app.yy.message.R;

import java.util.List;

public class MatchCPActivity extends YWBaseActivity implements MatchCpView {

    private CardView cardView;
    private MatchCpAdapter adapter;

    public static final String REFRESH_KEY = "refresh";
    private MatchCpPresenter presenter;

    @Override
    public BasePresenter getPresenter() {
        return getCpPresenter();
    }

    /**
     * Creates the presenter on first use, so getPresenter and direct callers share one instance.
     */
    public MatchCpPresenter getCpPresenter() {
        if (presenter == null) {
            presenter = new MatchCpPresenter(this);
        }
        return presenter;
    }

    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_matchcp);
        super.onCreateContent(savedInstanceState);

        // initViews and loadMatchList use the presenter field directly, so it must already have
        // been created through getPresenter or getCpPresenter by this point.
        initViews();
        presenter.loadMatchList();
    }

    private void initViews() {
        setTitle("CP匹配");
        setLeftPic(R.drawable.icon_back_finish, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        setRightPic(R.drawable.img_match_setting, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // onActivityResult does not check request code 10000; any RESULT_OK result that
                // carries the refresh flag triggers a reload.
                goToForResult(MatchCpSettingActivity.class, 10000);
            }
        });

        cardView = (CardView) findViewById(R.id.card_view);
        cardView.setCtx(this);
        cardView.setItemSpace(CommonUtils.dp2px(this, 19.0F));
        presenter.setCardView(cardView);

        adapter = new MatchCpAdapter(this, cardView, presenter);
    }

    @Override
    public void showMatchList(List<UserSimpleB> datas) {
        // Replaces the list rather than appending to it: old cards are dropped, the new list is
        // added, and the adapter is attached again so the card view rebuilds from it.
        if (adapter.getData().size() > 0)
            adapter.getData().clear();
        adapter.addData(datas);
        cardView.setAdapter(adapter);
    }

    @Override
    public MatchCpAdapter getAdapter() {
        return adapter != null ? adapter : null;
    }

    @Override
    public void showMatchSuccess(MatchCpP matchCpP) {
        goTo(MatchSuccessActivity.class, matchCpP);
    }

    @Override
    public void requestDataFail(String content) {
        // A null or empty message is dropped without a toast.
        if (!TextUtils.isEmpty(content)) {
            showToast(content);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the presenter after the base teardown has run.
        presenter.release();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reload the matches when the filter settings were saved
        if (data != null && resultCode == Activity.RESULT_OK && data.getBooleanExtra(REFRESH_KEY, false)) {
            presenter.loadMatchList();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (presenter != null) {
            presenter.resume();
        }
    }
}
