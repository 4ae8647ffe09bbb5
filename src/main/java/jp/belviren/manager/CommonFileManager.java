package jp.belviren.manager;

/**
 * 共通抽象ファイル管理クラス
 */
public abstract class CommonFileManager {

    /**
     * フォルダーをチェックする
     * 
     * @param filePath 親フォルダーパス
     * @param charName チェック対象フォルダー名
     */
    abstract public void check(String filePath, String charName);

    /**
     * フォルダーを作成する
     * 
     * @param filePath 親フォルダーパス
     * @param charName 生成対象フォルダー名
     */
    abstract public void create(String filePath, String charName);

    /**
     * フォルダーを削除する
     * 
     * @param filePath 親フォルダーパス
     * @param charName 削除対象フォルダー名
     */
    abstract public void delete(String filePath, String charName);

    /**
     * フォルダーの名前を変更する
     * 
     * @param filePath 親フォルダーパス
     * @param strOldFileName 変更対象フォルダー名
     * @param strNewFileName 変更対象フォルダー新しい名前
     */
    abstract public void rename(String filePath, String strOldFileName, String strNewFileName)
            throws Exception;
}
