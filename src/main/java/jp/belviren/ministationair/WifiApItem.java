/*
 * Renders one access-point row and opens a connect dialog when it is tapped. init inflates
 * wifi_ap_item into this layout and fills in the name, status text, connected icon and a
 * five-level signal icon from an ApDataEntity. On each tap a new ApConnectDialog is created, and
 * its callbacks are forwarded to a replaceable listener that does nothing by default. Before
 * forwarding a connect or forget callback, the row posts a status-text change through the
 * description view's handler.
 */
package jp.belviren.ministationair;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.belviren.dialog.ApConnectDialog;
import jp.belviren.util.ApDataEntity;

public class WifiApItem extends LinearLayout implements View.OnClickListener
{

  private View view;
  private ImageView apConnectedIcon;
  private TextView apName;
  private TextView apDescription;
  private ImageView apSignalIcon;
  
  private ApDataEntity apData;
  private Context context;
  private ApConnectDialog apConnectDialog;
  private ApConnectDialog.ApConnectDialogListener apConnectDialogListener;


  public WifiApItem(Context context, ApDataEntity d)
  {
    super(context);
    init(context, d);
  }

  /**
   * Calls no init, so no data is set, no child views are bound and no click listener is
   * registered.
   */
  public WifiApItem(Context context, AttributeSet attrs)
  {
    super(context, attrs);

  }
  
  public WifiApItem(Context context, AttributeSet attrs, ApDataEntity d)
  {
    super(context, attrs);
    init(context, d);

  }
  
  private void init(Context context, ApDataEntity d){
    this.context = context;
    this.apData = d;
    // The default listener does nothing, so forwarding works even before
    // setApConnectDialogListener is called.
    this.apConnectDialogListener = new ApConnectDialog.ApConnectDialogListener()
    {
      
      @Override
      public void onOpenDialog()
      {}
      
      @Override
      public void onForgetAP()
      {}
      
      @Override
      public void onDismissDialog()
      {}
      
      @Override
      public void onConnectAP()
      {}
    };
    
    LayoutInflater layoutInflater = (LayoutInflater)context
        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    // Inflating with this as the root attaches the row layout inside this LinearLayout.
    view = layoutInflater.inflate(R.layout.wifi_ap_item, this);
    apConnectedIcon = (ImageView) view.findViewById(R.id.ap_connected_icon);
    apName = (TextView) view.findViewById(R.id.ap_name);
    apDescription = (TextView) view.findViewById(R.id.ap_description);
    apSignalIcon = (ImageView) view.findViewById(R.id.ap_signal_icon);
    
    this.setFocusable(true);
    this.setClickable(true);
    
    // Must run after the view lookups above, since it writes into those views.
    setView(context);

    this.setOnClickListener(this);
  }

  @Override
  public void onClick(View v)
  {
    
    // Each tap creates a new dialog for this row's data.
    apConnectDialog = new ApConnectDialog(context, this.apData);
    apConnectDialog.setListener(new ApConnectDialog.ApConnectDialogListener()
    {
      @Override
      public void onOpenDialog()
      {
        WifiApItem.this.apConnectDialogListener.onOpenDialog();
      }
      
      @Override
      public void onForgetAP()
      {
        try
        {
          // getHandler is null while the view is detached from a window, and the resulting
          // exception is caught and logged. Otherwise both the text change and the listener call
          // run later on the UI thread.
          WifiApItem.this.apDescription.getHandler().post(new Runnable()
          {
            
            @Override
            public void run()
            {
              WifiApItem.this.apDescription.setText(context.getString(R.string.ap_canceling));
              WifiApItem.this.apConnectDialogListener.onForgetAP();
            }
          });
        }
        catch (Exception e)
        {
          WifiDasApp.printStackTrace("Reset WifiApItem to Forget Fail.", e);
        }
      }
      
      @Override
      public void onDismissDialog()
      {
        WifiApItem.this.apConnectDialogListener.onDismissDialog();
      }
      
      @Override
      public void onConnectAP()
      {
        try
        {
          WifiApItem.this.apDescription.getHandler().post(new Runnable()
          {
            
            @Override
            public void run()
            {
              WifiApItem.this.apDescription.setText(context.getString(R.string.ap_connecting));
              WifiApItem.this.apConnectDialogListener.onConnectAP();
            }
          });
        }
        catch (Exception e)
        {
          WifiDasApp.printStackTrace("Reset WifiApItem to Connecting Fail.", e);
        }
      }
    });
    apConnectDialog.show();
  }

  public void setApConnectDialogListener(ApConnectDialog.ApConnectDialogListener listener){
    this.apConnectDialogListener = listener;
  }
  
  

  private void setView(Context ctx)
  {
    apName.setText(apData.name);
    if (apData.connected)
    {
      apDescription.setText(ctx.getString(R.string.ap_connected));
      apConnectedIcon.setImageResource(R.drawable.action_item_ok);
    }
    else
    {
      // For an open network ("NONE") that is not connected, the description keeps whatever the
      // layout supplied.
      if (!apData.security.equals("NONE"))
      {
        apDescription.setText(ctx
            .getString(R.string.wifi_aps_description_prefix)
                            + apData.security
                            + ctx.getString(R.string.wifi_aps_description_postfix));
      }
      apConnectedIcon.setImageResource(R.drawable.action_item_btn);
    }

    // Maps signal in steps of 20: 0–20 gives icon 0 and 81–100 gives icon 4, so 55 selects
    // wifi_signal_2. Values of 101 or more leave the icon unchanged.
    if (apData.signal < 21)
    {
      apSignalIcon.setImageResource(R.drawable.wifi_signal_0);
    }
    else if (apData.signal < 41)
    {
      apSignalIcon.setImageResource(R.drawable.wifi_signal_1);
    }
    else if (apData.signal < 61)
    {
      apSignalIcon.setImageResource(R.drawable.wifi_signal_2);
    }
    else if (apData.signal < 81)
    {
      apSignalIcon.setImageResource(R.drawable.wifi_signal_3);
    }
    else if (apData.signal < 101)
    {
      apSignalIcon.setImageResource(R.drawable.wifi_signal_4);
    }
  }
  
  /**
   * Adds onDismiss on top of the dialog listener's methods and redeclares its onOpenDialog.
   */
  public interface WifiApItemListener extends ApConnectDialog.ApConnectDialogListener
  {
    public void onOpenDialog();
    public void onDismiss();
  }
}
