/*
 * Swaps System.out for an autoflushing UTF-8 in-memory stream while the action runs and returns
 * what it printed. The old stream is put back even if the action throws, and the exception then
 * propagates.
 */
package host;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

/** What the log (slf4j-simple, on standard output) printed while something ran. */
public final class Logs {
    private Logs() {
    }

    public static String of(Runnable action) {
        PrintStream out = System.out;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        System.setOut(new PrintStream(bytes, true, StandardCharsets.UTF_8));
        try {
            action.run();
        } finally {
            System.setOut(out);
        }
        return bytes.toString(StandardCharsets.UTF_8);
    }
}
