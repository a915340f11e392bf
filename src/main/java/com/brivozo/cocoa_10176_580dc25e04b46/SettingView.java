/*
 * Builds the settings screen: notification options and version information. onCreateView inflates
 * the layout and setInit looks up the views, keeping any already stored. It shows either one row
 * that opens system channel settings (Android O and up) or three switches (older versions), then
 * setEvent binds the switches to the host activity's ClsSetting. setEvent also colours the title
 * bar from stored app data and compares the installed version with a stored "new_version" to pick
 * the status text. The host activity must be MainActivity, because its clsSetting is read through
 * a cast.
 */
package com.brivozo.cocoa_10176_580dc25e04b46;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;

public class SettingView extends Fragment {

    private View view = null;

    private ClsSetting clsSetting = null;

    private LinearLayout alarmSettingLayer = null;
    private TextView alarmSettingText = null;

    private LinearLayout alarmLayer = null;
    private SwitchCompat alarmSwitch = null;

    private LinearLayout alarmSoundLayer = null;
    private SwitchCompat alarmSoundSwitch = null;

    private LinearLayout alarmVibrationLayer = null;
    private SwitchCompat alarmVibrationSwitch = null;

    private TextView nowVersionText = null;
    private TextView versionExplainText = null;

    private ClsCommon clsCommon = null;
    private LinearLayout settingTitleLayout = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        view = inflater.inflate(R.layout.setting, container, false);

        setInit();

        return view;
    }

    private void setInit() {
        if (clsSetting == null) {
            // Reuses the host MainActivity's ClsSetting, so switch changes here update the same
            // settings object the activity holds.
            clsSetting = (((MainActivity)getActivity()).clsSetting);
        }

        if (alarmSettingLayer == null) {
            alarmSettingLayer = view.findViewById(R.id.alarm_setting_layer);
        }

        if (alarmSettingText == null) {
            alarmSettingText = view.findViewById(R.id.alarm_setting_text);
        }

        if (alarmLayer == null) {
            alarmLayer = view.findViewById(R.id.alarm_layer);
        }

        if (alarmSwitch == null) {
            alarmSwitch = view.findViewById(R.id.alarm_switch);
        }

        if (alarmSoundLayer == null) {
            alarmSoundLayer = view.findViewById(R.id.alarm_sound_layer);
        }

        if (alarmSoundSwitch == null) {
            alarmSoundSwitch = view.findViewById(R.id.alarm_sound_switch);
        }

        if (alarmVibrationLayer == null) {
            alarmVibrationLayer = view.findViewById(R.id.alarm_vibration_layer);
        }

        if (alarmVibrationSwitch == null) {
            alarmVibrationSwitch = view.findViewById(R.id.alarm_vibration_switch);
        }

        // From Android O the channel-settings row replaces the alarm, sound and vibration
        // switches; below O only the switches are shown.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            alarmVibrationLayer.setVisibility(View.GONE);
            alarmLayer.setVisibility(View.GONE);
            alarmSoundLayer.setVisibility(View.GONE);
        } else {
            alarmSettingLayer.setVisibility(View.GONE);
        }

        if (nowVersionText == null) {
            nowVersionText = view.findViewById(R.id.now_version_text);
        }

        if (versionExplainText == null) {
            versionExplainText = view.findViewById(R.id.version_explain_text);
        }

        if (clsCommon == null) {
            clsCommon = new ClsCommon(getActivity());
        }

        // Unlike the fields above, this one is looked up again on every call.
        settingTitleLayout = view.findViewById(R.id.settingTitleLayout);

        setEvent();
    }

    private void setEvent() {
        alarmSettingLayer.setOnClickListener (new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                MainActivity mainObject = (MainActivity) getActivity();

                // Opens the system settings page for the "notification_channel" channel; the row
                // is shown only on O and up, and this check matches that.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    Intent intent = new Intent(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS);
                    intent.putExtra(Settings.EXTRA_CHANNEL_ID, "notification_channel");
                    intent.putExtra(Settings.EXTRA_APP_PACKAGE, mainObject.getPackageName());

                    startActivity(intent);
                }
            }
        });

        // Each listener is attached before setChecked, so if the stored value differs from the
        // layout default the listener fires once and writes that same value back to ClsSetting.
        alarmSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                clsSetting.setUseAlarm(isChecked);
            }
        });
        alarmSwitch.setChecked(clsSetting.getUseAlarm());

        alarmSoundSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                clsSetting.setUseAlarmSound(isChecked);
            }
        });
        alarmSoundSwitch.setChecked(clsSetting.getUseAlarmSound());

        alarmVibrationSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                clsSetting.setUseAlarmVibration(isChecked);
            }
        });
        alarmVibrationSwitch.setChecked(clsSetting.getUseAlarmVibration());

        // 백그라운드 색상 적용

        String backgroundTop = "#ff0000";

        // An empty stored "color_top_point" keeps the red default; any other value must be a
        // colour string that Color.parseColor accepts.
        if (!"".contentEquals(clsCommon.getAppDataByName("color_top_point"))) {
            backgroundTop = clsCommon.getAppDataByName("color_top_point");
        }

        settingTitleLayout.setBackgroundColor(Color.parseColor(backgroundTop));

        try {
            String newVerName = clsCommon.getAppDataByName("new_version");
            Boolean isVerUpdate = false;
            PackageInfo nowVersion = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);

            // Versions compare as major, then minor, and patch only when both match: new 1.3.0
            // against installed 1.2.9 gives 3 > 2 and an update, while 1.2 against 1.2.1 compares
            // patch 0 with 1 and gives none.
            if (!"".contentEquals(newVerName) && !"".contentEquals(nowVersion.versionName)) {
                String[] verNames = newVerName.split("\\.");
                String[] nowVerNames = nowVersion.versionName.split("\\.");

                int retVerCompare = Integer.compare(verPart(verNames, 0), verPart(nowVerNames, 0));
                if (retVerCompare == 0) {
                    retVerCompare = Integer.compare(verPart(verNames, 1), verPart(nowVerNames, 1));
                }

                if (retVerCompare > 0) {
                    isVerUpdate = true;
                } else if (retVerCompare == 0) {
                    // 주/부 버전이 같을 때만 패치 번호 비교
                    if (verPart(verNames, 2) > verPart(nowVerNames, 2)) {
                        isVerUpdate = true;
                    }
                }
            }

            if (isVerUpdate) {
                versionExplainText.setText("새로운 버전이 존재합니다.");
            } else {
                versionExplainText.setText("최신 버전을 사용 중입니다.");
            }

            // The status and the installed version text are set only if the package lookup
            // succeeds; otherwise both keep their layout text.
            nowVersionText.setText("현재버전 : " + nowVersion.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            //  Ignore
        }
    }

    // 버전 이름의 index 번째 숫자, 없으면 0
    private static int verPart(String[] verNames, int index) {
        // A missing part counts as 0, so "2" equals "2.0.0"; a non-numeric part makes parseInt
        // throw NumberFormatException.
        return index < verNames.length ? Integer.parseInt(verNames[index]) : 0;
    }
}
