/*
 * Lets the user turn notifications on or off and saves the choice as the NOTIFICATION_STATUS
 * boolean in the SHARED_PREFERENCE preferences. onAttach keeps the context, and onCreateView then
 * uses it to read the preference, which defaults to true when it was never set. The switch is set
 * before its listener is added, so showing the stored value writes nothing back.
 */
package com.velsavik.postearnmoney.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.velsavik.postearnmoney.R;

public class SettingFragment extends BaseFragment {
    @BindView(R.id.switch_notification)
    Switch notificationSwitch;
    /**
     * Set in onAttach, which runs before onCreateView, so it is available when the view is built.
     */
    Context context;

    public static SettingFragment newInstance() {

        return new SettingFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View parentView = inflater.inflate(R.layout.fragment_setting, container, false);
        ButterKnife.bind(this, parentView);

        final SharedPreferences sharedPreferences = context.getSharedPreferences("SHARED_PREFERENCE", Context.MODE_PRIVATE);
        boolean isNotificationOn = sharedPreferences.getBoolean("NOTIFICATION_STATUS", true);
        notificationSwitch.setChecked(isNotificationOn);

        notificationSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(@NonNull CompoundButton compoundButton, boolean isChecked) {
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putBoolean("NOTIFICATION_STATUS", isChecked);
                // apply saves to disk in the background, while the in-memory preferences change at
                // once.
                editor.apply();
            }
        });
        setActionBarHidden(false);
        setTitle(getString(R.string.setting));
        return parentView;
    }
}
