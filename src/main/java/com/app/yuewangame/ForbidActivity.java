/*
 * Lists the users the current user has blocked in a pull-to-refresh list. The adapter, built
 * around the presenter, loads pages through refresh and loadMore. The presenter reports back
 * through the IForbidView callbacks: showForbidUsers hands data to the adapter and toggles the
 * empty view, refreshList reloads from the first page, and requestDataFinish ends the pull
 * indicator and hides the loading GIF.
 */
package com.app.yuewangame;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.app.activity.YWBaseActivity;
import com.app.presenter.BasePresenter;
import com.app.model.protocol.ForBidUserP;
import com.app.utils.GifLoader;
import com.app.yuewangame.adapter.ForbidUserAdapter;
import com.app.yuewangame.iview.IForbidView;
import com.app.yuewangame.presenter.ForbidUserPresenter;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.yougeng.main.R;

import pl.droidsonroids.gif.GifImageView;

public class ForbidActivity extends YWBaseActivity implements IForbidView {


	private PullToRefreshListView forbidListView;
	private ForbidUserPresenter presenter;
	private ForbidUserAdapter forbidAdapter;
	private View emptyView;
	private RelativeLayout loadingLayout;
	private GifImageView loadingGifView;
	@Override
	protected BasePresenter getPresenter() {
		if (presenter == null) {
			presenter = new ForbidUserPresenter(this);
		}
		return presenter;
	}

	@Override
	protected void onCreateContent(Bundle savedInstanceState) {
		setContentView(R.layout.activity_forbid);
		super.onCreateContent(savedInstanceState);
		// Order matters: initListeners and refreshData both dereference the list and adapter that
		// initViews creates.
		initViews();
		initListeners();
		refreshData();
	}
	private void initViews(){
		loadingLayout = (RelativeLayout)findViewById(R.id.rl_gif_loading);
		loadingGifView =(GifImageView) findViewById(R.id.giftView_loading);
		GifLoader.loadGif(this.getActivity(),loadingGifView);
		setTitle("我屏蔽的用户");
		setLeftPic(R.drawable.icon_back_black, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ForbidActivity.this.finish();
			}
		});
		emptyView = findViewById(R.id.rl_noforbid);
		forbidListView = (PullToRefreshListView)findViewById(R.id.prl_forbid);
		// BOTH enables pull-down, which initListeners maps to refreshData, and pull-up, which it
		// maps to loadMoreData.
		forbidListView.setMode(PullToRefreshBase.Mode.BOTH);
		forbidAdapter = new ForbidUserAdapter(this, presenter, (ListView)forbidListView.getRefreshableView());
		forbidListView.setAdapter(forbidAdapter);
	}
	private void initListeners(){
		forbidListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
				refreshData();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
				loadMoreData();
			}
		});
	}
	private void refreshData(){
		forbidAdapter.refresh();
	}
	private void loadMoreData(){
		forbidAdapter.loadMore();
	}
	@Override
	public void showForbidUsers(ForBidUserP forBidUserP) {
		forbidAdapter.setData(forBidUserP);
		// The empty placeholder shows when the result is null or reports zero total entries, and
		// it is hidden for any positive count.
		if (forBidUserP != null && forBidUserP.getTotal_entries() >0){
			emptyView.setVisibility(View.GONE);
		}else{
			emptyView.setVisibility(View.VISIBLE);
		}
	}
	@Override
	public void refreshList() {
		forbidAdapter.refresh();
	}
	@Override
	public void requestDataFail(String error) {
		showToast(error);
	}
	@Override
	public void requestDataFinish() {
		super.requestDataFinish();
		forbidListView.onRefreshComplete();
		loadingLayout.setVisibility(View.GONE);
		loadingGifView.setImageDrawable(null);
	}
}
