package com.app.yuewangame.mode;

/**
 * 运行模式的开关：
 * agoraEnabled 登录后是否初始化声网的语音（用户资料里有 app_id 时）；
 * compatMode 兼容模式：网页用 WebActivityOriginal 打开，进房间的请求晚 250 毫秒发出；
 * delayedEnter 从房间里进另一个房间时，等上一个房间关掉（1111 毫秒）再进
 */
public class ModeConfig {
    public static boolean agoraEnabled = true;
    public static boolean compatMode = false;
    public static boolean delayedEnter = false;
}
