package stubserver;

/** The dfga server's part of the stub server. */
class DfgaRoutes {
    static void register(StubServer server) {
    }
}
