/*
 * Calling finish right after startActivity drops this screen from the back stack, so going back
 * from the game does not return here.
 */
package com.dorrovik.findingfault;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * The app's launcher: opens the game and closes itself.
 */
public class StartActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivity(new Intent(this, FindingFault.class));
        finish();
    }
}
