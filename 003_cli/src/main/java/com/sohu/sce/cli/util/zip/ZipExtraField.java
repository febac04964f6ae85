package com.sohu.sce.cli.util.zip;

/**
 * An extra field of a zip entry.
 */
public interface ZipExtraField {
}
