/*
 * Relays UpdateManager results to SettingsFragment through its handler: an available version is
 * stored on the fragment and posts 131, no update posts 132.
 */
package com.ixtelin.online.fragment;

import com.ixtelin.online.data.VersionInfo;
import com.ixtelin.online.update.UpdateManager;

class UpdateCallbackImpl implements UpdateManager.UpdateListener {
    final SettingsFragment settingsFragment;

    UpdateCallbackImpl(SettingsFragment settingsFragment) {
        this.settingsFragment = settingsFragment;
    }

    @Override
    public void onUpdateAvailable(VersionInfo versionInfo) {
        // Stored before posting so the tip click sees it.
        settingsFragment.versionInfo = versionInfo;
        settingsFragment.handler.sendEmptyMessage(131);
    }

    @Override
    public void onNoUpdate() {
        settingsFragment.handler.sendEmptyMessage(132);
    }
}
