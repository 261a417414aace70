/*
 * Carries a list of MenuConfigB entries and one ShieldConfigB, each set and read on its own. Both
 * start null, and the list holds a different type from CommomsResultP's menu_config.
 */
package com.app.model.protocol;

import com.app.model.protocol.bean.MenuConfigB;
import com.app.model.protocol.bean.ShieldConfigB;

import java.util.List;

public class MenuConfigP extends BaseProtocol {
    private List<MenuConfigB> menu_config;
    private ShieldConfigB shield_config;

    public ShieldConfigB getShield_config() {
        return this.shield_config;
    }

    public void setShield_config(ShieldConfigB shield_config) {
        this.shield_config = shield_config;
    }

    public List<MenuConfigB> getMenu_config() {
        return this.menu_config;
    }

    public void setMenu_config(List<MenuConfigB> menu_config) {
        this.menu_config = menu_config;
    }
}
