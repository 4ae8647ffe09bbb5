/*
 * Performs folder operations on the Wi-Fi storage device by sending HTTP requests to its command
 * URLs. create and delete URL-encode the name and join it to the parent path. They append the
 * absolute result to the matching Env command prefix and log the device's reply.
 */
package jp.belviren.manager;

import java.io.File;
import java.io.InputStream;
import java.net.URLEncoder;

import jp.belviren.ministationair.Env;
import jp.belviren.ministationair.WifiDasApp;
import jp.belviren.util.NetUtil;
import jp.belviren.util.StringUtil;

/**
 * Wi-Fi上のファイルやフォルダーを操作するクラス
 */
public class WifiFileManager extends CommonFileManager {

    /** クラスインスタンス */
    private static WifiFileManager instance;

    /**
     * クラスインスタンスを取得する
     * 
     * @return {@link WifiFileManager}インスタンス
     */
    public static WifiFileManager instance() {
        if (instance == null) {
            instance = new WifiFileManager();
        }

        return instance;
    }

    /**
     * コンストラクター
     */
    private WifiFileManager() {

    }

    @Override
    public void check(String filePath, String charName) {

    }

    @Override
    public void create(String filePath, String charName) {
        try {
            // Only the new name is encoded, so spaces and reserved characters in it are escaped;
            // for example "My Photos" becomes "My+Photos". The parent path is used as given.
            String newCharName = URLEncoder.encode(charName);
            File parentFile = new File(filePath);
            File newFile = new File(parentFile, newCharName);
            String fullPath = Env.WiFi_CreateFolder + newFile.getAbsolutePath();

            String msg = StringUtil.valueOf(NetUtil.doRequest(fullPath));
            WifiDasApp.d(msg);
    
        } catch (Exception e) {
            // Any failure is logged here and not rethrown, so the caller gets no signal of it.
            WifiDasApp.printStackTrace("Wifi Create Folder Fail.", e);
        }
    }

    @Override
    public void delete(String filePath, String charName) {
        try {
            String newCharName = URLEncoder.encode(charName);
            File parentFile = new File(filePath);
            File newFile = new File(parentFile, newCharName);
            InputStream is = NetUtil.doRequest(Env.WiFi_DeleteFile + newFile.getAbsolutePath());
            WifiDasApp.d(StringUtil.valueOf(is));
        } catch (Exception e) {
            // As in create, a failed delete is only logged.
            WifiDasApp.printStackTrace("Wifi Delete File Fail.", e);
        }
    }

    @Override
    public void rename(String filePath, String strOldFileName, String strNewFileName) {

    }
}
