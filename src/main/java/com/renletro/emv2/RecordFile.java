/*
 * Reads and writes line-based text files of "key:value" entries. updateOfflineRecord copies a file
 * into a temporary file, replaces one key inside a chosen record, then deletes the original and
 * renames the temporary file into its place. appendLine adds one CRLF-terminated line. loadMap
 * parses the lines returned by readLines into a map. The int-returning methods give 0 on success
 * and -1 on failure.
 */
package com.renletro.emv2;

import com.renletro.log.Logger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public class RecordFile {

	private static String tag = "RWIniFile";

	private FileOutputStream stream = null;

	/**
	 * Rewrites the value of the given key inside the record with the given index
	 * (records are counted by their "[START]" lines) via a temporary file.
	 */
	public static int updateOfflineRecord(int recordid, String path, String key, String value) {
		int res = 0;
		BufferedReader br = null;
		FileWriter tempfile = null;
		Logger.logError(RecordFile.class, "updateOfflineRecord ... ");
		try {
			// Starts at -1 so the first "[START]" line makes it 0. Lines before any marker belong
			// to no record.
			int lineid = -1;
			String line;
			File org = new File(path);
			tempfile = new FileWriter("/data/data/com.android.cuppos_aidl/tempfile.dat", true);
			if (org != null) {
				br = new BufferedReader(new FileReader(org));
			}
			while ((line = br.readLine()) != null) {
				if ("[START]".equals(line)) {
					lineid++;
				}
				// A record runs from its "[START]" line up to the next marker, so recordid 1
				// targets the second block. Matching uses key + ":", so key "amt" does not match
				// "amount:5".
				if (lineid == recordid) {
					if (line.startsWith(key + ":")) {
						tempfile.write(key + ":" + value);
						// Every copied line is written back with a CRLF ending.
						tempfile.write("\r\n");
					} else {
						tempfile.write(line);
						tempfile.write("\r\n");
					}
				} else {
					tempfile.write(line);
					tempfile.write("\r\n");
				}
			}
			br.close();
			tempfile.close();
			res = 0;
		} catch (FileNotFoundException e) {
			// Returning here skips the delete-and-rename below, so the file at path is left
			// unchanged.
			return -1;
		} catch (IOException e1) {
			e1.printStackTrace();
			// On a read or write error, the partial temporary file is removed and the original is
			// kept.
			new File("/data/data/com.android.cuppos_aidl/tempfile.dat").delete();
			return -1;
		} finally {
			if (br != null) {
				try {
					br.close();
					tempfile.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// This step is reached only after a complete copy. The original is deleted so the
		// temporary file can take its name.
		new File(path).delete();
		new File("/data/data/com.android.cuppos_aidl/tempfile.dat").renameTo(new File(path));
		return res;
	}
	
	public static int appendReverseRecord(String key,String value){
		return appendLine(key + ":" + value,"/data/data/com.android.cuppos_aidl/reverse.dat");
	}
	/**
	 * Opens path in append mode, creating the file if it is missing, and writes value plus CRLF.
	 * Any I/O error gives -1.
	 */
	public static int appendLine(String value,String path) {
		int res = 0;
		FileWriter bw = null;
		try {
			bw = new FileWriter(path,true);
			bw.write(value + "\r\n");
		} catch (FileNotFoundException e) {
			res = -1;
		} catch (IOException e1) {
			e1.printStackTrace();
			res = -1;
		} finally {
			if (bw != null) {
				try {
					bw.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return res;
	}
	

	/**
	 * Returns null when the file cannot be opened. Each line is split on every ':', so "a:b:c"
	 * maps a to "b". Lines without a colon are skipped, and a later duplicate key overwrites an
	 * earlier one.
	 */
	public static HashMap loadMap(String fileName) {
		HashMap map = new HashMap();
		RecordFile  file = new RecordFile();
		ArrayList list = file.readLines(fileName);
		if (list == null) {
			return null;
		}
		if (list != null) {
			for (int i = 0; i < list.size(); i++) {
				String[] str = ((String) list.get(i)).split(":");
				if (str.length >= 2) {
					map.put(str[0], str[1]);
				}
			}
		}
		// The "field64" entry is dropped from every returned map.
		map.remove("field64");
		return map;
	}

	/**
	 * A missing file gives null. Any other read error returns the lines collected so far.
	 */
	public ArrayList readLines(String fileName) {
		ArrayList list = new ArrayList();
		BufferedReader br = null;
		try {
			String line;
			File org = new File(fileName);
			if (org != null) {
				br = new BufferedReader(new FileReader(org));
			}
			while ((line = br.readLine()) != null) {
				list.add(line);
			}
			br.close();
		} catch (FileNotFoundException e) {
			list = null;
		} catch (IOException e1) {
			e1.printStackTrace();
		} finally {
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return list;
	}

}
