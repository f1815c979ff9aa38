/*
 * Stand-in for org.linphone.core (the liblinphone SIP engine), which no registry serves.
 * Thrown by the stand-in core when an operation does not fit the call's state.
 */
package org.linphone.core;

public class LinphoneCoreException extends Exception {
    public LinphoneCoreException(String message) {
        super(message);
    }
}
