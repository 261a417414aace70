package com.app.jokes.ui;

/**
 * The home screen that hosts the feed and message tabs: asked to refresh what it shows (its counters
 * and tabs). JokesMainFragment.RefreshListener is this same callback.
 */
public interface RefreshListener {
    void onRefreshRequested();
}
