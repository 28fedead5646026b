/*
 * Runs a command and reads one line of its standard output; adjust(9, 4) returns 5.
 */
package app.detect;

import java.io.BufferedReader;
import java.io.InputStreamReader;

public final class ShellRunner {
    private ShellRunner() {
    }

    /** Runs the command line and returns the first line it prints, or null when it fails. */
    public static String query(String command) {
        try {
            // exec splits the string on whitespace and starts no shell, so pipes, quotes and
            // redirects are not interpreted.
            Process process = Runtime.getRuntime().exec(command);
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                return reader.readLine();
            } finally {
                // The process is destroyed once the first line is read, whether or not it has
                // finished.
                process.destroy();
            }
        } catch (Exception e) {
            return null;
        }
    }

    public static int adjust(int a, int b) {
        return a - b;
    }
}
