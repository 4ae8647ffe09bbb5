/*
 * Shows the access points the connected router reports and starts AOSS or WPS push-button pairing
 * from two buttons. Polling runs on a java.util.Timer: every 3 s it fetches a site-survey XML
 * document, turns each child node into a WifiApItem and posts a rebuild of the list to the UI
 * thread. The fragment and the pairing task coordinate through shared flags: Env.needScanAP pauses
 * polling, Env.needCheckConnection is cleared around requests, and Env.AutoScanAP plus the static
 * firstTime decide whether a tick scans at all. The connection listener is registered in
 * onCreateView and removed in onDestroyView, and onPause stops the timer.
 */
package jp.belviren.ministationair;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import jp.belviren.dialog.ApConnectDialog;
import jp.belviren.dialog.ConnectionAlertDialog;
import jp.belviren.dialog.CountdownDialog;
import jp.belviren.dialog.LoadingDialog;
import jp.belviren.manager.WifiDasConnectionManager;
import jp.belviren.util.ApDataEntity;
import jp.belviren.util.CompatibilityUtil;
import jp.belviren.util.FragmentUtil;
import jp.belviren.util.MsgUtil;
import jp.belviren.util.NetUtil;
import jp.belviren.util.StringUtil;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

public class SettingsWifiNetworksFragment extends WifiDasFragment {


    /**
     * Root view inflated in onCreateView; the list, message and button fields below are all looked
     * up from it.
     */
    private View v;
    private LinearLayout layoutWifiListMsg, wifiApList;
    private TextView wifiListMsg, aoss_sta, wps_sta;
    private ToggleButton wifi_aps_autoscan;
    /**
     * Handler tied to the looper of the thread that constructs the fragment; onDisconnected uses
     * it to show its dialog there.
     */
    private Handler uiHandler = new Handler();
    /**
     * Replaced by a new Timer on each timerTaskRetrieveApItems call, because a cancelled Timer
     * cannot schedule again.
     */
    private Timer retrieveWifiApTimer;
    private ConnectionAlertDialog connectionAlertDialog;

    /**
     * Swapped whole by retrieveApItems on the timer thread and read later by the runnable that
     * showApItems posts, so the UI shows whichever list is current when that runnable runs.
     */
    protected ArrayList<WifiApItem> wifiAps;
    /**
     * Static, so it is shared by every instance; while true, the next tick scans even with
     * auto-scan off and uses the unbuffered survey URL.
     */
    public static boolean firstTime = true;
    public String getSiteSurveyUrl = "";

    /**
     * Last pairing task and its status, kept so that a second button press reopens the running
     * countdown instead of starting another.
     */
    private AsyncTaskCountdown asyncCountdown = null;
    private AsyncTask.Status asyncSatus = null;
    /**
     * Countdown length in seconds, written by countdownMeg before the task is built and read by
     * its constructor and by doInBackground.
     */
    int countdown_number = 15;

    public SettingsWifiNetworksFragment() {
        super();
        WifiDasApp.d("Settings called");
    }

    public SettingsWifiNetworksFragment(View view) {
        super(view);
        WifiDasApp.d("Settings View called");
    }

