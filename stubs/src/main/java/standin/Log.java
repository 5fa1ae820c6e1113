/* Stand-in server (Paper/Spigot cannot be had here): log lines "[LEVEL] [Plugin] text" on standard output. */
package standin;

import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

final class Log extends Handler {
    private final PrintStream out;
    private final String prefix;

    private Log(PrintStream out, String prefix) {
        this.out = out;
        this.prefix = prefix;
    }

    /**
     * The server's own logger has no name in its lines; a plugin's has the plugin's name.
     */
    static Logger create(PrintStream out, String pluginName) {
        Logger logger = Logger.getLogger("standin." + pluginName);
        logger.setUseParentHandlers(false);
        logger.addHandler(new Log(out, pluginName == null ? "" : "[" + pluginName + "] "));
        return logger;
    }

    @Override
    public void publish(LogRecord record) {
        StringWriter line = new StringWriter();
        line.append('[').append(record.getLevel().getName()).append("] ").append(prefix).append(record.getMessage());
        if (record.getThrown() != null) {
            line.append(System.lineSeparator());
            record.getThrown().printStackTrace(new PrintWriter(line));
        }
        out.println(line.toString().stripTrailing());
    }

    @Override
    public void flush() {
        out.flush();
    }

    @Override
    public void close() {
    }
}
