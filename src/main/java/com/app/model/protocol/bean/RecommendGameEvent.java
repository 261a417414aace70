package com.app.model.protocol.bean;

/**
 * 私聊里发出推荐游戏后发出的事件
 */
public class RecommendGameEvent {
}
