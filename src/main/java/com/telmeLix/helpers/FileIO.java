/*
 * Abstracts opening a named file for writing and resolving its File, as AndroidFileIO does.
 */
package com.telmeLix.helpers;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

public interface FileIO {
	public OutputStream writeFile(String fileName) throws IOException;

	public File returnFile(String fileName);
}
