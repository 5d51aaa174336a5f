/*
 * Sets the drawer layout and fills its header and alerts texts from the shared UserStatus when a
 * caller asks. Both updates look up views of R.layout.drawer, so they only work after onCreate has
 * set it.
 */
package com.synetia.mc.Drawer;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.synetia.mc.R;
import com.synetia.mc.core.UserStatus;

/**
 * A screen with the member's header, an alerts line and a content area.
 */
public class DrawerActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.drawer);
    }

    public void updateHeader() {
        ((TextView) findViewById(R.id.drawer_header)).setText(UserStatus.sharedUser().username);
    }

    public void updateAlerts() {
        UserStatus user = UserStatus.sharedUser();
        ((TextView) findViewById(R.id.drawer_alerts)).setText(
                getString(R.string.Alerts, user.newMessages, user.newVisits, user.newFlashes));
    }
}
