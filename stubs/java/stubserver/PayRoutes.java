package stubserver;

/** The pay server's part of the stub server. */
class PayRoutes {
    static void register(StubServer server) {
    }
}
