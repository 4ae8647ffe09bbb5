/*
 * Builds the settings menu. It inflates a list of rows, shows or hides the reset-to-default and
 * power-off rows according to Env flags, and wires a click handler to each row. The slideshow row
 * always opens its fragment. Every other row first passes checkConnection, which shows a
 * connection alert and blocks the action when no connection is reported. Page rows swap a new
 * fragment, built around the activity's content view, into the fragment manager and then call
 * Main.showContentForPhone. The reset and power-off rows instead ask for confirmation and then
 * send one request through NetUtil.
 */
package jp.belviren.ministationair;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.Timer;

import jp.belviren.dialog.ConfirmDialog;
import jp.belviren.dialog.ConnectionAlertDialog;
import jp.belviren.manager.WifiDasConnectionManager;
import jp.belviren.util.CompatibilityUtil;
import jp.belviren.util.FragmentUtil;
import jp.belviren.util.NetUtil;

public class SettingsListFragment extends WifiDasFragment {
	private View v;

	private LinearLayout layoutSlideShow;

	private LinearLayout layoutWifiNetworks;

	private LinearLayout layoutStatus;

	private LinearLayout layoutSystem;

	private LinearLayout layoutNetwork;

	private LinearLayout layoutSecurity;

	private LinearLayout layoutDefault;

	private LinearLayout layoutPoweroff;

	/**
	 * Holds the alert built by the most recent failed checkConnection; each failed check replaces
	 * it with a fresh instance.
	 */
	protected ConnectionAlertDialog connectionAlertDialog;

	public boolean LongClicking;

	public Timer decreaseTimer;
	public Timer increaseTimer;

	/**
	 * Public no-argument constructor, which Android needs to recreate the fragment when its state
	 * is restored.
	 */
	public SettingsListFragment() {
		WifiDasApp.v("Settings called");
	}

	public SettingsListFragment(View content) {
		super(content);
		WifiDasApp.v("Settings View called");
	}

