/*
 * Holds a conversation's server fields and its messages in insertion order. lastMessage() returns
 * the most recently added message; InboxAdapter, MCInbox's sort and MainActivity all read it.
 */
package com.synetia.mc.model;

import com.synetia.mc.model.MCPrivateMessage.MCPrivateMessageStatus;

import java.util.ArrayList;

public class MCConversation {

    public String conversationId;
    public String conversationTitle;
    public int numberOfMessages;
    public String interlocutorName;
    public String interlocutorPic;
    public boolean interlocutorOnline;
    public int interlocutorGender;
    public boolean interlocutorDeleted;
    public boolean interlocutorSuspended;

    private final ArrayList<MCPrivateMessage> privateMessages = new ArrayList<>();

    public void addPrivateMessage(MCPrivateMessage message) {
        privateMessages.add(message);
    }

    public MCPrivateMessage lastMessage() {
        // An empty list throws IndexOutOfBoundsException, so at least one message must be added
        // before any caller asks.
        return privateMessages.get(privateMessages.size() - 1);
    }

    /**
     * Marks the messages read on this device only; the server is not told.
     */
    public void setAsReadLocally() {
        // Changes the message objects themselves, so rows drawn from them show as read on their
        // next redraw.
        for (MCPrivateMessage message : privateMessages)
            message.wasRead = MCPrivateMessageStatus.Read;
    }
}
