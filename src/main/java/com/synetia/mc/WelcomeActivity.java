package com.synetia.mc;

import android.app.Activity;

/**
 * Where a device that never used an account starts; the sign-up flow is not part of this code.
 */
public class WelcomeActivity extends Activity {
}
