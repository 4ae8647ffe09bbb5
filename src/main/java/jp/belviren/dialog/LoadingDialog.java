/*
 * Shows a modal loading dialog with no title, a phone or pad layout, an animated logo and an
 * optional cancel button. createDialog keeps track of only one dialog made through it and
 * dismisses the previous one before building the next. Closing through dismiss first calls the
 * LoadingDialogListener and then closes the window. That covers the cancel button and a
 * replacement by createDialog, so the listener learns about both.
 */
package jp.belviren.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;

import jp.belviren.ministationair.R;
import jp.belviren.util.CompatibilityUtil;

public class LoadingDialog extends Dialog {
    
    /** コンテキスト */
    Context           context;
    
    /** ロゴLEDアニメーション */
    private AnimationDrawable loadingAnimation;
    
    /** ロゴアイコン */
    private ImageView         icon;
    
    /** キャンセルボタン */
    private Button            btnCancel;
    
    /** キャンセルボタンをクリックしたときのコールバック処理 */
    private LoadingDialogListener listener = new LoadingDialogListener() {
        
        @Override
        public void onCancelClick(DialogInterface dialog) {
            // もし、なにもListenerがセットされていなかった場合は何もしない
        }
    };
    
    /**
     * Holds the dialog most recently returned by createDialog; only createDialog writes it.
     */
    private static LoadingDialog showedDialog;
    
    /**
     * Dismisses the previously created dialog, which also fires that dialog's listener, then
     * builds and remembers the new one without showing it, so the caller still calls show().
     * Dialogs built with the public constructor are not tracked here.
     */
    public static LoadingDialog createDialog(Context context, boolean isShowCancelButton) {
        if (showedDialog != null) {
            showedDialog.dismiss();
        }

        LoadingDialog d = new LoadingDialog(context, isShowCancelButton);
        showedDialog = d;
        return d;
    }
    
    public LoadingDialog(Context context, int theme, boolean isShowCancelButton) {
        super(context, theme);
        init(context, isShowCancelButton);
    }

    protected LoadingDialog(Context context, boolean isShowCancelButton) {
        super(context);
        init(context, isShowCancelButton);
    }

    /**
     * The listener runs on every dismiss, not only on cancel-button clicks, and it runs before the
     * window closes.
     */
    @Override
    public void dismiss() {
        listener.onCancelClick(this);
        super.dismiss();
    }

    /**
     * Order matters: requestWindowFeature must come before setContentView, and findViewById finds
     * the views only after the layout is set.
     */
    private void init(Context context, boolean isShowCancelButton) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.context = context;

        if (CompatibilityUtil.isPhone()) {
            setContentView(R.layout.loading_dialog);
        } else {
            setContentView(R.layout.loading_dialog_for_pad);
        }

        icon = (ImageView) findViewById(R.id.icon);
        // The cast throws ClassCastException unless the icon's background is an AnimationDrawable.
        loadingAnimation = (AnimationDrawable) icon.getBackground();
        
        btnCancel = (Button) findViewById(R.id.cancel);

        // キャンセルボタンを表示しない場合
        if (!isShowCancelButton) {
            // GONE rather than INVISIBLE, so the button takes no room; its click handler below is
            // still attached.
            btnCancel.setVisibility(View.GONE);
        }
        
        // キャンセルボタンを押したらダイアログを消す
        btnCancel.setOnClickListener(new View.OnClickListener() {
         
            @Override
            public void onClick(View v) {
               dismiss();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Cancelling closes through dismiss, which tells the listener.
        super.onBackPressed();
    }

    /**
     * init runs before the dialog is shown, so the animation starts here, whenever window focus
     * changes; hasFocus is not read.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // 画面がフォーカスされたとき
        loadingAnimation.start();
    }
    
    /**
     * Replaces the default no-op listener; the new one receives every later dismiss, including one
     * triggered by createDialog.
     */
    public void setLoadingDialogListener(LoadingDialogListener listener) {
        this.listener = listener;
    }

    /**
     * キャンセルボタンをクリックしたときの動作を提供するインターフェース
     */
    public interface LoadingDialogListener {

        /**
         * キャンセルボタンをクリックしたときのコールバック
         * 
         * @param dialog このダイアログを渡す
         */
        public void onCancelClick(DialogInterface dialog);
    }
}