	/**
	 * Asks WifiDasConnectionManager on every call, so the answer reflects the moment of the click.
	 * When there is no connection it shows a ConnectionAlertDialog and returns false, and callers
	 * then skip their action.
	 */
	private boolean checkConnection() {
		boolean result = true;
		if (!WifiDasConnectionManager.instance().isConnect()) {
			connectionAlertDialog = ConnectionAlertDialog
					.instance(getContext());
			connectionAlertDialog.show();
			result = false;
		}
		return result;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		WifiDasApp.d("Create Settings List View");
		v = inflater.inflate(R.layout.settings_list, container, false);

		// setPadding takes pixels, so the 40 horizontal and 30 vertical padding on tablets does
		// not scale with screen density.
		if (CompatibilityUtil.isTablet()) {
			v.findViewById(R.id.settings_body).setPadding(40,
					30, 40, 30);
		}

		layoutSlideShow = (LinearLayout) v
				.findViewById(R.id.slideshow_layout);
		layoutWifiNetworks = (LinearLayout) v
				.findViewById(R.id.wifi_aps_layout);
		layoutStatus = (LinearLayout) v.findViewById(R.id.status_layout);
		layoutSystem = (LinearLayout) v.findViewById(R.id.system_layout);
		layoutNetwork = (LinearLayout) v.findViewById(R.id.network_layout);
		layoutSecurity = (LinearLayout) v.findViewById(R.id.security_layout);
		layoutDefault = (LinearLayout) v.findViewById(R.id.default_layout);
		layoutPoweroff = (LinearLayout) v.findViewById(R.id.poweroff_layout);

		// GONE removes the row from the layout entirely, so no blank gap is left where a hidden
		// row would sit.
		if (Env.def_resetdefault)
			layoutDefault.setVisibility(View.VISIBLE);
		else {
			layoutDefault.setVisibility(View.GONE);
		}
		
		if (Env.def_poweroff)
			layoutPoweroff.setVisibility(View.VISIBLE);
		else {
			layoutPoweroff.setVisibility(View.GONE);
		}

		// The system, network and security rows get no setClickable call here, but they still
		// become clickable because setOnClickListener below turns clickability on.
		layoutSlideShow.setClickable(true);
		layoutWifiNetworks.setClickable(true);
		layoutStatus.setClickable(true);
		layoutDefault.setClickable(true);
		layoutPoweroff.setClickable(true);

		layoutSlideShow.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// This row is not gated on checkConnection, so the slideshow settings open even
				// when there is no connection.
				SettingsSlideshowFragment settingsSlideshowFragment = new SettingsSlideshowFragment(
						getActivity().findViewById(R.id.content));
				FragmentUtil.replaceFragment(settingsSlideshowFragment,
						getActivity().getSupportFragmentManager());

				((Main) getActivity()).showContentForPhone();
			}
		});

		layoutWifiNetworks.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The connection is checked at click time. On failure the alert is shown, no
				// fragment is swapped and showContentForPhone is not called.
				if (checkConnection()) {
					SettingsWifiNetworksFragment settingsWifiNetworksFragment = new SettingsWifiNetworksFragment(
							getActivity().findViewById(R.id.content));

					FragmentUtil.replaceFragment(settingsWifiNetworksFragment,
							getActivity().getSupportFragmentManager());

					((Main) getActivity()).showContentForPhone();
				}
			}
		});

		layoutStatus.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (checkConnection()) {
					SettingsStatusFragment settingsStatusFragment = new SettingsStatusFragment(
							getActivity().findViewById(R.id.content));

					FragmentUtil.replaceFragment(settingsStatusFragment,
							getActivity().getSupportFragmentManager());

					((Main) getActivity()).showContentForPhone();
				}
			}
		});

		layoutSystem.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (checkConnection()) {
					SettingsSystemFragment settingsSystemFragment = new SettingsSystemFragment(
							getActivity().findViewById(R.id.content));

					FragmentUtil.replaceFragment(settingsSystemFragment,
							getActivity().getSupportFragmentManager());

					((Main) getActivity()).showContentForPhone();
				}
			}
		});

		layoutNetwork.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (checkConnection()) {
					SettingsNetworkFragment settingsNetworkFragment = new SettingsNetworkFragment(
							getActivity().findViewById(R.id.content));

					FragmentUtil.replaceFragment(settingsNetworkFragment,
							getActivity().getSupportFragmentManager());

					((Main) getActivity()).showContentForPhone();
				}
			}
		});

		layoutSecurity.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (checkConnection()) {
					SettingsSecurityFragment settingsSecurityFragment = new SettingsSecurityFragment(
							getActivity().findViewById(R.id.content));

					FragmentUtil.replaceFragment(settingsSecurityFragment,
							getActivity().getSupportFragmentManager());

					((Main) getActivity()).showContentForPhone();
				}
			}
		});

		layoutDefault.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (checkConnection()) {
					// The dialog is built with the inherited context field rather than
					// getActivity(). The reset request is sent only from onOkClick, never on the
					// first tap.
					ConfirmDialog defaultDialog = new ConfirmDialog(
							context,
							context.getString(R.string.default_title),
							context.getString(R.string.default_message));
					defaultDialog
							.setConfirmDialogListener(new ConfirmDialog.ConfirmDialogListener() {

								@Override
								public void onOkClick(DialogInterface dialog) {
									// Any exception from the request is logged and not rethrown,
									// and no further UI update follows whether the request
									// succeeds or fails.
									try {
										NetUtil.doRequest(Env.WiFi_ResetDefault);
										WifiDasApp
												.d("software reset to default");
									} catch (Exception e) {
										WifiDasApp
												.printStackTrace(
														"reset to default fail.",
														e);
									}
								}

								// Cancel sends no request.
								@Override
								public void onCancelClick(DialogInterface dialog) {
								}
							});
					defaultDialog.show();
				}
			}

		});

		layoutPoweroff.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// This follows the same flow as the reset row: a connection check, then
				// confirmation, then one request to Env.WiFi_Poweroff, with failures only logged.
				if (checkConnection()) {
					ConfirmDialog poweroffDialog = new ConfirmDialog(
							context,
							context.getString(R.string.poweroff_title),
							context.getString(R.string.poweroff_message));
					poweroffDialog
							.setConfirmDialogListener(new ConfirmDialog.ConfirmDialogListener() {

								@Override
								public void onOkClick(DialogInterface dialog) {
									try {
										NetUtil.doRequest(Env.WiFi_Poweroff);
										WifiDasApp
												.d("software power off");
									} catch (Exception e) {
										WifiDasApp
												.printStackTrace(
														"power off fail.",
														e);
									}
								}

								@Override
								public void onCancelClick(DialogInterface dialog) {
								}
							});
					poweroffDialog.show();
				}
			}

		});
		
		// The same view is also kept in the field v. The click listeners' own parameter named v
		// shadows that field inside each onClick.
		return v;
	}

}
