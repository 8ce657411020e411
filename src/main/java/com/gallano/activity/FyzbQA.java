/*
 * Activity that only runs the base onCreate and sets no layout.
 */
package com.gallano.activity;

import android.app.Activity;
import android.os.Bundle;

public class FyzbQA extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
