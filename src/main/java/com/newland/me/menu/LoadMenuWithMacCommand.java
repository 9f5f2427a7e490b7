/*
 * Builds the same menu package as the plain menu load under the same command code 0xA1 0x10, with
 * a different response class. It adds a one-byte MAC key index, a random value and a MAC, each of
 * the last two up to 8 bytes. The constructor walks the tree depth first, counts and serializes
 * the items, then stores the MAC inputs as given. The MAC is supplied by the caller, not computed
 * here.
 */
package com.newland.me.menu;

import com.newland.me.module.field.BytesType;
import com.newland.me.module.field.IntType;
import com.newland.mtype.DeviceRTException;
import com.newland.mtype.module.common.lcd.menu.Menu;
import com.newland.mtype.module.common.lcd.menu.MenuRoot;
import com.newland.mtype.util.ISOUtils;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.protocol.CommandEntity;
import com.newland.mtypex.protocol.CommandField;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * @description 下发带mac菜单
 */
@CommandEntity(commandCode = { (byte) 0xA1,
		0x10 }, responseClass = LoadMenuWithMacResult.class)
public class LoadMenuWithMacCommand extends AbstractCommand {

	@CommandField(description = "菜单个数", index = 1, maxLength = 1, fixedLength = 1, serializer = IntType.class)
	private int menuNum;
	@CommandField(description = "菜单包", index = 2, maxLength = 1024, serializer = BytesType.class)
	private byte[] menuPayload;
	@CommandField(description = "超时时间", index = 0, maxLength = 1, fixedLength = 1, serializer = IntType.class)
	private int timeout;

	// Sent as one byte after the menu package; the value is stored without any check.
	@CommandField(description = "MAC密钥索引", index = 3, maxLength = 1, fixedLength = 1, serializer = IntType.class)
	private int macIndex;

	@CommandField(description = "mac分散随机数", index = 4, maxLength = 8, serializer = BytesType.class)
	private byte[] random;

	// Supplied by the caller; this class neither computes it nor compares it with the payload.
	@CommandField(description = "菜单mac", index = 5, maxLength = 8, serializer = BytesType.class)
	private byte[] mac;

	// MacMenuItem objects in pre-order, root left out. Both the record order and menuNum come from
	// this list.
	private List container = new ArrayList();

	private static final int HASCHILD = 1;
	private static final int HASNOCHILD = 0;

	private HashMap menucontext = new HashMap();

	/**
	 * @param menu
	 *            菜单的根节点
	 * @param macIndex
	 *            MAC密钥索引
	 * @param random
	 *            分散因子
	 * @param mac
	 *            mac值
	 * @param duration
	 *            超时时间
	 * @param unit
	 *            超时时间单位
	 */
	public LoadMenuWithMacCommand(MenuRoot menu, int macIndex, byte[] random, byte[] mac, long duration, TimeUnit unit) {

		MacMenuItem rootMenuItem = new MacMenuItem(null, menu);
		this.addMenuItem(rootMenuItem);

		this.timeout = (int) unit.toSeconds(duration);
		this.menuNum = this.container.size();

		// The payload depends only on the item list, so assigning the MAC fields after it changes
		// nothing in the package.
		this.menuPayload = this.serialize();

		this.macIndex = macIndex;
		this.random = random;
		this.mac = mac;
	}

	private void addMenuItem(MacMenuItem item) {
		// Only non-root nodes become records and context entries.
		if (!item.menu.isRoot()) {
			this.container.add(item);
			menucontext.put(item.menu.getECode(), item.menu);
		}

		if (item.hasChild) {
			int suffixCode = 1;

			Iterator childIter = item.menu.getSubMenu().iterator();

			while (childIter.hasNext()) {
				Menu child = (Menu) childIter.next();
				// Builds the child's digit path from the parent's: the children of a node with
				// prefix "1" get "11", "12" and so on.
				String tempprefix = (item.prefix == null ? "" : item.prefix)
						+ suffixCode;
				MacMenuItem childMenuItem = new MacMenuItem(tempprefix, child);
				this.addMenuItem(childMenuItem);
				suffixCode++;
			}
		}
	}

	private byte[] serialize() {

		ByteArrayOutputStream baos = null;
		try {

			baos = new ByteArrayOutputStream();
			Iterator itermenuItem = this.container.iterator();
			while (itermenuItem.hasNext()) {
				MacMenuItem menuItem = (MacMenuItem) itermenuItem.next();
				byte[] prefixbcd = ISOUtils.str2bcd(
						ISOUtils.padright(menuItem.prefix, 4, '0'), true); // 前缀
				baos.write(prefixbcd);
				// One-byte flag: 1 when the node has a submenu, 0 for a leaf.
				baos.write(menuItem.hasChild ? HASCHILD : HASNOCHILD);// 是否有子菜单
				byte[] contentbyte = null;
				try {
					contentbyte = menuItem.content.getBytes("GBK");
				} catch (UnsupportedEncodingException e) {
					throw new DeviceRTException(
							-100,
							"not support GBK?", e);
				}

				// Rejects text over 20 GBK bytes with code -105 before its length is written.
				if (contentbyte.length > 20) {
					throw new DeviceRTException(
							-105,
							"conotent length should be below to 20!" + contentbyte.length);
				}

				// Writes the text length as 4 BCD digits: a 6-byte label gives 0006.
				baos.write(ISOUtils.intToBCD(contentbyte.length, 4, true));
				baos.write(contentbyte);
				if(menuItem.eCode.length()>5){
					throw new DeviceRTException(
							-105,
							"eCode length be below to 5!" + menuItem.eCode.length());
				}

				// Left-pads the eCode with '0' to exactly 5 characters. getBytes here uses the
				// platform default charset.
				baos.write(ISOUtils.padleft(menuItem.eCode,5, '0').getBytes());

			}
			return baos.toByteArray();

		} catch (DeviceRTException e) {
			// Keeps the codes already set above instead of rewrapping them as -105.
			throw e;
		} catch (Exception e) {
			throw new DeviceRTException(
					-105,
					"failed to serialze menu!", e);
		} finally {
			if (null != baos) {
				try {
					baos.close();
				} catch (IOException e) {
				}
			}
		}

	}

	public Map getMenuContext() {
		// Returns a shallow clone, so the internal map cannot be changed through the result.
		return (Map) menucontext.clone();
	}

}
