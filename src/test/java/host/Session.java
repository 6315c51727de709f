/*
 * Starts host.Launcher in a new JVM with this JVM's java executable and class path, placing the
 * given options before -cp so they act as JVM options, and returns its merged output.
 */
package host;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Runs the start's game session in a new JVM, as the README's start command does, and returns its log. */
public final class Session {
    private Session() {
    }

    public static String run(Map<String, String> env, String... options) throws Exception {
        List<String> command = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString()));
        command.addAll(List.of(options));
        command.addAll(List.of("-cp", System.getProperty("java.class.path"), "host.Launcher"));
        ProcessBuilder builder = new ProcessBuilder(command).redirectErrorStream(true);
        // Inherited CYNERA_ variables are dropped, so only env sets them.
        builder.environment().keySet().removeIf(name -> name.startsWith("CYNERA_"));
        builder.environment().putAll(env);
        Process process = builder.start();
        // Reading all output before waitFor keeps the child from stalling on a full pipe; a
        // nonzero exit fails the test with the log as its message.
        String log = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertEquals(0, process.waitFor(), log);
        return log;
    }
}
