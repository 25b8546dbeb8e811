/*
 * Holds a book's seven detail fields, fixed at construction; only title, writer, printer and
 * content can be read back.
 */
package com.sybetra.siloarmPh.data;

/**
 * The details of one book. The constructor stores each argument unchanged, null included.
 */
public class MyDetail {
	private String bookId = "";
	private String title = "";
	private String writer = "";
	private String printer = "";
	private String content = "";
	private String section = "";
	private String read = "";

	/**
	 * Every parameter is a String, so arguments given in the wrong order land in the wrong fields
	 * without any error.
	 */
	public MyDetail(String bookId, String title, String writer, String printer, String content, String section, String read) {
		this.bookId = bookId;
		this.title = title;
		this.writer = writer;
		this.printer = printer;
		this.content = content;
		this.section = section;
		this.read = read;
	}

	public String getTitle() {
		return title;
	}
	public String getWriter() {
		return writer;
	}
	public String getPrinter() {
		return printer;
	}
	public String getContent() {
		return content;
	}
}
