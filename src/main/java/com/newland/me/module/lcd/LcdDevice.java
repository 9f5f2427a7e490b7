/*
 * Drives the LCD module by turning each call into a command object and passing it to execute or
 * executeWithTimeout, both inherited from AbstractModule. Query methods cast the returned result
 * to the command's own result type and unwrap one value from it. The two interactive menu methods
 * wait three seconds longer than the caller's timeout. They turn the device's result flags into a
 * value, null or a DeviceRTException. This class keeps no state of its own between calls.
 */
package com.newland.me.module.lcd;

import com.newland.me.command.lcd.ClearScreenCommand;
import com.newland.me.command.lcd.DrawBitmapCommand;
import com.newland.me.command.lcd.DrawLineCommand;
import com.newland.me.command.lcd.DrawRectangleCommand;
import com.newland.me.command.lcd.DrawTextCommand;
import com.newland.me.command.lcd.DrawTextWithinTimeCommand;
import com.newland.me.command.lcd.FlushCommand;
import com.newland.me.command.lcd.GetCursorPositionCommand;
import com.newland.me.command.lcd.GetCursorPositionCommand.CursorPositionResult;
import com.newland.me.command.lcd.GetFontSizeCommand;
import com.newland.me.command.lcd.GetFontSizeCommand.FontSizeResult;
import com.newland.me.command.lcd.GetLcdClassCommand;
import com.newland.me.command.lcd.GetLcdClassCommand.LcdClassResult;
import com.newland.me.command.lcd.LaunchMenuCommand;
import com.newland.me.command.lcd.LaunchMenuCommand.LaunchMenuResult;
import com.newland.me.menu.LoadMenuCommand;
import com.newland.me.menu.LoadMenuCommandResult;
import com.newland.me.menu.LoadMenuWithMacCommand;
import com.newland.me.menu.LoadMenuWithMacResult;
import com.newland.me.command.lcd.SetBackgroundLightCommand;
import com.newland.me.command.lcd.SetCursorPositionCommand;
import com.newland.me.command.lcd.SetDisplayTypeCommand;
import com.newland.me.command.lcd.SetFlushTypeCommand;
import com.newland.me.command.lcd.SetWordsColorCommand;
import com.newland.me.menu.ShowMenuCommand;
import com.newland.me.menu.ShowMenuResult;
import com.newland.mtype.DeviceRTException;
import com.newland.mtype.ModuleType;
import com.newland.mtype.module.common.lcd.Color;
import com.newland.mtype.module.common.lcd.DispType;
import com.newland.mtype.module.common.lcd.FlushType;
import com.newland.mtype.module.common.lcd.FontSize;
import com.newland.mtype.module.common.lcd.LCD;
import com.newland.mtype.module.common.lcd.LCDClass;
import com.newland.mtype.module.common.lcd.LoadMenuResult;
import com.newland.mtype.module.common.lcd.PicBitmap;
import com.newland.mtype.module.common.lcd.PicLine;
import com.newland.mtype.module.common.lcd.PicRectangle;
import com.newland.mtype.module.common.lcd.Picture;
import com.newland.mtype.module.common.lcd.Point;
import com.newland.mtype.module.common.lcd.menu.Menu;
import com.newland.mtype.module.common.lcd.menu.MenuRoot;
import com.newland.mtypex.AbstractModule;
import com.newland.mtypex.DeviceTransport;

import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * LCD模块, 通过发送设备指令实现各项操作
 */
public class LcdDevice extends AbstractModule implements LCD {
	
