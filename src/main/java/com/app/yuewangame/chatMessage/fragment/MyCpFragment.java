package com.app.yuewangame.chatMessage.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.fragment.BaseFragment;
import com.app.model.protocol.CpHistoriesP;
import com.app.presenter.BasePresenter;
import com.app.utils.GifLoader;
import com.app.yuewangame.chatMessage.adapter.CpHistoryAdapter;
import com.app.yuewangame.chatMessage.presenter.CpHistoryPresenter;
import com.app.yuewangame.chatMessage.view.CpHistoryView;
import com.app.yy.message.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import pl.droidsonroids.gif.GifImageView;

/**我的CP
 */
public class MyCpFragment extends BaseFragment implements OnClickListener, CpHistoryView {

	private CpHistoryPresenter presenter;

	private CpHistoryAdapter adapter;

	private View emptyView;
	private PullToRefreshListView listView;
	private TextView helpText;
	private GifImageView loadingGif;
	private RelativeLayout loadingLayout;

	@Override
	protected BasePresenter getPresenter() {
		if (presenter == null) {
			presenter = new CpHistoryPresenter(this);
		}
		return presenter;
	}


	@Override
	public @Nullable View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_mycp, container, false);
		setRootView(view);
		return view;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Views must exist before listeners are bound to them.
		initViews();
		bindListeners();
	}

	@Override
	public void onResume() {
		// Reloads every time the fragment resumes, including the first start, so returning from
		// another screen shows fresh data.
		super.onResume();
		loadData();
	}



	private void initViews() {

		loadingLayout = (RelativeLayout) findViewById(R.id.rl_gif_loading);
		loadingGif = (GifImageView) findViewById(R.id.giftView_loading);
		GifLoader.loadGif(getActivity(), loadingGif);

		emptyView = findViewById(R.id.rl_no_cp);
		helpText = (TextView) findViewById(R.id.txt_cp_help);//Cp说明

		listView = (PullToRefreshListView) findViewById(R.id.prl_my_cp);
		// BOTH enables refresh at both ends: onPullDownToRefresh reloads and onPullUpToRefresh loads the next page.
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		// Paging state lives in the adapter, which is given the presenter and the list view; this
		// fragment only forwards refresh and load-more.
		adapter = new CpHistoryAdapter(getContext(), this, presenter, listView.getRefreshableView());
		listView.setAdapter(adapter);

	}

	private void bindListeners() {
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				loadData();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				loadMore();
			}
		});
		helpText.setOnClickListener(this);
	}

	private void loadData() {
		adapter.refreshData();
	}

	private void loadMore() {
		adapter.loadMoreData();
	}

	@Override
	public void showCpHistories(CpHistoriesP cpHistoriesP) {
		adapter.setData(cpHistoriesP);

		// A null result or a total of 0 shows the empty view.
		if (cpHistoriesP != null && cpHistoriesP.getTotal_entries() > 0) {
			emptyView.setVisibility(View.GONE);
		} else {
			emptyView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void requestDataFinish() {
		super.requestDataFinish();
		listView.onRefreshComplete();
		// The loading overlay is never made visible again in this class, so it only shows until
		// the first request ends, and its GIF is dropped at the same time.
		loadingLayout.setVisibility(View.GONE);
		loadingGif.setImageDrawable(null);

	}

	@Override
	public void onClick(View v) {

		if (v.getId() == R.id.txt_cp_help) {//说明
			presenter.getAppController().getFunctionRouter().openUrl("/m/cp_histories/guide", false);
		}

	}

}
