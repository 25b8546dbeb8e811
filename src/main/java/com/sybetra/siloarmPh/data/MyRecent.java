/*
 * Holds one entry of the recently heard list as thirteen text fields fixed at construction, of
 * which only bookId, subject, section, menuCode and fileIdx can be read back.
 */
package com.sybetra.siloarmPh.data;

/**
 * One recently heard book. The constructor stores each argument unchanged, null included.
 */
public class MyRecent {
	private String bookId = "";
	private String subject = "";
	private String writer = "";
	private String printer = "";
	private String read = "";
	private String writeDate = "";
	private String libname = "";
	private String section = "";
	private String logId = "";
	private String logDate = "";
	private String menuCode = "";
	private String menuName = "";
	private String fileIdx = "";

	/**
	 * All thirteen parameters are Strings, so only the argument order at the call site decides
	 * which field gets which value; fileIdx is kept as text, not parsed.
	 */
	public MyRecent(String bookId, String subject, String writer, String printer, String read, String writeDate, String libname, String section, String logId, String logDate, String menuCode, String menuName, String fileIdx) {
		this.bookId = bookId;
		this.subject = subject;
		this.writer = writer;
		this.printer = printer;
		this.read = read;
		this.writeDate = writeDate;
		this.libname = libname;
		this.section = section;
		this.logId = logId;
		this.logDate = logDate;
		this.menuCode = menuCode;
		this.menuName = menuName;
		this.fileIdx = fileIdx;
	}

	public String getBookId() {
		return bookId;
	}
	public String getSubject() {
		return subject;
	}
	public String getSection() {
		return section;
	}
	public String getMenuCode() {
		return menuCode;
	}
	public String getFileIdx() {
		return fileIdx;
	}
}
