package com.dralero.mid.util;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class ConfigurationFile {
	/**
	 * Ini file util interface which could get value by key by section name .
	 * 
	 * @param section
	 *            section of the target
	 * @param variable
	 *            key of the target
	 * @param defaultValue
	 *            value returns while not found
	 * @param iniFile
	 *            ini file path
	 * @return String of the value paired with the key in the section
	 * @throws IOException
	 *             while IO exception caught
	 */
	public static String getProfileString(String iniFile, String section,
			String variable, String defaultValue) throws IOException {
		BufferedReader bufferedReader = null;
		try {
			// A missing file throws from FileReader; the reader is closed in finally on every
			// path.
			bufferedReader = new BufferedReader(new FileReader(iniFile));
			boolean isSectionFound = false;
			String strLine;
			while ((strLine = bufferedReader.readLine()) != null) {
				strLine = strLine.trim();
				Pattern p1 = Pattern.compile("\\[" + section + "\\]");
				Matcher m1 = p1.matcher(strLine);
				if (m1.matches()) {
					isSectionFound = true;
				} else if (strLine.startsWith("[") && strLine.endsWith("]")) {
					isSectionFound = false;
				}
				if (isSectionFound == true) {
					// Keys match case-insensitively and the first match wins. "key" and "key="
					// both return "", since split drops trailing empty strings.
					String[] strArray = strLine.trim().split("=");
					if (strArray.length == 1) {
						if (strArray[0].trim().equalsIgnoreCase(variable)) {
							return "";
						}
					} else if (strArray.length == 2) {
						if (strArray[0].trim().equalsIgnoreCase(variable)) {
							return strArray[1].trim();
						}
					} else if (strArray.length > 2) {
						// Keeps everything after the first "=", so "url=a=b" returns "a=b".
						if (strArray[0].trim().equalsIgnoreCase(variable)) {
							return strLine.trim()
									.substring(
											strLine.trim().indexOf("=")
													+ "=".length()).trim();
						}
					}
				}
			}
			return defaultValue;
		} finally {
			if (bufferedReader != null) {
				bufferedReader.close();
			}
		}
	}
}
