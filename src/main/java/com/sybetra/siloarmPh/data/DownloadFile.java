package com.sybetra.siloarmPh.data;

/**
 * The saved place in one downloaded title, kept as a Gson list in the preferences: the title, the
 * file and the position in seconds.
 */
public class DownloadFile {
	private String title = "";
	private String fileName = "";
	private int time;

	public DownloadFile() {
	}

	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getFileName() {
		return fileName;
	}
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
	public int getTime() {
		return time;
	}
	public void setTime(int time) {
		this.time = time;
	}
}
