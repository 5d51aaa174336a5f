/*
 * Places a ConversationListFragment in the drawer layout's content_frame and, as that fragment's
 * Callbacks, shows a tapped conversation in a dialog.
 */
package com.synetia.mc;

import android.app.AlertDialog;
import android.os.Bundle;

import com.synetia.mc.Drawer.DrawerActivity;
import com.synetia.mc.MP.ConversationListFragment;
import com.synetia.mc.model.MCConversation;

/**
 * The inbox screen: the conversation list in the drawer screen's content area.
 */
public class MainActivity extends DrawerActivity implements ConversationListFragment.Callbacks {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only on a fresh start: on re-creation the fragment manager restores the fragment itself,
        // and adding another would stack a second list.
        if (savedInstanceState == null)
            getFragmentManager().beginTransaction().add(R.id.content_frame, new ConversationListFragment()).commit();
    }

    @Override
    public void onItemSelected(MCConversation newConv) {
        // lastMessage() needs the conversation to hold at least one message, otherwise it throws.
        new AlertDialog.Builder(this)
                .setTitle(newConv.interlocutorName)
                .setMessage(newConv.lastMessage().content)
                .setPositiveButton(R.string.OK, null)
                .show();
    }
}
