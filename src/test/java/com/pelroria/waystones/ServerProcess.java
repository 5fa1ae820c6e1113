package com.pelroria.waystones;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.fail;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The stand-in server started as the README starts it: its own java process in a server folder
 * whose plugins/ holds the built jar. Console lines go in, read once the server has started;
 * printed lines are awaited in order.
 */
final class ServerProcess implements AutoCloseable {
    private static final long WAIT_MILLIS = 30_000;

    private final Process process;
    private final PrintWriter console;
    private final List<String> lines = new ArrayList<>();
    private int read;
    private int marks;

    /**
     * Arguments starting with -D go to the JVM, the others (--spigot) to the server.
     */
    ServerProcess(Path folder, String... arguments) throws IOException {
        Files.createDirectories(folder.resolve("plugins"));
        Path jar = folder.resolve("plugins/Waystones.jar");
        if (!Files.exists(jar)) {
            Files.copy(Path.of(System.getProperty("plugin.jar")), jar);
        }
        List<String> command = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString()));
        List.of(arguments).stream().filter(argument -> argument.startsWith("-D")).forEach(command::add);
        command.addAll(List.of("-jar", System.getProperty("standin.jar")));
        List.of(arguments).stream().filter(argument -> !argument.startsWith("-D")).forEach(command::add);
        process = new ProcessBuilder(command).directory(folder.toFile()).redirectErrorStream(true).start();
        console = new PrintWriter(process.outputWriter(StandardCharsets.UTF_8), true);
        Thread reader = new Thread(() -> {
            try (BufferedReader output = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))) {
                for (String line = output.readLine(); line != null; line = output.readLine()) {
                    synchronized (lines) {
                        lines.add(line);
                        lines.notifyAll();
                    }
                }
            } catch (IOException ignored) {
                // The process ended.
            }
        });
        reader.setDaemon(true);
        reader.start();
    }

    void send(String... commands) {
        for (String command : commands) {
            console.println(command);
        }
    }

    /**
     * Waits for the next line containing the text and moves past it.
     */
    String await(String text) {
        long end = System.currentTimeMillis() + WAIT_MILLIS;
        synchronized (lines) {
            while (true) {
                for (; read < lines.size(); read++) {
                    if (lines.get(read).contains(text)) {
                        return lines.get(read++);
                    }
                }
                long left = end - System.currentTimeMillis();
                if (left <= 0) {
                    fail("No line with \"" + text + "\" in:\n" + String.join("\n", lines));
                }
                try {
                    lines.wait(left);
                } catch (InterruptedException ex) {
                    throw new IllegalStateException(ex);
                }
            }
        }
    }

    /**
     * The lines printed from here until everything sent so far has run.
     */
    String settle() {
        int from;
        synchronized (lines) {
            from = read;
        }
        String mark = "mark" + ++marks;
        send(mark);
        await("Unknown command: " + mark);
        synchronized (lines) {
            return String.join("\n", lines.subList(from, read));
        }
    }

    /**
     * The player crafts a waystone item, which lands in the first free slot.
     */
    void craftWaystone(String player) {
        send("give " + player + " DIAMOND 8", "give " + player + " ENDER_EYE", "craft " + player);
        await("[" + player + " gets LODESTONE x1 \"§bWaystone\"]");
    }

    /**
     * The player places the waystone item of the slot at "WORLD X Y Z", names it, describes it as
     * "About NAME" and picks the first icon, COMPASS.
     */
    void createWaystone(String player, int slot, String at, String name) {
        send("place " + player + " " + slot + " " + at,
                "dialog " + player + " 1 \"waystone_name=" + name + "\" \"waystone_description=About " + name + "\"",
                "click " + player + " 0", "tick");
        await("[" + player + "] You placed a Waystone!");
    }

    void assertNoLine(String text) {
        String printed = settle();
        assertFalse(printed.contains(text), "Unexpected \"" + text + "\" in:\n" + printed);
    }

    @Override
    public void close() throws InterruptedException {
        send("stop");
        if (!process.waitFor(WAIT_MILLIS, TimeUnit.MILLISECONDS)) {
            process.destroyForcibly();
        }
    }
}
