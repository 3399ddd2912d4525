/*
 * Holds the error text and numeric status of an error answer behind plain getters and setters;
 * status stays 0 until it is set.
 */
package io.jaldafen.android.data.network;

/** The "meta" of an error answer. */
public class ErrorResponse {
    private String error;
    private int status;

    public String getError() { return error; }
    public void setError(String error) { this.error = error; }
    public int getStatus() { return status; }
    public void setStatus(int status) { this.status = status; }
}
