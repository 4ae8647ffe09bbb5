package jp.belviren.ministationair;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Supplies the security settings page addresses. SettingsPageFragment loads the tablet or phone
 * one and appends the language.
 */
public class SettingsSecurityFragment extends SettingsPageFragment {

	public SettingsSecurityFragment() {
		super();
	}

	public SettingsSecurityFragment(View content) {
		super(content);
	}

	@Override
	protected String getUrlForPad() {
		return "http://10.10.10.254:8088/mapower/security_forMac.asp";
	}

	@Override
	protected String getUrlForPhone() {
		return "http://10.10.10.254:8088/mapower/security_forIphone.asp";
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}
}
