/*
 * Static helpers for an Android app: file deletion and search, navigation to the top menu,
 * accessibility announcements and focus events, input and password checks, text-encoding
 * detection, device-model and root checks, dialogs, toasts, connectivity, app version and launcher
 * badge. The only mutable shared state is isLogging, which logging reads, plus constants used by
 * the root check. getCharsetFromTextFile falls back to a byte scan when getCharsetFromBOM returns
 * "ANSI". checkingPassword builds on checkingPasswordCount, which calls
 * inputTextTypeCheckingResult, and vResize relies on the model checks.
 */
package com.sybetra.siloarmPh.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.sybetra.siloarmPh.R;
import com.sybetra.siloarmPh.main.AppControl;
import com.sybetra.siloarmPh.main.MenuList;

import java.io.File;
import java.io.FileInputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;

public class NeoUtils {


     /**
      * Gates logging(); as a static boolean it starts false, so debug output stays off until
      * something sets it.
      */
     public static boolean isLogging;

   /**
    * Children are always removed depth-first, but the directory itself only when v_DeleteRoot is
    * true, so passing false empties a folder and keeps it.
    */
   public static void DeleteRecursive(File v_Path, boolean v_DeleteRoot) {
		if (v_Path.isDirectory()) {

			File[] children = v_Path.listFiles();

			for (File child : children) {
				DeleteRecursive(child, true);
			}

			if (v_DeleteRoot) {
				v_Path.delete();
			}

			Log.e("", v_Path + " was deleted");

		} else {
			File to = new File(v_Path.getPath() + v_Path.getName()	+ System.currentTimeMillis());

			// Deletion goes through the new name, so if renameTo fails, delete targets a path that
			// does not exist and the original file stays.
			v_Path.renameTo(to);
			to.delete();

			Log.e("", v_Path + " was deleted");
		}
	}

	/**
	 * FLAG_ACTIVITY_CLEAR_TOP finishes activities above an existing MenuList in the task instead
	 * of stacking a second one.
	 */
	public static void goTopMenu(Context context) {
		Intent intent = new Intent(context, MenuList.class);
		intent.putExtra("MENUCODE", "top");
		intent.putExtra("MENUTITLE", context.getString(R.string.menu_main));
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(intent);
	}

	/**
	 * Returns the path, relative to filePath, of the first file ending in "." + ext found
	 * depth-first in listing order, or "" when there is none or filePath is a plain file. filePath
	 * must end with "/" because subfolder paths are built by concatenation; e.g. "/x/" with ext
	 * "epub" and file /x/d/a.epub gives "d/a.epub".
	 */
	public static String FindFileInFolderWithExt(String filePath, String ext) {

		File file = new File(filePath);

		if (file.exists()) {
			if (!file.isFile()) {
				File[] files = file.listFiles();

				for (File tempFile : files) {
					if (tempFile.isFile()) {
						if (tempFile.getName().endsWith("." + ext))
							return tempFile.getName();
					} else {
						String addPath = FindFileInFolderWithExt(filePath + tempFile.getName() + "/",ext);
						// An empty result means the subfolder had no match, so the loop moves on
						// to the next entry.
						if (addPath.length() > 0)
							return tempFile.getName() + "/" + addPath;
					}
				}
			}
		}
		return "";
	}

