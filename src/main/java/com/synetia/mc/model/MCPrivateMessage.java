/*
 * Plain holder of one message; wasRead sets bold rows in InboxAdapter and becomes Read through
 * MCConversation.setAsReadLocally.
 */
package com.synetia.mc.model;

public class MCPrivateMessage {

    public enum MCPrivateMessageStatus { Unread, Read }

    public String messageId;
    public String content;
    public String date;
    public MCPrivateMessageStatus wasRead;
    public String username;
    public String userpic;
    public boolean useronline;
    public int usergender;
}
