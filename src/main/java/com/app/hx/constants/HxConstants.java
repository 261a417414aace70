package com.app.hx.constants;

/**
 * com.app.hx.constant.HxConstants 在本包下的名字（消息列表按这个 import 读 SUPPORT_TYPES）。
 */
public final class HxConstants extends com.app.hx.constant.HxConstants {

    private HxConstants() {
    }
}
