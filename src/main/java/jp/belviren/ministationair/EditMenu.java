/*
 * Holds the edit menu's rename, upload and download buttons, and switches which of them are shown
 * for the current media source.
 */
package jp.belviren.ministationair;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

public class EditMenu extends WifiDasFragment {

    private Button btn_Rename;
    Button btn_Upload;

    Button btn_Download;

    public EditMenu() {
        super();
    }

    public EditMenu(View root) {
        super(root);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.edit_menu, container, false);

        btn_Rename = (Button) rootView.findViewById(R.id.btn_Rename);
        btn_Upload = (Button) rootView.findViewById(R.id.btn_Upload);
        btn_Download = (Button) rootView.findViewById(R.id.btn_Download);

        return rootView;
    }


    /**
     * Relies on the buttons found in onCreateView, so it must be called after the view exists.
     * MediaSource_Pad shows rename and upload and hides download. Every other value, including
     * MediaSource_Wifi and MediaSource_Queue, shows only download.
     */
    public void setMediaSource(int SourceType) {
        if (SourceType == Env.MediaSource_Pad) {
            btn_Rename.setVisibility(View.VISIBLE);
            btn_Upload.setVisibility(View.VISIBLE);
            btn_Download.setVisibility(View.GONE);
        } else {
            btn_Rename.setVisibility(View.GONE);
            btn_Upload.setVisibility(View.GONE);
            btn_Download.setVisibility(View.VISIBLE);
        }
    }
}
