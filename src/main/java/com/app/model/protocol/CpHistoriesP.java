/*
 * One page of CP history entries, with paging from BaseListProtocol.
 */
package com.app.model.protocol;

import com.app.model.protocol.bean.CpHistoriesB;

import java.util.List;

/**
 * CP 历史记录的一页
 */
public class CpHistoriesP extends BaseListProtocol {
    private List<CpHistoriesB> cp_histories;

    public List<CpHistoriesB> getCp_histories() {
        return this.cp_histories;
    }
}
