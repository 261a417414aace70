/*
 * Pairs an action string with a MessageForm payload. The no-arg constructor leaves both null, and
 * the form constructor leaves action null.
 */
package com.app.jokes.protocol;

public class MessageEvent {
    String action;
    MessageForm form;

    public void setAction(String action) {
        this.action = action;
    }

    public String getAction() {
        return action;
    }

    public MessageEvent(){}

    public MessageEvent(MessageForm form){
        this.form = form;
    }

    public void setForm(MessageForm form) {
        this.form = form;
    }

    public MessageForm getForm() {
        return form;
    }
}
