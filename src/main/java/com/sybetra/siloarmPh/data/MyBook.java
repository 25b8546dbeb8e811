/*
 * Carries a book's nine text fields between screens: the constructor or the Parcel constructor
 * fills them, writeToParcel flattens them, and CREATOR rebuilds a copy on the receiving side. The
 * title is the only field that can change afterwards.
 */
package com.sybetra.siloarmPh.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One book of a list. It goes through intents in a Parcelable list and is kept as
 * GlobalBookFileList's book_info, which SendCountDetail reads. The constructor stores each
 * argument unchanged, null included.
 */
public class MyBook implements Parcelable {
	private String menuCode = "";
	private String bookId = "";
	private String title = "";
	private String writer = "";
	private String printer = "";
	private String content = "";
	private String section = "";
	private String read = "";
	private String lib = "";

	public MyBook(String menuCode, String bookId, String title, String writer, String printer, String content, String section, String read, String lib) {
		this.menuCode = menuCode;
		this.bookId = bookId;
		this.title = title;
		this.writer = writer;
		this.printer = printer;
		this.content = content;
		this.section = section;
		this.read = read;
		this.lib = lib;
	}

	/**
	 * Reads the strings in exactly the order writeToParcel writes them; changing the order, or
	 * adding a field in only one of the two, shifts every later value into the wrong field.
	 */
	protected MyBook(Parcel in) {
		menuCode = in.readString();
		bookId = in.readString();
		title = in.readString();
		writer = in.readString();
		printer = in.readString();
		content = in.readString();
		section = in.readString();
		read = in.readString();
		lib = in.readString();
	}

	/**
	 * Android finds this public static CREATOR by name when it unparcels a MyBook, for example
	 * from a Parcelable list extra.
	 */
	public static final Creator<MyBook> CREATOR = new Creator<MyBook>() {
		@Override
		public MyBook createFromParcel(Parcel in) {
			return new MyBook(in);
		}

		@Override
		public MyBook[] newArray(int size) {
			return new MyBook[size];
		}
	};

	@Override
	public int describeContents() {
		// Returns 0 because only strings are written, never file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(menuCode);
		dest.writeString(bookId);
		dest.writeString(title);
		dest.writeString(writer);
		dest.writeString(printer);
		dest.writeString(content);
		dest.writeString(section);
		dest.writeString(read);
		dest.writeString(lib);
	}

	public String getMenuCode() {
		return menuCode;
	}
	public String getBookId() {
		return bookId;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getSection() {
		return section;
	}
	public String getLib() {
		return lib;
	}
}
