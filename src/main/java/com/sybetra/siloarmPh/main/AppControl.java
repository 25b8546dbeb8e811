package com.sybetra.siloarmPh.main;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.TypedValue;

import com.sybetra.siloarmPh.R;

public class AppControl {

    public static final String GCM_Project_ID = "YOUR_GCM_PROJECT_ID";
    public static Boolean CONTINUE_YN = true; // 연속 재생 여부
    public static Boolean LTE_YN = true; // true 면 lte 사용 가능
    public static Boolean PUSH_YN = true; // true면 푸쉬 받음
    public static String SIL_SORTTARGET = "DESC"; // 리스트의 정렬 타겟설정 (등록일자 : DATE, 조회수 : HITS, 가나다라순 : TITLE)
    public static String SIL_SORTTYPE = "DESC"; // 리스트의 등록일자 정렬 방법 (오름 : ASC, 내림 : DESC)
    public static float PlaySpeed_Info = 1.0f; // 음성 설명 재생 속도

    public static final int PITCHMIN = -12;
    public static final int PITCHMAX = 12;
    public static int NA_Playable = 0;
    public static int PlaySpeed = 50; // 설정 플레이 속도 ( Android 기본 1.0이 중간값으로 설정되고, 50을 기본값으로 가진다.
    public static int SIL_LIST_SIZE = 20;
    public static int RECENT_LIST_SIZE = 20;

    public static int NA_FONT_SIZE = 28; // 폰트 사이즈

    public static int pushSeq = 0;

    public static String member_key = "";
    public static String member_id; // 사용자 로그인 아이디
    public static String registration_Id = ""; // 푸쉬 아이디
    public static String DEVICE_NAME = ""; // 기기 모델명


    public static int onDepth = 0;

    public static void mAlert(Context _context, String _msg){
        AlertDialog.Builder builder = new AlertDialog.Builder(_context);

        builder.setMessage(_msg)
                .setPositiveButton(R.string.common_ok,
                        new DialogInterface.OnClickListener(){
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
        builder.show();

    }

    public static int dpTopx(int _value, Context _context){
        return (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, _value, _context.getResources().getDisplayMetrics());
    }
}
