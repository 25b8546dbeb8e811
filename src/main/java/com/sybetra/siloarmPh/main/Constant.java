package com.sybetra.siloarmPh.main;

import android.content.Context;

public class Constant {


    public static final int WAITTIME_FOR_BACKBUTTON = 3000; // 뒤로가기 시간차이
    public static final int WAITTIME_FOR_REPEATBUTTON = 15 * 1000; // 다시 듣기 시간차이

    /********** 웹에서 사용하는 변수들 **********/
    public static final String WEB_FOOTER = "?pone=ok&fromid=";
    public static final String START = "START";
    public static final String SUCCESS = "SUCCESS";
    public static final String ERROR_MEMBER_ID = "ERROR_MEMBER_ID";
    public static final String ERROR_NO_MEMBER_INFO = "ERROR_NO_MEMBER_INFO";
    public static final String END = "END";

    public static final String PREF = "SILOARM";

    public static final String APP_OS = "android";
    public static final String CLUBCODE = "dongari";

    public static final int MY_DATA_CHECK_CODE = 1234;

    /********** 인터넷 요청 URL **********/
    private static final String EN = "en";
    private static final String EN_COUNTRY_URL = "/sillib_ph";
    private static final String EN_COUNTRY_BASE_URL = "/ph";
    private static final String EN_URL = "http://www.ph-library.example:8080";

    private static final String IN = "in";
    private static final String IN_COUNTRY_URL = "/sillib_in";
    private static final String IN_COUNTRY_BASE_URL = "/in";
    private static final String IN_URL = "http://www.in-library.example:8080";

    private static final String MY = "my";
    private static final String MY_COUNTRY_URL = "/sillib_mm";
    private static final String MY_COUNTRY_BASE_URL = "/mm";
    private static final String MY_URL = "http://www.mm-library.example:8080";

    public static  String Foreign_Country_URL; // Repository
    public static  String Foreign_Country_URL_BASE; // Base Domain
    public static  String COUNTRYURL; // sillib + 국가코드
    public static  String COUNTRYBASEURL; // 국가코드
    public static  String COUNTRYTYPE; // 국가 구분값

    private static final String STREAMVIEW = "/rest/file/view/"; //  mp3/ml/dg 의 스트림값을 가져올 때 필요한 변수값 STREAMVIEW + 파일명
    private static final String STREAMOUTPUT = "/Repository/OUTPUT"; //  mp3/ml/dg 의 스트림 출력 경로

    // The setting siloarm.server (e.g. http://127.0.0.1:8000) points every server URL at this machine.
    private static String at(String url) {
        String server = System.getProperty("siloarm.server");
        return server == null || url == null ? url : url.replaceFirst("^http://[^/]+", server);
    }

    public static String getURLStreamView(Context context) {
        String url ;
        if(COUNTRYTYPE.equals(EN))
            url = EN_URL + STREAMVIEW;
        else if(COUNTRYTYPE.equals(IN))
            url = IN_URL + STREAMVIEW;
        else if(COUNTRYTYPE.equals(MY))
            url = MY_URL + STREAMVIEW;
        else
           return null;

        return at(url);
    }

    public static String getURLStreamOutPut(Context context) {
        String url ;
        if(COUNTRYTYPE.equals(EN))
            url = EN_URL + STREAMOUTPUT;
        else if(COUNTRYTYPE.equals(IN))
            url = IN_URL + STREAMOUTPUT;
        else if(COUNTRYTYPE.equals(MY))
            url = MY_URL + STREAMOUTPUT;
        else
            return null;

        return at(url);
    }

    public static void setLanguageUrl(String countryValue) {

        COUNTRYTYPE = countryValue;

        if(COUNTRYTYPE.equals(EN)) {
            Foreign_Country_URL = "http://www.ph-library.example:18080";
            Foreign_Country_URL_BASE = "http://www.ph-library.example";
            COUNTRYURL = EN_COUNTRY_URL;
            COUNTRYBASEURL = EN_COUNTRY_BASE_URL;

        } else if(COUNTRYTYPE.equals(IN)) {
            Foreign_Country_URL = "http://www.in-library.example:18080";
            Foreign_Country_URL_BASE = "http://www.in-library.example";
            COUNTRYURL = IN_COUNTRY_URL;
            COUNTRYBASEURL = IN_COUNTRY_BASE_URL;

        } else if(COUNTRYTYPE.equals(MY)) {
            Foreign_Country_URL = "http://www.mm-library.example:18080";
            Foreign_Country_URL_BASE = "http://www.mm-library.example";
            COUNTRYURL = MY_COUNTRY_URL;
            COUNTRYBASEURL = MY_COUNTRY_BASE_URL;

        }
        Foreign_Country_URL = at(Foreign_Country_URL);
        Foreign_Country_URL_BASE = at(Foreign_Country_URL_BASE);
    }

