/*
 * Runs an external command and returns its text output, waiting at most a given number of seconds.
 * runCmd starts the process through getProcess and then loops: each pass drains whatever stdout
 * and stderr lines are ready, asks checkProcExit whether the process has ended, and recomputes the
 * time left. Each pass pauses up to 100 ms through CommonUtils.sleep. The process is destroyed
 * when the loop ends, and the public cmd overloads wrap runCmd so that failures come back as an
 * empty string.
 */
package com.ellerel.license.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class CmdUtils {
    private static final Logger log = LoggerFactory.getLogger(CmdUtils.class);

    private CmdUtils() {
    }

    public static String cmd(String command, long timeWaitSeconds) {
        String[] commands = new String[]{command};
        return cmd(commands, timeWaitSeconds);
    }

    /**
     * Any IOException from starting or reading the process is logged at trace level and becomes an
     * empty string, so callers cannot tell a failed launch from a command that printed nothing.
     */
    public static String cmd(String[] commands, long timeWaitSeconds) {
        try {
            return runCmd(commands, timeWaitSeconds);
        } catch (IOException e) {
            log.trace("Failed to get PC info", e);
            return "";
        }
    }

    private static Process getProcess(String[] commands) throws IOException {
        // A single element goes to Runtime.exec(String), which splits it on whitespace rather than
        // running a shell. Two or more elements are passed as an exact argument array.
        if (commands.length == 1) {
            return Runtime.getRuntime().exec(commands[0]);
        }
        return Runtime.getRuntime().exec(commands);
    }

    public static String runCmd(String[] commands, long timeWaitSeconds) throws IOException {
        StringBuilder stdOut = new StringBuilder();
        StringBuilder stdErr = new StringBuilder();

        Process proc = getProcess(commands);
        try (InputStreamReader inputReader = new InputStreamReader(proc.getInputStream(), Charset.defaultCharset());
             InputStreamReader errorReader = new InputStreamReader(proc.getErrorStream(), Charset.defaultCharset());
             BufferedReader stdInputReader = new BufferedReader(inputReader);
             BufferedReader stdErrReader = new BufferedReader(errorReader)
        ) {
            // The deadline uses nanoTime, so wall-clock changes do not shorten or stretch it. With
            // timeWaitSeconds of 0 the loop body still runs once.
            long startTime = System.nanoTime();
            long rem = TimeUnit.SECONDS.toNanos(timeWaitSeconds);
            do {
                // Output is collected on every pass, so lines written before the process exits or
                // the deadline passes are kept in the result.
                readStdOut(stdInputReader, stdOut);
                readStdErr(stdErrReader, stdErr);

                if (checkProcExit(proc, rem)) {
                    break;
                }

                rem = TimeUnit.SECONDS.toNanos(timeWaitSeconds) - (System.nanoTime() - startTime);
            } while (rem > 0);

        } finally {
            // destroy runs even after a normal exit. When the deadline passes first, it stops the
            // still-running command, and the output gathered so far is returned.
            closeProcess(proc);
        }

        // Stdout is returned whenever it has any text, and stderr only when stdout is empty.
        // Either one is trimmed of the trailing newline added after each line.
        if (stdOut.length() > 0) {
            return stdOut.toString().trim();
        } else {
            return stdErr.toString().trim();
        }
    }

    private static void readStdOut(BufferedReader stdInputReader, StringBuilder stdOut) throws IOException {
        while (stdInputReader.ready()) {
            stdOut.append(stdInputReader.readLine()).append("\n");
        }
    }

    private static void readStdErr(BufferedReader stdErrReader, StringBuilder stdErr) throws IOException {
        while (stdErrReader.ready()) {
            stdErr.append(stdErrReader.readLine()).append("\n");
        }
    }

    private static void closeProcess(Process proc) {
        if (proc != null) {
            proc.destroy();
        }
    }

    /**
     * exitValue throws IllegalThreadStateException while the process is still running, and that
     * serves as the not-finished signal. The pause is the remaining time plus 1 ms, capped at 100
     * ms: 30 ms left sleeps 31 ms, and 2 s left sleeps 100 ms.
     */
    private static boolean checkProcExit(Process proc, long rem) {
        try {
            proc.exitValue();
            return true;
        } catch (IllegalThreadStateException e) {
            if (rem > 0) {
                CommonUtils.sleep(Math.min(TimeUnit.NANOSECONDS.toMillis(rem) + 1, 100));
            }
            log.trace("Failed wait process PC data", e);
            return false;
        }
    }

}
