/*
 * Fragment whose only job is to inflate the target_menu layout; the View constructor records the
 * container's id through WifiDasFragment.
 */
package jp.belviren.ministationair;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Menu bar shown while a transfer's target folder is picked: Select, Up and Cancel.
 */
public class TargetMenu extends WifiDasFragment {

	public TargetMenu() {
	}

	public TargetMenu(View view) {
		super(view);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Not attached to container here, because the fragment manager adds the view.
		return inflater.inflate(R.layout.target_menu, container, false);
	}
}
