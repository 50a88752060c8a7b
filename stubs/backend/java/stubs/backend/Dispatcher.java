// Stand-in of a part of the outside world: the taxi service's dispatcher and its drivers. The app
// never calls it; a person (POST /dispatch) or a test (BackendServer.dispatch) plays the
// dispatcher, and the drivers of the data file drive where the dispatcher sends them.
package stubs.backend;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;

class Dispatcher {

    /** The statuses an order goes through, in order (constsets/OrderStatus). */
    static final List<String> FLOW = Arrays.asList("new", "reservation", "assigned", "waiting", "execution", "completed");

    /** The user or the dispatcher may cancel an order until its trip starts. */
    static boolean cancellable(String status) {
        int at = FLOW.indexOf(status);
        return at >= 0 && at <= FLOW.indexOf("waiting");
    }

    /**
     * Moves the order on to a later status, or cancels it. From "assigned" on, an order without a
     * driver gets the free driver of its city nearest its departure (140 when none is free); the
     * driver comes to the departure for "waiting" and "execution" and is at the last point when
     * the order is "completed".
     */
    static void move(Backend.Order order, String status, Collection<Backend.Order> orders) {
        int from = FLOW.indexOf(order.status), to = FLOW.indexOf(status);
        if ("canceled".equals(status)) {
            if (!cancellable(order.status)) throw new Backend.Fail(102);
        } else if (from < 0 || to <= from) {
            throw new Backend.Fail(400);
        }
        if (to >= FLOW.indexOf("assigned") && order.driver == null) order.driver = freeDriver(order, orders);
        Backend.Address at = status.equals("completed") ? order.points.get(order.points.size() - 1)
                : to >= FLOW.indexOf("waiting") ? order.points.get(0) : null;
        if (at != null) {
            order.driver.lat = at.lat;
            order.driver.lon = at.lon;
        }
        order.status = status;
    }

    private static Backend.Driver freeDriver(Backend.Order order, Collection<Backend.Order> orders) {
        Backend.Address departure = order.points.get(0);
        Backend.Driver best = null;
        for (Backend.Driver d : order.city.drivers) {
            boolean busy = false;
            for (Backend.Order o : orders) {
                busy |= o.driver == d && FLOW.indexOf(o.status) >= FLOW.indexOf("assigned") && !o.status.equals("completed");
            }
            if (!busy && (best == null || Backend.km(d.lat, d.lon, departure.lat, departure.lon)
                    < Backend.km(best.lat, best.lon, departure.lat, departure.lon))) best = d;
        }
        if (best == null) throw new Backend.Fail(140);
        return best;
    }
}