	/**
	 * The text is sent as an announcement event only while an accessibility service is enabled;
	 * otherwise nothing is sent.
	 */
	public static void readingVoice(Context tContext, String voice) {
		AccessibilityManager m = (AccessibilityManager) tContext.getSystemService(
				Context.ACCESSIBILITY_SERVICE);

		if ( m.isEnabled() ) {
			AccessibilityEvent e = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_ANNOUNCEMENT);
			e.getText().add(voice);
			m.sendAccessibilityEvent(e);
		}
	}

	public static boolean inputTextTypeCheckingResult(Context tContext, EditText input, String regpat){
		return inputTextTypeCheckingResult(tContext, input, regpat, "");
	}

	/**
	 * String.matches requires the whole text to match regpat. On a mismatch a non-empty alertMsg
	 * is logged and shown through AppControl.mAlert, while an empty one keeps the check silent, as
	 * the password counter relies on.
	 */
	public static boolean inputTextTypeCheckingResult(Context tContext, EditText input, String regpat, String alertMsg){
		boolean isOk = true;

		if(!input.getText().toString().matches(regpat)){
			isOk = false;
			if(!alertMsg.equals("")){
				Log.e("", alertMsg);
				AppControl.mAlert(tContext, alertMsg);
			}

		}

		return isOk;
	}

	public static boolean checkingPassword(Context tContext, EditText input){
		boolean isOk = false;
		/*
		 * 비밀번호 패턴 체크 시작
			 1. 비밀번호는 6~16자리 이상 , 특수문자,영문,숫자 중 두가지 이상 조합이여야 한다.
		*/

		if (checkingPasswordCount(tContext, input) >= 2)
			isOk = true;

		return isOk;
	}

	/**
	 * Counts how many of three classes occur in the input (letters, digits, listed symbols), each
	 * at most once; a length outside 6..16 gives 0. Example: "abc123" gives 2, which
	 * checkingPassword accepts, while "abcdef" gives 1.
	 */
	public static int checkingPasswordCount(Context tContext, EditText input){
		int cnt = 0;

		if(input.getText().length() >= 6 && input.getText().length() <= 16){

			if(inputTextTypeCheckingResult(tContext, input, "^.*[a-zA-Z].*$")){
				Log.e("", "Password Type="+"^.*[a-zA-Z].*$");
				cnt++;
			}

			if(inputTextTypeCheckingResult(tContext, input, "^.*[0-9].*$")){
				Log.e("", "Password Type="+"^.*[0-9].*$");
				cnt++;
			}

			// The commas inside the brackets are set members too, so a comma also counts as a
			// symbol.
			if(inputTextTypeCheckingResult(tContext, input, "^.*[!,@,#,$,%,\\^,&,*,\\(,\\),?,_,-,~,\\+,\\|].*$")){
				Log.e("", "Password Type="+"^.*[!,@,#,$,%,\\^,&,*,\\(,\\),?,_,-,~,\\+,\\|].*$");
				cnt++;
			}

		}

		return cnt;
	}

	/**
	 * A missing manager reads as disabled instead of throwing.
	 */
	public static boolean	isEnableAccessibility(Context tContext){
		boolean isEnalbe = false;
		AccessibilityManager m = (AccessibilityManager) tContext.getSystemService(Context.ACCESSIBILITY_SERVICE);

		if (m!=null)
			isEnalbe = m.isEnabled();

		return isEnalbe;

	}

	public static void SendAccessibiltiyEvent(Context tContext, View view, int eventType){
		if (isEnableAccessibility(tContext)){
			view.sendAccessibilityEvent(eventType);
		}
	}

	/**
	 * Both the accessibility-focus and the view-focus events are sent, and only while
	 * accessibility is enabled.
	 */
	public static void SendAccessibiltiyEvent4Focused(Context tContext, View view){
		if (isEnableAccessibility(tContext)){
			view.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED);
			view.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
		}
	}

	/**
	 * Unlike the two methods above, this sends its events without checking isEnableAccessibility;
	 * input focus is requested first, then hover-enter and accessibility-focus follow.
	 */
	public static void grabAccessibilityFocus(View view){

		view.requestFocus();
		view.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_HOVER_ENTER);
		view.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED);
	}




	/**
	 * A null value becomes "". Only the &quot; entity is converted.
	 */
	public static String changeJsonDataToText(String Data){
		if (Data == null) Data = "";

		return Data.replace("&quot;", "\"");
	}

	/**
	 * Compares the leading bytes with byte-order marks, checking the shorter prefixes first and
	 * returning on the first match. It returns the charset name, "" for one four-byte mark, or
	 * "ANSI" when nothing matches.
	 */
	public static String getCharsetFromBOM(byte[] byteString)
	{
		if (byteString.length >= 2)
		{
			if (byteString[0] == (byte)0xFE &&
					byteString[1] == (byte)0xFF)
				return "UTF-16BE";
			else if (byteString[0] == (byte)0xFF &&
					byteString[1] == (byte)0xFE)
				return "UTF-16LE";
		}

		if (byteString.length >= 3)
		{
			if (byteString[0] == (byte)0xEF &&
					byteString[1] == (byte)0xBB &&
					byteString[2] == (byte)0xBF)
				return "UTF-8";

			else if (byteString[0] == (byte)0x0E &&
					byteString[1] == (byte)0xFE &&
					byteString[2] == (byte)0xFF)
				return "SCSU";

			else if (byteString[0] == (byte)0xFB &&
					byteString[1] == (byte)0xEE &&
					byteString[2] == (byte)0x28 )
				return "BOCU-1";

		}

		if (byteString.length >= 4)
		{
			if (byteString[0] == (byte)0xFF &&
					byteString[1] == (byte)0xFE &&
					byteString[2] == 0x00 &&
					byteString[3] == 0x00)
				return "UTF-32LE";

			else if (byteString[0] == (byte)0x00 &&
					byteString[1] == (byte)0x00 &&
					byteString[2] == (byte)0xFE &&
					byteString[3] == (byte)0xFF )
				return "UTF-32BE";

			else if (byteString[0] == (byte)0xDD &&
					byteString[1] == (byte)0x73 &&
					byteString[2] == (byte)0x66 &&
					byteString[3] == (byte)0x73 )
				return "";

		}
		return "ANSI";
	}


	/**
	 * Returns "" for an empty file or on any exception, and the BOM charset when one is found.
	 * Otherwise it scans the bytes 1024 at a time: the U+2028 sequence picks UTF-8, and an ASCII
	 * byte followed by a zero and then a nonzero byte picks UTF-16LE at an even index or UTF-16BE
	 * at an odd one. Any other case stays "ANSI".
	 */
	public static String getCharsetFromTextFile(String filePath){

		String Codetype = "ANSI";

		try {

			FileInputStream fis = new FileInputStream(filePath);

			byte buf[] = new byte[1024];

			int len = fis.read(buf, 0, buf.length);

			if(len < 0){

				Codetype = "";
				fis.close();
				return Codetype;
			}

			Codetype = getCharsetFromBOM(buf);

			if(Codetype.equals("ANSI")){

				int i =0; // index

				boolean useInAscii = false;
				byte typeInUTF8 = 0;
				int nTexts = 0; // Remaining characters count in Utf8 text.

				// Further chunks are read until a decision breaks out (useInAscii set) or read
				// returns -1; nTexts and typeInUTF8 carry across chunk boundaries.
				for(useInAscii=false; !useInAscii; ){


					for(i=0; i< len; i++){

						if((buf[i]&0x80) > 0){   		//check 8bit is one(1) or zero(0)

							if (buf[i]==(byte)0xE2 && i+2 < len
									&& buf[i+1]==(byte)0X80 && buf[i+2]==(byte)0xA8){  // U+2028 line separator
								Codetype = "UTF-8";
							}else if(nTexts <= 0){ // when utf-8 isn't begun.
								// A lead byte's high bits give how many continuation bytes follow,
								// e.g. 0xE4 masks to 0xE0, so nTexts becomes 2; typeInUTF8 only
								// records that some lead byte was seen.
								if((buf[i]&0x0C0) != 0x80){
									if((buf[i]&0x0E0) == 0x0C0) nTexts = 1;
									else if((buf[i]&0x0F0) == 0x0E0) nTexts = 2;
									else if((buf[i]&0x0F8) == 0x0F0) nTexts = 3;
									else if((buf[i]&0x0FC) == 0x0F8) nTexts = 4;
									else if((buf[i]&0x0FE) == 0x0FC) nTexts = 5;
								}
								typeInUTF8 |= nTexts;
								continue;
							}else if((buf[i]&0x0C0) == 0x80){ // when utf-8 is begun.
								// Each continuation byte uses up one expected byte. A
								// non-continuation byte while a run is open falls through to the
								// break below and ends the scan with the current Codetype.
								nTexts--;
								continue;
							}
						}else if(nTexts <= 0){ // when one byte character.
							// A zero after an ASCII byte, followed by a nonzero byte, is read as
							// UTF-16 text, e.g. "A\0B" starting at index 0 gives UTF-16LE.
							if (i+2 < len && buf[i+1] == '\0' && buf[i+2] != '\0'){
								Codetype = (i % 2 == 0) ? "UTF-16LE" : "UTF-16BE";
							}else{
								continue;
							}
						}
						// stop scanning once the encoding is decided or the sequence is broken
						useInAscii = true;
						break;
					}

					if(useInAscii == false){

						if((len = fis.read(buf, 0, buf.length)) == -1){

							break;
						}
					}
				}

				// Reached only at end of file without a decision: UTF-8 needs at least one lead
				// byte and no unfinished run.
				if(useInAscii == false && typeInUTF8 != 0 && nTexts == 0)
					Codetype = "UTF-8";

			}

			fis.close();

		} catch (Exception e) {
			e.printStackTrace();
			Codetype = "";
		}


		return Codetype;
	}



	/**
	 * Compares Build.MODEL with a fixed model string; putting the literal first keeps a null model
	 * from throwing.
	 */
	public static boolean getDeviceIsWine(){
		return "LG-F480L".equals(Build.MODEL);
	}

	public static boolean getDeviceIsView2L(){
		return "LG-F200L".equals(Build.MODEL);
	}

	public static boolean getDeviceIsView2LS(){
		return "LG-F200LS".equals(Build.MODEL);
	}

	public static boolean getDeviceIsG2(){
		return ("LG-F320S".equals(Build.MODEL) ||
				"LG-F320SU".equals(Build.MODEL) ||
				"LG-F320L".equals(Build.MODEL) ||
				"LG-F320K".equals(Build.MODEL)
				);
	}

	public static boolean getDeviceIsG4(){
		return ("LG-F500L".equals(Build.MODEL) ||
				"LG-F500S".equals(Build.MODEL) ||
				"LG-F500K".equals(Build.MODEL)
				);
	}

	/**
	 * Regular files at these paths make checkRooting report root access.
	 */
	public static final String ROOTING_PATH_1 = "/system/bin/su";
	public static final String ROOTING_PATH_2 = "/system/xbin/su";
	public static final String ROOTING_PATH_3 = "/system/app/SuperUser.apk";
	public static final String ROOTING_PATH_4 = "/data/data/com.noshufou.android.su";
	/**
	 * Evaluated once when the class loads, from the external storage directory.
	 */
	public static final String ROOT_PATH = "" + Environment.getExternalStorageDirectory();


	public static String[] RootFilesPath =
			{ROOTING_PATH_1
					, ROOTING_PATH_2
					, ROOTING_PATH_3
					, ROOTING_PATH_4};

	// check rooting method
	public static boolean checkRooting( )
	{
		// Any listed path that exists as a file returns true at once. Otherwise a successful exec
		// of "su" counts as root, and any exception from exec gives false; the started process is
		// not waited for.
		File sourceFiles[] = createFiles( RootFilesPath );
		if( checkRootingFiles(sourceFiles)) return true;

		try {
			Runtime.getRuntime().exec("su");
			Log.e("","root checked");
			return true;
		} catch (Exception e) {
			// su could not be run: not rooted
		}

		return false;
	}

	private static File[] createFiles( String filesPath[] )
	{
		File fileArry[] = new File[filesPath.length];
		for( int i = 0; i < filesPath.length; i++ )
		{
			fileArry[i] = new File( filesPath[i] );
		}
		return fileArry;
	}

	private static boolean checkRootingFiles( File... files )
	{
		boolean rooting = false;

		for( File file : files )
		{
			if( file == null ) continue;
			// Only regular files count, so a directory at a listed path does not.
			if( file.exists() && file.isFile() ){
				rooting = true;
				break;
			}
		}
		return rooting;
	}

	/**
	 * Sets a fixed row height in pixels for the recognised models, with big choosing the smaller
	 * height for each; on other models v keeps its layout params.
	 */
	public static void vResize(View v, boolean big) {
		if (big){
			if (getDeviceIsG4()){
				v.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 167));
			}else if(getDeviceIsG2()){
				v.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 124));
			}else if(getDeviceIsView2L() || getDeviceIsView2LS()){
				v.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 67));
			}

		}else{
			if (getDeviceIsG4()){
				v.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 190));
			}else if(getDeviceIsG2()){
				v.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 140));
			}else if(getDeviceIsView2L() || getDeviceIsView2LS()){
				v.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 75));
			}

		}
	}

	/**
	 * Ceiling division by AppControl.SIL_LIST_SIZE: with a page size of 10, 1..10 items give 1
	 * page and 11 give 2, while 0 or fewer give 0.
	 */
	public static int getListPageMax(int ListSize){
		if (ListSize>0)
			return (ListSize-1)/AppControl.SIL_LIST_SIZE+1;
		else
			return 0;

	}

	public static String getNowTime(){
		long mNow=0;
		String TimeStr="";

		mNow = System.currentTimeMillis();
		Date date = new Date(mNow);
		// Uses the default locale and time zone, so the result is device-local time.
		SimpleDateFormat sdfNow = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		TimeStr = sdfNow.format(date);

		return  TimeStr;
	}

	/**
	 * Looks only at the direct children of myDir and returns true on the first name ending in
	 * ".ppf" or ".opf"; when listFiles returns null the result is false.
	 */
	public static boolean check_ppf(File myDir){

		File [] files = myDir.listFiles();

		if (files != null){
			for(File tempFile : files){
				if (tempFile.getName().endsWith(".ppf") || tempFile.getName().endsWith(".opf")){
					Log.e("" ,"ppf:" + tempFile.getName());
					return true;
				}
			}
		}

		return false;
	}

	public static void okDialog(Context context, String title, String message){
		// The OK listener does nothing, so the button only dismisses, and setCancelable(false)
		// stops the back key, so OK is the only way out.
		new AlertDialog.Builder(context)
				.setTitle(title)
				.setMessage(message)
				.setPositiveButton(context.getString(R.string.common_ok), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				})
				.setCancelable(false)
				.create().show();

	}

	public static void showDialog(Context context, String title, String message, String strButton,
								  DialogInterface.OnClickListener onClickListener) {
		AlertDialog alertDialog = new AlertDialog.Builder(context)
		.setTitle(title)
		.setMessage(message)
		.setPositiveButton(strButton, onClickListener)
		.create();
		// Only outside touches are blocked; the dialog stays cancelable by the back key.
		alertDialog.setCanceledOnTouchOutside(false);
		alertDialog.show();
	}



	public static void showDialog(Context context, String title, String message,
								  String strAcceptButton, DialogInterface.OnClickListener onAcceptClickListener,
								  String strCancelButton, DialogInterface.OnClickListener onCancelClickListener) {
		AlertDialog alertDialog = new AlertDialog.Builder(context)
		.setTitle(title)
		.setMessage(message)
		.setPositiveButton(strAcceptButton, onAcceptClickListener)
		.setNegativeButton(strCancelButton, onCancelClickListener)
		.create();
		alertDialog.setCanceledOnTouchOutside(false);
		alertDialog.show();
	}

	public static void showcustomtitleDialog(final Activity mActivity, Context context, String title, String message,
											 String strAcceptButton, DialogInterface.OnClickListener onAcceptClickListener,
											 String strCancelButton, DialogInterface.OnClickListener onCancelClickListener) {

		// The title view is inflated through mActivity while the builder uses context, and
		// R.layout.customtitle must contain R.id.cstomtitle_text.
		View layout = mActivity.getLayoutInflater().inflate(
				R.layout.customtitle,
				null);

		TextView text = (TextView) layout.findViewById(R.id.cstomtitle_text);
		text.setText(title);


		AlertDialog alertDialog = new AlertDialog.Builder(context)
				.setCustomTitle(layout)
				.setMessage(message)
				.setPositiveButton(strAcceptButton, onAcceptClickListener)
				.setNegativeButton(strCancelButton, onCancelClickListener)
				.create();
		alertDialog.setCanceledOnTouchOutside(false);
		alertDialog.show();
	}

    /**
     * Mobile and other networks never make this true, even when one of them is the active
     * connection.
     */
    public static boolean getConn(Context context)
    {

        ConnectivityManager manager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);

        // Only Wi-Fi counts: callers ask before they use mobile data. A device without Wi-Fi has no
        // info for it.
        NetworkInfo wifiInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        boolean wifi = wifiInfo != null && wifiInfo.isConnectedOrConnecting();

        if( !wifi)
            return false;

        return true;

    }

    public static String getAppVersion(Context context) {
        String version = "";
        try {
            // If the lookup throws NameNotFoundException, the "" default is returned.
            PackageInfo i = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = i.versionName;
        } catch (PackageManager.NameNotFoundException e) { e.printStackTrace(); }

        return version;
    }

	/**
	 * context must be an Activity, since it is cast for both the inflater and the root lookup. The
	 * toast sits at the bottom, 50 px up, for the short duration.
	 */
	public static void toastCustom(Context context, String Text) {

		LayoutInflater inflater = ((Activity) context).getLayoutInflater();
		View layout = inflater.inflate(
				R.layout.p_toast_border,
				(ViewGroup) ((Activity) context).findViewById(R.id.toast_layout_root));

		TextView text = (TextView) layout.findViewById(R.id.text);
		Toast toast = new Toast(context);
		text.setText(Text);
		toast.setGravity(Gravity.BOTTOM, 0, 50);
		toast.setDuration(Toast.LENGTH_SHORT);


		toast.setView(layout);
		toast.show();
	}


	public static void logging(String str) {
		if (isLogging)
			Log.d("dev12345",str );
	}

	/**
	 * No active network makes getActiveNetworkInfo return null, and the resulting exception is
	 * caught as false.
	 */
	public static boolean isConnted(Context context) {
	    String service = Context.CONNECTIVITY_SERVICE;

	    try {
	        ConnectivityManager connecManager = (ConnectivityManager) context.getSystemService(service);
	        return connecManager.getActiveNetworkInfo().isConnected();
	    }catch(Exception e) {
	        return false;
	    }
	}


	/**
	 * Does nothing when no launcher activity belongs to this package; a count of zero or less puts
	 * null in badge_count instead of the number.
	 */
	public static void setBadge(Context context, int count) {
		String launcherClassName = getLauncherClassName(context);
		if (launcherClassName == null) {
			return;
		}
		Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
		intent.putExtra("badge_count", count > 0 ? count : null);
		intent.putExtra("badge_count_package_name", context.getPackageName());
		intent.putExtra("badge_count_class_name", launcherClassName);
		context.sendBroadcast(intent);
	}

	/**
	 * Returns the class name of the first MAIN/LAUNCHER activity whose package matches this app,
	 * ignoring case, or null if none matches.
	 */
	private static String getLauncherClassName(Context context) {
		PackageManager pm = context.getPackageManager();
		Intent intent = new Intent("android.intent.action.MAIN");
		intent.addCategory("android.intent.category.LAUNCHER");
		Iterator it = pm.queryIntentActivities(intent, 0).iterator();
		while (it.hasNext()) {
			ResolveInfo resolveInfo = (ResolveInfo) it.next();
			if (resolveInfo.activityInfo.applicationInfo.packageName.equalsIgnoreCase(context.getPackageName())) {
				return resolveInfo.activityInfo.name;
			}
		}
		return null;
	}
}
