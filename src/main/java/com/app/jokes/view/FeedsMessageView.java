/*
 * Callbacks for the feed message list: deliver a page of messages, ask for more, or show the empty
 * state.
 */
package com.app.jokes.view;

import com.app.iview.BaseView;
import com.app.jokes.protocol.FeedsMessageP;

public interface FeedsMessageView extends BaseView {
    public void showMessages(FeedsMessageP feedsMessageP);

    public void loadMore();

    public void showEmptyState();
}
