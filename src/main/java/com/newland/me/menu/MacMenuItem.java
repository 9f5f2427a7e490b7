package com.newland.me.menu;

import com.newland.mtype.module.common.lcd.menu.Menu;

/**
 * 带mac菜单包中的一项, 即{@link MenuItem}
 */
class MacMenuItem extends MenuItem {

	MacMenuItem(String prefix, Menu menu) {
		super(prefix, menu);
	}
}
