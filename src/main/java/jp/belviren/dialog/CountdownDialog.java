/*
 * Shows a modal countdown with an animated icon and an optional cancel button. createDialog closes
 * any dialog it made earlier and stops the previous timer before building a new one. The views and
 * the timer live in static fields, so the most recently created dialog owns them. Every dismissal,
 * whether from the cancel button, code or being replaced, reports to the listener first.
 */
package jp.belviren.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.os.CountDownTimer;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import jp.belviren.ministationair.R;
import jp.belviren.ministationair.WifiDasApp;

/**
 * WifiDas
 */
public class CountdownDialog extends Dialog {
    public static interface LoadingDialogListener {
		void onCancelClick(DialogInterface dialog);
	}

	/**
	 * Holds the last dialog made by createDialog so that the next call can close it.
	 */
	private static CountdownDialog showedDialog;
    public static ImageView icon;
    private AnimationDrawable loadingAnimation;
    public static Context context;
    
    public TextView countdown_msg;
    /**
     * Static, so the running timer always writes into the newest dialog's number view.
     */
    public static TextView countdown_number;
    public static Button btnCancel;
    public static CountDownTimer countdownTimer;
    
    /**
     * The no-op default lets dismiss and onBackPressed call the listener without checking for
     * null.
     */
    private LoadingDialogListener listener = new LoadingDialogListener(){
    	public void onCancelClick(DialogInterface dialog) {
			return;
		}
    };
    
    public static CountdownDialog createDialog(Context context, boolean showButton , int countdownNumber){
    	return createDialog(context, showButton, countdownNumber, null);
    }
    
    public static CountdownDialog createDialog(Context context, boolean showButton, int countdownNumber, String insertFirstString){
		if (showedDialog != null) {
			showedDialog.dismiss();
			// The old timer is cancelled as well, because it would otherwise keep writing into the
			// shared number view.
			countdownTimer.cancel();
		}
		CountdownDialog dialog = new CountdownDialog(context, showButton);          
        if (insertFirstString != null)
        	dialog.countdown_msg.setText(insertFirstString + context.getString(R.string.ap_sta_connecting));
       showedDialog = dialog;
        
       // Runs for one second longer than the count: for 15 it lasts 16000 ms and ticks every 1000
       // ms.
       countdownTimer = new CountDownTimer((countdownNumber+1)*1000, 1000) {

		public void onTick(long millisUntilFinished) {
		    // Integer division shows whole seconds left; for example, 9500 ms shows 9.
		    CountdownDialog.countdown_number.setText(""+millisUntilFinished / 1000);
		    WifiDasApp.d("CountDown Number ==> "+millisUntilFinished / 1000);
		}

		public void onFinish() {
			
		}
	   }.start();
       
        return dialog;
    }
    
    public CountdownDialog(Context context, int theme, boolean showButton) {
        super(context, theme);
        init(context, showButton);
    }

    protected CountdownDialog(Context context, boolean showButton) {
        super(context);
        init(context, showButton);
    }
    
    @Override
    public void dismiss(){
    	// The listener runs before the window closes, so it sees every dismissal, including the
    	// one createDialog makes when replacing this dialog.
    	listener.onCancelClick(this);
		super.dismiss();	
    }

    private void init(Context context, boolean showButton) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Each new dialog overwrites the static context, icon and button, so they always refer to
        // the latest one.
        CountdownDialog.context = context;
        
        setContentView(R.layout.countdown_dialog);
        icon = (ImageView)findViewById(R.id.countdown_icon);  
        // The icon's background must be an AnimationDrawable, or this cast fails.
        loadingAnimation = (AnimationDrawable)icon.getBackground();
        
        countdown_msg = (TextView) findViewById(R.id.countdown_message);
        countdown_msg.setText(context.getString(R.string.ap_sta_connecting));
        
        countdown_number = (TextView) findViewById(R.id.countdown_numbere);
        
        btnCancel = (Button)findViewById(R.id.countdown_cancel); 
        
        // The button is only hidden, so its click handler is still attached.
        if (!showButton){
        	btnCancel.setVisibility(View.GONE);
        }
        
        btnCancel.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				dismiss();
				
			}
		});
    }

    @Override
    public void onBackPressed() {
    	listener.onCancelClick(this);
        super.onBackPressed();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // The animation starts on every focus change, including when the window gains focus after
        // show.
        loadingAnimation.start();
    }
    
    public void setLoadingDialogListener(LoadingDialogListener listener) {
    	this.listener = listener;
    }

    
}
