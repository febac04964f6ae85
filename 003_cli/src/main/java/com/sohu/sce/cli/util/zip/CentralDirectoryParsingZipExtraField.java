package com.sohu.sce.cli.util.zip;

import java.util.zip.ZipException;

/**
 * Marker interface for extra fields that will parse their data when
 * encountering an entry in the central directory but not when
 * encountering the corresponding local file header entry.
 *
 */
public interface CentralDirectoryParsingZipExtraField
    extends ZipExtraField {

    /**
     * Populate data from this array as if it was in central directory data.
     *
     * @param buffer the buffer to read data from
     * @param offset offset into buffer to read data
     * @param length the length of data
     * @throws ZipException on error
     */
    void parseFromCentralDirectoryData(byte[] buffer, int offset, int length)
        throws ZipException;

}
