/*
 * Fragment holding the menu button and a WiFi/device pair of toggle buttons. Each click method
 * highlights its own button with the focus color and resets the other to the normal background.
 * onCreateView looks up the buttons and starts with the device button highlighted; getMenuButton
 * returns null until the view exists.
 */
package jp.belviren.ministationair;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

public class MainMenu extends WifiDasFragment {
	private Button buttonMenu;
	private Button buttonWiFi;
	private Button buttonDevice;
	
	public MainMenu() {
		
	}
	
	public MainMenu(View view) {
		super(view);
	}
	
	public void buttonDeviceClicked()
	{
		buttonWiFi.setBackgroundResource(R.drawable.button_background);
		buttonDevice.setBackgroundResource(R.color.btn_focus);
	}
	
	public void buttonWifiClicked()
	{
		buttonWiFi.setBackgroundResource(R.color.btn_focus);
		buttonDevice.setBackgroundResource(R.drawable.button_background);		
	}
	
	public Button getMenuButton()
	{
		return buttonMenu;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.main_menu, container, false);
        buttonMenu = (Button) v.findViewById(R.id.btn_Menu);

        buttonWiFi = (Button) v.findViewById(R.id.btn_wifi);
        buttonDevice = (Button) v.findViewById(R.id.btn_device);
        // The device button starts highlighted each time the view is created.
        buttonDeviceClicked();
		return v;
	}
}
