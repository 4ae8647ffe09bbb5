/*
 * Chooses the file manager for the current media source: the device-file singleton when
 * Env.MediaSource equals the pad constant, otherwise the Wi-Fi singleton.
 */
package jp.belviren.factory;

import jp.belviren.manager.CommonFileManager;
import jp.belviren.manager.PadFileManager;
import jp.belviren.manager.WifiFileManager;
import jp.belviren.ministationair.Env;

/**
 * ファイルの管理を行うクラスを取得する
 * (端末とWi-Fiのどちらを対象とするか)
 */
public class FileManagerFactory {
    public static CommonFileManager getManager() {
        return (Env.MediaSource == Env.MediaSource_Pad) ? PadFileManager.instance() : WifiFileManager.instance();
    }
}
