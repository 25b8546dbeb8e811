/*
 * Serializable data holder for one live entry: a number, a display name, a path and an optional
 * mcode.
 */
package com.sybetra.siloarmPh.data;

import java.io.Serializable;

/**
 * Its field names no, liveName and mcode match keys that SendCountDetail reads after Gson
 * serialization, so passing one as obj fills num, subject, menuname and mcode.
 */
public class LiveInfo implements Serializable{
    private int no;
	private String liveName;
    private String livePath;
    private String mcode;

    public LiveInfo() {
        
    }

    /**
     * Leaves mcode null; Gson omits it, so a count report falls back to the selected menu's code.
     */
    public LiveInfo(int no, String liveName, String livePath) {
        this.no = no;
        this.liveName = liveName;
        this.livePath = livePath;
    }

    public LiveInfo(int no, String liveName, String livePath, String mcode) {
        this.no = no;
        this.liveName = liveName;
        this.livePath = livePath;
        this.mcode = mcode;
    }

	public int getNo() {
		return no;
	}

	public void setNo(int no) {
		this.no = no;
	}

	public String getLiveName() {
		return liveName;
	}

	public void setLiveName(String liveName) {
		this.liveName = liveName;
	}

    public String getLivePath() {
		return livePath;
	}

	public void setLivePath(String livePath) {
		this.livePath = livePath;
	}
    public String getMcode() {
        return mcode;
    }

    public void setMcode(String mcode) {
        this.mcode = mcode;
    }
}
