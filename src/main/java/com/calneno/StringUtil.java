/*
 * Small helpers for the offer list and service: text values used as they stand, launching an
 * installed app, and storing an int as text in a file.
 */
package com.calneno;

import android.content.Context;
import android.content.Intent;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;

public class StringUtil {
	/** No decoder by design: the value is an opaque token. */
	public String hexToString(String s) {
		return s;
	}

	public void launchApp(Context context, String packageName) {
		// getLaunchIntentForPackage gives null for a package with no launcher entry, and then
		// nothing is started.
		Intent i = context.getPackageManager().getLaunchIntentForPackage(packageName);
		if (i != null) {
			// NEW_TASK lets the launch work when context is not an Activity.
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(i);
		}
	}

	public int readEncodedNumber(String path) {
		try {
			// Any failure, such as a missing file or text that is not an int, yields 0.
			return Integer.parseInt(new String(Files.readAllBytes(new File(path).toPath())).trim());
		} catch (Exception e) {
			return 0;
		}
	}

	public void writeEncodedNumber(String path, int value) {
		try {
			FileWriter w = new FileWriter(path);
			w.write(String.valueOf(value));
			w.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
