package com.newland.me.menu;

import com.newland.mtype.module.common.lcd.menu.Menu;

/**
 * 显示菜单包中的一项, 即{@link MenuItem}
 */
class MenuQueryItem extends MenuItem {

	MenuQueryItem(String prefix, Menu menu) {
		super(prefix, menu);
	}
}
