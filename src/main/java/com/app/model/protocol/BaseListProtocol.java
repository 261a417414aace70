/*
 * Adds the paging fields, which Gson fills from each response, on top of the error fields of
 * BaseProtocol.
 */
package com.app.model.protocol;

/**
 * 分页结果的基类：current_page 是这一页的页码（从 1 起），total_page 是总页数
 */
public class BaseListProtocol extends BaseProtocol {
    private int current_page;
    private int total_page;
    private int total_entries;

    /** 已经是最后一页，没有更多可加载 */
    public boolean isLastPaged() {
        // The check uses >=, so a page past the end, or an empty result with both values 0, also
        // counts as last; page 3 of 3 is last, page 2 of 3 is not.
        return current_page >= total_page;
    }

    public int getCurrent_page() {
        return current_page;
    }

    public int getTotal_page() {
        return total_page;
    }

    public int getTotal_entries() {
        return total_entries;
    }
}
