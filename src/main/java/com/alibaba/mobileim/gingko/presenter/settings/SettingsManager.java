package com.alibaba.mobileim.gingko.presenter.settings;

/**
 * The IM SDK's settings (SettingsStore).
 */
public interface SettingsManager extends IntSettingSource {
}
