/*
 * Writes every file and folder under dir into a new zip, walking the tree depth first with add.
 * Entry names are paths relative to dir, and each folder's own entry ends in a slash. Any
 * IOException becomes a RuntimeException that names dir.
 */
package com.sohu.sce.cli.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Zips a directory with its tree of folders; the directory's own files, app.yaml among them, lie
 * at the zip's root.
 */
public class ZipFileWithTier {

	public static void zipFileWithTier(String dir, File zip) {
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
			add(out, new File(dir), "");
		} catch (IOException e) {
			throw new RuntimeException("Zip " + dir + " failed: " + e.getMessage(), e);
		}
	}

	private static void add(ZipOutputStream out, File dir, String prefix) throws IOException {
		File[] files = dir.listFiles();
		// listFiles gives null for a path that is no directory or can't be read, and the
		// IOException raised here surfaces from zipFileWithTier as a RuntimeException.
		if (files == null) {
			throw new IOException(dir + " is not a directory");
		}
		for (File f : files) {
			String name = prefix + f.getName();
			if (f.isDirectory()) {
				// The folder's entry is written and closed before recursing, so an empty folder
				// still shows in the zip; for example, dir/app/index.html gives app/ and then
				// app/index.html.
				out.putNextEntry(new ZipEntry(name + "/"));
				out.closeEntry();
				add(out, f, name + "/");
			} else {
				out.putNextEntry(new ZipEntry(name));
				Files.copy(f.toPath(), out);
				out.closeEntry();
			}
		}
	}
}
