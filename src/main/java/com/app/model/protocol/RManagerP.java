/*
 * Room manager list, not paged; managers is null when the key is missing.
 */
package com.app.model.protocol;

import com.app.model.protocol.bean.RManagerB;

import java.util.List;

/**
 * 房间管理员列表
 */
public class RManagerP extends BaseProtocol {
    private List<RManagerB> managers;

    public List<RManagerB> getManagers() {
        return this.managers;
    }
}
