/*
 * Performs folder operations on the device file system with java.io.File. Each public method trims
 * the names, builds a File under the parent path and hands it to a private overload. The private
 * check reports a missing path as NullPointerException and an unwritable one as SecurityException;
 * create and rename add their own exceptions.
 */
package jp.belviren.manager;

import java.io.File;

/**
 * Device上のファイルやフォルダーを操作するクラス
 */
public class PadFileManager extends CommonFileManager {

    /** クラスインスタンス */
    private static PadFileManager instance;

    /**
     * クラスインスタンスを取得する
     * 
     * @return {@link PadFileManager}インスタンス
     */
    public static PadFileManager instance() {
        if (instance == null) {
            instance = new PadFileManager();
        }

        return instance;
    }

    /**
     * コンストラクター
     */
    private PadFileManager() {}

    /**
     * フォルダーの状態をチェックする
     * 
     * @param newFile チェック対象フォルダ
     * @throws NullPointerException 指定したフォルダーが存在しない場合
     * @throws SecurityException フォルダーに書き込み権限がない場合
     */
    private void check(File newFile) throws NullPointerException, SecurityException {
        // チェック対象フォルダーが存在しない場合
        if (!newFile.exists()) {
            // A missing path is signalled as NullPointerException, so callers catch that type to
            // detect it.
            throw new NullPointerException();
        }

        // 書き込み権限がない場合
        if (!newFile.canWrite()) {
            throw new SecurityException();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void check(String filePath, String charName) {
        // 名前のトリムをする
        charName = charName.trim();

        // 対象パスを生成する
        File parentFile = new File(filePath);
        // The trimmed name is resolved under the parent; for example, parent /sdcard and name "
        // Photos " give /sdcard/Photos.
        File newFile = new File(parentFile, charName);

        // フォルダーのチェックをする　例外が発生した場合呼び出し元に例外を返す
        check(newFile);
    }

    /**
     * フォルダーを作成する
     * 
     * @param parentFile 親フォルダー
     * @param charName 生成対象フォルダー名
     */
    private void create(File parentFile, String charName) {
        // フォルダーのチェックをする　例外が発生した場合呼び出し元に例外を返す
        check(parentFile);

        // 生成するフォルダーを生成する
        File newFile = new File(parentFile, charName);

        // フォルダーの生成に失敗した場合は例外を投げる
        if (!newFile.mkdir()) {
            // mkdir returns false when the folder already exists or its parent is missing, and
            // either case becomes a bare RuntimeException.
            throw new RuntimeException();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void create(String filePath, String charName) {
        // 名前のトリムをする
        charName = charName.trim();

        create(new File(filePath), charName);
    }

    /**
     * フォルダー削除を実行する
     * フォルダーが指定された場合は配下のファイルやフォルダーもすべて削除する
     * 
     * @param parentFile 親フォルダー
     * @param charName 削除対象フォルダー名
     */
    private void delete(File parentFile, String charName) {
        File file = new File(parentFile, charName);
        DeleteRecursive(file);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void delete(String filePath, String charName) {
        // 名前のトリムをする
        charName = charName.trim();

        delete(new File(filePath), charName);
    }

    /**
     * Deletes depth first, because File.delete removes only empty directories. check runs on each
     * entry, so the first missing or unwritable one stops the walk, and entries already deleted
     * stay deleted.
     */
    void DeleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory()) {
            for (File child : fileOrDirectory.listFiles()) {
                DeleteRecursive(child);
            }
        }

        // フォルダーのチェックをする　例外が発生した場合呼び出し元に例外を返す
        check(fileOrDirectory);

        fileOrDirectory.delete();

    }

    /**
     * フォルダーやファイルの名前を変更する
     * 
     * @param parentFile 親フォルダー
     * @param strOldFileName 変更対象名
     * @param strNewFileName 新しい名前
     * @throws Exception 新しい名前のファイルが既に存在する場合
     */
    private void rename(File parentFile, String strOldFileName, String strNewFileName)
            throws Exception {
        File oldFile = new File(parentFile, strOldFileName);
        File newFile = new File(parentFile, strNewFileName);

        // An existing target is rejected first, so renameTo never runs onto a name that is already
        // taken.
        if (newFile.exists()) {
            throw new Exception("new FileName is exist.");
        }

        // フォルダーのチェックをする　例外が発生した場合呼び出し元に例外を返す
        check(oldFile);

        // renameTo reports failure only by returning false, which is turned into an exception
        // here.
        if (!oldFile.renameTo(newFile)) {
            throw new Exception("rename failed.");
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void rename(String filePath, String strOldFileName, String strNewFileName)
            throws Exception {
        // 名前のトリムをする
        strOldFileName = strOldFileName.trim();
        // Because both names are trimmed, " a.jpg " and "a.jpg" refer to the same entry.
        strNewFileName = strNewFileName.trim();

        // ファイル名の変更をする
        rename(new File(filePath), strOldFileName, strNewFileName);
    }
}
