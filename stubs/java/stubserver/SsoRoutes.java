package stubserver;

/** Stand-in server: SSO, portal, version, activity routes. */
class SsoRoutes {
    static void register() {
    }
}
