package com.nt.santacall;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Common base of every screen in the app. The screens use AppCompat's window features, fragment
 * manager, back dispatcher and activity result API from here.
 */
public class BaseActivity extends AppCompatActivity {
}
