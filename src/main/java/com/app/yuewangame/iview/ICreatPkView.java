package com.app.yuewangame.iview;

import com.app.iview.BaseView;
import com.app.model.protocol.PkActionInfoP;
import com.app.model.protocol.bean.LiveSeatB;

/**
 * 发起 PK 的页面
 */
public interface ICreatPkView extends BaseView {
    /** 麦位信息更新了 */
    void onSeatUpdate(LiveSeatB seat);

    /** 发起或回应 PK 的结果 */
    void sendPkAction(PkActionInfoP pkInfo);
}
