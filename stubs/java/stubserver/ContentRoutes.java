package stubserver;

/** Stand-in server: mobile API, search, reader routes. */
class ContentRoutes {
    static void register() {
    }
}
