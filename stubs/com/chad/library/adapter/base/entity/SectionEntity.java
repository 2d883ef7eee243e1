/*
 * Stand-in for a list item of the RecyclerView adapter library BaseRecyclerViewAdapterHelper (not
 * served by the registries here): an item is either a section header or holds one entry t.
 */
package com.chad.library.adapter.base.entity;

import java.io.Serializable;

public abstract class SectionEntity<T> implements Serializable {
    public boolean isHeader;
    public T t;
    public String header;

    public SectionEntity(boolean isHeader, String header) {
        this.isHeader = isHeader;
        this.header = header;
    }

    public SectionEntity(T t) {
        this.t = t;
    }
}
