/*
 * List-view callbacks for coursewares, delivering a courseware item or its detail.
 */
package com.app.jokes.view;

import com.app.iview.BaseListView;
import com.app.jokes.protocol.model.CourseWaresB;

public interface CourseWaresView extends BaseListView {

    public void showCourseWares(CourseWaresB courseWares);

    public void showCourseWaresDetail(CourseWaresB courseWaresB);
}
