/*
 * Opens an InputDialog for renaming, with title and message from string resources and the input
 * prefilled with the caller's current name.
 */
package jp.belviren.dialog;

import android.content.Context;

import jp.belviren.ministationair.R;

/**
 * リネームを行うダイアログ
 */
public class RenameDialog extends InputDialog {
    
    /**
     * 指定したコンテキストとデフォルト値オブジェクトを利用してダイアログを生成します。
     *
     * @param context コンテキストオブジェクト
     * @param defaultText デフォルト値
     */
    public RenameDialog(Context context, String defaultText) {
        super(context, context.getString(R.string.dialog_rename_title)
                     , context.getString(R.string.dialog_rename_message)
                     , defaultText);
    }
}
