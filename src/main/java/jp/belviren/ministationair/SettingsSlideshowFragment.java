/*
 * Shows and edits two slideshow settings kept in SettingsManager: the delay between slides, set
 * with a SeekBar and plus/minus buttons, and the transition effect, chosen with a Spinner.
 * onCreateView inflates the layout and only looks up the widgets. onResume must run after it,
 * because it attaches every listener, fills the Spinner from SlideshowEffectManager and restores
 * both stored values. Changes are saved as they happen: the SeekBar listener stores the delay and
 * the Spinner listener stores the effect id. Holding a button starts a Timer that keeps stepping
 * the SeekBar until the finger lifts or onPause cancels it.
 */
package jp.belviren.ministationair;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import jp.belviren.dialog.ConnectionAlertDialog;
import jp.belviren.manager.SettingsManager;
import jp.belviren.manager.SlideshowEffectManager;
import jp.belviren.slideshow.SlideshowEffect;
import jp.belviren.util.CompatibilityUtil;

public class SettingsSlideshowFragment extends WifiDasFragment {
    private Button slideshowDelaySettingDecrease;
    private Button slideshowDelaySettingIncrease;
    private SeekBar slideshowDelaySetting;
    private TextView slideshowDelaySettingValue;
    private Spinner slideshowEffect;
    private View v;
    /**
     * Set by a long press on the plus button; null until the first long press and again after the
     * touch listener cancels it.
     */
    public Timer increaseTimer;
    public Timer decreaseTimer;
    public boolean LongClicking;
    /**
     * Built in onResume in the same order as slideshowEffectNames, so one Spinner position indexes
     * both lists.
     */
    private ArrayList<SlideshowEffect> slideshowEffects;
    private ArrayList<String> slideshowEffectNames;
    private ConnectionAlertDialog connectionAlertDialog;
    
    public SettingsSlideshowFragment(){
        super();
        WifiDasApp.v("Settings called");
    }
    
    public SettingsSlideshowFragment(View dummyView) {
        super(dummyView);
        WifiDasApp.v("Settings View called");
    }
    
    /**
     * Maps each effect to its getName() in list order, so entry i labels slideshowEffects.get(i);
     * an empty list gives an empty list.
     */
    private ArrayList<String> getSlideshowEffectDisplayNames(ArrayList<SlideshowEffect> slideshowEffects) {
        ArrayList<String> displayNames = new ArrayList<String>();
        for (SlideshowEffect effect : slideshowEffects) {
            displayNames.add(effect.getName());
        }
        return displayNames;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        WifiDasApp.d("Create Settings View");
        
        // attachToRoot is false because the framework adds the returned view to container itself.
        v = inflater.inflate(R.layout.settings_slideshow, container, false);
        //タブレットの時はパディングを調整
        if (CompatibilityUtil.isTablet()) {
            View view = v.findViewById(R.id.settings_body);
            // These values are raw pixels, not dp: 40 left and right, 30 top and bottom.
            view.setPadding(40,30,40,30);
        }
        
        // Only references are stored here; listeners and values are set in onResume, which runs
        // after this method.
        slideshowDelaySetting = (SeekBar)v.findViewById(R.id.slideshow_delay_setting);
        slideshowDelaySettingValue = (TextView)v.findViewById(R.id.slideshow_delay_setting_value);
        slideshowEffect = (Spinner)v.findViewById(R.id.slideshow_effect_setting);
        
        //  遅延設定のボタンを取得
        slideshowDelaySettingIncrease = (Button)v.findViewById(R.id.slideshow_delay_setting_increase);
        slideshowDelaySettingDecrease = (Button)v.findViewById(R.id.slideshow_delay_setting_decrease);
        
        return v;
    }
    
