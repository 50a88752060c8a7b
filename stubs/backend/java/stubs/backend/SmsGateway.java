// Stand-in of a part of the outside world: the SMS gateway through which the taxi service sends the
// login code. Instead of texting the phone it writes the message to the log as
// "SMS to <phone>: <code>" and remembers the last code per phone for tests.
package stubs.backend;

import java.security.SecureRandom;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

class SmsGateway {

    private final Random random = new SecureRandom();
    private final Map<String, String> sent = new ConcurrentHashMap<>();

    /** Sends a new random 4-digit code to the phone and returns it. */
    String send(String phone) {
        String code = String.format("%04d", random.nextInt(10000));
        sent.put(phone, code);
        System.out.println("SMS to " + phone + ": " + code);
        return code;
    }

    String last(String phone) {
        return sent.get(phone);
    }

    void clear() {
        sent.clear();
    }
}
