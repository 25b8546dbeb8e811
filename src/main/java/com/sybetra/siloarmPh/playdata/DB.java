/*
 * Defines the RECENTLY SQLite table: its name, its create and drop statements, and an enum whose
 * constant names become the column names.
 */
package com.sybetra.siloarmPh.playdata;

import android.provider.BaseColumns;

public interface DB {


    public interface RECENTLY extends BaseColumns {

        public static final String TABLE = "RECENTLY";
        public static final String DROP = "DROP TABLE IF EXISTS RECENTLY";
        /**
         * Each column name is the name of an INDEX constant, so renaming a constant renames the
         * column; _id is the BaseColumns key. If an insert leaves them out, R_LINE and R_TYPE
         * default to 0 and R_CHARSET to 'EUC-KR'. Every other non-key column is NOT NULL, so an
         * insert without it fails.
         */
        public static final String CREATE =
                "CREATE TABLE " + RECENTLY.TABLE + "("
                        + INDEX._id + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + INDEX.B_ID + " TEXT NOT NULL,"
                        + INDEX.R_TITLE + " TEXT NOT NULL,"
                        + INDEX.R_CATEGORY + " TEXT NOT NULL,"
                        + INDEX.R_PAGE + " INTEGER NOT NULL,"
                        + INDEX.R_LINE + " INTEGER DEFAULT 0,"
                        + INDEX.R_TEXT + " TEXT NOT NULL,"
                        + INDEX.R_FILENAME + " TEXT NOT NULL,"
                        + INDEX.R_TYPE + " INTEGER DEFAULT 0,"
                        + INDEX.R_CHARSET + " TEXT DEFAULT 'EUC-KR',"
                        + INDEX.R_DATE + " LONG NOT NULL);";

        public enum INDEX {
            _id,
            B_ID,
            R_TITLE,
            R_CATEGORY,
            R_PAGE,
            R_LINE,
            R_TEXT,
            R_FILENAME,
            R_TYPE,
            R_CHARSET,
            R_DATE
        }

    }

}
