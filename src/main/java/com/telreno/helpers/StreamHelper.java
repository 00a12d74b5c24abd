package com.telreno.helpers;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;

public class StreamHelper {

	/**
	 * Reads the whole stream as UTF-8 and closes it. A read failure is rethrown unchecked.
	 */
	public static String inputStreamToString(InputStream is) {
		StringBuilder sb = new StringBuilder();
		try {
			Reader reader = new InputStreamReader(is, "UTF-8");
			try {
				char[] buffer = new char[4096];
				int read;
				while ((read = reader.read(buffer)) != -1) {
					sb.append(buffer, 0, read);
				}
			} finally {
				reader.close();
			}
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		return sb.toString();
	}

	/**
	 * Copies until the end of the input; neither stream is closed.
	 */
	public static void copyStream(InputStream is, OutputStream os) throws IOException {
		byte[] buffer = new byte[4096];
		int read;
		while ((read = is.read(buffer)) != -1) {
			os.write(buffer, 0, read);
		}
		os.flush();
	}
}
