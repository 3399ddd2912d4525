package com.mellelor.exception;

/** The server no longer accepts this user (dismissed or blocked). */
public class UserFiredException extends Exception {
    public UserFiredException(String message) { super(message); }
}
