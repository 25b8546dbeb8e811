/*
 * Acts as the app's Application object, holding the menu, book and club entry currently selected,
 * and sends a usage count report built from them. Screens store a selection through the setters.
 * SendCountDetail reads the selections back through the context's application context, merges them
 * with fields taken from an optional object, and adds the user id, action and device model. It
 * then sends the pairs from a new thread, and the server result is handed to the Handler only to
 * be logged.
 */
package com.sybetra.siloarmPh.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import androidx.multidex.MultiDexApplication;

import com.google.gson.Gson;
import com.sybetra.siloarmPh.conn.HttpConnPost;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class GlobalBookFileList extends MultiDexApplication {
	private List<GlobalBookFile> list;
    /**
     * Created when the class is initialized, so it posts to the Looper of that thread, and the
     * result log runs there.
     */
    private static Handler mHandler = new Handler();
    /**
     * Both static fields are replaced on each SendCountDetail call rather than declared per call;
     * info_json is read again after the obj branch, where an empty object makes menuname and mcode
     * fall back to menu_info.
     */
    private static ArrayList<NameValuePair> valuePairs;
    private static JSONObject info_json = new JSONObject();

	/**
	 * All three start null; a null here changes what SendCountDetail sends rather than failing it.
	 */
	private MyMenu menu_info = null;
	private MyBook book_info = null;
    private ClubMenu club_info = null;

	public List<GlobalBookFile> getList() {
		return list;
	}

	public void setList(List<GlobalBookFile> list) {
		this.list = list;
	}

	public void setMenu_info(MyMenu menu_info) {
		this.menu_info = menu_info;
	}

	public void setBook_info(MyBook book_info) {
		this.book_info = book_info;
	}

    public void setClub_info(ClubMenu club_info) {
        this.club_info = club_info;
    }

	public MyMenu getMenu_info() {
		return menu_info;
	}

	public MyBook getBook_info() {
		return book_info;
	}

    public ClubMenu getClub_info() {
        return club_info;
    }

    /**
     * The application context must be a GlobalBookFileList, or the cast throws ClassCastException.
     * obj may be null or anything Gson turns into a JSON object; if it becomes something else, the
     * JSONException skips sending entirely. The method returns at once, since the request runs on
     * a new thread.
     */
    public static void SendCountDetail(final Context context, Object obj, final String action) {
        MyMenu menu_info;
        MyBook book_info;
        ClubMenu club_info = null;

        if(((GlobalBookFileList)context.getApplicationContext()).getMenu_info() != null) {
            menu_info = ((GlobalBookFileList)context.getApplicationContext()).getMenu_info();
            Log.i("-------", "menu_info : "+new Gson().toJson(((GlobalBookFileList)context.getApplicationContext()).getMenu_info()));
        } else {
            // With no menu selected, a placeholder menu filled with "mainsearch" values is used,
            // so menu_info is non-null from here on, which the menuname step relies on.
            menu_info = new MyMenu(null, "mainsearch", "mainsearch", null, "mainsearch", "mainsearch", "mainsearch", null, null, null, null);
            Log.i("-------", "menu_info : "+new Gson().toJson(menu_info));
        }

        if(((GlobalBookFileList)context.getApplicationContext()).getBook_info() != null) {
            book_info = ((GlobalBookFileList)context.getApplicationContext()).getBook_info();
            Log.i("-------", "book_info : "+new Gson().toJson(((GlobalBookFileList)context.getApplicationContext()).getBook_info()));
        } else {
            book_info = null;
        }

        if(((GlobalBookFileList)context.getApplicationContext()).getClub_info() != null) {
            club_info = ((GlobalBookFileList)context.getApplicationContext()).getClub_info();
            Log.i("-------", "club_info : "+new Gson().toJson(((GlobalBookFileList)context.getApplicationContext()).getClub_info()));
        }

        if(obj != null)
            Log.i("-------", action+" : "+new Gson().toJson(obj));

        try {
            valuePairs = new ArrayList<NameValuePair>();

            if(obj != null) {
                // obj goes through Gson into a JSONObject so its fields can be read by name
                // whatever its class. Gson omits null fields by default, so isNull is true for
                // absent and null fields alike. Example: a LiveInfo with no 3, liveName "News" and
                // no mcode gives num "3" through the no key, subject "News" and menuname "News",
                // while mcode falls back to the menu.
                info_json = new JSONObject(new Gson().toJson(obj));
                // Each of bookid, num and subject takes the first non-empty candidate in order;
                // for bookid the selected book's id comes before bookFileId but after the object's
                // own bookid.
                if (!info_json.isNull("bookid") && info_json.getString("bookid").length() > 0) {
                    valuePairs.add(new BasicNameValuePair("bookid", info_json.getString("bookid")));
                } else if (book_info != null && book_info.getBookId() != null && book_info.getBookId().length() > 0 && !book_info.getBookId().equals("null")) {
                    valuePairs.add(new BasicNameValuePair("bookid", book_info.getBookId()));
                } else if (!info_json.isNull("bookFileId") && info_json.getString("bookFileId").length() > 0) {
                    valuePairs.add(new BasicNameValuePair("bookid", info_json.getString("bookFileId")));
                }

                if (!info_json.isNull("num") && info_json.getString("num").length() > 0) {
                    valuePairs.add(new BasicNameValuePair("num", info_json.getString("num")));
                } else if (!info_json.isNull("no") && info_json.getString("no").length() > 0) {
                    valuePairs.add(new BasicNameValuePair("num", info_json.getString("no")));
                } else if (!info_json.isNull("fileIdx") && info_json.getString("fileIdx").length() > 0) {
                    valuePairs.add(new BasicNameValuePair("num", info_json.getString("fileIdx")));
                }

                if (!info_json.isNull("subject") && info_json.getString("subject").length() > 0) {
                    valuePairs.add(new BasicNameValuePair("subject", info_json.getString("subject")));
                } else if (!info_json.isNull("liveName") && info_json.getString("liveName").length() > 0) {
                    valuePairs.add(new BasicNameValuePair("subject", info_json.getString("liveName")));
                } else if (!info_json.isNull("fileSubject") && info_json.getString("fileSubject").length() > 0) {
                    valuePairs.add(new BasicNameValuePair("subject", info_json.getString("fileSubject")));
                }
            } else {
                // Without obj, num and subject come from the selected menu's index and name.
                info_json = new JSONObject();

                // Throughout, a value that is null, empty or the literal text "null" counts as
                // missing and is left out.
                if(menu_info != null && menu_info.getMenuIdx() != null && menu_info.getMenuIdx().length() > 0 && !menu_info.getMenuIdx().equals("null")) {
                    valuePairs.add(new BasicNameValuePair("num", menu_info.getMenuIdx()));
                }

                if(menu_info != null && menu_info.getMenuName() != null && menu_info.getMenuName().length() > 0 && !menu_info.getMenuName().equals("null")) {
                    valuePairs.add(new BasicNameValuePair("subject", menu_info.getMenuName()));
                }
            }

            // A missing member id still sends userid, as an empty string.
            SharedPreferences sharedPreferences = context.getSharedPreferences("SILOARM", MODE_PRIVATE);
            String userId = sharedPreferences.getString("member_id", "");
            valuePairs.add(new BasicNameValuePair("userid", userId));

			valuePairs.add(new BasicNameValuePair("action", action));

            // A liveName in obj overrides the menu name as menuname.
            if (info_json.isNull("liveName")) {
                if(menu_info.getMenuName() != null && menu_info.getMenuName().length() > 0 && !menu_info.getMenuName().equals("null")) {
                    valuePairs.add(new BasicNameValuePair("menuname", menu_info.getMenuName()));
                }
            } else {
                valuePairs.add(new BasicNameValuePair("menuname", info_json.getString("liveName")));
            }

            if (info_json.isNull("mcode")) {
                if(menu_info != null && menu_info.getMenuCode() != null && menu_info.getMenuCode().length() > 0 && !menu_info.getMenuCode().equals("null")) {
                    valuePairs.add(new BasicNameValuePair("mcode", menu_info.getMenuCode()));
                }
            }else{
                valuePairs.add(new BasicNameValuePair("mcode", info_json.getString("mcode")));
            }

            if(menu_info != null && menu_info.getMenuUpper() != null && menu_info.getMenuUpper().length() > 0 && !menu_info.getMenuUpper().equals("null")) {
                valuePairs.add(new BasicNameValuePair("mocode", menu_info.getMenuUpper()));
            }

            if(menu_info != null && menu_info.getMenuSection() != null && menu_info.getMenuSection().length() > 0 && !menu_info.getMenuSection().equals("null")) {
                valuePairs.add(new BasicNameValuePair("section", menu_info.getMenuSection()));
            }

            if(menu_info != null && menu_info.getMenuType() != null && menu_info.getMenuType().length() > 0 && !menu_info.getMenuType().equals("null")) {
                valuePairs.add(new BasicNameValuePair("mtype", menu_info.getMenuType()));
            }

			if(menu_info != null && menu_info.getMenuLib() != null && menu_info.getMenuLib().length() > 0 && !menu_info.getMenuLib().equals("null")) {
                valuePairs.add(new BasicNameValuePair("libname", menu_info.getMenuLib()));
            }

            valuePairs.add(new BasicNameValuePair("os", "android"));

            valuePairs.add(new BasicNameValuePair("machine", Build.MODEL));

            // Book pairs and then club pairs are appended after the object and menu ones, so
            // bookid, subject and section can appear more than once with different values, in the
            // order object, menu, book, club.
            if(book_info != null) {
                if (book_info != null && book_info.getBookId() != null && book_info.getBookId().length() > 0 && !book_info.getBookId().equals("null")) {
                    valuePairs.add(new BasicNameValuePair("bookid", book_info.getBookId()));
                }

                if(book_info != null && book_info.getTitle() != null && book_info.getTitle().length() > 0 && !book_info.getTitle().equals("null")) {
                    valuePairs.add(new BasicNameValuePair("subject", book_info.getTitle()));
                }

                if(book_info != null && book_info.getSection() != null && book_info.getSection().length() > 0 && !book_info.getSection().equals("null")) {
                    valuePairs.add(new BasicNameValuePair("section", book_info.getSection()));
                }

                if(book_info != null && book_info.getLib() != null && book_info.getLib().length() > 0 && !book_info.getLib().equals("null")) {
                    valuePairs.add(new BasicNameValuePair("libname", book_info.getLib()));
                }
            }

            if(club_info != null) {
                if (club_info != null && club_info.getClubBoardId() != null && club_info.getClubBoardId().length() > 0 && !club_info.getClubBoardId().equals("null")) {
                    valuePairs.add(new BasicNameValuePair("bookid", club_info.getClubBoardId()));
                }

                if(club_info != null && club_info.getClubBoardSubject() != null && club_info.getClubBoardSubject().length() > 0 && !club_info.getClubBoardSubject().equals("null")) {
                    valuePairs.add(new BasicNameValuePair("subject", club_info.getClubBoardSubject()));
                }

                if(club_info != null && club_info.getClubBoardSection() != null && club_info.getClubBoardSection().length() > 0 && !club_info.getClubBoardSection().equals("null")) {
                    valuePairs.add(new BasicNameValuePair("section", club_info.getClubBoardSection()));
                }
            }

            // The HTTP call runs off the calling thread, with this call's pairs. Only its result is
            // handed back through mHandler.
            final ArrayList<NameValuePair> pairs = valuePairs;
            new Thread(new Runnable() {
                public void run() {
                    final String result = HttpConnPost.httpConnGet(pairs, "/count_detail.php", context);
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            Log.i("------- ", result);
                        }
                    });
                }
            }).start();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
