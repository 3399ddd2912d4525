package io.jaldafen.android.lib.network.responses.base;

/** An answer that carries only its meta; status is the meta's status. */
public class NetworkResponse {
    private Meta meta;

    public Meta getMeta() { return meta; }
    public int getStatus() { return meta == null ? 0 : meta.getStatus(); }
}
