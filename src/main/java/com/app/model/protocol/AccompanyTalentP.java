/*
 * One page of users whose talent certification passed, parsed by Gson from talent_auth_histories,
 * with paging taken from BaseListProtocol.
 */
package com.app.model.protocol;

import com.app.model.protocol.bean.TalentAuthHistoriesB;

import java.util.List;

/**
 * 陪伴才艺列表的一页：通过才艺认证的用户
 */
public class AccompanyTalentP extends BaseListProtocol {
    private List<TalentAuthHistoriesB> talent_auth_histories;

    public List<TalentAuthHistoriesB> getTalent_auth_histories() {
        return this.talent_auth_histories;
    }
}
