/*
 * Click span for topic text in feed content, drawn in a fixed colour with no underline. When it is
 * built with a MessageForm, a click first puts that form on the clicked view's tag and then calls
 * the shared listener. That listener can then read which topic was hit from the tag.
 */
package com.app.jokes.widgets;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.app.jokes.protocol.MessageForm;
import com.app.model.RuntimeData;
import com.example.funnyjokeprojects.R;

public class ClickableTopicSpan extends ClickableSpan {
	View.OnClickListener clickListener;
	MessageForm messageForm = null;
	public ClickableTopicSpan(View.OnClickListener clickListener) {
		this.clickListener = clickListener;
	}
	public ClickableTopicSpan(View.OnClickListener clickListener,MessageForm form) {
		this.clickListener = clickListener;
		messageForm = form;
	}
	@Override
	public void onClick(View widget) {
		// The tag is how the form reaches the listener; without a form the tag is left as it was.
		if(messageForm != null){
			widget.setTag(messageForm); 
		}
		clickListener.onClick(widget);
	}

	@Override
	public void updateDrawState(TextPaint ds) {
		super.updateDrawState(ds);
		// Spans without a form use the rank red colour, and topic spans use the topic name colour.
		if(messageForm == null){
			ds.setColor(RuntimeData.getInstance().getContext().getResources().getColor(R.color.color_rank_red)); 
		}else{
			ds.setColor(RuntimeData.getInstance().getContext().getResources().getColor(R.color.color_topic_name));
		}
		ds.setUnderlineText(false);
	}
}
