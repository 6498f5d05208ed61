/*
 * Two shared string constants, so every user of these keys spells them identically.
 */
package com.welnevio.spobby;

public class QuickstartPreferences {

    public static final String REGISTRATION_COMPLETE = "registrationComplete";
    public static final String SENT_TOKEN_TO_SERVER = "sentTokenToServer";

}
