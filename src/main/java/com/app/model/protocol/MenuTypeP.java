/*
 * Wraps one list of MenuTypeB entries behind a getter and a setter; the list starts null.
 */
package com.app.model.protocol;

import com.app.model.protocol.bean.MenuTypeB;

import java.util.List;

public class MenuTypeP extends BaseProtocol {
    private List<MenuTypeB> types;

    public List<MenuTypeB> getTypes() {
        return this.types;
    }

    public void setTypes(List<MenuTypeB> types) {
        this.types = types;
    }
}
