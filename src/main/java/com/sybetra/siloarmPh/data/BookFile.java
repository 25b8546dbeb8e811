package com.sybetra.siloarmPh.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One file of a book. It goes to the players in a Parcelable list.
 * GlobalBookFileList.SendCountDetail reads bookFileId, fileIdx and fileSubject by name from its
 * Gson JSON, so those field names must stay. The constructor stores each argument unchanged, null
 * included.
 */
public class BookFile implements Parcelable {
	private String bookFileId = "";
	private String fileIdx = "";
	private String fileName = "";
	private String fileTime = "";
	private String fileSubject = "";
	private String fileId = "";
	private String fileSize = "";

	public BookFile(String bookFileId, String fileIdx, String fileName, String fileTime, String fileSubject, String fileId, String fileSize) {
		this.bookFileId = bookFileId;
		this.fileIdx = fileIdx;
		this.fileName = fileName;
		this.fileTime = fileTime;
		this.fileSubject = fileSubject;
		this.fileId = fileId;
		this.fileSize = fileSize;
	}

	protected BookFile(Parcel in) {
		bookFileId = in.readString();
		fileIdx = in.readString();
		fileName = in.readString();
		fileTime = in.readString();
		fileSubject = in.readString();
		fileId = in.readString();
		fileSize = in.readString();
	}

	public static final Creator<BookFile> CREATOR = new Creator<BookFile>() {
		@Override
		public BookFile createFromParcel(Parcel in) {
			return new BookFile(in);
		}

		@Override
		public BookFile[] newArray(int size) {
			return new BookFile[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(bookFileId);
		dest.writeString(fileIdx);
		dest.writeString(fileName);
		dest.writeString(fileTime);
		dest.writeString(fileSubject);
		dest.writeString(fileId);
		dest.writeString(fileSize);
	}

	public String getBookFileId() {
		return bookFileId;
	}
	public String getFileIdx() {
		return fileIdx;
	}
	public String getFileName() {
		return fileName;
	}
	public String getFileSubject() {
		return fileSubject;
	}
	public String getFileId() {
		return fileId;
	}
}