	/**
	 * The transport goes straight to AbstractModule, which runs the commands built below over it.
	 */
	public LcdDevice(DeviceTransport deviceTransport){
		super(deviceTransport);
	}
	public void clearScreen() {
		this.execute(new ClearScreenCommand());		
	}
	public void disableBackgroundLight() {
		this.execute(new SetBackgroundLightCommand(false));		
	}
	/**
	 * The command is chosen by runtime subtype: bitmap, line or rectangle. Any other Picture,
	 * including null, fails every instanceof test and sends nothing.
	 */
	public void draw(Picture picture) {
		if(picture instanceof PicBitmap){
			this.execute(new DrawBitmapCommand((PicBitmap)picture));
		}else if(picture instanceof PicLine){
			this.execute(new DrawLineCommand((PicLine)picture));
		}else if(picture instanceof PicRectangle){
			this.execute(new DrawRectangleCommand((PicRectangle)picture));
		}
		
	}
	public void draw(String hexString) {
		this.execute(new DrawTextCommand(hexString));		
	}
	/**
	 * Works like draw(String) but also passes timeMS to the command; the local wait goes through
	 * plain execute and is not widened.
	 */
	public void drawWithinTime(String hexString, int timeMS) {
		this.execute(new DrawTextWithinTimeCommand(hexString,timeMS));		
		
	}
	public void enableBackgroundLight() {
		this.execute(new SetBackgroundLightCommand(true));		
	}
	public void flush() {
		this.execute(new FlushCommand());		
	}
	/**
	 * Each getter depends on execute returning the result subtype that matches its command, or the
	 * cast throws ClassCastException.
	 */
	public Point getCursorPosition() {
		CursorPositionResult result = (CursorPositionResult) this.execute(new GetCursorPositionCommand());
		return result.getPoint();
	}
	public String getExModuleType() {
		return null;
	}
	public FontSize getFontSize() {
		FontSizeResult result = (FontSizeResult) this.execute(new GetFontSizeCommand());
		return result.getFontSize();
	}
	public LCDClass getLCDClass() {
		LcdClassResult result = (LcdClassResult) this.execute(new GetLcdClassCommand());
		return result.getLcdClass();
	}
	public ModuleType getStandardModuleType() {
		return ModuleType.COMMON_LCD;
	}
	public boolean isStandardModule() {
		return true;
	}
	public String launchMenu(long timeout, TimeUnit timeUnit) {
		// 预留3秒等待设备响应
		int actualTimeout = (int) timeUnit.toSeconds(timeout) + 3;
		// The command carries the caller's original timeout; only the local wait is widened, so
		// the host waits longer than the device is told to.
		LaunchMenuCommand launchMenuCommand = new LaunchMenuCommand(timeout, timeUnit);
		// For example, 30 seconds gives a 33-second wait, and 1500 milliseconds truncates to 1
		// second and gives 4.
		LaunchMenuResult launchMenuResult = (LaunchMenuResult) this.executeWithTimeout(launchMenuCommand,actualTimeout,TimeUnit.SECONDS);
		// Cancellation is checked first and returns null. The no-menu, MAC-error and timeout flags
		// each throw DeviceRTException with code -103 and the device result code. Only when none
		// of them is set is the selected item returned.
		if(launchMenuResult.isCancelled()){
			return null;
		}else{
			if(launchMenuResult.isNoMenu()){
				throw new DeviceRTException(-103, "launchMenu failed "+" due to no menu"+", resultCode = " + launchMenuResult.getResultCode());
			}else if(launchMenuResult.isMacError()){
				throw new DeviceRTException(-103, "launchMenu failed "+" due to mac error"+", resultCode = " + launchMenuResult.getResultCode());
			}else if(launchMenuResult.isTimeout()){
				throw new DeviceRTException(-103, "launchMenu failed "+" due to time out"+", resultCode = " + launchMenuResult.getResultCode());
			}else{
				return launchMenuResult.getSelectedItem();
			}
		}
	}
	/**
	 * Passes the MAC options, random bytes and key along with the menu. Both loadMenu overloads
	 * use plain execute, so the timeout reaches only the command and not the local wait.
	 */
	public LoadMenuResult loadMenu(MenuRoot menu,int macMiscOptions, byte[] random, byte[] macKey, long timeout, TimeUnit timeunit) {
		LoadMenuWithMacCommand loadMenuWithMacCommand = new LoadMenuWithMacCommand(menu, macMiscOptions, random, macKey, timeout, timeunit);
		LoadMenuWithMacResult loadMenuWithMacResult = (LoadMenuWithMacResult) this.execute(loadMenuWithMacCommand);
		return loadMenuWithMacResult.getLoadMenuResult();
	}
	public LoadMenuResult loadMenu(MenuRoot menu, long timeout, TimeUnit timeunit) {
		LoadMenuCommand loadMenuCommand = new LoadMenuCommand(menu, timeout, timeunit);
		LoadMenuCommandResult loadMenuCommandResult = (LoadMenuCommandResult) this.execute(loadMenuCommand);
		return loadMenuCommandResult.getLoadMenuResult();
	}
	public void setCursorPosition(Point point) {
		this.execute(new SetCursorPositionCommand(point));		
	}
	public void setDisplayType(DispType dispType) {
		this.execute(new SetDisplayTypeCommand(dispType));		
	}
	public void setFlushType(FlushType flushType) {
		this.execute(new SetFlushTypeCommand(flushType));		
		
	}
	public void setNormalWordsColor(Color color) {
		// The three colour setters share SetWordsColorCommand and differ only in the byte: 0 here,
		// 1 for reversal words and 2 for reversal background.
		this.execute(new SetWordsColorCommand(color, (byte) 0));		
	}
	public void setReversalBackgroundColor(Color color) {
		this.execute(new SetWordsColorCommand(color, (byte) 2));		
	}
	public void setReversalWordsColor(Color color) {
		this.execute(new SetWordsColorCommand(color, (byte) 1));		
	}
	public Menu showMenu(MenuRoot menu,long timeout, TimeUnit timeunit) {
		// 预留3秒等待设备响应
		int actualTimeout = (int) timeunit.toSeconds(timeout) + 3;
		// The command stays in a local because its menu list is needed after execution to resolve
		// the returned index.
		ShowMenuCommand showMenuCommand = new ShowMenuCommand(menu,timeout, timeunit);
		ShowMenuResult showMenuResult = (ShowMenuResult) this.executeWithTimeout(showMenuCommand,actualTimeout,TimeUnit.SECONDS);
		// Unlike launchMenu, a device timeout here returns null like a cancellation instead of
		// throwing.
		if(showMenuResult.isCancelled()||showMenuResult.isTimeout()){
			return null;
		}else{
			// The device reports only an index into the list the command built from the menu, so
			// index 0 returns that list's first Menu.
			List<?> list = showMenuCommand.getMenus();
			return (Menu) list.get(showMenuResult.getSelectedIndex());
		}
	}

	
}
