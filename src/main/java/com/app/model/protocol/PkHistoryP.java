/*
 * One page of PK history, with each entry parsed into PkActionInfoP.
 */
package com.app.model.protocol;

import java.util.List;

/**
 * 房间 PK 历史的一页，每一项的结构和 PkActionInfoP 相同
 */
public class PkHistoryP extends BaseListProtocol {
    private List<PkActionInfoP> pk_histories;

    public List<PkActionInfoP> getPk_histories() {
        return this.pk_histories;
    }
}
