/*
 * Holds one menu entry as eleven strings with plain getters and setters and no other logic;
 * MyMenuAdapter shows only its name in a list row.
 */
package com.sybetra.siloarmPh.data;

public class MyMenu {
	private String menuIdx = "";
	private String menuUpper = "";
	private String menuCode = "";
	private String menuSection = "";
	private String menuType = "";
	private String menuLib = "";
	private String menuName = "";
	private String menuUrl = "";
	private String menuFunc = "";
	private String menuFuncop = "";
	private String menuMemo = "";
	
	/**
	 * Assigns the eleven String parameters by position in declaration order, so callers must pass
	 * them in exactly this order, because swapped strings still compile. Every "" initializer is
	 * overwritten here, so a null argument stays null and its getter returns null.
	 */
	public MyMenu(String menuIdx, String menuUpper, String menuCode, String menuSection, String menuType,
			String menuLib, String menuName, String menuUrl, String menuFunc, String menuFuncop, String menuMemo) {
		this.menuIdx = menuIdx;
		this.menuUpper = menuUpper;
		this.menuCode = menuCode;
		this.menuSection = menuSection;
		this.menuType = menuType;
		this.menuLib = menuLib;
		this.menuName = menuName;
		this.menuUrl = menuUrl;
		this.menuFunc = menuFunc;
		this.menuFuncop = menuFuncop;
		this.menuMemo = menuMemo;
	}

	public String getMenuIdx() {
		return menuIdx;
	}
	public void setMenuIdx(String menuIdx) {
		this.menuIdx = menuIdx;
	}
	public String getMenuUpper() {
		return menuUpper;
	}
	public void setMenuUpper(String menuUpper) {
		this.menuUpper = menuUpper;
	}
	public String getMenuCode() {
		return menuCode;
	}
	public void setMenuCode(String menuCode) {
		this.menuCode = menuCode;
	}
	public String getMenuSection() {
		return menuSection;
	}
	public void setMenuSection(String menuSection) {
		this.menuSection = menuSection;
	}
	public String getMenuType() {
		return menuType;
	}
	public void setMenuType(String menuType) {
		this.menuType = menuType;
	}
	public String getMenuLib() {
		return menuLib;
	}
	public void setMenuLib(String menuLib) {
		this.menuLib = menuLib;
	}
	public String getMenuName() {
		return menuName;
	}
	public void setMenuName(String menuName) {
		this.menuName = menuName;
	}
	public String getMenuUrl() {
		return menuUrl;
	}
	public void setMenuUrl(String menuUrl) {
		this.menuUrl = menuUrl;
	}
	public String getMenuFunc() {
		return menuFunc;
	}
	public void setMenuFunc(String menuFunc) {
		this.menuFunc = menuFunc;
	}
	public String getMenuFuncop() {
		return menuFuncop;
	}
	public void setMenuFuncop(String menuFuncop) {
		this.menuFuncop = menuFuncop;
	}
	public String getMenuMemo() {
		return menuMemo;
	}
	public void setMenuMemo(String menuMemo) {
		this.menuMemo = menuMemo;
	}
	
}
