/*
 * Holds an on/off flag and two bounds. Nothing checks start against end, and since this is not a
 * CstObjFilterParent it has no isActive or isValid.
 */
package com.mellelor.cstobj;

import java.io.Serializable;

/** A period in milliseconds; disabled means all time. */
public class CstObjFilterDDate implements Serializable {
    private boolean enabled;
    private long start, end;

    public boolean isEnabled() { return enabled; }

    public void setEnabled(boolean enabled) { this.enabled = enabled; }

    public long getStart() { return start; }

    public void setStart(long start) { this.start = start; }

    public long getEnd() { return end; }

    public void setEnd(long end) { this.end = end; }
}
