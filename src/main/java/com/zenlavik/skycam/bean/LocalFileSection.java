/*
 * Entry for a sectioned list adapter. It is either a header carrying a title or an item wrapping a
 * LocalFile, and it has a flag for delete selection.
 */
package com.zenlavik.skycam.bean;

import com.chad.library.adapter.base.entity.SectionEntity;

public class LocalFileSection extends SectionEntity<LocalFile> {
    public String dirName;
    public boolean isDeleteCheck = false;

    public LocalFileSection(LocalFile localFile) {
        super(localFile);
    }

    public LocalFileSection(boolean isHeader, String header) {
        super(isHeader, header);
    }
}
