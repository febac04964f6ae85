/*
 * Unpacks every entry of a war, read as a zip, into dir, keeping each entry's path relative to
 * dir. Folders are created as they are met, and each file replaces any file already at its path.
 */
package com.sohu.sce.cli.util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Unpacks a war's entries into a directory.
 */
public class WarExtractor {

	public static void extract(File war, File dir) throws IOException {
		try (ZipFile zip = new ZipFile(war)) {
			Enumeration<? extends ZipEntry> entries = zip.entries();
			while (entries.hasMoreElements()) {
				ZipEntry entry = entries.nextElement();
				File target = new File(dir, entry.getName());
				if (entry.isDirectory()) {
					target.mkdirs();
					continue;
				}
				// A file's entry may come without an entry for its folder first, so the file's
				// parent folders are made here too.
				target.getParentFile().mkdirs();
				try (InputStream in = zip.getInputStream(entry)) {
					Files.copy(in, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
				}
			}
		}
	}
}
