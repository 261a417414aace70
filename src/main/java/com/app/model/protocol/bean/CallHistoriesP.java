/*
 * Holds one page of call log entries on top of the list protocol base, with the list null when
 * absent.
 */
package com.app.model.protocol.bean;

import com.app.model.protocol.BaseListProtocol;

import java.util.List;

/**
 * 通话记录列表，分页
 */
public class CallHistoriesP extends BaseListProtocol {
    private List<CallHistoriesB> call_histories;

    public List<CallHistoriesB> getCall_histories() {
        return call_histories;
    }
}
