package com.synetia.mc.core;

import android.content.Context;

/**
 * The connected member, as the server last described it.
 */
public class UserStatus {

    private static UserStatus sharedUser = new UserStatus();

    public boolean hasSentUUID;
    public boolean hasSentGCMRegistrationId;
    public boolean isVIP;
    public boolean canAddAttachmentToPrivateMessages;
    public boolean hasActivatedInvisibleMode;
    public String username;
    public String countryCode;
    public String thumbnailpic180;
    public int country;
    public int photo;
    public int gender;
    public int age;
    public int wants_gender;
    public int newMessages;
    public int newVisits;
    public int newFlashes;

    public static UserStatus sharedUser() {
        return sharedUser;
    }

    public int numberOfAlerts() {
        return newMessages + newVisits + newFlashes;
    }

    /**
     * Forgets the session: the shared user starts again empty.
     */
    public void hasBeenDisconnected() {
        sharedUser = new UserStatus();
    }

    /**
     * Written by the login flow once an account has been used here.
     */
    public static boolean hasUsedAnAccountOnThisDevice(Context context) {
        return context.getSharedPreferences("UserStatus", Context.MODE_PRIVATE).getBoolean("hasUsedAnAccount", false);
    }
}
