/*
 * Gives InputDialog the new-folder title and message from string resources, with empty initial
 * input text.
 */
package jp.belviren.dialog;

import android.content.Context;

import jp.belviren.ministationair.R;

/**
 * フォルダーの新規作成を行うダイアログ
 */
public class NewFolderDialog extends InputDialog {

    public NewFolderDialog(Context context) {
        super(context, context.getString(R.string.dialog_new_folder_title), context
                .getString(R.string.dialog_new_folder_message), "");
    }
}
