/*
 * Holds one public String id, assigned from the constructor argument.
 */
package com.app.model;

public class SimpleValuePair {

    public String id;

    public SimpleValuePair(String id) {
        this.id = id;
    }
}
