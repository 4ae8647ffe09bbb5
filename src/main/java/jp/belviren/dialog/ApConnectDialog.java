/*
 * Builds and drives the dialog for one Wi-Fi access point described by an ApDataEntity. The
 * constructor inflates the layout, keeps references to each row and its value or input view, and
 * calls setView to fill them in. A connected access point gets a status row, an IP and gateway
 * lookup that runs in the background, and a forget button. Any other access point gets key inputs
 * chosen by its security text, plus a connect button. Both buttons send an HTTP GET, notify the
 * listener, and then start a fixed countdown that ends in a confirmation window.
 */
package jp.belviren.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import jp.belviren.ministationair.Env;
import jp.belviren.ministationair.R;
import jp.belviren.ministationair.SettingsWifiNetworksFragment;
import jp.belviren.ministationair.WifiDasApp;
import jp.belviren.util.ApDataEntity;
import jp.belviren.util.NetUtil;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ApConnectDialog {

	/**
	 * Callbacks are fired by show (onOpenDialog), by any dismissal (onDismissDialog), and by the
	 * forget and connect buttons once their request has been started.
	 */
	public interface ApConnectDialogListener {
		public void onOpenDialog();
		public void onDismissDialog();
		public void onForgetAP();
		public void onConnectAP();
	}
	
	private Context context;
	/**
	 * Read by setView when the dialog is built, and read again by the connect button when it is
	 * clicked.
	 */
	private ApDataEntity apData;
	private ApConnectDialogListener apConnectDialogListener;
	/**
	 * Created empty in the constructor; its title, view and buttons are all set by setView.
	 */
	private AlertDialog alert;
	
	/**
	 * Each layout field is a row that pairs with the value or input view declared after it;
	 * setView only ever sets rows to VISIBLE and never hides them.
	 */
	private View layoutStatus;
	
	private View layoutChannel;
	private TextView  valueChannel;
	
	private View layoutSecurity;
	private TextView  valueSecurity;
	
	private View layoutSignalStrength;
	private TextView valueSignalStrength;
	
	private View layoutIpAddress;
	private TextView valueIpAddress;
	
	private View layoutGatewayIp;
	private TextView valueGatewayIp;
	
	private View layoutPassword;
	private EditText inputPassword;
	
	private View layoutKeyIndex;
	private Spinner spinnerKeyIndex;
	
	private View layoutHexKey;
	private EditText inputHexKey;
	
	private View layoutShowPassword;
	private CheckBox checkShowPassword;
	
	public ApConnectDialog(Context context, ApDataEntity apDataEntity) {
		this.context = context;
		this.apData = apDataEntity;
		// A no-op default means every callback can be invoked without a null check, even if
		// setListener is never called.
		this.apConnectDialogListener = new ApConnectDialogListener(){
			public void onOpenDialog() {}
			public void onDismissDialog() {}
			public void onForgetAP() { }
			public void onConnectAP() { }
		};
		
		this.alert = new AlertDialog.Builder(context).create();
		
		LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.ap_connect_dialog, null);
		this.layoutStatus = linearLayout.findViewById(R.id.ap_status_layout);
		this.layoutChannel = linearLayout.findViewById(R.id.ap_channel_layout);
		this.valueChannel = (TextView) linearLayout.findViewById(R.id.ap_channel_value);
		this.layoutSecurity = linearLayout.findViewById(R.id.ap_security_layout);
		this.valueSecurity = (TextView) linearLayout.findViewById(R.id.ap_security_value);
		this.layoutSignalStrength = linearLayout.findViewById(R.id.ap_signal_strength_layout);
		this.valueSignalStrength = (TextView) linearLayout.findViewById(R.id.ap_signal_strength_value);
		this.layoutIpAddress = linearLayout.findViewById(R.id.ap_ip_address_layout);
		this.valueIpAddress = (TextView) linearLayout.findViewById(R.id.ap_ip_address_value);
		this.layoutGatewayIp = linearLayout.findViewById(R.id.ap_gateway_ip_layout);
		this.valueGatewayIp = (TextView) linearLayout.findViewById(R.id.ap_gateway_ip_value);
		this.layoutPassword = linearLayout.findViewById(R.id.ap_password_layout);
		this.inputPassword = (EditText) linearLayout.findViewById(R.id.ap_password);
		this.layoutKeyIndex = linearLayout.findViewById(R.id.ap_key_index_layout);
		this.spinnerKeyIndex = (Spinner) linearLayout.findViewById(R.id.ap_key_index);
		this.layoutHexKey = linearLayout.findViewById(R.id.ap_wep_hex_key_layout);
		this.inputHexKey = (EditText) linearLayout.findViewById(R.id.ap_wep_hex_key);
		this.layoutShowPassword = linearLayout.findViewById(R.id.ap_show_password_layout);
		this.checkShowPassword = (CheckBox) linearLayout.findViewById(R.id.ap_show_password);
		
		// The inflated layout replaces the alert's content with zero spacing on all four sides.
		alert.setView(linearLayout, 0, 0, 0, 0);
		
		// Must run after the view fields above are assigned, because setView writes to every one
		// of them.
		setView();
	}
	
	//
	// AsyncTask - Countdown
	//
	int countdown_number = 15; // Sec
	/**
	 * Each call starts a new task; both dialog buttons call this right after their request has
	 * been sent.
	 */
	public void countdownMeg() {
		new AsyncTaskCountdown().execute();
	}
	/**
	 * The sequence is onPreExecute (clear the Env flags and show the countdown), then
	 * doInBackground (sleep), then onPostExecute (close the countdown and show the confirmation).
	 */
	private class AsyncTaskCountdown extends AsyncTask<Void, Void, Void> {
		final CountdownDialog countdownDialog;
		LoadingDialog confirmWindow;
		/**
		 * Both dialogs are created when the task is constructed, on the thread that calls
		 * countdownMeg; here that is a button click on the UI thread.
		 */
		public AsyncTaskCountdown() {
			super();
			
			countdownDialog =
					CountdownDialog.createDialog(context, false, countdown_number);
					
			confirmWindow = LoadingDialog.createDialog(context, true);
					
		}
		protected Void doInBackground(Void... params){
			WifiDasApp.d("AP_STA_Setting_doInBackground");
			
			try{
				// With countdown_number at 15 this blocks for 15000 ms; an interruption is only
				// logged and ends the wait early.
				Thread.sleep(countdown_number * 1000);
			}catch(InterruptedException e){
				WifiDasApp.d("AP_STA_Setting_doInBackground - error:"+e);
			}
			
			return null;
		}
		protected void onPostExecute(Void v){
			WifiDasApp.d("AP_STA_Setting_onPostExecute");
			
			// CountdownDialog.dismiss also calls its own listener before closing.
			countdownDialog.dismiss();
			
			// The loading dialog is turned into a confirmation: it gets new message text, its
			// cancel button is relabelled OK, and its icon is hidden.
			TextView msg = (TextView)confirmWindow.findViewById(R.id.message);
			msg.setText(context.getString(R.string.ap_check_connect));
			Button btn = (Button)confirmWindow.findViewById(R.id.cancel);
			btn.setText(context.getString(R.string.ok));
			
			ImageView icon = (ImageView) confirmWindow.findViewById(R.id.icon);
			icon.setVisibility(View.GONE);
			
			// Pressing OK sets the two Env flags back to true and makes the networks fragment
			// treat its next appearance as the first.
			confirmWindow.setLoadingDialogListener(new LoadingDialog.LoadingDialogListener(){
				public void onCancelClick(DialogInterface dialog) {
					Env.needCheckConnection = true;
					Env.needScanAP = true;
					
	            	// Settings Wi-Fi Networks Fragment
	            	SettingsWifiNetworksFragment.firstTime = true;
				}
			});
			
			confirmWindow.show();
			
		}
		protected void onPreExecute(){
			WifiDasApp.d("AP_STA_Setting_onPreExecute");
			// Both flags stay false for the whole countdown and become true again only when the
			// confirmation is acknowledged.
			Env.needCheckConnection = false;
			Env.needScanAP = false;
			countdownDialog.show();
			super.onPreExecute();
		}
		
	}
	
	/**
	 * Closing the alert also triggers onDismissDialog through the dismiss listener registered in
	 * setView.
	 */
	public void dismiss() {
		this.alert.dismiss();
	}
	
	/**
	 * The field is read when each event happens, so a listener set after construction still
	 * receives every later callback.
	 */
	public void setListener(ApConnectDialogListener apConnectDialogListener){
		this.apConnectDialogListener = apConnectDialogListener;
	}
	
	private void setView(){
		// Maps a spinner position to the key index that is sent; for example, position 2 sends 3.
		final Integer[] keyIndex = {1, 2, 3, 4};
		// When name is null nothing is set up, so the alert has no title, rows or buttons.
		if (apData.name != null) {
			
			if (apData.connected) {
				this.alert.setTitle(apData.name);
				
				this.layoutStatus.setVisibility(View.VISIBLE);
			} else {
				this.alert.setTitle(context.getString(R.string.ap_connect_dialog_title, apData.name));
			}
			
			// A channel of 0 or below leaves the channel row unchanged.
			if (apData.channel > 0) {
				this.layoutChannel.setVisibility(View.VISIBLE);
				this.valueChannel.setText(String.valueOf(apData.channel));
			}
			
			if (apData.security != null) {
				this.layoutSecurity.setVisibility(View.VISIBLE);
				this.valueSecurity.setText(apData.security);
			}
			
			// Buckets are under 21, 21–40, 41–60, 61–80 and 81–100; for example, 55 fails the
			// first two tests and shows the normal label. Negative values count as poor, and 101
			// or more leaves the row unchanged.
			if (apData.signal < 21) {
				this.layoutSignalStrength.setVisibility(View.VISIBLE);
				this.valueSignalStrength.setText(context.getString(R.string.ap_signal_strength_poor));
			} else if (apData.signal < 41) {
				this.layoutSignalStrength.setVisibility(View.VISIBLE);
				this.valueSignalStrength.setText(context.getString(R.string.ap_signal_strength_fair));
			} else if (apData.signal < 61) {
				this.layoutSignalStrength.setVisibility(View.VISIBLE);
				this.valueSignalStrength.setText(context.getString(R.string.ap_signal_strength_normal));
			} else if (apData.signal < 81) {
				this.layoutSignalStrength.setVisibility(View.VISIBLE);
				this.valueSignalStrength.setText(context.getString(R.string.ap_signal_strength_good));
			} else if (apData.signal < 101) {
				this.layoutSignalStrength.setVisibility(View.VISIBLE);
				this.valueSignalStrength.setText(context.getString(R.string.ap_signal_strength_excellent));
			}
			
			if (apData.connected) { // Connected
				// IP Address, fetched in the background and shown when it arrives
				final String url = Env.Wifi_ApClientStatus;
				final DocumentBuilderFactory domfac = DocumentBuilderFactory
						.newInstance();
				new AsyncTask<Void, Void, NodeList>() {
					protected NodeList doInBackground(Void... params) {
						try {
							InputStream ips = NetUtil.doRequest(url);
							try {
								DocumentBuilder dombuilder = domfac.newDocumentBuilder();
								// Returns the children of the document's first node, the root
								// element, so each item is one top-level field of the reply.
								return dombuilder.parse(ips).getChildNodes().item(0).getChildNodes();
							} finally {
								ips.close();
							}
						} catch (Exception e) {
							// Any failure in the request, the parse or the close yields null.
							WifiDasApp.printStackTrace("Get Ap Info Fail.", e);
							return null;
						}
					}

					protected void onPostExecute(NodeList apInfo) {
						// A null result skips the loop, so the IP and gateway rows stay as the
						// layout set them.
						for (int i = 0; apInfo != null && i < apInfo.getLength(); i++) {
							Node apNode = apInfo.item(i);
							String apTag = apNode.getNodeName();
							// The value is taken from the element's first child, its text node.
							String apValue = apNode.getFirstChild().getNodeValue();

							if ("IPAddr".equals(apTag)) {
								layoutIpAddress.setVisibility(View.VISIBLE);
								valueIpAddress.setText(apValue);

							} else if ("IPGateWay".equals(apTag)) {
								layoutGatewayIp.setVisibility(View.VISIBLE);
								valueGatewayIp.setText(apValue);

							}
						}
					}
				}.execute();

			} else {	// Not Connect
				
				// Matching ignores case and looks for WEP anywhere in the text. A null security
				// becomes the string "null", which matches neither branch, so no key inputs are
				// shown.
				if (String.valueOf(apData.security).toUpperCase().indexOf("WEP") != -1) {
					ArrayAdapter<Integer> adapter = new ArrayAdapter<Integer>(context, android.R.layout.simple_spinner_item, keyIndex);
					adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					this.spinnerKeyIndex.setAdapter(adapter);
					this.spinnerKeyIndex.setPrompt(context.getString(R.string.ap_key_index_title));
					
					this.layoutKeyIndex.setVisibility(View.VISIBLE);
					this.layoutHexKey.setVisibility(View.VISIBLE);
					this.layoutShowPassword.setVisibility(View.VISIBLE);
					
				} else if (String.valueOf(apData.security).toUpperCase().indexOf("WPA") != -1) {
					this.layoutPassword.setVisibility(View.VISIBLE);
					this.layoutShowPassword.setVisibility(View.VISIBLE);
					
				}
				
				// Unchecking puts a new PasswordTransformationMethod on both fields, so whatever
				// was typed is masked again.
				this.checkShowPassword.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						if (isChecked) {
							inputHexKey.setTransformationMethod(null);
							inputPassword.setTransformationMethod(null);
						} else {
							inputHexKey.setTransformationMethod(new PasswordTransformationMethod());
							inputPassword.setTransformationMethod(new PasswordTransformationMethod());
						}
					}});
			}
					
			if (apData.connected) {
				this.alert.setButton(context.getString(R.string.ap_forget_button),
						new DialogInterface.OnClickListener() {
	
							public void onClick(DialogInterface dialog,
									int whichButton) {
								String url = Env.Wifi_ApCliectForget;

								// The request is started and not awaited; the listener call and
								// the countdown follow at once, whatever the result turns out to
								// be.
								new NetUtil.HttpGet_Async().execute(url);
								
								WifiDasApp.v("Disconnect AP.");
								apConnectDialogListener.onForgetAP();
								
								// To Judge
								countdownMeg();								
							}
						});
				
			} else {
				this.alert.setButton(context.getString(R.string.ap_connect_button),
						new DialogInterface.OnClickListener() {
	
							public void onClick(DialogInterface dialog,
									int whichButton) {
								// Fields are appended with "&" in a fixed order. For name "My AP",
								// channel 6 and security "WPA2-PSK", the URL gets
								// "&My%20AP&6&WPA2-PSK&" followed by the encoded password.
								// Security is appended without encoding.
								String url = Env.Wifi_ApCliectConnect;
								// APName
								url += "&" + Uri.encode(apData.name);
								// Channel
								url += "&" + apData.channel;
								// Security
								url += "&" + apData.security;
								
								if (String.valueOf(apData.security).toUpperCase().indexOf("WEP") != -1) {
									// KeyIndex
									url += "&" + keyIndex[spinnerKeyIndex.getSelectedItemPosition()];
									// HexKey
									url += "&" + Uri.encode(inputHexKey.getText().toString());
								} else if (String.valueOf(apData.security).toUpperCase().indexOf("WPA") != -1) {
									// Password
									url += "&" + Uri.encode(inputPassword.getText().toString());
								}
								new NetUtil.HttpGet_Async().execute(url);
								
								WifiDasApp.v("Connect AP.");
								apConnectDialogListener.onConnectAP();
								
								// To Judge
								countdownMeg();
							}
						});
			}
			
			// The second button only closes the alert, which still reaches onDismissDialog.
			this.alert.setButton2(context.getString(R.string.ap_cancel_button),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							
						}
					});
	
			this.alert.setOnDismissListener(new DialogInterface.OnDismissListener() {
	
				public void onDismiss(DialogInterface arg0) {
					apConnectDialogListener.onDismissDialog();
				}
			});
		}

	}
	
	/**
	 * onOpenDialog fires after the alert has been asked to show, on every call.
	 */
	public void show() {
		this.alert.show();
		this.apConnectDialogListener.onOpenDialog();
	}

}
