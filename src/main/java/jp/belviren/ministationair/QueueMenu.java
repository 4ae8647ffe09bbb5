/*
 * Holds the three queue-selection buttons and marks one as selected: it gets the focus colour and
 * the other two get the normal background. The three Clicked methods need onCreateView to have
 * found the buttons first, and onCreateView itself selects the transmission button.
 */
package jp.belviren.ministationair;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

public class QueueMenu extends WifiDasFragment {
	
	public QueueMenu()
	{
		
	}
	
	public QueueMenu(View view)
	{
		super(view);
	}
	
	/**
	 * Null until onCreateView runs, so calling a Clicked method earlier would fail.
	 */
	private Button buttonTransmission; 
	private Button buttonFinish; 
	private Button buttonFail; 

	public void buttonFailClicked()
	{
		buttonTransmission.setBackgroundResource(R.drawable.button_background);
		buttonFinish.setBackgroundResource(R.drawable.button_background);
		buttonFail.setBackgroundResource(R.color.btn_focus);
	}
	
	public void buttonFinishClicked()
	{
		buttonTransmission.setBackgroundResource(R.drawable.button_background);
		buttonFinish.setBackgroundResource(R.color.btn_focus);
		buttonFail.setBackgroundResource(R.drawable.button_background);
	}
	
	public void buttonTransmissionClicked()
	{
		buttonTransmission.setBackgroundResource(R.color.btn_focus);
		buttonFinish.setBackgroundResource(R.drawable.button_background);
		buttonFail.setBackgroundResource(R.drawable.button_background);
	}
	 
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) { 
		// Inflate the layout for this fragment
		View v = inflater.inflate(R.layout.queue_menu, container, false);
		
		buttonTransmission = (Button) v.findViewById(R.id.btn_Transmission);
		buttonFinish = (Button) v.findViewById(R.id.btn_Finish);
		buttonFail = (Button) v.findViewById(R.id.btn_Fail);
		
		// Starts with the transmission button highlighted, matching the in-progress list that
		// QueueList shows on resume.
		buttonTransmissionClicked();
		
		return v;
	}

}
