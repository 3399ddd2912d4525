/*
 * Holds the meta block that Gson reads from each answer. After a failed call, SdkService builds
 * this block from the error answer, so status and error report the failure even though the HTTP
 * code was changed to 200.
 */
package io.jaldafen.android.lib.network.responses.base;

import com.google.gson.annotations.SerializedName;

/** The "meta" part of every server answer: status, error text, paging cursor. */
public class Meta {
    /**
     * Reads as 0 when the answer carries no status.
     */
    private int status;
    private String error;
    /**
     * Is null on the last page.
     */
    @SerializedName("next_after")
    private String nextAfter;

    public int getStatus() { return status; }
    public void setStatus(int status) { this.status = status; }
    public String getError() { return error; }
    public void setError(String error) { this.error = error; }
    public String getNextAfter() { return nextAfter; }
    public void setNextAfter(String nextAfter) { this.nextAfter = nextAfter; }
}
