package stubserver;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in server: maps a path relative to the context path ("upm/login/loginSend.do") to its
 * handler. The same table serves both context paths (/fp-web/ and /web/).
 */
public final class Router {

    public interface Handler {
        Reply handle(Request q) throws Exception;
    }

    private final Map<String, Handler> handlers = new HashMap<>();

    public void on(String path, Handler h) {
        if (handlers.put(path, h) != null) {
            throw new IllegalStateException("path registered twice: " + path);
        }
    }

    Handler find(String path) {
        return handlers.get(path);
    }
}
