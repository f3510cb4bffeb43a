/*
 * Builds the settings screen inside SettingsActivity, which holds the user and shows the
 * sub-screens opened here. Building the view wires click handlers for password change, cache
 * clearing, about, contact, suggestions, version tip and logout, shows the disc cache size and
 * starts an update check. The check's outcome comes back through UpdateCallbackImpl, which stores
 * versionInfo and posts message 131 or 132 to the fragment's handler; onMessage then restyles the
 * version tip. Actions that need an account go through checkLogin first.
 */
package com.ixtelin.online.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.logging.core.util.LogHelper;
import com.ixtelin.online.Login;
import com.ixtelin.online.R;
import com.ixtelin.online.SettingsActivity;
import com.ixtelin.online.enums.FragmentType;
import com.ixtelin.online.data.VersionInfo;
import com.ixtelin.online.image.DataCacheManager;
import com.ixtelin.online.update.UpdateManager;
import com.ixtelin.online.util.DialogHelper;
import com.ixtelin.online.util.PreferenceWrapper;
import com.ixtelin.online.util.ToastUtils;

public class SettingsFragment extends BaseFragment2 implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    private TextView versionTipView;
    private TextView versionView;
    private TextView cacheSizeView;
    private RelativeLayout cachePanel;
    private TextView exitView;
    private TextView suggestView;
    private TextView aboutUsView;
    private TextView contactUsView;
    private CheckBox pushCheckBox;
    private CheckBox soundCheckBox;
    private LinearLayout exitPanel;

    /**
     * Set by UpdateCallbackImpl when a newer version exists; while null, tapping the version tip
     * does nothing.
     */
    VersionInfo versionInfo;
    private DataCacheManager cacheManager;
    /**
     * Values the push and sound boxes are reset to when a logged-out user toggles them.
     */
    private boolean pushChecked = true;
    private boolean soundChecked = true;
    private static final int ZERO = 0;
    private static final int ONE = 1;
    private PreferenceWrapper preferenceWrapper;
    /**
     * Created on the first update check and reused afterwards; it also opens the update dialog
     * from the version tip.
     */
    UpdateManager updateManager;

    /**
     * Cast from getActivity() in initArguments, onResume and createView whenever still null, so
     * the fragment only works inside a SettingsActivity.
     */
    SettingsActivity settingsActivity;

    @Override
    protected String getTagName() {
        return null;
    }

    @Override
    public void onAttach(Activity act) {
        super.onAttach(act);
        SettingsActivity attachedActivity = (SettingsActivity) getActivity();
    }

    @Override
    protected void initArguments(Bundle data) {
        if (settingsActivity == null) {
            settingsActivity = (SettingsActivity) getActivity();
        }
        settingsActivity.loadUserInfo();
        // createView reads the cache size from this manager, so it must exist before the view is
        // built.
        cacheManager = new DataCacheManager();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (settingsActivity == null) {
            settingsActivity = (SettingsActivity) getActivity();
        }
        settingsActivity.setTitleRes(R.string.settings_set);
    }

    @Override
    protected View createView(LayoutInflater arg0, ViewGroup viewGroup, Bundle data) {
        if (settingsActivity == null) {
            settingsActivity = (SettingsActivity) getActivity();
        }
        View view = arg0.inflate(R.layout.fragment_settings, null);

        aboutUsView = (TextView) view.findViewById(R.id.tv_about_us);
        aboutUsView.setOnClickListener(this);
        contactUsView = ((TextView) view.findViewById(R.id.tv_settings_contact_us));
        contactUsView.setOnClickListener(this);

        exitView = ((TextView) view.findViewById(R.id.tv_exit));
        exitView.setOnClickListener(this);
        cachePanel = (RelativeLayout) view.findViewById(R.id.rlay_delete_cache_panel);
        exitPanel = (LinearLayout) view.findViewById(R.id.llay_exit_panel);

        cachePanel.setOnClickListener(this);
        suggestView = (TextView) view.findViewById(R.id.tv_settings_suggest);
        suggestView.setOnClickListener(this);

        // With no user loaded the logout panel is hidden, so the exit button cannot be reached.
        if (settingsActivity.user == null) {
            exitPanel.setVisibility(View.GONE);
        }
        versionTipView = (TextView) view.findViewById(R.id.tv_version_tip);
        versionTipView.setOnClickListener(this);

        ((TextView) view.findViewById(R.id.setting_modify_psd)).setOnClickListener(this);

        cacheSizeView = (TextView) view.findViewById(R.id.tv_discCache_size);
        String text = cacheManager.getCacheSize();
        // A size of "0B" counts as no cache: the label is hidden, and the cache panel click reads
        // that hidden state to show a toast instead of clearing.
        if (text.equals("0B")) {
            cacheSizeView.setVisibility(View.GONE);
        } else {
            cacheSizeView.setVisibility(View.VISIBLE);
            cacheSizeView.setText(text);
        }
        versionView = (TextView) view.findViewById(R.id.tv_cur_version);
        versionView.setText("当前版本V" + settingsActivity.getVersionString());
        // The version label is filled but kept hidden; the version string still goes to the debug
        // log.
        versionView.setVisibility(View.GONE);

        LogHelper.debug("当前版本V" + settingsActivity.getVersionString());
        // An update check runs each time the view is built; its result arrives later through the
        // handler.
        checkUpdate();
        return view;

    }
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.setting_modify_psd: {
                // Password change and suggestions both need a logged-in user; otherwise checkLogin
                // has already opened the login screen.
                if (checkLogin()) {
                    settingsActivity.showFragment(FragmentType.FRAGMENT_UPDATE_PWD.name());
                }
                break;
            }
            case R.id.rlay_delete_cache_panel: {
                //清理缓存
                if (cacheSizeView.getVisibility() == View.GONE) {
                    ToastUtils.showToast(settingsActivity, "暂无缓存");
                } else {
                    clearCache();
                }
                break;
            }
            case R.id.tv_about_us: {
                //关于我们
                settingsActivity.showFragment(FragmentType.FRAGMENT_ABOUT_US.name());
                break;
            }
            case R.id.tv_version_tip: {
                //版本更新
                if (versionInfo != null) {
                    // versionInfo is only set once an update was reported, so the dialog uses that
                    // version's URL and notes.
                    updateManager.showUpdateDialog(versionInfo.getUrl(), versionInfo.getContent());
                }
                break;
            }
            case R.id.tv_settings_contact_us: {
                //联系我们
                DialogHelper.showContactUsDialog(settingsActivity);
                break;
            }
            case R.id.tv_settings_suggest: {
                if (checkLogin()) {
                    settingsActivity.showFragment(FragmentType.FRAGMENT_SUGGEST.name());
                }
                break;
            }
            case R.id.tv_exit: {
                //退出登录
                DialogHelper.showConfirmDialog(settingsActivity, "确定退出登录？", settingsActivity.getString(R.string.sure), settingsActivity.getString(R.string.cancel),
                        new DialogHelper.OnConfirmListener() {
                            @Override
                            public void onConfirm() {
                                // Runs only after the user confirms: the stored user is cleared,
                                // then the settings activity closes.
                                settingsActivity.clearUser();
                                settingsActivity.finish();
                            }
                        });
            }
        }
    }

    /**
     * Opens the login screen when no user is logged in.
     */
    private boolean checkLogin() {
        // A userId of zero or below counts as logged out; the caller gets false and must skip its
        // action, since the login screen has been started.
        if (settingsActivity.userId <= 0) {
            Intent intent = new Intent(settingsActivity, Login.class);
            settingsActivity.startActivity(intent);
            return false;
        }
        return true;
    }

    /**
     * 清理缓存
     */
    private void clearCache() {
        settingsActivity.showNonCancelableDialog(null);
        cacheManager.a();
        // The label is refreshed and then hidden, so a second tap on the panel shows the no-cache
        // toast rather than clearing again.
        cacheSizeView.setText(cacheManager.getCacheSize());
        cacheSizeView.setVisibility(View.GONE);
        ToastUtils.showToast(settingsActivity, "清除缓存成功");
        settingsActivity.dismissDialog();
    }

    /**
     * 检查更新
     */
    private void checkUpdate() {
        if (updateManager == null) {
            // The callback holds this fragment, so update results can set versionInfo and post to
            // its handler.
            updateManager = new UpdateManager(settingsActivity, new UpdateCallbackImpl(this));
        }
        updateManager.checkUpdate2(settingsActivity);
    }

    @Override
    protected void onMessage(Message msg) {
        super.onMessage(msg);
        switch (msg.what) {
            // 131 arrives when an update is available and shows the update text in red; 132
            // arrives when none exists and shows the latest-version text in gray.
            case 131:
                versionTipView.setText(R.string.version_update);
                versionTipView.setTextColor(settingsActivity.getResources().getColor(R.color.main_red));
                break;
            case 132:
                versionTipView.setText(R.string.version_is_lastest);
                versionTipView.setTextColor(settingsActivity.getResources().getColor(R.color.light_gray));
                break;
            default:
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean arg1) {
        // Only changes made while the box is pressed are checked; if no user is logged in, both
        // boxes go back to the stored values.
        if (compoundButton.isPressed() && !checkLogin()) {
            pushCheckBox.setChecked(pushChecked);
            soundCheckBox.setChecked(soundChecked);
        }
    }

    private void updatePushState(boolean pushState) {
    }

    private void updateSoundState(boolean soundState) {
    }

}
