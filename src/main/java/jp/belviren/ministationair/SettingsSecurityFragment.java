/*
 * Security settings screen that only supplies its tablet and phone page URLs; page loading,
 * dialogs and the connection check on resume come from SettingsPageFragment.
 */
package jp.belviren.ministationair;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SettingsSecurityFragment extends SettingsPageFragment {

	/**
	 * Public no-argument constructor, needed for Android to recreate the fragment.
	 */
	public SettingsSecurityFragment() {
		super();
	}

	public SettingsSecurityFragment(View content) {
		super(content);
	}

	@Override
	protected String getUrlForPad() {
		return Env.Settings_Security_Pad;
	}

	@Override
	protected String getUrlForPhone() {
		return Env.Settings_Security_Phone;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}
}
