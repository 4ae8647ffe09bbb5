/*
 * System settings page: getUrlForPad and getUrlForPhone return the pad and phone addresses from
 * Env for SettingsPageFragment, which builds the view.
 */
package jp.belviren.ministationair;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SettingsSystemFragment extends SettingsPageFragment {

    public SettingsSystemFragment(){
        super();
    }

    public SettingsSystemFragment(View dummyView) {
        super(dummyView);
    }
    
    /**
     * Padでアクセスする際のURLを取得する
     *
     * @return URL
     */
    @Override
    protected String getUrlForPad() {
        return Env.Settings_System_Pad;
    }

    /**
     * Phoneでアクセスする際のURLを取得する
     *
     * @return URL
     */
    @Override
    protected String getUrlForPhone() {
        return Env.Settings_System_Phone;
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Adds nothing to the base class view.
        return super.onCreateView(inflater, container, savedInstanceState);
    }
}
