package com;

import android.support.v7.app.AppCompatActivity;

/**
 * The AppCompat activity the app's list and settings screens extend.
 */
public class BaseActivity extends AppCompatActivity {
}
