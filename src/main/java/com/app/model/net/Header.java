package com.app.model.net;

/**
 * One response header, name and value, as HttpResponseHandler hands them to onSuccess.
 */
public class Header {
    public final String name;
    public final String value;

    public Header(String name, String value) {
        this.name = name;
        this.value = value;
    }
}
