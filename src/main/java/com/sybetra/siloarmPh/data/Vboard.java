package com.sybetra.siloarmPh.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One voice post, filled by Gson from the server's JSON, so the field names are the server's keys;
 * SendCountDetail reads bookid, num and subject by name. rtime is the length in seconds as text.
 * It goes to the player in a Parcelable list.
 */
public class Vboard implements Parcelable {
	private String num = "";
	private String id = "";
	private String bookid = "";
	private String subject = "";
	private String writer = "";
	private String createdate = "";
	private String fileid = "";
	private String rtime = "";

	protected Vboard(Parcel in) {
		num = in.readString();
		id = in.readString();
		bookid = in.readString();
		subject = in.readString();
		writer = in.readString();
		createdate = in.readString();
		fileid = in.readString();
		rtime = in.readString();
	}

	public static final Creator<Vboard> CREATOR = new Creator<Vboard>() {
		@Override
		public Vboard createFromParcel(Parcel in) {
			return new Vboard(in);
		}

		@Override
		public Vboard[] newArray(int size) {
			return new Vboard[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(num);
		dest.writeString(id);
		dest.writeString(bookid);
		dest.writeString(subject);
		dest.writeString(writer);
		dest.writeString(createdate);
		dest.writeString(fileid);
		dest.writeString(rtime);
	}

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
	public String getFileid() {
		return fileid;
	}
	public String getRtime() {
		return rtime;
	}
}
