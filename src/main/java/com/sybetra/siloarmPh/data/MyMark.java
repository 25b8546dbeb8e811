/*
 * Holds one bookmark as plain strings: book details such as subject, writer, printer, library and
 * section, plus the mark's own id, position, file id, file index, date and menu code and name.
 * There are getters and setters and no other logic. MyMarkAdapter builds the row title from
 * subject and fileIdx, and it uses the checked flag to choose the selection icon in edit mode.
 */
package com.sybetra.siloarmPh.data;

public class MyMark {
	private String bookId = "";
	private String subject = "";
	private String writer = "";
	private String printer = "";
	private String read = "";
	private String writeDate = "";
	private String libname = "";
	private String section = "";
	private String markId = "";
	private String markPosition = "";
	private String fileId = "";
	private String fileIdx = "";
	private String markDate = "";
	private String menuCode = "";
	private String menuName = "";
	/**
	 * Selection state for edit mode; it is not a constructor argument, so every new mark starts
	 * unchecked and only setChecked changes it.
	 */
	private boolean checked = false;
	
	/**
	 * Takes all fifteen strings by position in exactly this order, so callers must match it,
	 * because swapped String arguments still compile. Every "" initializer is overwritten here, so
	 * a null argument stays null and its getter returns null.
	 */
	public MyMark(String bookId, String subject, String writer, String printer, String read, String writeDate,
			String libname, String section, String markId, String markPosition, String fileId, String fileIdx,
			String markDate, String menuCode, String menuName) {
		this.bookId = bookId;
		this.subject = subject;
		this.writer = writer;
		this.printer = printer;
		this.read = read;
		this.writeDate = writeDate;
		this.libname = libname;
		this.section = section;
		this.markId = markId;
		this.markPosition = markPosition;
		this.fileId = fileId;
		this.fileIdx = fileIdx;
		this.markDate = markDate;
		this.menuCode = menuCode;
		this.menuName = menuName;
	}

	public String getBookId() {
		return bookId;
	}
	public void setBookId(String bookId) {
		this.bookId = bookId;
	}
	public String getSubject() {
		return subject;
	}
	public void setSubject(String subject) {
		this.subject = subject;
	}
	public String getWriter() {
		return writer;
	}
	public void setWriter(String writer) {
		this.writer = writer;
	}
	public String getPrinter() {
		return printer;
	}
	public void setPrinter(String printer) {
		this.printer = printer;
	}
	public String getRead() {
		return read;
	}
	public void setRead(String read) {
		this.read = read;
	}
	public String getWriteDate() {
		return writeDate;
	}
	public void setWriteDate(String writeDate) {
		this.writeDate = writeDate;
	}
	public String getLibname() {
		return libname;
	}
	public void setLibname(String libname) {
		this.libname = libname;
	}
	public String getSection() {
		return section;
	}
	public void setSection(String section) {
		this.section = section;
	}
	public String getMarkId() {
		return markId;
	}
	public void setMarkId(String markId) {
		this.markId = markId;
	}
	public String getMarkPosition() {
		return markPosition;
	}
	public void setMarkPosition(String markPosition) {
		this.markPosition = markPosition;
	}
	public String getFileId() {
		return fileId;
	}
	public void setFileId(String fileId) {
		this.fileId = fileId;
	}
	public String getFileIdx() {
		return fileIdx;
	}
	public void setFileIdx(String fileIdx) {
		this.fileIdx = fileIdx;
	}
	public String getMarkDate() {
		return markDate;
	}
	public void setMarkDate(String markDate) {
		this.markDate = markDate;
	}
	public String getMenuCode() {
		return menuCode;
	}
	public void setMenuCode(String menuCode) {
		this.menuCode = menuCode;
	}
	public String getMenuName() {
		return menuName;
	}
	public void setMenuName(String menuName) {
		this.menuName = menuName;
	}
	/**
	 * Getter for the selection flag; MyMarkAdapter calls it in edit mode to choose btn_sel_on or
	 * btn_sel_off.
	 */
	public boolean getChecked(){
		return checked;
	}
	public void setChecked(boolean bool){
		this.checked = bool;
	}
}
