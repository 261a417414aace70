/*
 * Gson fills content from a JSON array of strings; it is null when the key is absent.
 */
package com.app.model.protocol;

/**
 * 建群规则：每一条是一行文字
 */
public class CreateRuleP extends BaseProtocol {
    private String[] content;

    public String[] getContent() {
        return this.content;
    }
}
