/*
 * Opens the feed screens. The details, topic, write and share screens are opened by handing a
 * MessageForm to the bridge's goToActivity. Image preview instead builds its own Intent and starts
 * it from the current activity held in RuntimeData. getInstance creates one shared instance on
 * first use and returns it afterwards.
 */
package com.app.jokes.feed;

import android.app.ActivityOptions;
import android.content.Intent;
import android.os.Build;

import com.app.controller.AppController;
import com.app.controller.web.BaseWebBridge;
import com.app.jokes.activity.FeedsDetailsActivity;
import com.app.jokes.activity.ShareInfoActivity;
import com.app.jokes.activity.TopicMainActivity;
import com.app.jokes.activity.WriteJokesActivity;
import com.app.jokes.protocol.MessageForm;
import com.app.jokes.protocol.model.FeedsB;
import com.app.model.RuntimeData;
import com.google.gson.Gson;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImagePreviewActivity;

import java.util.ArrayList;

public class FeedNavigator {
    public static FeedNavigator instance;

    public FeedNavigator() {
    }

    public static FeedNavigator getInstance() {
        if (instance == null) {
            instance = new FeedNavigator();
        }
        return instance;
    }

    public BaseWebBridge getController(){
        return AppController.getBridge();
    }

    /**
     * Puts both the feed id and the feed object itself into the form, so the details screen
     * receives both; a null feed opens nothing.
     */
    public void openFeedDetails(FeedsB feedsB){
        if (feedsB != null) {
            MessageForm form = new MessageForm();
            form.setFeedId(feedsB.getId());
            form.getList().add(feedsB);
            // The top flag is set only when the feed is top, so other forms keep the MessageForm
            // default.
            if (feedsB.isTop()) {
                form.setTop(feedsB.isTop());
            }
            getController().goToActivity(FeedsDetailsActivity.class, form);
        }
    }

    /**
     * Passes the feed as a Gson JSON string alongside the selected position and the image list.
     * These extra keys must match what ImagePreviewActivity reads, and the current activity must
     * be non-null.
     */
    public void openImagePreview(FeedsB feedsB, ArrayList<ImageItem> images, int position){
        Intent intent = new Intent(RuntimeData.getInstance().getCurrentActivity(), ImagePreviewActivity.class);
        intent.putExtra("selected_image_position", position);
        intent.putExtra("extra_image_items", images);
        intent.putExtra("extra_image_feeds", new Gson().toJson(feedsB));
        // Scene transition animations need API 21, so older devices start the preview without one.
        if (Build.VERSION.SDK_INT >= 21) {
            RuntimeData.getInstance().getCurrentActivity().startActivity(intent, ActivityOptions.makeSceneTransitionAnimation(RuntimeData.getInstance().getCurrentActivity()).toBundle());
        } else {
            RuntimeData.getInstance().getCurrentActivity().startActivity(intent);
        }
    }

    public void openTopicMain(MessageForm form){
        getController().goToActivity(TopicMainActivity.class, form);
    }

    public void openWriteJokes(MessageForm form) {
        getController().goToActivity(WriteJokesActivity.class, form);
    }

    public void openShareInfo(MessageForm form){
        getController().goToActivity(ShareInfoActivity.class, form);
    }

}
