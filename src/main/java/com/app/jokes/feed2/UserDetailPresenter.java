/*
 * Sends edited user details to the shared AppController and reports start, success, failure and
 * finish on a CourseWaresListView.
 */
package com.app.jokes.feed2;

import com.app.controller.ApiController;
import com.app.controller.AppController;
import com.app.controller.DataCallback;
import com.app.controller.web.UserManager;
import com.app.iview.BaseView;
import com.app.presenter.BasePresenter;
import com.app.jokes.view.CourseWaresListView;
import com.app.model.protocol.UserDetailP;

public class UserDetailPresenter extends BasePresenter {

	private ApiController controller;
	private CourseWaresListView view = null;

	@Override
	public BaseView getBaseView() {
		return getView();
	}

	public UserDetailPresenter(CourseWaresListView view) {
		this.view=view;
		controller = AppController.getInstance();
	
	}

	public void updateUserDetail(final UserDetailP userDetail){
		// Loading starts before the request and is ended by the callback whatever the outcome.
		getView().startRequestData();
		controller.updateUserDetail(userDetail,
				new DataCallback<UserDetailP>() {

					@Override
					public void dataCallback(UserDetailP object) {
						onResult(object);
					}
					public void onResult(UserDetailP object) {
						if (checkCallbackData(object, false)) {
							if (object.isErrorNone()) {
								getView().onListLoaded();
								// Saves the userDetail that was sent, not the object the server
								// returned, once the reply has no error.
								UserManager.getInstance().saveUserDetail(userDetail);
							} else {
								getView().requestDataFail(object.getError_reason());
							}
						}
						// Loading ends after every response, even one that checkCallbackData
						// rejects.
						view.requestDataFinish();
					}
				});

	};
	public CourseWaresListView getView() {
		return view;
	}

}
