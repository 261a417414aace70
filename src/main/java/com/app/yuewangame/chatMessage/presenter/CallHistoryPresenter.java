/*
 * Pages through the call history for a CallHistoryView. refresh requests with no earlier result,
 * and loadNextPage hands the last stored CallHistoriesP to UserManager.fetchCallHistories so the
 * request can continue from it. Each successful reply replaces that stored page and is shown. Once
 * the stored current page has reached the total page count, no request is made and only the view's
 * loading state is ended.
 */
package com.app.yuewangame.chatMessage.presenter;

import android.os.Handler;
import android.os.Message;

import com.app.controller.DataCallback;
import com.app.controller.web.UserManager;
import com.app.model.protocol.bean.CallHistoriesP;
import com.app.presenter.BasePresenter;
import com.app.view.BaseView;
import com.app.yuewangame.chatMessage.view.CallHistoryView;

public class CallHistoryPresenter extends BasePresenter {
	    CallHistoryView view;
	    UserManager controller;
	    CallHistoriesP histories;
	    @Override
	    public BaseView getMvpView() {
	        return getView();
	    }

	    public CallHistoryPresenter(CallHistoryView view) {
	        this.view = view;
	        this.controller = UserManager.getInstance();
	    }

	    public CallHistoryView getView() {
	        return this.view;
	    }
	    public void refresh() {
	        loadHistories(null);
	    }
	    public void loadNextPage() {
	     		if (histories != null&&histories.getCurrent_page()>=histories.getTotal_page()) {
					// Goes through the Handler rather than calling requestDataFinish directly, so
					// the view is told through the Handler's message queue instead of inside this
					// call.
					handler.sendEmptyMessage(0);
				}else {
					loadHistories(histories);
				}
	    }

	    private Handler handler=new Handler(){
			@Override
			public void handleMessage(Message msg) {
				view.requestDataFinish();
			}
	    };
	    private void loadHistories(CallHistoriesP p) {
	        controller.fetchCallHistories(p,new DataCallback() {
				@Override
				public void dataCallback(Object object) {
					onResult((CallHistoriesP)object);
				}
				public void onResult(CallHistoriesP result) {
					// Loading ends before the check, so a failed or error reply still clears it
					// while histories keeps the last good page for the next loadNextPage to retry
					// from.
					view.requestDataFinish();
	                if (!checkResult(result,false) || !result.isErrorNone()) {
	                    return;
	                }
	                histories=result;
	                view.showCallHistories(result);
	            }
			});
	                
	    }
}
