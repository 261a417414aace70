package com.app.event;

/**
 * 网页桥收到或更新的一条事件（BaseWebBridge.onEventReceived / onEventUpdated 的参数）
 */
public class EventData {
}
