/*
 * Read-only with getters only, so values arrive only by reflection. Width and height read 0 when
 * absent, so check for zero before dividing them to get an aspect ratio.
 */
package com.app.model.protocol.bean;

/**
 * 视频才艺认证提交的内容：视频地址、宽高、封面和截图
 */
public class TalentAuthHistoryB {
    private String video_url;
    private int video_width;
    private int video_height;
    private String video_cover_image;
    private String video_fragment_image;

    public String getVideo_url() {
        return video_url;
    }

    public int getVideo_width() {
        return video_width;
    }

    public int getVideo_height() {
        return video_height;
    }

    public String getVideo_cover_image() {
        return video_cover_image;
    }

    public String getVideo_fragment_image() {
        return video_fragment_image;
    }
}
