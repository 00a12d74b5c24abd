/*
 * Saves one object to the app's private file storage with Java serialization and reads it back.
 * Both methods swallow failures: writing prints the stack trace, and reading returns null when the
 * file is missing, unreadable or holds an unknown class.
 */
package com.telreno.helpers;

import android.content.Context;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class SerializingHelper {
	
	public static void writeObjectToFile(Context context, Object object, String filename) {
		ObjectOutputStream objectOut = null;
		FileOutputStream fileOut = null;
		try {
			// MODE_PRIVATE replaces any earlier file of the same name rather than appending to it.
			fileOut = context.openFileOutput(filename, Context.MODE_PRIVATE);
			objectOut = new ObjectOutputStream(fileOut);
			objectOut.writeObject(object);
			fileOut.getFD().sync();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Closing the object stream also closes the file stream under it; the file stream is
			// closed directly only when the wrapper was never built.
			if (objectOut != null) {
				try {
					objectOut.close();
				} catch (IOException ex) {
					
				}
			} else if (fileOut != null) {
				try {
					fileOut.close();
				} catch (IOException ex) {
				}
			}
		}
	}

	public static Object readObjectFromFile(Context context, String filename) {
		ObjectInputStream objectIn = null;
		FileInputStream fileIn = null;
		Object object = null;
		try {
			fileIn = context.getApplicationContext().openFileInput(filename);
			objectIn = new ObjectInputStream(fileIn);
			object = objectIn.readObject();
		} catch (FileNotFoundException fnfe) {
			// Ignore if the files are not found, the objects will be null
		} catch (IOException io) {
			io.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} finally {
			if (objectIn != null) {
				try {
					objectIn.close();
				} catch (IOException ex) {
					
				}
			} else if (fileIn != null) {
				try {
					fileIn.close();
				} catch (IOException ex) {
				}
			}
		}

		// Null means the file was missing or reading failed, so callers must check it before
		// casting.
		return object;
	}
}
