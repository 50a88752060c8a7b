// Stand-in of the taxi service's backend: the state and rules behind its API and comet channel,
// in memory, written from the app's request and response classes. The data file gives the
// cities, their tariffs with prices, addresses and drivers; users, orders, favorites and the comet
// events live here and change with each call. JSON names are those of the app's models.
package stubs.backend;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.ObjectMapper;

class Backend {

    /** An address lookup by coordinates finds the addresses this near, else none (district not served). */
    static final double NEAR_KM = 5;

    /** An API error; the reply carries its code (constsets/ErrorTypes). */
    static class Fail extends RuntimeException {
        final int code;

        Fail(int code) {
            super("API error " + code);
            this.code = code;
        }
    }

    static class City {
        public int id;
        public String name;
        public double lat, lon;
        public List<Tariff> tariffs;
        public List<Address> addresses;
        public List<Driver> drivers;
    }

    static class Tariff {
        public int id;
        public String name;
        public double base, minimum, preorder;
        @JsonProperty("per_km") public double perKm;
    }

    static class Address {
        public int id;
        public String street, house, name, region;
        public double lat, lon;
        int cityId;
    }

    static class Driver {
        public int id;
        public String name, phone, car;
        @JsonProperty("car_number") public String carNumber;
        public double lat, lon;
    }

    static class User {
        String phone, code, comet, pushToken, device;
        int cityId;
        /** Favorite id to address id. */
        final Map<Integer, Integer> favorites = new LinkedHashMap<>();
    }

    static class Order {
        int id, rating;
        User user;
        City city;
        List<Address> points;
        Tariff tariff;
        boolean preorder;
        long time;
        String cost, comment, status = "new";
        Driver driver;
    }

    private static class Event {
        long seq;
        String comet;
        Map<String, Object> data;
    }

    private final ObjectMapper json = new ObjectMapper();
    private final SmsGateway sms = new SmsGateway();
    private final String dataPath;
    private List<City> cities;
    private Map<String, User> byPhone, byToken;
    private Map<Integer, Order> orders;
    private List<Event> events;
    /** The comet cursor; not reset, so a cursor an app kept stays behind every new event. */
    private long seq;
    private int nextOrderId, nextFavoriteId;

    Backend(String dataPath) {
        this.dataPath = dataPath;
        reset();
    }

