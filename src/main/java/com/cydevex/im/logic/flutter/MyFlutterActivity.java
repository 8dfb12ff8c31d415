/*
 * Empty package-private AppCompatActivity subclass with no behaviour of its own.
 */
package com.cydevex.im.logic.flutter;

import androidx.appcompat.app.AppCompatActivity;

class MyFlutterActivity extends AppCompatActivity {
}
