/*
 * Extends the shared main activity so that, once the base onCreate has run, it also obtains a
 * FirebaseAnalytics instance for this activity.
 */
package com.synetia.getmale;

import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

public class MainActivity extends com.synetia.mc.MainActivity {

    private FirebaseAnalytics mFirebaseAnalytics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Obtain the FirebaseAnalytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
    }
}
