package com.app.kotlinModule.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import kotlin.Metadata;
import kotlin.jvm.internal.Intrinsics;

import com.app.activity.YWBaseActivity;
import com.app.jokes.protocol.TopicInfoP;
import com.app.jokes.protocol.model.TopicInfoB;
import com.app.kotlinModule.videoadapter.TopicCollectionAdapter;
import com.app.kotlinModule.iview.ITopicCollectionView;
import com.app.kotlinModule.presenter.TopicPresenter;
import com.app.presenter.Presenter;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.HashMap;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@Metadata(k = 1, mv = {1, 1, 7}, bv = {1, 0, 2}, d1 = "\0H\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\b\u0002\n\u0002\u0018\u0002\n\u0002\b\u0005\n\u0002\u0018\u0002\n\u0002\b\u0005\n\u0002\u0010\u0002\n\0\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\b\u0003\n\u0002\u0018\u0002\n\u0002\b\u0003\n\u0002\u0010\u000e\n\u0002\b\u0003\n\u0002\u0018\u0002\n\0\u0018\u00002\u00020\u00012\u00020\u0002B\u0005\u00a2\u0006\u0002\u0010\u0003J\u0010\u0010\u0010\u001a\u00020\u00112\u0006\u0010\u0012\u001a\u00020\u0013H\u0016J\b\u0010\f\u001a\u00020\u0014H\u0014J\b\u0010\u0015\u001a\u00020\u0011H\u0002J\u0012\u0010\u0016\u001a\u00020\u00112\b\u0010\u0017\u001a\u0004\u0018\u00010\u0018H\u0014J\b\u0010\u0019\u001a\u00020\u0011H\u0014J\u0012\u0010\u001a\u001a\u00020\u00112\b\u0010\u001b\u001a\u0004\u0018\u00010\u001cH\u0016J\b\u0010\u001d\u001a\u00020\u0011H\u0016J\u0010\u0010\u001e\u001a\u00020\u00112\u0006\u0010\u001f\u001a\u00020 H\u0016R\u001c\u0010\u0004\u001a\u0004\u0018\u00010\u0005X\u0086\u000e\u00a2\u0006\u000e\n\0\u001a\u0004\b\u0006\u0010\u0007\"\u0004\b\b\u0010\tR\u001c\u0010\n\u001a\u0004\u0018\u00010\u000bX\u0086\u000e\u00a2\u0006\u000e\n\0\u001a\u0004\b\f\u0010\r\"\u0004\b\u000e\u0010\u000f\u00a8\u0006!", d2 = {"Lcom/app/kotlinModule/activity/FollowTopicActivity;", "Lcom/app/activity/YWBaseActivity;", "Lcom/app/kotlinModule/iview/ITopicCollectionView;", "()V", "adapter", "Lcom/app/kotlinModule/adapter/TopicCollectionAdapter;", "getAdapter", "()Lcom/app/kotlinModule/adapter/TopicCollectionAdapter;", "setAdapter", "(Lcom/app/kotlinModule/adapter/TopicCollectionAdapter;)V", "presenter", "Lcom/app/kotlinModule/presenter/TopicPresenter;", "getPresenter", "()Lcom/app/kotlinModule/presenter/TopicPresenter;", "setPresenter", "(Lcom/app/kotlinModule/presenter/TopicPresenter;)V", "dataSuccess", "", "obj", "Lcom/app/jokes/protocol/TopicInfoP;", "Lcom/app/presenter/Presenter;", "initEvent", "onCreateContent", "savedInstanceState", "Landroid/os/Bundle;", "onDestroy", "requestDataFail", "msg", "", "requestDataFinish", "toViewItemFeed", "intent", "Landroid/content/Intent;", "FunnyJokeProjects_release"})
public final class FollowTopicActivity extends YWBaseActivity implements ITopicCollectionView {
    @Nullable
    private TopicPresenter presenter;
    @Nullable
    private TopicCollectionAdapter adapter;
    private HashMap viewCache;

    @Nullable
    public final TopicPresenter getTopicPresenter() {
        return this.presenter;
    }

    public final void setTopicPresenter(@Nullable TopicPresenter presenter) {
        this.presenter = presenter;
    }

    @Nullable
    public final TopicCollectionAdapter getAdapter() {
        return this.adapter;
    }

