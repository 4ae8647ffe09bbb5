/*
 * Tracks whether the Wi-Fi storage device is reachable and tells registered listeners about
 * changes. doCheck pings the device, sets the clock after the first success, then asks checkModel
 * for a model reply containing "ok". From that reply it calls the connected, disconnected and
 * battery fire methods. These fire methods notify only when the state changes, and resetNotify
 * makes the next call notify again.
 */
package jp.belviren.manager;

import java.io.InputStream;
import java.net.InetAddress;
import java.util.concurrent.CopyOnWriteArrayList;

import jp.belviren.ministationair.Env;
import jp.belviren.ministationair.WifiDasApp;
import jp.belviren.util.NetUtil;
import jp.belviren.util.StringUtil;

public class WifiDasConnectionManager {
    private static WifiDasConnectionManager        instance;

    /**
     * CopyOnWriteArrayList lets listeners be added or removed while a fire method iterates,
     * without ConcurrentModificationException.
     */
    private CopyOnWriteArrayList<ConnectionListener> connectionListeners = new CopyOnWriteArrayList<ConnectionListener>();

    private boolean isConnected     = false;
    private boolean isLowBattery    = false;

    /**
     * Once a state has been announced, the matching fire method does nothing until the opposite
     * fire method or resetNotify clears the flag.
     */
    private boolean notifyConnected    = false;
    private boolean notifyDisconnected = false;
    private boolean notifyLowBattery   = false;

    private WifiDasConnectionManager() {

    }

    public static WifiDasConnectionManager instance() {
        if (instance == null) {
            instance = new WifiDasConnectionManager();
        }
        return instance;
    }

    /**
     * A new listener is told the current state at once: connected or disconnected, plus low
     * battery if it is set. Adding the same listener twice has no effect.
     */
    public void addConnectionListener(ConnectionListener connectionListener) {
        if (!connectionListeners.contains(connectionListener)) {
            connectionListeners.add(connectionListener);
            if (isConnected) {
                connectionListener.onConnected();
            } else {
                connectionListener.onDisconnected();
            }

            if (isLowBattery) {
                connectionListener.onLowBattery();
            }
        }
    }

    /**
     * 対応モデルを順に問い合わせ、"ok"を含む応答を返す
     *
     * @return "ok"を含む応答、どのモデルでも得られなかった場合は"failed"
     */
    public String checkModel() {
        int checkModelTimeOut = 10 * 1000;
        // Models are tried in Env.WiFi_Model order and the first reply containing "ok" wins; a
        // request error is logged and the next model is tried.
        for (int i = 0; i < Env.WiFi_Model.length; i++) {
            try {
                String check_url = Env.WiFi_ModelCheck + Env.WiFi_Model[i];
                InputStream is = NetUtil.doRequest(check_url, checkModelTimeOut);
                String content = StringUtil.valueOf(is);
                // This is a substring test, so a reply that also carries "battery_low" still
                // counts.
                if (content.indexOf("ok") >= 0) {
                    return content;
                }
            } catch (Exception ex) {
                WifiDasApp.e("" + ex);
            }
        }
        return "failed";
    }

    public void doCheck() {
        // 接続チェックが不要な場合は何もしない
        if (!Env.needCheckConnection){
            return;
        }

        boolean isConnected = false;

        // ping 試行回数
        int retryTimes = 3;

        // connectTime 実行回数
        int connectTime = 0;

        // ping timeout タイムアウト値(ミリ秒)
        int pingTimeOut = 3 * 1000;

        try {

            InetAddress in = InetAddress.getByName(Env.WiFi_IP);

            // Tries up to three pings of 3 seconds each and stops at the first success.
            while (!isConnected && (connectTime < retryTimes)) {
                if (in.isReachable(pingTimeOut)) {
                    // ping 疎通成功
                    isConnected = true;
                }
                connectTime++;
            }
        } catch (Exception e) {
            // A lookup or ping error counts as disconnected and also clears Env.isSetDatetime, so
            // the clock is set again after the next successful ping.
            isConnected = false;
            Env.isSetDatetime = false;
        }
        // A failed ping also clears the low-battery state, silently, because fireNotLowBattery
        // only resets flags.
        if (!isConnected) {
            WifiDasApp.w("Ping WifiDas Fail.");
            fireDisconnected();
            fireNotLowBattery();
        } else {
            // 成功したら時刻を設定する
            if (!Env.isSetDatetime) {
                // The flag keeps whatever setDatetime returns, so the call is repeated on later
                // checks until it returns true.
                Env.isSetDatetime = NetUtil.setDatetime();
            }

            // アクセスできたらモデルをチェックする
            try {
                String content = checkModel();
                // When Env.debug is set, a reply without "ok", including "failed", still counts as
                // connected.
                if ((content.indexOf("ok") < 0) && (!Env.debug)) {
                    fireDisconnected();
                } else {
                    fireConnected();
                    if (content.indexOf("battery_low") >= 0) {
                        fireLowBattery();
                    } else {
                        fireNotLowBattery();
                    }
                }
            } catch (Exception e) {
                WifiDasApp.printStackTrace("Model Check Fail.", e);
                fireDisconnected();
            }
        }
    }

    /**
     * Listeners run on the calling thread before the state fields change.
     */
    public void fireConnected() {
        if (!notifyConnected) {
            WifiDasApp.d("fire WifiDas Connected");
            for (ConnectionListener listener : connectionListeners) {
                listener.onConnected();
            }
            notifyConnected = true;
            notifyDisconnected = false;
            isConnected = true;
        }
    }

    public void fireDisconnected() {
        if (!notifyDisconnected) {
            WifiDasApp.d("fire WifiDas Disconnected");
            for (ConnectionListener listener : connectionListeners) {
                listener.onDisconnected();
            }
            notifyConnected = false;
            notifyDisconnected = true;
            isConnected = false;
        }
    }

    /**
     * 低電圧イベント発行
     */
    public void fireLowBattery() {
        if (!notifyLowBattery) {
            WifiDasApp.d("fire WifiDas Low Battery");
            for (ConnectionListener listener : connectionListeners) {
                listener.onLowBattery();
            }
            notifyLowBattery = true;
            isLowBattery = true;
        }
    }

    /**
     * 低電圧解除イベント発行
     */
    public void fireNotLowBattery() {
        // Clears the low-battery state without calling any listener, so a later fireLowBattery
        // notifies again.
        notifyLowBattery = false;
        isLowBattery = false;
    }
    
    public boolean isConnect() {
        return isConnected;
    }
    
    public boolean isLowBattery() {
        return isLowBattery;
    }

    public void removeConnectionListener(ConnectionListener connectionListener) {
        if (connectionListeners.contains(connectionListener)) {
            connectionListeners.remove(connectionListener);
        }
    }

    /**
     * Leaves isConnected and isLowBattery unchanged, so the next fire call notifies listeners even
     * if the state is the same.
     */
    public void resetNotify() {
        this.notifyConnected = false;
        this.notifyDisconnected = false;
        this.notifyLowBattery = false;
    }

    public interface ConnectionListener {
        /**
         * もし、Wi-Fi DASと接続された場合のコールバック処理
         */
        public void onConnected();

        /**
         * もし、Wi-Fi DASと接続が切れた場合のコールバック処理
         */
        public void onDisconnected();

        public void onLowBattery();
    }
}
