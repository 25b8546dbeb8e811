package com.sybetra.siloarmPh.data;

/**
 * One song of a song search, filled by Gson from the server's JSON, so the field names are the
 * server's keys; SendCountDetail reads num and subject by name.
 */
public class SingFile {
	private int num;
	private String subject = "";
	private String singer = "";
	private String writer = "";
	private String songwriter = "";
	private String content = "";
	private String fileid = "";

	public int getNum() {
		return num;
	}
	public String getSubject() {
		return subject;
	}
	public String getSinger() {
		return singer;
	}
	public String getWriter() {
		return writer;
	}
	public String getSongwriter() {
		return songwriter;
	}
	public String getContent() {
		return content;
	}
	public String getFileid() {
		return fileid;
	}
}