    public final void setAdapter(@Nullable TopicCollectionAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    @NotNull
    protected Presenter getPresenter() {
        if (this.presenter == null) {
            this.presenter = new TopicPresenter((ITopicCollectionView)this);
        }

        TopicPresenter topicPresenter = this.presenter;
        if (topicPresenter == null) {
            Intrinsics.throwNpe();
        }

        return (Presenter)topicPresenter;
    }

    @Override
    protected void onCreateContent(@Nullable Bundle savedInstanceState) {
        this.setContentView(com.example.funnyjokeprojects.R.layout.activity_followtopic);
        super.onCreateContent(savedInstanceState);
        this.setTitle("我的关注");
        this.setLeftPic(com.example.funnyjokeprojects.R.drawable.icon_back_finish, (android.view.View.OnClickListener)(new android.view.View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                FollowTopicActivity.this.finish();
            }
        }));
        TopicPresenter topicPresenter = this.presenter;
        if (topicPresenter == null) {
            Intrinsics.throwNpe();
        }

        topicPresenter.setType("followTopic");
        ((PullToRefreshListView)this.findCachedViewById(com.example.funnyjokeprojects.R.id.prl_view)).setMode(PullToRefreshBase.Mode.BOTH);
        Context context = (Context)this;
        TopicPresenter adapterPresenter = this.presenter;
        if (adapterPresenter == null) {
            Intrinsics.throwNpe();
        }

        ListView refreshableView = (ListView)((PullToRefreshListView)this.findCachedViewById(com.example.funnyjokeprojects.R.id.prl_view)).getRefreshableView();
        if (refreshableView == null) {
            Intrinsics.throwNpe();
        }

        this.adapter = new TopicCollectionAdapter(context, adapterPresenter, refreshableView);
        ((PullToRefreshListView)this.findCachedViewById(com.example.funnyjokeprojects.R.id.prl_view)).setAdapter((ListAdapter)this.adapter);
        this.initEvent();
        TopicCollectionAdapter topicAdapter = this.adapter;
        if (topicAdapter == null) {
            Intrinsics.throwNpe();
        }

        topicAdapter.refreshData();
    }

    private final void initEvent() {
        ((PullToRefreshListView)this.findCachedViewById(com.example.funnyjokeprojects.R.id.prl_view)).setOnRefreshListener((PullToRefreshBase.OnRefreshListener2)(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(@Nullable PullToRefreshBase<ListView> refreshView) {
                TopicCollectionAdapter topicAdapter = FollowTopicActivity.this.getAdapter();
                if (topicAdapter == null) {
                    Intrinsics.throwNpe();
                }

                topicAdapter.refreshData();
            }

            @Override
            public void onPullUpToRefresh(@Nullable PullToRefreshBase<ListView> refreshView) {
                TopicCollectionAdapter topicAdapter = FollowTopicActivity.this.getAdapter();
                if (topicAdapter == null) {
                    Intrinsics.throwNpe();
                }

                topicAdapter.loadMoreData();
            }
        }));
    }

    @Override
    public void dataSuccess(@NotNull TopicInfoP obj) {
        Intrinsics.checkParameterIsNotNull(obj, "obj");
        if (obj.getFeed_topics() == null) {
            this.showEmptyView(com.example.funnyjokeprojects.R.drawable.img_follow_topic_default, "");
        } else {
            this.hideEmptyView();
            TopicCollectionAdapter topicAdapter = this.adapter;
            if (topicAdapter == null) {
                Intrinsics.throwNpe();
            }

            List<TopicInfoB> feedTopics = obj.getFeed_topics();
            Intrinsics.checkExpressionValueIsNotNull(feedTopics, "obj.feed_topics");
            topicAdapter.setData(feedTopics);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        this.hideEmptyView();
    }

    @Override
    public void toViewItemFeed(@NotNull Intent intent) {
        Intrinsics.checkParameterIsNotNull(intent, "intent");
        this.setResult(-1, intent);
        this.finish();
    }

    @Override
    public void requestDataFinish() {
        ((PullToRefreshListView)this.findCachedViewById(com.example.funnyjokeprojects.R.id.prl_view)).onRefreshComplete();
    }

    @Override
    public void requestDataFail(@Nullable String msg) {
        this.showToast(msg);
    }

    public View findCachedViewById(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        View view = (View)this.viewCache.get(id);
        if (view == null) {
            view = this.findViewById(id);
            this.viewCache.put(id, view);
        }

        return view;
    }

    public void clearFindViewByIdCache() {
        if (this.viewCache != null) {
            this.viewCache.clear();
        }

    }
}
