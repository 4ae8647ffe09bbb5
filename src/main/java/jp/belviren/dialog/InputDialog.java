/*
 * Asks for one line of text in an alert that has a title, a message and an EditText filled with a
 * default value. Both buttons read the current text and pass it to the listener, which starts as a
 * no-op and can be replaced at any time before a click.
 */
package jp.belviren.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import jp.belviren.ministationair.R;
import jp.belviren.ministationair.WifiDasApp;

public class InputDialog {
	
	public interface InputDialogListener {
		public void onOkClick(DialogInterface dialog, String inputText);
		public void onCancelClick(DialogInterface dialog, String inputText);
	}
	
	protected AlertDialog.Builder alert;
	/**
	 * The no-op default lets the buttons call the listener before setInputDialogListener has been
	 * used.
	 */
	private InputDialogListener inputDialogListener = new InputDialogListener(){
		public void onOkClick(DialogInterface dialog, String inputText) {}
		public void onCancelClick(DialogInterface dialog, String inputText) {}
	};
	
	public InputDialog(Context context, String title, String message, String defalutValue) {

		this.alert = new AlertDialog.Builder(context);

		alert.setTitle(title);
		alert.setMessage(message);
		
		// Set an EditText view to get user input 
		final EditText input = new EditText(context);  
        input.setText(defalutValue);
        input.setOnKeyListener(new View.OnKeyListener(){

			
			// Returning true for Enter consumes both the key-down and the key-up, so Enter does
			// nothing in the field; every other key is left to the EditText.
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				WifiDasApp.d("InputDialog - KeyEvent=" + event);
				WifiDasApp.d("InputDialog - keyCode=" + keyCode);
				
				if (keyCode == KeyEvent.KEYCODE_ENTER) {
		               return true;
				} 
				return false;
			}});
        
        alert.setView(input);  

		alert.setPositiveButton(context.getString(R.string.ok),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialogInterface,
							int whichButton) {
						String value = input.getText().toString();
						inputDialogListener.onOkClick(dialogInterface, value);
					}
				});

		alert.setNegativeButton(context.getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialogInterface,
							int whichButton) {
						// Cancel also reports the text as typed, not the default value.
						String value = input.getText().toString();
						inputDialogListener.onCancelClick(dialogInterface, value);
					}
				});
	}

	public void setInputDialogListener(InputDialogListener inputDialogListener) {
		// The button handlers read this field when clicked, so a listener set after construction
		// is still used.
		this.inputDialogListener = inputDialogListener;
	}
	

	public void show() {
		// AlertDialog.Builder.show creates a new dialog on each call, all sharing the same
		// EditText.
		this.alert.show();
	}
	
}
