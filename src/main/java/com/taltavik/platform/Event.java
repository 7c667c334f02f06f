/*
 * Carries only the fired flag; no code here reads or writes it.
 */
package com.taltavik.platform;

/** A timed event in a Music track; fired is set once it has been sent, and cleared on each play. */
public class Event {

    public boolean fired;
}
