/*
 * Fragment that inflates the addplaylist_menu layout and exposes its add button as btnAddPlayList,
 * so the owner can wire it up.
 */
package jp.belviren.ministationair;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

/**
 * Menu bar of the add-to-playlist mode: Add and Back.
 */
public class AddPlayListMenu extends WifiDasFragment {

	/**
	 * Null until onCreateView has run.
	 */
	public Button btnAddPlayList;

	public AddPlayListMenu() {
	}

	public AddPlayListMenu(View view) {
		super(view);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to container.
		View v = inflater.inflate(R.layout.addplaylist_menu, container, false);
		btnAddPlayList = (Button) v.findViewById(R.id.btn_PlayListAdd);
		return v;
	}
}
