/*
 * Wraps the last submitted video talent certification record in a single read-only field, on top
 * of the shared protocol base.
 */
package com.app.model.protocol;

import com.app.model.protocol.bean.TalentAuthHistoryB;

/**
 * 上一次提交的视频才艺认证
 */
public class TalentVideoHistoryP extends BaseProtocol {
    private TalentAuthHistoryB talent_auth_history;

    public TalentAuthHistoryB getTalent_auth_history() {
        return this.talent_auth_history;
    }
}
