/*
 * Network settings screen: it only names the tablet and phone page URLs, and SettingsPageFragment
 * loads the chosen one in its WebView.
 */
package jp.belviren.ministationair;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SettingsNetworkFragment extends SettingsPageFragment {

	/**
	 * Public no-argument constructor, needed for Android to recreate the fragment.
	 */
	public SettingsNetworkFragment() {
		super();
	}

	public SettingsNetworkFragment(View content) {
		super(content);
	}

	@Override
	protected String getUrlForPad() {
		return Env.Settings_Network_Pad;
	}

	@Override
	protected String getUrlForPhone() {
		return Env.Settings_Network_Phone;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}
}
