package com.newland.me.menu;

/**
 * 下发带mac菜单的应答, 即{@link LoadMenuCommandResult}
 */
public class LoadMenuWithMacResult extends LoadMenuCommandResult {
}
