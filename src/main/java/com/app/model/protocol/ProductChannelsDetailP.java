/*
 * The only field is official_website, which is null when the response omits it.
 */
package com.app.model.protocol;

/**
 * 渠道详情：官网地址
 */
public class ProductChannelsDetailP extends BaseProtocol {
    private String official_website;

    public String getOfficial_website() {
        return this.official_website;
    }
}