    public static final String URL_LIVECOUNT = "/admin/livecount.php"; // 라이브러리 접속카운트
    public static final String URL_COUNT_DETAIL = "/count_detail.php"; // 라이브러리 헤더
    public static final String URL_CONTINUE = "/continue.php"; // 라이브러리 연속재생 저장
    public static final String URL_DOWNZIP = at("http://www.downlink-host.example/downlink/"); // 동아리 zip 파일 다운로드

    // 신동아리 URL
    public static final String URL_AUTHLOGIN = "/memberAuthNumberLogin"; // 01. 인증번호 email 전송 및 검증 (POST)
    public static final String URL_KEYLOGIN = "/memberKeyLogin"; // 02. 자동 로그인 (POST)
    public static final String URL_LOGIN = "/memberLogin"; // 03. 로그인 (POST)
    public static final String URL_MENU = "/menuList"; // 04. 메뉴 (POST)
    public static final String URL_CLUBLIST = "/clubList"; // 05. 동아리 리스트 (POST)
    public static final String URL_CLUBINFO = "/clubInfo"; // 06. 동아리 정보 (POST)
    public static final String URL_BOOKLIST = "/bookList"; // 07. 동아리책 리스트 (POST)
    public static final String URL_BOOKDETAIL = "/bookInfo"; // 08. 동아리책 정보 (POST)
    public static final String URL_BOOKCOUNT = "/bookStreaming"; // 09. 동아리책 재생 (POST)

    public static final String URL_MYCLUBLIST = "/mylib/clubList"; // 10. 내서재 리스트 (POST)
    public static final String URL_MARKADD = "/insertMyClub"; // 11. 동아리 리스트 마크 추가 (POST)
    public static final String URL_MARKDEL = "/deleteMyClub"; // 12. 동아리 리스트 마크 삭제 (POST)
    public static final String URL_BOOKMARK = "/mylib/bookmarkList"; // 13. 책마크 (POST)
    public static final String URL_INSERTMARK = "/mylib/setBookmark"; // 14. 책마크 추가 (POST)
    public static final String URL_DELETEMARK = "/mylib/deleteBookmark"; // 15. 책마크 삭제 (POST)
    public static final String URL_RECENT = "/mylib/lastListenList"; // 16. 최근 들은 책 리스트 (POST)

    public static final String URL_CLUBBOARDLIST = "/clubBoardList"; // 45. 게시글 리스트 (POST)

    public static final String URL_MBOARD_INFO = "/mboard/mboardinfo.php"; // 46. 음성게시글 정보 (POST)
    public static final String URL_MBOARD_COMENT = "/mboard/mboard_coments.php"; // 47. 코멘트 등록 (POST)
    public static final String URL_MBOARD_FILE_URL = "/mboard/mboard_down_file_move.php"; // 48. 파일다운로드 (POST)
    public static final String URL_MBOARD_UPLOAD = "/mboard/mboard_ok.php"; // 49. 음성게시글 저장 (POST)
    public static final String URL_MBOARD_EDIT = "/mboard/mboard_edit.php"; // 50. 음성게시글 수정 (POST)
    public static final String URL_MBOARD_DELETE = "/mboard/mbdelete.php"; // 51. 음성게시글 삭제 (POST)
    public static final String URL_MBOARD_INFO_CONTENTS = "/mboard/mboardinfocontents.php"; // 52. 음성게시글 정보 콘텐츠 (POST)

    public static final String URL_VBOARD_INFO = "/vboard/vboardinfo.php"; // 53. 영상게시글 정보 (POST)
    public static final String URL_VBOARD_UPLOAD = "/vboard/vboard_ok.php"; // 54. 영상게시글 저장 (POST)
    public static final String URL_VBOARD_EDIT = "/vboard/vboard_edit.php"; // 55. 영상게시글 수정 (POST)
    public static final String URL_VBOARD_DELETE = "/vboard/vbdelete.php"; // 56. 영상게시글 삭제 (POST)

}
