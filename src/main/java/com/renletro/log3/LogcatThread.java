/*
 * Thread that runs a logcat command and appends each line containing the filter text to its
 * owner's logBuffer, prefixed with the owner's timestamp. Construction clears the buffer, and
 * requestStop lowers a flag that is checked around each read. The finally block destroys the
 * process and closes the reader however the loop ends.
 */
package com.renletro.log3;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

class LogcatThread extends Thread {
    final LogcatHelper owner;
    private BufferedReader reader = null;
    private Process process;
    /**
     * Set false by requestStop; the loop checks it before and after each read.
     */
    private boolean running = true;
    String command = null;
    private String filter;

    public LogcatThread(LogcatHelper owner, String filter, String dir) {
        super();
        this.owner = owner;
        this.filter = filter;
        owner.logBuffer = "";
        command = "logcat  | grep \"(" + this.filter + ")\"";
    }


    public void requestStop() {
        running = false;
    }

    @Override
    public void run() {
        try {
            process = Runtime.getRuntime().exec(command);
            reader = new BufferedReader(new InputStreamReader(process.getInputStream()), 1024);
            String line = null;
            // readLine blocks until output arrives, so a stop takes effect only after the next
            // line or at end of stream.
            while (running && (line = reader.readLine()) != null) {
                if (!running) {
                    break;
                }
                if (line.length() == 0) {
                    continue;
                }
                // Skips lines while logBuffer is null, for example if another class has set it to
                // null.
                if (owner.logBuffer == null) {
                    continue;
                }
                // Keeps only lines that contain the filter, which is the process id text passed in
                // by LogcatHelper.
                if (line.contains(this.filter)) {
                    line = owner.timestamp() + "  " + line;
                    // Each kept line adds the timestamp, two spaces, the line and a newline.
                    owner.logBuffer += line + "\n";

                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Destroying the process stops logcat, which would otherwise keep running after the
            // loop exits.
            if (process != null) {
                process.destroy();
                process = null;
            }
            if (reader != null) {
                try {
                    reader.close();
                    reader = null;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
