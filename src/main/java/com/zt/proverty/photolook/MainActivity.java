/*
 * An activity with no behavior of its own beyond AppCompatActivity.
 */
package com.zt.proverty.photolook;

import android.support.v7.app.AppCompatActivity;

public class MainActivity extends AppCompatActivity {
}
