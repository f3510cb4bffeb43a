package com.ixtelin.online.enums;

/**
 * The screens SettingsActivity shows in its container; their names travel as strings to
 * SettingsActivity.showFragment.
 */
public enum FragmentType {
    /**
     * The names travel as strings, so renaming a constant breaks any lookup by the old name.
     */
    FRAGMENT_SETTINGS, FRAGMENT_UPDATE_PWD, FRAGMENT_ABOUT_US, FRAGMENT_SUGGEST
}
