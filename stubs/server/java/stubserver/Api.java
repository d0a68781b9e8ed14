package stubserver;

/**
 * Stand-in server: one group of backend paths. Each part of the app adds its own class and
 * lists it in {@link StubServer#apis()}.
 */
public interface Api {
    void register(Router r);
}
