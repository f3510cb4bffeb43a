/*
 * Update-check callback that, given non-null version info, opens the update dialog through
 * MainActivity.updateManager with the version's url and content text; a report of no update is
 * ignored.
 */
package com.ixtelin.online;

import com.ixtelin.online.data.VersionInfo;
import com.ixtelin.online.update.UpdateManager;

/**
 * 检测版本信息回调监听
 */
class MainVersionListener implements UpdateManager.UpdateListener {

    final MainActivity mainActivity;

    MainVersionListener(MainActivity main) {
        mainActivity = main;
    }

    @Override
    public void onUpdateAvailable(VersionInfo versionInfo) {
        if (versionInfo != null) {
            mainActivity.updateManager.showUpdateDialog(versionInfo.getUrl(), versionInfo.getContent());
        }
    }

    @Override
    public void onNoUpdate() {

    }

}
