package com.mellelor.exception;

/** A server answer lacks the part the caller needs. */
public class CantReadResponseException extends Exception {
    public CantReadResponseException(String message) { super(message); }
}
