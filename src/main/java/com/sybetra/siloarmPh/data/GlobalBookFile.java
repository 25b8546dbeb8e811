/*
 * Stores one file's seven text fields, set one at a time through setters; getFileSubject is the
 * only way to read any of them back.
 */
package com.sybetra.siloarmPh.data;

/**
 * One file of the current news book, kept in GlobalBookFileList. The fields match BookFile and
 * start as "".
 */
public class GlobalBookFile {
	/**
	 * Each field stays "" until its setter runs, and a setter given null stores null, so
	 * getFileSubject may return null.
	 */
	private String bookFileId = "";
	private String fileIdx = "";
	private String fileName = "";
	private String fileTime = "";
	private String fileSubject = "";
	private String fileId = "";
	private String fileSize = "";

	public GlobalBookFile() {
	}

	public void setBookFileId(String bookFileId) {
		this.bookFileId = bookFileId;
	}
	public void setFileIdx(String fileIdx) {
		this.fileIdx = fileIdx;
	}
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
	public void setFileTime(String fileTime) {
		this.fileTime = fileTime;
	}
	public String getFileSubject() {
		return fileSubject;
	}
	public void setFileSubject(String fileSubject) {
		this.fileSubject = fileSubject;
	}
	public void setFileId(String fileId) {
		this.fileId = fileId;
	}
	public void setFileSize(String fileSize) {
		this.fileSize = fileSize;
	}
}
