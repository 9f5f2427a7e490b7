package com.newland.mtype.module.common.lcd.menu;

import java.util.Arrays;
import java.util.List;

/**
 * 菜单项: 编码, 显示文字及子菜单
 */
public class Menu {

    private final String eCode;
    private final String content;
    private final List<Menu> subMenu;

    public Menu(String eCode, String content, Menu... subMenu) {
        this.eCode = eCode;
        this.content = content;
        this.subMenu = Arrays.asList(subMenu);
    }

    public boolean isRoot() {
        return false;
    }

    public String getECode() {
        return eCode;
    }

    public String getContent() {
        return content;
    }

    public List<Menu> getSubMenu() {
        return subMenu;
    }
}
