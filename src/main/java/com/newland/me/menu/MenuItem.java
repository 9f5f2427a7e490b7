package com.newland.me.menu;

import com.newland.mtype.module.common.lcd.menu.Menu;

/**
 * 下发菜单包中的一项
 */
class MenuItem {

	final Menu menu;
	final String prefix;
	final boolean hasChild;
	final String content;
	final String eCode;

	/**
	 * @param prefix
	 *            前缀, 即从一级菜单起各级的序号
	 * @param menu
	 *            菜单
	 */
	MenuItem(String prefix, Menu menu) {
		this.prefix = prefix;
		this.menu = menu;
		this.hasChild = !menu.getSubMenu().isEmpty();
		this.content = menu.getContent();
		this.eCode = menu.getECode();
	}
}
