/*
 * Lets the user pick a topic, either from a paged list of topics or from keyword search results,
 * and hands the chosen id and name back to the calling screen. A TopicPresenter loads the data and
 * calls back through the TopicListView methods: showTopics appends to the main list, and
 * showTopicInfo appends to the search list and swaps the search panel in. Each XRecyclerView sends
 * pull-to-refresh and load-more to the presenter, and requestDataFinish stops the spinners on both
 * lists. Tapping the base topic view shows a TopicSearchFragment and hides the topic list
 * container.
 */
package com.app.jokes.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.i.BasePresenter;
import com.app.jokes.adapter.TopicAdapter2;
import com.app.jokes.base.JokeBaseActivity;
import com.app.jokes.feed2.TopicPresenter;
import com.app.jokes.protocol.TopicInfoP;
import com.app.jokes.protocol.model.TopicInfoB;
import com.app.jokes.ui.TopicSearchFragment;
import com.app.jokes.view.TopicListView;
import com.app.utils.CommonUtils;
import com.example.funnyjokeprojects.R;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.List;

public class FeedsTopicActivity extends JokeBaseActivity implements TopicListView {

    /**
     * Created on the first getPresenter call and reused afterwards. The adapters and every loading
     * listener call into this same instance.
     */
    private TopicPresenter presenter;

    private TextView searchButton;
    private View topicPanel;
    private ImageView deleteSearchButton;
    private View searchTopicPanel;//显示话题搜索结果
    private XRecyclerView searchResultList;
    private TopicAdapter2 searchAdapter;
    private View baseTopicView;

    private XRecyclerView topicList;
    private EditText searchEdit;//搜索输入框
    private View topicListContainer;
    private TopicAdapter2 topicAdapter;

    private TopicSearchFragment searchFragment;
    private View selectionContainer;
    /**
     * Both topicAdapter and searchAdapter are constructed with this same list reference.
     */
    private List<TopicInfoB> topics = new ArrayList<>();

    /**
     * The fragment is created once, here. showSearchFragment adds it to the layout only on its
     * first use and afterwards only shows or hides it.
     */
    public FeedsTopicActivity () {
        searchFragment = new TopicSearchFragment();
    }

