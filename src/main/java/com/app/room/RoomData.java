package com.app.room;

import java.io.Serializable;

/**
 * 房间的数据：路由进房间时和用户表单一起交给 BaseWebBridge.onUserForm 的房间一方。
 * 现在的调用方只把它当作类型传递，不读它的内容
 */
public class RoomData implements Serializable {
}
