package com.sc.en.bouddhism.layers.mvp.biography;

import base.BaseActivity;

/**
 * The biography screen.
 */
public class BiographyActivity extends BaseActivity {
}
