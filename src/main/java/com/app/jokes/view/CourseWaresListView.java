/*
 * View callbacks for a courseware screen: one course, its detail, and a signal that the list has
 * loaded.
 */
package com.app.jokes.view;

import com.app.iview.BaseView;
import com.app.jokes.protocol.model.CourseWaresB;

public interface CourseWaresListView extends BaseView {

    public void showCourse(CourseWaresB course);

    public void showCourseDetail(CourseWaresB course);

    public void onListLoaded();
}
