/*
 * Wraps an AlertDialog.Builder as a two-button confirmation. The constructor sets the title, the
 * message and the OK and Cancel buttons, setConfirmDialogListener picks who hears the clicks, and
 * show() builds the dialog and shows it. Each button passes its click to whichever listener is
 * stored when the click happens.
 */
package jp.belviren.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import jp.belviren.ministationair.R;

public class ConfirmDialog {
	
	public interface ConfirmDialogListener {
		public void onOkClick(DialogInterface dialog);
		public void onCancelClick(DialogInterface dialog);
	}
	
	protected AlertDialog.Builder alert;
	/**
	 * The no-op default lets both buttons work before any listener is set.
	 */
	private ConfirmDialogListener confirmDialogListener = new ConfirmDialogListener(){
		public void onOkClick(DialogInterface dialog) {}
		public void onCancelClick(DialogInterface dialog) {}
	};
	
	public ConfirmDialog(Context context, String title, String message) {

		this.alert = new AlertDialog.Builder(context);

		alert.setTitle(title);
		alert.setMessage(message);

		alert.setPositiveButton(context.getString(R.string.ok),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialogInterface,
							int whichButton) {
						// confirmDialogListener is read when the click happens, so a listener set
						// after construction still gets the click.
						confirmDialogListener.onOkClick(dialogInterface);
					}
				});

		alert.setNegativeButton(context.getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialogInterface,
							int whichButton) {
						confirmDialogListener.onCancelClick(dialogInterface);
					}
				});
	}

	public void setConfirmDialogListener(ConfirmDialogListener confirmDialogListener) {
		this.confirmDialogListener = confirmDialogListener;
	}

	public void show() {
		this.alert.show();
	}
	
}