    /**
     * Switching auto-scan on also sets firstTime, so the next tick does a fresh unbuffered scan;
     * switching it off leaves firstTime unchanged.
     */
    private CompoundButton.OnCheckedChangeListener changeAutoScan = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            Env.AutoScanAP = isChecked;
            if (isChecked) {
                firstTime = isChecked;
            }
        }
    };

    private WifiDasConnectionManager.ConnectionListener connectionListener = new WifiDasConnectionManager.ConnectionListener() {

        @Override
        public void onLowBattery() {
        }

        @Override
        public void onDisconnected() {
            // Polling stops on disconnect, and the emptied list makes showApItems display the
            // retrieve-failed message.
            if (retrieveWifiApTimer != null) {
                retrieveWifiApTimer.cancel();
            }
            clearWifiApList();
            uiHandler.post(new Runnable() {

                @Override
                public void run() {
                    connectionAlertDialog = ConnectionAlertDialog
                            .instance(getContext());
                    connectionAlertDialog.show();
                }
            });
        }

        @Override
        public void onConnected() {
            WifiDasApp.d("fire onConnected in Settings.");
            // A delay of 0 runs the first scan tick right away once the link is up.
            timerTaskRetrieveApItems(0);
        }
    };

    /**
     * Clears the displayed list; because the new list is empty, the rebuild shows the
     * retrieve-failed message.
     */
    private void clearWifiApList() {
        wifiAps = new ArrayList<WifiApItem>();
        showApItems();
    }

    /**
     * Starts a pairing run, for example sec 240 with "aoss" or 180 with "wps". countdown_number is
     * assigned before the job check, so an unknown job still changes it and then returns without
     * sending anything.
     */
    public void countdownMeg(int sec, String Job) {
        countdown_number = sec;
        String wps_cmd = "";
        if (Job.equals("aoss")) {
            // AOSS
            wps_cmd = Env.startAOSS;
            // The trailing space is significant: later code compares STA_Type with "AOSS "
            // exactly, and the value is passed to the countdown dialog.
            Env.STA_Type = "AOSS ";
        } else if (Job.equals("wps")) {
            // WPS
            wps_cmd = Env.startWPS;
            Env.STA_Type = "WPS ";
        } else {
            // others
            return;
        }

        if (asyncCountdown != null) {
            asyncSatus = asyncCountdown.getStatus();
        }

        // A running task means a pairing is already in progress, so only its dialog is shown again
        // and no second start command is sent.
        if (asyncCountdown != null
                && asyncSatus == AsyncTask.Status.RUNNING) {
            WifiDasApp.d("Countdown is running...");
            asyncCountdown.countdownDialog.show();
        } else {
            // Connection checks are switched off before the start request; a failing request is
            // swallowed and the countdown runs anyway.
            try {
                Env.needCheckConnection = false;
                NetUtil.doRequest(wps_cmd);
            } catch (Exception e) {
            }
            // An AsyncTask can execute only once, so every run gets a new instance.
            asyncCountdown = new AsyncTaskCountdown();
            asyncCountdown.execute();
        }
    }

    /**
     * Background countdown for one pairing run: it shows a per-second dialog, polls the router's
     * result once a threshold is passed, and on completion reports the outcome and re-enables
     * scanning and connection checks.
     */
    private class AsyncTaskCountdown extends
            AsyncTask<Void, Void, Void> {

        CountdownDialog countdownDialog;

        /**
         * Read timeout in milliseconds for each result-check request.
         */
        int checkModelTimeOut = 10000;
        LoadingDialog confirmWindow;
        /**
         * Caches a success, so later check_connect calls return true without another request.
         */
        boolean isConnected = false;

        AsyncTaskCountdown() {
            countdownDialog = CountdownDialog.createDialog(context, false, countdown_number, Env.STA_Type);
            confirmWindow = LoadingDialog.createDialog(context, true);
        }

        @Override
        protected void onPreExecute() {
            WifiDasApp.d("AOSS_WPS_onPreExecute");
            Env.needCheckConnection = false;
            Env.needScanAP = false;
            countdownDialog.show();
            super.onPreExecute();
        }

        /**
         * Returns true at once if a success is cached. Otherwise it queries the AOSS or WPS check
         * URL only while the connection manager is connected, and succeeds when the first three
         * characters of the reply, upper-cased, contain "OK". For example, "ok,1" gives "OK," and
         * true, while "NG" gives false. On an exception, false is returned and the cache is
         * unchanged.
         */
        boolean check_connect() {
            boolean goback = false;
            if (isConnected)
                goback = true;
            else {
                if (WifiDasConnectionManager.instance().isConnect()) {
                    // Get connect result
                    String uri_tmp = "";
                    boolean isAOSS = Env.STA_Type.equals("AOSS ");
                    try {
                        if (isAOSS) {
                            uri_tmp = Env.checkAOSS;
                        } else {
                            uri_tmp = Env.checkWPS;
                        }

                        InputStream is = NetUtil.doRequest(uri_tmp, checkModelTimeOut);
                        String reply = StringUtil.valueOf(is);
                        String result_str = reply.substring(0, Math.min(3, reply.length())).toUpperCase();
                        if (result_str.indexOf("OK") >= 0) {
                            goback = true;
                        } else {
                            goback = false;
                        }
                        isConnected = goback;

                        WifiDasApp.d("Connect AP is "
                                + (goback ? "OK" : "Fail") + "!!");
                    } catch (Exception e) {
                        WifiDasApp
                                .e("check Apcli connect:" + e);
                    }
                }
            }
            return goback;
        }

        /**
         * Sleeps one second per tick for countdown_number ticks. Polling starts at tick 180 for
         * AOSS and tick 120 for WPS, so a 240 s AOSS run checks up to 60 times (ticks 180 to 239)
         * and a 180 s WPS run checks from tick 120 to 179. The loop stops early on the first
         * success.
         */
        @Override
        protected Void doInBackground(Void... arg0) {
            WifiDasApp.d("AOSS_WPS_doInBackground");
            int start_to_check_time;
            int i;
            try {
                for (i = 0; i < countdown_number; i++) {
                    Thread.sleep(1000);
                    // seconds to wait before polling the connection result
                    if (Env.STA_Type.equals("AOSS ")) {
                        start_to_check_time = 180;
                    } else {
                        start_to_check_time = 120;
                    }
                    if (i >= start_to_check_time) {
                        Env.needCheckConnection = true;
                        if (check_connect()) {
                            break;
                        }
                    } else {
                        // Before the threshold, checks stay off so that no other code path probes
                        // the connection mid-pairing.
                        Env.needCheckConnection = false;
                    }
                }
            } catch (InterruptedException e) {
                WifiDasApp.d("AOSS_WPS_doInBackground - error:" + e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            String meg = "";
            WifiDasApp.d("AOSS_WPS_onPostExecute");
            // When the link to the router is gone, no result can be fetched, so the loading dialog
            // is reused as a plain notice with an OK button and its icon hidden.
            if (!WifiDasConnectionManager.instance().isConnect()) {
                final TextView content = (TextView) confirmWindow
                        .findViewById(R.id.message);
                content.setText(context.getString(R.string.ap_check_connect));
                final Button cancel = (Button) confirmWindow
                        .findViewById(R.id.cancel);
                cancel.setText(context.getString(R.string.ok));
                ImageView icon = (ImageView) confirmWindow
                        .findViewById(R.id.icon);
                icon.setVisibility(android.view.View.GONE);

                confirmWindow
                        .setLoadingDialogListener(new LoadingDialog.LoadingDialogListener() {

                            @Override
                            public void onCancelClick(
                                    DialogInterface dialog) {
                                Env.needCheckConnection = true;
                                Env.needScanAP = true;
                            }
                        });
                confirmWindow.show();

            } else {
                // A success cached by doInBackground returns true here without a new request.
                if (check_connect()) {
                    if (Env.STA_Type.equals("AOSS ")) {
                        meg = context.getString(R.string.aoss_connect_ok);
                    } else {
                        meg = context.getString(R.string.wps_connect_ok);
                    }
                } else {
                    if (Env.STA_Type.equals("AOSS ")) {
                        meg = context.getString(R.string.aoss_connect_ng);
                    } else {
                        meg = context.getString(R.string.wps_connect_ng);
                    }
                }

                MsgUtil.alert(context, meg);
                try {
                    // Sent after any reported outcome to end the pairing process on the router; a
                    // failure is only logged.
                    NetUtil.doRequest(Env.killWPS);
                } catch (Exception e) {
                    WifiDasApp.e("kill WPS process:" + e);
                }
            }

            // The task has already finished, so cancel(true) only marks it cancelled, and the
            // status check in countdownMeg then allows a new run.
            cancel(true);
            // The countdown dialog's timer is a static member, so it is stopped through the class
            // rather than through this dialog instance.
            CountdownDialog.countdownTimer.cancel();
            countdownDialog.dismiss();

            // Both branches end here with polling and connection checks re-enabled.
            Env.needCheckConnection = true;
            Env.needScanAP = true;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        WifiDasApp.d("Create Settings View");

        // The view is not attached to the container; the fragment manager attaches it.
        v = inflater.inflate(R.layout.settings, container, false);

        aoss_sta = (TextView) v.findViewById(R.id.aoss_sta);
        wps_sta = (TextView) v.findViewById(R.id.wps_sta);
        // Tablets get extra padding and the larger button background; phones get the phone
        // background.
        if (CompatibilityUtil.isTablet()) {
            v.findViewById(R.id.settings_body).setPadding(20, 30, 20, 5);
            v.findViewById(R.id.aoss_wps).setPadding(20, 0, 20, 0);
            aoss_sta.setBackgroundResource(R.drawable.aoss_wps_button);
            wps_sta.setBackgroundResource(R.drawable.aoss_wps_button);
        } else {
            aoss_sta.setBackgroundResource(R.drawable.aoss_wps_button_phone);
            wps_sta.setBackgroundResource(R.drawable.aoss_wps_button_phone);
        }
        aoss_sta.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                WifiDasApp.d("Start AOSS");
                countdownMeg(240, "aoss");
            }
        });

        wps_sta.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                WifiDasApp.d("Start WPS");
                countdownMeg(180, "wps");
            }
        });

        wifiApList = (LinearLayout) v.findViewById(R.id.wifi_aps);

        layoutWifiListMsg = (LinearLayout) v
                .findViewById(R.id.wifi_list_msg_layout);
        wifiListMsg = (TextView) v.findViewById(R.id.wifi_list_msg);

        wifi_aps_autoscan = (ToggleButton) v
                .findViewById(R.id.wifi_aps_autoscan);
        // The toggle is set from Env.AutoScanAP before its listener is attached, so this initial
        // setChecked does not run changeAutoScan.
        wifi_aps_autoscan.setChecked(Env.AutoScanAP);
        wifi_aps_autoscan.setOnCheckedChangeListener(changeAutoScan);
        // Env.def_autoscanap decides whether the toggle is shown at all.
        if (Env.def_autoscanap)
            wifi_aps_autoscan.setVisibility(View.VISIBLE);
        else
            wifi_aps_autoscan.setVisibility(View.GONE);

        // Paired with the removal in onDestroyView, so a destroyed view does not keep receiving
        // connection events.
        WifiDasConnectionManager.instance().addConnectionListener(
                connectionListener);

        return v;
    }

    @Override
    public void onDestroyView() {
        WifiDasConnectionManager.instance().removeConnectionListener(
                connectionListener);
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        // purge drops the cancelled task from the timer's queue after cancel.
        if (retrieveWifiApTimer != null) {
            retrieveWifiApTimer.cancel();
            retrieveWifiApTimer.purge();
        }
        if (connectionAlertDialog != null) {
            connectionAlertDialog.dismiss();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        // When there is no connection, tablets replace the content pane with a Preview fragment
        // and phones hide the content area.
        if (!WifiDasConnectionManager.instance().isConnect()) {
            if (CompatibilityUtil.isTablet()) {
                Preview preview = new Preview(getActivity().findViewById(
                        R.id.content));
                FragmentUtil.replaceFragment(preview, getActivity()
                        .getSupportFragmentManager());
            } else {
                ((Main) getActivity()).hideContentForPhone();
            }
        }

        // Polling is scheduled to start after 2000 ms only on the disconnected path; when
        // connected, onConnected starts it.
        if (!WifiDasConnectionManager.instance().isConnect()) {
            timerTaskRetrieveApItems(2000);
        }
        super.onResume();
    }

    /**
     * Builds a fresh list on the timer thread and assigns it at the end. If an exception stops
     * parsing, the items built before it are kept, and a failed request leaves the list empty.
     */
    private void retrieveApItems() {
        ArrayList<WifiApItem> tempWifiAps = new ArrayList<WifiApItem>();

        DocumentBuilderFactory dbfactory = DocumentBuilderFactory.newInstance();
        // Do not resolve external entities in the site survey response
        try {
            // A parser that does not support these features throws; that is ignored and parsing
            // continues with the remaining setting.
            dbfactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dbfactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        } catch (Exception ignored) {
        }
        dbfactory.setExpandEntityReferences(false);
        try {
            InputStream is = NetUtil.doRequest(getSiteSurveyUrl, 10000);

            DocumentBuilder docbuilder = dbfactory.newDocumentBuilder();
            Document doc = docbuilder.parse(is);

            // Every child of the document's first node, whatever its node type, is passed to
            // ApDataEntity and becomes one WifiApItem.
            NodeList siteSurvey = doc.getChildNodes().item(0).getChildNodes();

            for (int i = 0; i < siteSurvey.getLength(); i++) {

                WifiApItem wifiApItem = new WifiApItem(getContext(),
                        new ApDataEntity(siteSurvey.item(i)));

                wifiApItem
                        .setApConnectDialogListener(new ApConnectDialog.ApConnectDialogListener() {

                            @Override
                            public void onOpenDialog() {
                                // Stops polling while an access point's dialog is open, so the
                                // list is not rebuilt underneath it.
                                retrieveWifiApTimer.cancel();
                            }

                            @Override
                            public void onForgetAP() {
                            }

                            @Override
                            public void onDismissDialog() {
                                // Polling resumes 3.5 s after the dialog closes, unless paused.
                                if (isResumed()) {
                                    timerTaskRetrieveApItems(3500);
                                }
                            }

                            @Override
                            public void onConnectAP() {
                            }
                        });
                tempWifiAps.add(wifiApItem);
            }
        } catch (Exception ex) {
            WifiDasApp.e("Get Ap List Fail.\n" + ex);
        }

        wifiAps = tempWifiAps;
    }

    /**
     * Display WiFi AP(Access Point) Items
     */
    private void showApItems() {
        // Posts only when the list view is attached and has a handler; otherwise this refresh is
        // skipped and nothing is shown. Exceptions are swallowed.
        try {
            if (wifiApList.getHandler() != null)
                wifiApList.getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        // Rebuilds the list from scratch, adding a 1 px full-width splitter after
                        // each item; the colour 0x60606060 is ARGB, a partly transparent grey.
                        wifiApList.removeAllViews();
                        layoutWifiListMsg.setVisibility(View.GONE);
                        wifiListMsg.setText("");
                        for (WifiApItem wifiApItem : wifiAps) {
                            LinearLayout splitter = new LinearLayout(
                                    getContext());
                            ViewGroup.LayoutParams splitterParams = new ViewGroup.LayoutParams(
                                    ViewGroup.LayoutParams.FILL_PARENT, 1);
                            splitter.setBackgroundColor(0x60606060);
                            splitter.setLayoutParams(splitterParams);

                            wifiApList.addView(wifiApItem);
                            wifiApList.addView(splitter);
                        }
                        // An empty list, whether from a failed fetch or from clearWifiApList,
                        // shows the retrieve-failed message.
                        if (wifiAps.size() == 0) {
                            wifiListMsg
                                    .setText(getContext()
                                            .getString(
                                                    R.string.retrieve_wifi_networks_fail));
                            layoutWifiListMsg.setVisibility(View.VISIBLE);
                        }
                    }
                });
        } catch (Exception ex) {
        }
    }

    /**
     * Retrieve Wi-Fi AP's Items Timer
     */
    private void timerTaskRetrieveApItems(int t) {
        // Any earlier timer is cancelled first, so only one polling schedule exists at a time. The
        // first run is t milliseconds from now and later runs follow at a fixed 3000 ms delay; for
        // t = 2000, the runs come at about 2 s, 5 s, 8 s and so on.
        if (retrieveWifiApTimer != null) {
            retrieveWifiApTimer.cancel();
            retrieveWifiApTimer.purge();
        }
        retrieveWifiApTimer = new Timer();

        retrieveWifiApTimer.schedule(new TimerTask() {

            @Override
            public void run() {
                // Env.needScanAP is false during a pairing countdown, so ticks do nothing until
                // the task restores it.
                if (Env.needScanAP) {
                    // With auto-scan off, only the tick that consumes firstTime scans; after that,
                    // the last list stays on screen.
                    if (Env.AutoScanAP || firstTime) {
                        if (firstTime) {
                            getSiteSurveyUrl = Env.Wifi_getSiteSurvey_WithoutBuffer;
                            WifiDasApp.d("SiteSurvey-FirstTime=" + firstTime);
                        } else {
                            getSiteSurveyUrl = Env.Wifi_getSiteSurvey;
                        }
                        firstTime = false;
                        // Connection checks are paused only for the duration of the survey request
                        // and the refresh post.
                        Env.needCheckConnection = false;
                        retrieveApItems();
                        showApItems();
                        Env.needCheckConnection = true;
                    }
                }
            }

        }, new Date(System.currentTimeMillis() + t), 3000);
    }

}
