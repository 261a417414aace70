package com.app.model;

/**
 * Every field is public and stays null until a caller sets it.
 */
public class BehaviorsInfo {

    public String ctrl;

    public String feed_id;


    public String source_unique_str;

    public String type;//操作类型


    /**
     * many ids join one unique str
     */
    public String unique_str;
}