    /** Back to the data file: no users, orders or favorites, drivers where the file puts them. */
    synchronized void reset() {
        try {
            cities = Arrays.asList(json.readValue(new File(dataPath), City[].class));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        for (City c : cities) for (Address a : c.addresses) a.cityId = c.id;
        byPhone = new HashMap<>();
        byToken = new HashMap<>();
        orders = new LinkedHashMap<>();
        events = new ArrayList<>();
        nextOrderId = 1;
        nextFavoriteId = 1;
        sms.clear();
        notifyAll();
    }

    /** One API call: path under /api/1/, its GET or form parameters; returns the reply's "response". */
    synchronized Object call(String method, String path, Map<String, String> p) {
        switch (method + " " + path) {
            case "GET cities": {
                if (cities.isEmpty()) throw new Fail(120);
                List<Object> list = new ArrayList<>();
                for (City c : cities) list.add(obj("id", c.id, "name", c.name, "lat", c.lat, "lon", c.lon));
                return list;
            }
            case "GET tariffs": {
                List<Object> list = new ArrayList<>();
                for (Tariff t : city(p).tariffs) list.add(obj("id", t.id, "name", t.name));
                if (list.isEmpty()) throw new Fail(131);
                return list;
            }
            case "POST reg": {
                String phone = phone(p);
                City city = city(p);
                User u = byPhone.computeIfAbsent(phone, k -> new User());
                u.phone = phone;
                u.cityId = city.id;
                u.pushToken = p.get("push_token");
                u.device = p.get("device");
                u.code = sms.send(phone);
                return "Код отправлен на номер " + phone;
            }
            case "POST auth": {
                String phone = phone(p), code = need(p, "code", 201);
                User u = byPhone.get(phone);
                if (u == null) throw new Fail(14);
                City city = city(p);
                if (!code.equals(u.code)) throw new Fail(11);
                u.code = null;
                u.cityId = city.id;
                if (u.comet == null) u.comet = UUID.randomUUID().toString().replace("-", "");
                String token = UUID.randomUUID().toString().replace("-", "");
                byToken.put(token, u);
                return obj("token", token, "comet", u.comet, "comet_cursor", String.valueOf(seq));
            }
            case "POST update": {
                User u = user(p);
                u.cityId = city(p).id;
                return "Город изменён";
            }
            case "POST update/push": {
                User u = user(p);
                u.pushToken = p.get("push_token");
                u.device = p.get("device");
                return "Токен сохранён";
            }
            case "GET address":
                return p.containsKey("keyword") ? findAddresses(p) : nearAddresses(p);
            case "GET calculate_cost": {
                City city = city(p);
                Tariff tariff = tariff(city, p.get("tariff_id"));
                List<?> ids;
                try {
                    ids = json.readValue(need(p, "points", 206), List.class);
                } catch (IOException e) {
                    throw new Fail(400);
                }
                return cost(tariff, points(city, ids), p.get("preorder_time") != null);
            }
            case "POST order":
                return orderJson(newOrder(user(p), need(p, "order", 205)));
            case "GET order":
                return orderJson(order(user(p), p));
            case "GET order/all": {
                User u = user(p);
                List<Object> list = new ArrayList<>();
                // A user with no orders gets an empty list, as the app's own code expects.
                for (Order o : orders.values()) if (o.user == u) list.add(orderJson(o));
                return list;
            }
            case "POST order/cancel": {
                Order o = order(user(p), p);
                if (!Dispatcher.cancellable(o.status)) throw new Fail(102);
                o.status = "canceled";
                publish(o);
                return "Заказ отменён";
            }
            case "GET driver_info":
                return driverJson(driverOf(order(user(p), p)));
            case "GET driver/location": {
                Driver d = driverOf(order(user(p), p));
                return obj("lat", d.lat, "lon", d.lon);
            }
            case "GET driver/all": {
                List<Object> list = new ArrayList<>();
                for (Driver d : city(p).drivers) list.add(driverJson(d));
                if (list.isEmpty()) throw new Fail(140);
                return list;
            }
            case "GET favorite/all": {
                List<Object> list = new ArrayList<>();
                for (Map.Entry<Integer, Integer> f : user(p).favorites.entrySet()) {
                    list.add(pointJson(address(f.getValue()), f.getKey()));
                }
                return list;
            }
            case "POST favorite":
                return setFavorite(user(p), p);
            case "POST favorite/delete": {
                User u = user(p);
                if (u.favorites.remove(num(need(p, "favorite_id", 208))) == null) throw new Fail(111);
                return "Адрес удалён из избранного";
            }
            case "POST rate": {
                Order o = order(user(p), p);
                int rating = num(need(p, "rating", 209));
                if (rating == 0) throw new Fail(209);
                if (rating < 0 || rating > 5 || !o.status.equals("completed")) throw new Fail(400);
                o.rating = rating;
                o.comment = p.get("comment");
                // The user's own rating is not published: the channel carries the service side's changes.
                o.status = "rated";
                return "Спасибо за оценку";
            }
            default:
                throw new Fail(400);
        }
    }

    /** The dispatcher moves an order on (Dispatcher.move); the change goes out on the comet channel. */
    synchronized Map<String, Object> dispatch(int orderId, String status) {
        Order o = orders.get(orderId);
        if (o == null) throw new Fail(101);
        Dispatcher.move(o, status, orders.values());
        publish(o);
        return orderJson(o);
    }

    /** POST /dispatch: form order_id and status. */
    Map<String, Object> dispatch(Map<String, String> p) {
        return dispatch(num(need(p, "order_id", 205)), need(p, "status", 400));
    }

    synchronized String pushToken(String phone) {
        User u = byPhone.get(phone);
        return u == null ? null : u.pushToken;
    }

    String lastSmsCode(String phone) {
        return sms.last(phone.replaceAll("[\\s()-]", ""));
    }

    /**
     * Comet long poll. identifier is "<cursor>:west_<comet token>"; answers every change of that
     * user's orders after the cursor, waiting up to waitMs for one, else an empty list.
     */
    synchronized List<Object> poll(String identifier, long waitMs) throws InterruptedException {
        String[] parts = String.valueOf(identifier).split(":", 2);
        String channel = parts.length > 1 ? parts[1] : "";
        long cursor;
        try {
            cursor = Long.parseLong(parts[0]);
        } catch (NumberFormatException e) {
            cursor = seq;
        }
        long deadline = System.currentTimeMillis() + waitMs;
        List<Object> out = new ArrayList<>();
        while (true) {
            for (Event e : events) {
                if (e.seq > cursor && channel.equals("west_" + e.comet)) {
                    out.add(obj("ids", obj(channel, String.valueOf(e.seq)), "data", e.data));
                }
            }
            long left = deadline - System.currentTimeMillis();
            if (!out.isEmpty() || left <= 0) return out;
            wait(left);
        }
    }

    private void publish(Order o) {
        Event e = new Event();
        e.seq = ++seq;
        e.comet = o.user.comet;
        e.data = orderJson(o);
        events.add(e);
        notifyAll();
    }

    private Object findAddresses(Map<String, String> p) {
        String keyword = need(p, "keyword", 207).toLowerCase(Locale.ROOT);
        // The app's own search sends city_id; Apiutil.findAddress sends the token instead.
        City city = p.containsKey("city_id") ? city(p) : city(user(p).cityId);
        List<Object> list = new ArrayList<>();
        for (Address a : city.addresses) {
            if ((a.street + ", " + a.house).toLowerCase(Locale.ROOT).contains(keyword)
                    || a.name.toLowerCase(Locale.ROOT).contains(keyword)) list.add(pointJson(a, 0));
        }
        if (list.isEmpty()) throw new Fail(130);
        return list;
    }

    private Object nearAddresses(Map<String, String> p) {
        City city = city(p);
        double lat = dbl(p, "lat"), lon = dbl(p, "lon");
        List<Address> near = new ArrayList<>();
        for (Address a : city.addresses) if (km(lat, lon, a.lat, a.lon) <= NEAR_KM) near.add(a);
        near.sort(Comparator.comparingDouble(a -> km(lat, lon, a.lat, a.lon)));
        List<Object> list = new ArrayList<>();
        for (Address a : near.subList(0, Math.min(5, near.size()))) list.add(pointJson(a, 0));
        return list;
    }

    private Object setFavorite(User u, Map<String, String> p) {
        Address a = address(num(need(p, "id", 208)));
        String favoriteId = p.get("favorite_id");
        if (favoriteId != null && !favoriteId.trim().isEmpty()) {
            int id = num(favoriteId);
            Integer old = u.favorites.get(id);
            if (old == null) throw new Fail(111);
            if (old != a.id && u.favorites.containsValue(a.id)) throw new Fail(112);
            u.favorites.put(id, a.id);
            return "Избранный адрес изменён";
        }
        if (u.favorites.containsValue(a.id)) throw new Fail(112);
        u.favorites.put(nextFavoriteId++, a.id);
        return "Адрес добавлен в избранное";
    }

    /** The app's Order JSON: points ids, tariff_id, preorder, preorder_time (yyyy-MM-dd HH:mm:ss). */
    private Order newOrder(User u, String text) {
        Map<?, ?> m;
        try {
            m = json.readValue(text, Map.class);
        } catch (IOException e) {
            throw new Fail(400);
        }
        Order o = new Order();
        o.city = city(u.cityId);
        o.points = points(o.city, m.get("points") instanceof List ? (List<?>) m.get("points") : null);
        o.tariff = tariff(o.city, m.get("tariff_id"));
        o.preorder = Boolean.TRUE.equals(m.get("preorder"));
        o.time = System.currentTimeMillis();
        if (o.preorder) {
            try {
                o.time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(String.valueOf(m.get("preorder_time"))).getTime();
            } catch (ParseException e) {
                throw new Fail(400);
            }
        }
        o.cost = cost(o.tariff, o.points, o.preorder);
        o.user = u;
        o.id = nextOrderId++;
        orders.put(o.id, o);
        return o;
    }

    /** Base price plus the price per km of the straight legs between the points, at least the minimum. */
    private static String cost(Tariff t, List<Address> points, boolean preorder) {
        double km = 0;
        for (int i = 1; i < points.size(); i++) {
            km += km(points.get(i - 1).lat, points.get(i - 1).lon, points.get(i).lat, points.get(i).lon);
        }
        return String.valueOf(Math.round(Math.max(t.minimum, t.base + t.perKm * km) + (preorder ? t.preorder : 0)));
    }

    static double km(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double h = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 12742 * Math.asin(Math.sqrt(h));
    }

    private Map<String, Object> orderJson(Order o) {
        List<Object> points = new ArrayList<>();
        for (Address a : o.points) points.add(pointJson(a, 0));
        Map<String, Object> m = obj("id", o.id, "points", points, "tariff_id", o.tariff.id, "preorder", o.preorder,
                "preorder_time", o.time, "time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(o.time),
                "cost", o.cost, "status", o.status);
        if (o.driver != null) m.put("driver", driverJson(o.driver));
        return m;
    }

    private static Map<String, Object> pointJson(Address a, int favoriteId) {
        return obj("id", a.id, "city_id", a.cityId, "favorite_id", favoriteId, "street", a.street, "house", a.house,
                "name", a.name, "region", a.region, "lat", a.lat, "lon", a.lon);
    }

    private static Map<String, Object> driverJson(Driver d) {
        return obj("id", d.id, "name", d.name, "phone", d.phone, "car", d.car, "car_number", d.carNumber,
                "lat", d.lat, "lon", d.lon);
    }

    private static Map<String, Object> obj(Object... keysAndValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) m.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return m;
    }

