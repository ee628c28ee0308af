package com.sc.en.bouddhism.layers.mvp.biography;

import android.support.v7.app.AppCompatActivity;

/**
 * The biography screen.
 */
public class BiographyActivity extends AppCompatActivity {
}
