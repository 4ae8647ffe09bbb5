/*
 * Handles intents on the IntentService worker thread. Every action is logged first, and an intent
 * whose action is DO_CHECK_CONNECTION runs WifiDasConnectionManager.instance().doCheck().
 */
package jp.belviren.service;

import android.app.IntentService;
import android.content.Intent;

import jp.belviren.manager.WifiDasConnectionManager;
import jp.belviren.ministationair.WifiDasApp;

public class WifiDasService extends IntentService {

    public static final String DO_CHECK_CONNECTION = "com.mapower.service.WifiDasService.DO_CHECK_CONNECTION";
    
    public static final String FIRE_CONNECTED = "com.mapower.service.WifiDasService.FIRE_CONNECTED";
    
    public static final String FIRE_DISCONNECTED = "com.mapower.service.WifiDasService.FIRE_DISCONNECTED";
    
    public WifiDasService() {
        super(null);
    }
    
    @Override
    protected void onHandleIntent(Intent intent) {
        
        String action = intent.getAction();
        
        WifiDasApp.v("[WifiDasService] Action:" + action);
        
        // Any other action, including the two FIRE_ strings, is logged and nothing else happens.
        if (DO_CHECK_CONNECTION.equals(action)) {
            WifiDasConnectionManager.instance().doCheck();
        }
        
        
        
    }

}
