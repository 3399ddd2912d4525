package com.mellelor.interfaces;

/** Marks a listener of a list's item count; the adapters only hold it. */
public interface IntrOnRecyclerItemCountListener {
}
