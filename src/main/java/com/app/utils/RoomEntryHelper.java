/*
 * A lazily created singleton that sends the user into a room from a list through
 * AppController.enterRoom. It fills a UserForm with the room id, the source, an optional password
 * and the calling activity's class. An unlocked room, or any room when checkLock is false, is
 * entered directly with a null password. A locked room first shows an input dialog and is then
 * entered with the typed text.
 */
package com.app.utils;

import com.app.activity.CoreActivity;
import com.app.controller.AppController;
import com.app.form.UserForm;
import com.app.model.protocol.bean.RoomListB;
import com.app.widget.ConfirmDialog;

/**
 * 从房间列表进房间：带上进房来源 src；checkLock 时上了锁的房间先让用户输入房间密码（密码随进房请求发出，
 * 由服务器检查）。进房本身交给 AppController（它的路由），与其它列表进房的做法相同
 */
public class RoomEntryHelper {
    private static RoomEntryHelper instance = null;

    public static synchronized RoomEntryHelper getInstance() {
        if (instance == null) {
            instance = new RoomEntryHelper();
        }
        return instance;
    }

    /**
     * @param source    进房来源（列表的类型，如 hot、interest）
     * @param checkLock 为 true 时上了锁的房间先问密码
     */
    public void openRoom(final CoreActivity activity, final String source, final RoomListB room, boolean checkLock) {
        // A finishing activity or a null room is ignored, so a late tap after leaving the page
        // starts nothing.
        if (activity == null || activity.isFinishing() || room == null) {
            return;
        }
        if (!checkLock || !room.isCurrent_room_lock()) {
            enter(activity, source, room, null);
            return;
        }
        ConfirmDialog.getInstance().showInputDialog(activity, "房间已上锁", "密码", "请输入密码", 0, "取消", "进入房间",
                new ConfirmDialog.ConfirmListener() {
                    @Override
                    public void onConfirmInput(Object object) {
                        // With no input the user only sees a toast, and no entry request is sent.
                        if (object == null) {
                            activity.showToast("请输入房间密码");
                            return;
                        }
                        enter(activity, source, room, object.toString());
                    }
                });
    }

    private void enter(CoreActivity activity, String source, RoomListB room, String password) {
        UserForm form = new UserForm();
        form.room_id = room.getId();
        form.src = source;
        form.passWord = password;
        form.aClass = activity.getClass();
        AppController.getInstance().enterRoom(activity, form);
    }
}
