/* Stand-in server (Paper/Spigot cannot be had here): event registration and dispatch. */
package standin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

final class Events implements PluginManager {
    private record Handler(JavaPlugin plugin, Listener listener, Method method, boolean ignoreCancelled) {
    }

    private final Logger logger;
    private final List<Handler> handlers = new CopyOnWriteArrayList<>();

    Events(Logger logger) {
        this.logger = logger;
    }

    @Override
    public void registerEvents(Listener listener, JavaPlugin plugin) {
        // Only methods declared on the listener's own class are found, where Bukkit also takes its
        // public inherited ones.
        for (Method method : listener.getClass().getDeclaredMethods()) {
            EventHandler annotation = method.getAnnotation(EventHandler.class);
            if (annotation != null && method.getParameterCount() == 1
                    && Event.class.isAssignableFrom(method.getParameterTypes()[0])) {
                method.setAccessible(true);
                handlers.add(new Handler(plugin, listener, method, annotation.ignoreCancelled()));
            }
        }
    }

    /**
     * Runs the handlers in registration order; one that throws is logged and the rest still run.
     */
    <E extends Event> E call(E event) {
        // Handlers run in registration order and EventPriority is ignored, where Bukkit runs them
        // from LOWEST to MONITOR.
        for (Handler handler : handlers) {
            if (!handler.method().getParameterTypes()[0].isInstance(event)
                    || (handler.ignoreCancelled() && event.isCancelled())) {
                continue;
            }
            try {
                handler.method().invoke(handler.listener(), event);
            } catch (InvocationTargetException ex) {
                logger.log(Level.SEVERE, "Could not pass " + event.getClass().getSimpleName() + " to "
                        + handler.plugin().getName(), ex.getCause());
            } catch (IllegalAccessException ex) {
                throw new IllegalStateException(ex);
            }
        }
        return event;
    }

    void unregister(JavaPlugin plugin) {
        handlers.removeIf(handler -> handler.plugin() == plugin);
    }
}