    private static String need(Map<String, String> p, String key, int code) {
        String value = p.get(key);
        if (value == null || value.trim().isEmpty()) throw new Fail(code);
        return value.trim();
    }

    private static int num(String text) {
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            throw new Fail(400);
        }
    }

    private static double dbl(Map<String, String> p, String key) {
        try {
            return Double.parseDouble(need(p, key, 400));
        } catch (NumberFormatException e) {
            throw new Fail(400);
        }
    }

    private static String phone(Map<String, String> p) {
        String phone = need(p, "phone", 200).replaceAll("[\\s()-]", "");
        if (!phone.matches("\\+?\\d{10,12}")) throw new Fail(300);
        return phone;
    }

    private User user(Map<String, String> p) {
        User u = byToken.get(need(p, "token", 202));
        if (u == null) throw new Fail(12);
        return u;
    }

    private City city(Map<String, String> p) {
        return city(num(need(p, "city_id", 203)));
    }

    private City city(int id) {
        for (City c : cities) if (c.id == id) return c;
        throw new Fail(121);
    }

    private static Tariff tariff(City city, Object id) {
        int tariffId = id == null || String.valueOf(id).trim().isEmpty() ? 0 : num(String.valueOf(id));
        if (tariffId == 0) throw new Fail(204);
        for (Tariff t : city.tariffs) if (t.id == tariffId) return t;
        throw new Fail(131);
    }

    private static List<Address> points(City city, List<?> ids) {
        if (ids == null || ids.isEmpty()) throw new Fail(206);
        List<Address> points = new ArrayList<>();
        for (Object id : ids) {
            Address found = null;
            for (Address a : city.addresses) if (id instanceof Number && a.id == ((Number) id).intValue()) found = a;
            if (found == null) throw new Fail(130);
            points.add(found);
        }
        return points;
    }

    private Address address(int id) {
        for (City c : cities) for (Address a : c.addresses) if (a.id == id) return a;
        throw new Fail(130);
    }

    private static Driver driverOf(Order o) {
        if (o.driver == null) throw new Fail(141);
        return o.driver;
    }

    private Order order(User u, Map<String, String> p) {
        Order o = orders.get(num(need(p, "order_id", 205)));
        if (o == null || o.user != u) throw new Fail(101);
        return o;
    }
}
