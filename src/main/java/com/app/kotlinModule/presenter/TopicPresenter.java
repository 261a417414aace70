package com.app.kotlinModule.presenter;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import kotlin.Metadata;
import kotlin.jvm.internal.Intrinsics;

import com.app.controller.RequestDataCallback;
import com.app.jokes.controller.JokesBaseController;
import com.app.jokes.protocol.TopicInfoP;
import com.app.kotlinModule.iview.ITopicCollectionView;
import com.app.model.protocol.BaseProtocol;
import com.app.presenter.Presenter;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@Metadata(k = 1, mv = {1, 1, 7}, bv = {1, 0, 2}, d1 = "\0D\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\u0002\b\u0002\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\b\u0005\n\u0002\u0018\u0002\n\u0002\b\u0005\n\u0002\u0018\u0002\n\u0002\b\t\n\u0002\u0010\u000e\n\u0002\b\r\n\u0002\u0010\u0002\n\u0002\b\u0005\n\u0002\u0018\u0002\n\0\u0018\u00002\u00020\u0001B\r\u0012\u0006\u0010\u0002\u001a\u00020\u0003\u00a2\u0006\u0002\u0010\u0004J\u0006\u0010*\u001a\u00020+J\n\u0010,\u001a\u0004\u0018\u00010\u0003H\u0016J\u0006\u0010-\u001a\u00020+J\u0006\u0010.\u001a\u00020+J\u000e\u0010/\u001a\u00020+2\u0006\u00100\u001a\u000201R\"\u0010\u0005\u001a\n\u0012\u0004\u0012\u00020\u0007\u0018\u00010\u0006X\u0086\u000e\u00a2\u0006\u000e\n\0\u001a\u0004\b\b\u0010\t\"\u0004\b\n\u0010\u000bR\u001c\u0010\f\u001a\u0004\u0018\u00010\rX\u0086\u000e\u00a2\u0006\u000e\n\0\u001a\u0004\b\u000e\u0010\u000f\"\u0004\b\u0010\u0010\u0011R\u001a\u0010\u0012\u001a\u00020\u0013X\u0086\u000e\u00a2\u0006\u000e\n\0\u001a\u0004\b\u0014\u0010\u0015\"\u0004\b\u0016\u0010\u0017R\u001c\u0010\u0018\u001a\u0004\u0018\u00010\u0003X\u0086\u000e\u00a2\u0006\u000e\n\0\u001a\u0004\b\u0019\u0010\u001a\"\u0004\b\u001b\u0010\u0004R\u001a\u0010\u001c\u001a\u00020\u001dX\u0086\u000e\u00a2\u0006\u000e\n\0\u001a\u0004\b\u001e\u0010\u001f\"\u0004\b \u0010!R\u001c\u0010\"\u001a\u0004\u0018\u00010\u0007X\u0086\u000e\u00a2\u0006\u000e\n\0\u001a\u0004\b#\u0010$\"\u0004\b%\u0010&R\u001a\u0010'\u001a\u00020\u001dX\u0086\u000e\u00a2\u0006\u000e\n\0\u001a\u0004\b(\u0010\u001f\"\u0004\b)\u0010!\u00a8\u00062", d2 = {"Lcom/app/kotlinModule/presenter/TopicPresenter;", "Lcom/app/presenter/Presenter;", "view", "Lcom/app/kotlinModule/iview/ITopicCollectionView;", "(Lcom/app/kotlinModule/iview/ITopicCollectionView;)V", "callback", "Lcom/app/controller/RequestDataCallback;", "Lcom/app/jokes/protocol/TopicInfoP;", "getCallback", "()Lcom/app/controller/RequestDataCallback;", "setCallback", "(Lcom/app/controller/RequestDataCallback;)V", "controller", "Lcom/app/jokes/controller/JokesBaseController;", "getController", "()Lcom/app/jokes/controller/JokesBaseController;", "setController", "(Lcom/app/jokes/controller/JokesBaseController;)V", "hanlder", "Landroid/os/Handler;", "getHanlder", "()Landroid/os/Handler;", "setHanlder", "(Landroid/os/Handler;)V", "iview", "getIview", "()Lcom/app/kotlinModule/iview/ITopicCollectionView;", "setIview", "message", "", "getMessage", "()Ljava/lang/String;", "setMessage", "(Ljava/lang/String;)V", "topicInfoP", "getTopicInfoP", "()Lcom/app/jokes/protocol/TopicInfoP;", "setTopicInfoP", "(Lcom/app/jokes/protocol/TopicInfoP;)V", "type", "getType", "setType", "firstPageData", "", "getIView", "initCallback", "nextPageData", "toViewItemFeed", "intent", "Landroid/content/Intent;", "FunnyJokeProjects_release"})
public final class TopicPresenter extends Presenter {
    @Nullable
    private ITopicCollectionView iview;
    @Nullable
    private JokesBaseController controller = JokesBaseController.getInstance();
    @Nullable
    private RequestDataCallback<TopicInfoP> callback;
    @Nullable
    private TopicInfoP topicInfoP;
    @NotNull
    private String message = "没有更多的数据了！";
    @NotNull
    private String type = "";
    @NotNull
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(@Nullable Message msg) {
            ITopicCollectionView view = TopicPresenter.this.getIview();
            if (view == null) {
                Intrinsics.throwNpe();
            }

            view.requestDataFail(TopicPresenter.this.getMessage());
            view = TopicPresenter.this.getIview();
            if (view == null) {
                Intrinsics.throwNpe();
            }

            view.requestDataFinish();
        }
    };

    @Nullable
    public final ITopicCollectionView getIview() {
        return this.iview;
    }

    public final void setIview(@Nullable ITopicCollectionView iview) {
        this.iview = iview;
    }

    @Nullable
    public final JokesBaseController getController() {
        return this.controller;
    }

    public final void setController(@Nullable JokesBaseController controller) {
        this.controller = controller;
    }

    @Nullable
    public final RequestDataCallback<TopicInfoP> getCallback() {
        return this.callback;
    }

    public final void setCallback(@Nullable RequestDataCallback<TopicInfoP> callback) {
        this.callback = callback;
    }

    @Nullable
    public final TopicInfoP getTopicInfoP() {
        return this.topicInfoP;
    }

    public final void setTopicInfoP(@Nullable TopicInfoP topicInfoP) {
        this.topicInfoP = topicInfoP;
    }

    @NotNull
    public final String getMessage() {
        return this.message;
    }

    public final void setMessage(@NotNull String message) {
        Intrinsics.checkParameterIsNotNull(message, "<set-?>");
        this.message = message;
    }

    @NotNull
    public final String getType() {
        return this.type;
    }

    public final void setType(@NotNull String type) {
        Intrinsics.checkParameterIsNotNull(type, "<set-?>");
        this.type = type;
    }

    @NotNull
    public final Handler getHanlder() {
        return this.handler;
    }

    public final void setHanlder(@NotNull Handler handler) {
        Intrinsics.checkParameterIsNotNull(handler, "<set-?>");
        this.handler = handler;
    }

    @Override
    @Nullable
    public ITopicCollectionView getIView() {
        return this.iview;
    }

    public final void initCallback() {
        this.callback = new RequestDataCallback<TopicInfoP>() {
            @Override
            public void dataCallback(@Nullable TopicInfoP result) {
                this.handleResult(result);
            }

            public void handleResult(@Nullable TopicInfoP topicInfoP) {
                if (TopicPresenter.this.checkCallbackData((BaseProtocol) topicInfoP, false)) {
                    if (topicInfoP == null) {
                        Intrinsics.throwNpe();
                    }

                    if (topicInfoP.isErrorNone()) {
                        TopicPresenter.this.setTopicInfoP(topicInfoP);
                        ITopicCollectionView view = TopicPresenter.this.getIview();
                        if (view == null) {
                            Intrinsics.throwNpe();
                        }

                        view.dataSuccess(topicInfoP);
                    }

                    if (!TextUtils.isEmpty((CharSequence) topicInfoP.getError_reason())) {
                        ITopicCollectionView view = TopicPresenter.this.getIview();
                        if (view == null) {
                            Intrinsics.throwNpe();
                        }

                        view.requestDataFail(topicInfoP.getError_reason());
                    }
                }

                ITopicCollectionView finishView = TopicPresenter.this.getIview();
                if (finishView == null) {
                    Intrinsics.throwNpe();
                }

                finishView.requestDataFinish();
            }
        };
    }

    public final void firstPageData() {
        if (this.type.equals("")) {
            JokesBaseController searchController = this.controller;
            if (searchController == null) {
                Intrinsics.throwNpe();
            }

            searchController.searchTopics((TopicInfoP) null, "", this.callback);
        } else {
            JokesBaseController followController = this.controller;
            if (followController == null) {
                Intrinsics.throwNpe();
            }

            followController.loadFollowedTopics((TopicInfoP) null, this.callback);
        }

    }

    public final void nextPageData() {
        if (this.topicInfoP == null) {
            if (this.type.equals("")) {
                JokesBaseController searchController = this.controller;
                if (searchController == null) {
                    Intrinsics.throwNpe();
                }

                searchController.searchTopics(this.topicInfoP, "", this.callback);
            } else {
                JokesBaseController followController = this.controller;
                if (followController == null) {
                    Intrinsics.throwNpe();
                }

                followController.loadFollowedTopics(this.topicInfoP, this.callback);
            }

        } else {
            TopicInfoP currentInfo = this.topicInfoP;
            if (currentInfo == null) {
                Intrinsics.throwNpe();
            }

            int currentPage = currentInfo.getCurrent_page();
            TopicInfoP totalInfo = this.topicInfoP;
            if (totalInfo == null) {
                Intrinsics.throwNpe();
            }

            if (currentPage >= totalInfo.getTotal_page()) {
                this.handler.sendEmptyMessage(0);
            } else {
                if (this.type.equals("")) {
                    JokesBaseController searchController = this.controller;
                    if (searchController == null) {
                        Intrinsics.throwNpe();
                    }

                    searchController.searchTopics(this.topicInfoP, "", this.callback);
                } else {
                    JokesBaseController followController = this.controller;
                    if (followController == null) {
                        Intrinsics.throwNpe();
                    }

                    followController.loadFollowedTopics(this.topicInfoP, this.callback);
                }

            }
        }
    }

    public final void toViewItemFeed(@NotNull Intent intent) {
        Intrinsics.checkParameterIsNotNull(intent, "intent");
        ITopicCollectionView view = this.iview;
        if (view == null) {
            Intrinsics.throwNpe();
        }

        view.toViewItemFeed(intent);
    }

    public TopicPresenter(@NotNull ITopicCollectionView view) {
        super();
        Intrinsics.checkParameterIsNotNull(view, "view");
        this.initCallback();
        this.iview = view;
    }
}
