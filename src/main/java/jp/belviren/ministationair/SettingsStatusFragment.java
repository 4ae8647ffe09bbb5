/*
 * Status settings page: getUrlForPad and getUrlForPhone return the pad and phone addresses from
 * Env for SettingsPageFragment, which builds the view.
 */
package jp.belviren.ministationair;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SettingsStatusFragment extends SettingsPageFragment {

    public SettingsStatusFragment(){
        super();
    }

    public SettingsStatusFragment(View dummyView) {
        super(dummyView);
    }
    
    /**
     * Padでアクセスする際のURLを取得する
     *
     * @return URL
     */
    @Override
    protected String getUrlForPad() {
        return Env.Settings_Status_Pad;
    }

    /**
     * Phoneでアクセスする際のURLを取得する
     *
     * @return URL
     */
    @Override
    protected String getUrlForPhone() {
        return Env.Settings_Status_Phone;
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Adds nothing to the base class view.
        return super.onCreateView(inflater, container, savedInstanceState);
    }
}
