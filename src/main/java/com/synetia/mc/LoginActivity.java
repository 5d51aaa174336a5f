package com.synetia.mc;

import android.app.Activity;

/**
 * Where a known device logs in again; the login flow itself is not part of this code.
 */
public class LoginActivity extends Activity {
}
