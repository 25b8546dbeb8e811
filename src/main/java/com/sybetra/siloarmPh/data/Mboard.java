package com.sybetra.siloarmPh.data;

import java.io.Serializable;

/**
 * One post of the voice board, filled by Gson from the server's JSON, so the field names are the
 * server's keys; SendCountDetail reads bookid, num and subject by name. It goes through intents as
 * a Serializable extra, so it must not also be Parcelable, or putExtra would be ambiguous.
 */
public class Mboard implements Serializable {
	private String num = "";
	private String id = "";
	private String bookid = "";
	private String subject = "";
	private String writer = "";
	private String createdate = "";
	private String filename = "";
	private String contents = "";
	private String comentsnum = "";
	private String coments = "";

	public String getNum() {
		return num;
	}
	public String getId() {
		return id;
	}
	public String getBookid() {
		return bookid;
	}
	public String getSubject() {
		return subject;
	}
	public String getWriter() {
		return writer;
	}
	public String getCreatedate() {
		return createdate;
	}
	public String getFilename() {
		return filename;
	}
	public String getContents() {
		return contents;
	}
	public String getComentsnum() {
		return comentsnum;
	}
	public String getComents() {
		return coments;
	}
}
