package com.sc.en.bouddhism.layers.mvp.settings;

import base.BaseActivity;

/**
 * The settings screen.
 */
public class SettingsActivity extends BaseActivity {
}