    @Override
    protected BasePresenter getPresenter() {
        if (presenter == null){
            presenter = new TopicPresenter(this);
        }
        return presenter;
    }

    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_feedstopic);
        super.onCreateContent(savedInstanceState);
        setTitle("话题选择");
        setLeftPic(R.drawable.icon_back_finish, new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        searchButton = (TextView) findViewById(R.id.txt_search);
        topicPanel = findViewById(R.id.view_topic);
        searchTopicPanel = findViewById(R.id.view_search_topic);
        deleteSearchButton = (ImageView) findViewById(R.id.img_delete_search);

        baseTopicView = findViewById(R.id.txt_base_topic);
        searchEdit = (EditText) findViewById(R.id.edit_search_content);
        topicListContainer = findViewById(R.id.view_topic_list);
        topicList = (XRecyclerView) findViewById(R.id.prl_view_topic);
        selectionContainer = findViewById(R.id.view_base_seletion);
        // Must run after deleteSearchButton is looked up, because initSearchList registers a click
        // listener on it directly.
        initSearchList();

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        topicList.setLayoutManager(layoutManager);
        topicList.setPullRefreshEnabled(true);
        // Footer texts read "Loading more.." while paging and "Reached the bottom, try refreshing"
        // at the end.
        topicList.setFootViewText("加载更多..", "已经到底了，试试刷新吧");
        topicAdapter = new TopicAdapter2(this,topics, presenter);
        topicAdapter.setTopicClickListener(new TopicAdapter2.TopicClickListener() {
            @Override
            public void onTopicClick(String topic_id, String topic_name) {
                openTopic(topic_id, topic_name);
            }
        });
        topicList.setAdapter(topicAdapter);
        // The loading listener has to be registered before refresh(), because refresh() starts a
        // pull-refresh that reaches the presenter only through that listener's onRefresh.
        initTopicList();
        topicList.refresh();
    }

    /**
     * Sets up the search result list the same way as the topic list, but its refresh calls
     * presenter.search() instead of presenter.refresh(). It also wires the clear button, which
     * empties the input, hides the results and shows the topic panel again.
     */
    private void initSearchList () {
        searchResultList = (XRecyclerView) findViewById(R.id.recy_view_search);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        searchResultList.setLayoutManager(layoutManager);
        searchResultList.setPullRefreshEnabled(true);
        searchResultList.setFootViewText("加载更多..", "已经到底了，试试刷新吧");
        searchAdapter = new TopicAdapter2(this, topics, presenter);
        searchAdapter.setTopicClickListener(new TopicAdapter2.TopicClickListener() {
            @Override
            public void onTopicClick(String topic_id, String topic_name) {
                openTopic(topic_id, topic_name);
            }
        });
        searchResultList.setAdapter(searchAdapter);
        // onRefresh() marks the adapter as refreshing and reruns the search with the keyword the presenter
        // already holds. onLoadMore() fetches further search results.
        searchResultList.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                searchAdapter.setRefreshing(true);
                presenter.search();
            }

            @Override
            public void onLoadMore() {
                searchAdapter.setRefreshing(false);
                presenter.loadMoreSearch();
            }
        });

        deleteSearchButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                searchEdit.setText("");
                deleteSearchButton.setVisibility(View.GONE);
                searchTopicPanel.setVisibility(View.GONE);
                topicPanel.setVisibility(View.VISIBLE);
            }
        });
    }


    /**
     * Returns the selection to the caller under the extras "topic_id" and "topic_name", with the
     * fixed result code 19902 rather than RESULT_OK, and then closes. Both adapters' click
     * listeners end up here.
     */
    public void openTopic (String topicId, String topicName) {
        Intent intent = new Intent();
        intent.putExtra("topic_id", topicId);
        intent.putExtra("topic_name", topicName);
        setResult(19902, intent);
        finish();
    }

    private void initTopicList() {
        topicList.setLoadingListener(new XRecyclerView.LoadingListener() {

            @Override
            public void onRefresh() {
                topicAdapter.setRefreshing(true);
                presenter.refresh();
            }

            @Override
            public void onLoadMore() {
                topicAdapter.setRefreshing(false);
                presenter.loadMore();
            }
        });
        // The keyword is trimmed first, so "  cats " is searched as "cats" and an input of only
        // spaces counts as empty. An empty keyword shows a toast and sends no request. The
        // keyboard is hidden in both cases.
        searchButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String keyword = searchEdit.getText().toString().trim();
                if (! TextUtils.isEmpty(keyword)) {
                    presenter.setKeyword(keyword);
                    searchAdapter.setRefreshing(true);
                    presenter.search();
                } else {
                    showToast("请输入正确的话题!");
                }
                hideKeyboard();
            }
        });
    }

    void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getActivity()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // The search request runs only after the keyword is stored in the presenter.
        // Pull-to-refresh on the result list later reruns the search with that stored keyword.
        if (!CommonUtils.isEmpty(imm)) {
            if (imm.isActive()) {
                imm.hideSoftInputFromWindow(
                        getActivity().getCurrentFocus().getWindowToken(), 2);
            }
        }
    }

    @Override
    protected void addViewAction() {
        baseTopicView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showSearchFragment(true);
            }
        });
    }


    /**
     * Adds the fragment into view_base_seletion on the first call. After that, a true argument
     * shows the fragment and hides the topic list container, and false does the reverse. Each call
     * commits its own transaction.
     */
    public void showSearchFragment(boolean isShow){
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.setTransition(FragmentTransaction.TRANSIT_NONE);
        if(searchFragment != null){
            if(!searchFragment.isAdded()){
                ft.add(R.id.view_base_seletion, searchFragment);
            }
            // 隐藏或者显示fragment
            if(isShow){
                ft.show(searchFragment);
                topicListContainer.setVisibility(View.GONE);
            }else{
                ft.hide(searchFragment);
                topicListContainer.setVisibility(View.VISIBLE);

            }
            ft.commit();
        }

    }

    /**
     * A null or empty page appends nothing, but requestDataFinish still runs, so the refresh and
     * load-more spinners stop either way.
     */
    @Override
    public void showTopics(List<TopicInfoB> topics) {
        if(!CommonUtils.isEmpty((Object) topics)){
            topicAdapter.addTopics(topics);
        }
        requestDataFinish();
    }


    @Override
    public void requestDataFail(String error) {
        if(!TextUtils.isEmpty(error)){
            showToast(error);
        }
    }

    @Override
    public void showTopicInfo(TopicInfoP topicInfoP) {
        if(topicInfoP.getTotal_entries()>0){
            deleteSearchButton.setVisibility(View.VISIBLE);
            searchTopicPanel.setVisibility(View.VISIBLE);
            topicPanel.setVisibility(View.GONE);
            searchAdapter.addTopics(topicInfoP.getFeed_topics());
        }
    }

    @Override
    public void startRequestData() {
        super.startRequestData();
    }

    /**
     * Stops both lists whichever request finished, because a single callback serves both the topic
     * and the search requests.
     */
    @Override
    public void requestDataFinish() {
        topicList.loadMoreComplete();
        topicList.refreshComplete();
        searchResultList.loadMoreComplete();
        searchResultList.refreshComplete();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The list is released and the field cleared only when it is still set.
        if(!CommonUtils.isEmpty(topicList)){
            topicList.destroy();
            topicList = null;
        }
    }
}
