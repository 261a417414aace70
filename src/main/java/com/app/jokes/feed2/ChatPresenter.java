/*
 * Wires a CourseWaresView into the base ViewPresenter and keeps the shared AppController instance;
 * no requests or view updates happen here.
 */
package com.app.jokes.feed2;

import com.app.controller.ApiController;
import com.app.controller.AppController;
import com.app.jokes.view.CourseWaresView;

public class ChatPresenter extends com.app.presenter.ViewPresenter  {

	private ApiController controller;
	private CourseWaresView view = null;
	
	
	public ChatPresenter(CourseWaresView view) {
		super(view);
		this.view=view;
		controller = AppController.getInstance();

	}
	
	
	
}
