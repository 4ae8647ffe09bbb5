/*
 * Shows user messages either as a modal AlertDialog with a single positive button or as a Toast.
 * The short alert takes its title and button text from string resources. The button listener does
 * nothing, so a click only closes the dialog.
 */
package jp.belviren.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import jp.belviren.ministationair.R;

public class MsgUtil {

	public static void alert(final Context ct,  String msg) { 		 
		alert(ct,ct.getString(R.string.alert_title),msg,ct.getString(R.string.ok)); 
	} 
	
	public static void alert(final Context ct,String title, String msg,String button) {
		new AlertDialog.Builder(ct).setTitle(title).setMessage(msg).setPositiveButton(button, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		}).show();
	}	
	
	public static void alertToast(final Context ct,   String msg) {
		Toast.makeText(ct, msg, Toast.LENGTH_SHORT).show();
	} 
	 
	public static void alertToast(final Context ct, String msg, boolean length_long) {
		if(length_long)
		Toast.makeText(ct, msg, Toast.LENGTH_LONG).show();
		else
		Toast.makeText(ct, msg, Toast.LENGTH_SHORT).show();
	}
	
}
