/*
 * Hosts the settings pages as fragments in one container, switching them by FragmentType name and
 * setting the title for each. The main settings page is shown first as the root, with no
 * back-stack entry. Later pages go onto the back stack, and the navigation action at index 0 pops
 * them or finishes the activity when none are left.
 */
package com.ixtelin.online;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.AdapterView;

import com.ixtelin.online.activity.BaseActivity;
import com.ixtelin.online.enums.FragmentType;
import com.ixtelin.online.fragment.AboutUsFragment;
import com.ixtelin.online.fragment.BaseFragment2;
import com.ixtelin.online.fragment.SettingsFragment;
import com.ixtelin.online.fragment.SuggestFragment;
import com.ixtelin.online.fragment.UpdatePwdFragment;

public class SettingsActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        setTitleWithLeftIcon(getString(R.string.me_setting), R.drawable.icon_nav_back);
        loadUserInfo();
        showFragment(FragmentType.FRAGMENT_SETTINGS.name(), true);
    }

    public void showFragment(String fragmentTypeName) {
        showFragment(fragmentTypeName, false);
    }

    /**
     * fragmentTypeName must be a FragmentType constant name, since valueOf throws
     * IllegalArgumentException otherwise. The title changes before the transaction commits. The
     * slide animations cover both the forward and the pop directions.
     */
    public void showFragment(String fragmentTypeName, boolean isRoot) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (!isRoot) {
            transaction.addToBackStack("Settings");
        }
        FragmentType type = FragmentType.valueOf(fragmentTypeName);
        BaseFragment2 fragment;
        switch (type) {
        case FRAGMENT_SETTINGS:
            setTitleRes(R.string.settings_set);
            fragment = new SettingsFragment();
            break;
        case FRAGMENT_UPDATE_PWD:
            setTitleRes(R.string.settings_update_pwd);
            fragment = new UpdatePwdFragment();
            break;
        case FRAGMENT_ABOUT_US:
            setTitleRes(R.string.settings_about_us);
            fragment = new AboutUsFragment();
            break;
        case FRAGMENT_SUGGEST:
            setTitleRes(R.string.settings_feedback);
            fragment = new SuggestFragment();
            break;
        default:
            fragment = null;
            break;

        }
        transaction.setCustomAnimations(R.anim.slide_left_in, R.anim.slide_left_out, R.anim.slide_right_in, R.anim.slide_right_out);
        transaction.replace(R.id.frame_layout_settings, fragment);
        transaction.commit();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> params, View view, int position, long id) {
    }

    @Override
    public void onNavigationAction(int index) {
        // Only index 0 is handled. Other indices are not passed to the base class.
        if (index == 0) {
            if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                finish();
            } else {
        		getSupportFragmentManager().popBackStack();
            }
        }
    }
}
