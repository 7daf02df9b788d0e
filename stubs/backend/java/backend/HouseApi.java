package backend;

import static backend.Backend.route;

/** Back-end stand-in: the paths of one area (see Backend). */
final class HouseApi {
    static void register() {
    }
}
