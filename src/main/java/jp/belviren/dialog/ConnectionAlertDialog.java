/*
 * Shows a single alert that offers to open the device's wireless settings. A static instance is
 * kept per Context; asking for a different Context closes the old alert and builds a new one. The
 * builder is set up once, and each show creates a fresh AlertDialog from it after closing the
 * previous one, so only one copy is ever on screen.
 */
package jp.belviren.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;

import jp.belviren.ministationair.R;
import jp.belviren.ministationair.WifiDasApp;
import jp.belviren.util.CompatibilityUtil;

/**
 * WifiDas
 */
public class ConnectionAlertDialog {
	
	private static ConnectionAlertDialog instance;
	private Context context;
	private AlertDialog alert;
	
	
	protected final AlertDialog.Builder builder;
	
	public static ConnectionAlertDialog instance(Context context) {
		// Reuses the instance only when the Context is equal; otherwise the old alert is closed
		// before being replaced.
		if (instance == null || !instance.context.equals(context)) {

			if (instance != null) {
				instance.dismiss();
			}
			instance = new ConnectionAlertDialog(context);
			
		}
		return instance;
	}

	private ConnectionAlertDialog(final Context context) {
		this.context = context;
		
		this.builder = new AlertDialog.Builder(context);

		builder.setTitle(context.getString(R.string.dialog_connection_alert_title));
		builder.setMessage(context.getString(R.string.dialog_connection_alert_message));
		builder.setPositiveButton(context.getString(R.string.dialog_connection_alert_setting_btn),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialogInterface,
							int whichButton) {
						Intent intent;
						// When CompatibilityUtil.isKindleFire() is true, the general wireless
						// settings action is opened instead of the Wi-Fi settings.
						if (CompatibilityUtil.isKindleFire()) {
							intent = new Intent("android.settings.WIRELESS_SETTINGS");
						} else {
							intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
						}
						// NEW_TASK lets the activity start from the stored Context even when that
						// Context is not an Activity.
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(intent);
					}
				});
		
		builder.setNegativeButton(context.getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialogInterface,
							int whichButton) {
					}
				});

	}

	public void dismiss() {
		// alert stays null until the first show, so dismiss before then only logs.
		if (this.alert != null) {
			this.alert.dismiss();
		}
		WifiDasApp.d("Dismiss Connecting Dialog");
	}

	public void openWifiSettings() {
	}
	
	public void show() {
		if (this.alert != null) {
			this.alert.dismiss();
		}
		// Building a new dialog on every call means repeated calls replace the alert rather than
		// stack copies.
		this.alert = this.builder.create();
		
		this.alert.show();
		WifiDasApp.d("Show Connecting Dialog");
		WifiDasApp.d("Build.BRAND:"+Build.BRAND);
		WifiDasApp.d("Build.MODEL:"+Build.MODEL);
	}
	
}