    @Override
    public void onPause() {
        // A long press still held stops repeating.
        if (increaseTimer != null) {
            increaseTimer.cancel();
        }
        if (decreaseTimer != null) {
            decreaseTimer.cancel();
        }
        if (connectionAlertDialog != null) {
            connectionAlertDialog.dismiss();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        // スライドショー遅延時間のSeekBarを設定
        slideshowDelaySetting.setMax((Env.SliderMaxShowDelay - Env.SliderMinShowDelay)/1000);
        // Attached before the setProgress call below, so restoring the stored position also runs
        // onProgressChanged, which rewrites the label and saves the value in whole seconds.
        slideshowDelaySetting.setOnSeekBarChangeListener(new SettingsSlideshowFragment.slideshowDelayListener());
        // スライドショーエフェクト設定の設定（画面初期化）
        slideshowEffect.setOnItemSelectedListener(new SettingsSlideshowFragment.slideshowEffectListener());

        //遅延設定ボタンにリスナーを設定
        slideshowDelaySettingIncrease.setOnClickListener(new SettingsSlideshowFragment.slideshowDelaySettingIncreaseListener());
        slideshowDelaySettingIncrease.setOnLongClickListener(new SettingsSlideshowFragment.slideshowDelaySettingIncreaseLongListener());
        slideshowDelaySettingIncrease.setOnTouchListener(new SettingsSlideshowFragment.slideshowDelaySettingIncreaseTouchListener());
        slideshowDelaySettingDecrease.setOnClickListener(new SettingsSlideshowFragment.slideshowDelaySettingDecreaseListener());
        slideshowDelaySettingDecrease.setOnLongClickListener(new SettingsSlideshowFragment.slideshowDelaySettingDecreaseLongListener());
        slideshowDelaySettingDecrease.setOnTouchListener(new SettingsSlideshowFragment.slideshowDelaySettingDecreaseTouchListener());
        
        // スライドショーエフェクトを設定
        slideshowEffects = SlideshowEffectManager.getSlideshowEffects(getContext());
        slideshowEffectNames = this.getSlideshowEffectDisplayNames(slideshowEffects);
        // The adapter shows slideshowEffectNames, which stays parallel to slideshowEffects for the
        // position lookup in the selection listener.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                this.getActivity(), android.R.layout.simple_spinner_item, slideshowEffectNames);
        slideshowEffect.setAdapter(adapter);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // This is the listener the Spinner keeps; it turns a chosen position back into an effect
        // id.
        slideshowEffect.setOnItemSelectedListener(new SettingsSlideshowFragment.slideshowEffectItemSelectedListener());

        // スライドショー遅延時間表示を更新
        int delayTimeInSecond = SettingsManager.getSlideShowDelayTime() / 1000;
        slideshowDelaySettingValue.setText(new StringBuilder().append(String.valueOf(delayTimeInSecond)).append(" ").append(getString(R.string.seconds_unit)).toString());
        // Converts back to progress: a 7000 ms delay with a 3000 ms minimum gives 7 - 3 = 4.
        slideshowDelaySetting.setProgress(delayTimeInSecond - (Env.SliderMinShowDelay/1000));
        // スライドショーエフェクトを取得して表示を更新
        String defaultEffect = SettingsManager.getSlideShowEffect();
        // Linear search by id; if no effect matches the stored id, the selection is left where the
        // adapter put it.
        int index = 0;
        for (SlideshowEffect effect: slideshowEffects) {
            if (effect.getId().equals(defaultEffect)) {
                slideshowEffect.setSelection(index);
                break;
            }
            index++;
        }
        
        super.onResume();
    }
    
    /**
     * slideshowDelaySetting用LiseterClass
     */
    private class slideshowDelayListener implements SeekBar.OnSeekBarChangeListener {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress,
                boolean fromUser) {
            // Inverse of the mapping in onResume: progress 4 with a 3000 ms minimum gives 7 s,
            // saved as 7000 ms. fromUser is ignored, so button and Timer steps are saved too.
            int delayTime = progress + (Env.SliderMinShowDelay/1000);
            SettingsManager.setSlideShowDelayTime(delayTime*1000);
            slideshowDelaySettingValue.setText(new StringBuilder().append(String.valueOf(delayTime)).append(" ").append(getString(R.string.seconds_unit)).toString());
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    }
    
    /**
     * slideshowDelaySettingIncrease用 onClicListeClass
     * <p>
     * クリックリスナ
     */
    private class slideshowDelaySettingIncreaseListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // SeekBar clamps to its max, so a click at the top leaves the value unchanged.
            slideshowDelaySetting.setProgress(slideshowDelaySetting.getProgress() + 1);
        }
    }

    /**
     * slideshowDelaySettingIncrease用 onLongClickListeClass
     * <p>
     * 連続クリック
     */
    private class slideshowDelaySettingIncreaseLongListener implements View.OnLongClickListener {
        @Override
        public boolean onLongClick(View v) {
            // Repeats one step every 50 ms from now on a Timer thread until ACTION_UP, ACTION_CANCEL
            // or onPause cancels it.
            // A new long press replaces the stored reference.
            increaseTimer = new Timer();
            // The start date is now and the period is 50 ms, so a one-second hold adds about 20
            // steps on top of the click that still follows.
            increaseTimer.schedule(new TimerTask(){
                public void run() {
                 slideshowDelaySetting.setProgress(slideshowDelaySetting.getProgress() + 1);
                }
            }, new Date(System.currentTimeMillis()), 50);

            //falseを返しておけばクリックイベントはそのまま実行される。
            return false;
        }
    }

    /**
     * slideshowDelaySettingIncrease用 onTouchListeClass
     * <p>
     * 連続クリック時の終了
     */
    private class slideshowDelaySettingIncreaseTouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent e) {
            // ACTION_CANCEL covers the gesture being taken away, for example by a parent view,
            // which would otherwise leave the Timer stepping.
            if (e.getAction() == MotionEvent.ACTION_UP || e.getAction() == MotionEvent.ACTION_CANCEL) {
                // ACTION_UPで連続クリックを終了させる
                if (increaseTimer != null) {
                    increaseTimer.cancel();
                    // Nulling lets a later touch skip a Timer that is already cancelled.
                    increaseTimer = null;
                }
            }
            //falseを返しておけばイベントはそのまま実行される。
            return false;
        }
    }

    /**
     * slideshowDelaySettingDecrease用 onClicListeClass
     * <p>
     * クリックリスナ
     */
    private class slideshowDelaySettingDecreaseListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // SeekBar clamps at 0, which is the minimum delay, so further clicks change nothing.
            slideshowDelaySetting.setProgress(slideshowDelaySetting.getProgress() - 1);
        }
    }

    /**
     * slideshowDelaySettingDecrease用 onLongClickListeClass
     * <p>
     * 連続クリック
     */
    private class slideshowDelaySettingDecreaseLongListener implements View.OnLongClickListener {
        @Override
        public boolean onLongClick(View v) {
            // Repeats one step down every 50 ms until the touch listener or onPause cancels it.
            decreaseTimer = new Timer();
            // Same schedule as the increase side: the first step runs at once, then one every 50
            // ms.
            decreaseTimer.schedule(new TimerTask(){
                public void run() {
                 slideshowDelaySetting.setProgress(slideshowDelaySetting.getProgress() - 1);
                }
            }, new Date(System.currentTimeMillis()), 50);

            //falseを返しておけばクリックイベントはそのまま実行される。
            return false;
        }
    }

    /**
     * slideshowDelaySettingDecrease用 onTouchListeClass
     * <p>
     * 連続クリック時の終了
     */
    private class slideshowDelaySettingDecreaseTouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent e) {
            // Both up and cancel end the repeat, matching the plus button's touch listener.
            if (e.getAction() == MotionEvent.ACTION_UP || e.getAction() == MotionEvent.ACTION_CANCEL) {
                // ACTION_UPで連続クリックを終了させる
                if (decreaseTimer != null) {
                    decreaseTimer.cancel();
                    // Cleared so the next touch finds no running Timer.
                    decreaseTimer = null;
                }
            }
            //falseを返しておけばイベントはそのまま実行される。
            return false;
        }
    }

    /**
     * slideshowEffect用 LiseterClass
     */
    private class slideshowEffectListener implements AdapterView.OnItemSelectedListener {
        @Override
        public void onItemSelected(AdapterView<?> anAdapterView, View aView,
                int aPosition, long aId) {
        }

        @Override
        public void onNothingSelected(AdapterView<?> arg0) {
        }
    }
    
    private class slideshowEffectItemSelectedListener implements AdapterView.OnItemSelectedListener {
        @Override
        public void onItemSelected(AdapterView<?> anAdapterView, View aView,
                int aPosition, long aId) {
            // The position indexes slideshowEffects because the adapter was built from names in
            // the same order.
            String effectId = slideshowEffects.get(aPosition).getId();
            
            // Saved at once; there is no separate confirm step on this screen.
            SettingsManager.setSlideShowEffect(effectId);
        }
        
        @Override
        public void onNothingSelected(AdapterView<?> arg0) {
        }
    }
}
