package com.renretia.apps.footballgeneral.contracts;

/**
 * The push registration sent to the server as JSON.
 */
public class PushAndroid {
    /** App version code. */
    public String a;
    /** Messaging token. */
    public String b;
    /** Active team ids. */
    public String c;
    /** Push type mask. */
    public String d;
    /** Language. */
    private String e;
    /** Pro user, "true"/"false". */
    public String f;
    /** Rooted device, "1"/"0". */
    public String g;
    /** Offset from UTC. */
    private String h;

    /**
     * e and h are private and can only be set through these two setters.
     */
    public void setLanguage(String language) {
        e = language;
    }

    /**
     * Stored exactly as given; the caller decides the offset's format.
     */
    public void setTimeZone(String offsetFromUtc) {
        h = offsetFromUtc;
    }
}
