/*
 * Holds one club board menu entry as five strings. ClubMenuAdapter reads it to choose a row label,
 * and GlobalBookFileList.SendCountDetail reads it to fill the bookid, subject and section pairs of
 * a count report.
 */
package com.sybetra.siloarmPh.data;

public class ClubMenu {
    /**
     * Each field starts as "", but the constructor replaces it with whatever it is given, null
     * included.
     */
    private String clubBoardId = "";
    private String clubBoardSubject = "";
    private String clubBoardRead = "";
    /**
     * Must hold an integer string, because ClubMenuAdapter.getView parses it to pick the label and
     * throws NumberFormatException otherwise.
     */
    private String clubBoardSection = "";
    private String clubBoardCount = "";

    public ClubMenu(String clubBoardId, String clubBoardSubject, String clubBoardRead, String clubBoardSection, String clubBoardCount) {
        this.clubBoardId = clubBoardId;
        this.clubBoardSubject = clubBoardSubject;
        this.clubBoardRead = clubBoardRead;
        this.clubBoardSection = clubBoardSection;
        this.clubBoardCount = clubBoardCount;
    }

    public String getClubBoardId() {
        return clubBoardId;
    }

    public void setClubBoardId(String clubBoardId) {
        this.clubBoardId = clubBoardId;
    }

    public String getClubBoardSubject() {
        return clubBoardSubject;
    }

    public void setClubBoardSubject(String clubBoardSubject) {
        this.clubBoardSubject = clubBoardSubject;
    }

    public String getClubBoardRead() {
        return clubBoardRead;
    }

    public void setClubBoardRead(String clubBoardRead) {
        this.clubBoardRead = clubBoardRead;
    }

    public String getClubBoardSection() {
        return clubBoardSection;
    }

    public void setClubBoardSection(String clubBoardSection) {
        this.clubBoardSection = clubBoardSection;
    }

    public String getClubBoardCount() {
        return clubBoardCount;
    }

    public void setClubBoardCount(String clubBoardCount) {
        this.clubBoardCount = clubBoardCount;
    }
}
