/*
 * Shows a single message, set from a string resource, in an inflated layout.
 */
package jp.belviren.ministationair;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class PromptedMessage extends WifiDasFragment {
    
    TextView promptedMessage;
    
    public PromptedMessage() {
        super();
    }
    
    public PromptedMessage(View activity_view) {
		super(activity_view);
	}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	
    	View v = inflater.inflate(R.layout.prompted_message, container, false);
    	
    	promptedMessage=(TextView)v.findViewById(R.id.promptedMessage);
    	
        return v;
    }
 
    /**
     * Only usable after onCreateView, since promptedMessage stays null until then; resid must be a
     * string resource id.
     */
    public void setMessage(int resid){
    	promptedMessage.setText(resid);
    }
    
}
