/*
 * Reports a version as an integer code, a display name and release notes, all read-only with no
 * setters.
 */
package com.app.model.protocol;

/**
 * 版本更新检查的结果：服务器上最新的版本（版本号、版本名和更新说明）
 */
public class UpdateP extends BaseProtocol {
    private int version_code;
    private String version_name;
    private String description;

    public int getVersion_code() {
        return version_code;
    }

    public String getVersion_name() {
        return version_name;
    }

    public String getDescription() {
        return description;
    }
}
