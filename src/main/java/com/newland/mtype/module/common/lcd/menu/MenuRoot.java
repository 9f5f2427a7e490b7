package com.newland.mtype.module.common.lcd.menu;

/**
 * 菜单根节点, 不下发, 只承载一级菜单
 */
public class MenuRoot extends Menu {

    public MenuRoot(Menu... subMenu) {
        super(null, null, subMenu);
    }

    @Override
    public boolean isRoot() {
        return true;
    }
}
