/*
 * Stand-in for org.linphone.core (the liblinphone SIP engine), which no registry serves.
 * Why a call was declined.
 */
package org.linphone.core;

public enum Reason {
    Unknown
}
