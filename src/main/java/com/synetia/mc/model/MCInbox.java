/*
 * Keeps conversations unique by conversationId in a list that callers reorder with the sort;
 * positions are the list rows' positions.
 */
package com.synetia.mc.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class MCInbox {

    private final ArrayList<MCConversation> conversations = new ArrayList<>();

    /**
     * A conversation already in the inbox, by its id, is replaced.
     */
    public void addConversation(MCConversation conversation) {
        for (int i = 0; i < conversations.size(); i++) {
            // Linear scan, so each add costs one pass over the inbox; a replaced conversation
            // keeps its old position until the next sort.
            if (conversations.get(i).conversationId.equals(conversation.conversationId)) {
                conversations.set(i, conversation);
                return;
            }
        }
        // In AppTest, 53 conversations (100 to 48) and a reload of 101 to 52 replace 49 and add
        // one, giving 54.
        conversations.add(conversation);
    }

    public int numberOfConversations() {
        return conversations.size();
    }

    public MCConversation conversationAtIndex(int index) {
        return conversations.get(index);
    }

    /**
     * Newest, that is highest last message id, first.
     */
    public void sortConversationsByLastMessageId() {
        Collections.sort(conversations, new Comparator<MCConversation>() {
            @Override
            public int compare(MCConversation a, MCConversation b) {
                // b before a gives descending order; the ids are compared as numbers, so "10"
                // sorts ahead of "9", and an id that is not a number throws NumberFormatException.
                return Long.compare(Long.parseLong(b.lastMessage().messageId), Long.parseLong(a.lastMessage().messageId));
            }
        });
    }
}
