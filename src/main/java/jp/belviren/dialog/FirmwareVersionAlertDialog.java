/*
 * Shows an OK-only alert whose message is a localized heading with the given version text
 * appended. The builder is set up in the constructor, show builds a fresh AlertDialog from it each
 * time, and dismiss closes the most recently shown one.
 */
package jp.belviren.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import jp.belviren.ministationair.R;

/**
 * WifiDas
 */
public class FirmwareVersionAlertDialog {
	
	private AlertDialog alert;
	private AlertDialog.Builder builder;
	
	public FirmwareVersionAlertDialog(Context context, String newVersion) {
		this.builder = new AlertDialog.Builder(context);

		builder.setTitle(context.getString(R.string.firmware_alert_title));
		String message = context.getString(R.string.firmware_new_version_title)
			+ newVersion;
		builder.setMessage(message);
		builder.setPositiveButton(context.getString(R.string.ok),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialogInterface,
							int whichButton) {
					}
				});
	}

	public void dismiss() {
		// Acts on the alert from the latest show.
		this.alert.dismiss();
	}
	
	public void show() {
		this.alert = this.builder.create();
		
		this.alert.show();
	}
	
}
