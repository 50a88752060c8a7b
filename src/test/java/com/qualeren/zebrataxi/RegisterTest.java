/*
 * Drives the SMS login screen under Robolectric against the local backend that Host.backend()
 * exposes. Each test launches RegisterActivity, types into its one input and taps its send button,
 * first with a phone number and then with the code the backend reports as sent. The tests check
 * the resend countdown, the stored tokens and comet cursor, filling the code from a built
 * SMS_RECEIVED broadcast, sending a pending order after login, and the error dialogs. Each test
 * reads lastSmsCode(PHONE) only after sendThePhone has posted the phone, and the @After hook calls
 * Host.finish() after every test started with Host.start().
 */
package com.qualeren.zebrataxi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.qualeren.zebrataxi.activities.DriverWaitingActivity;
import com.qualeren.zebrataxi.constsets.Actions;
import com.qualeren.zebrataxi.activities.RegisterActivity;
import com.qualeren.zebrataxi.general.App;
import com.qualeren.zebrataxi.general.Storage;
import com.qualeren.zebrataxi.models.Order;

import java.io.ByteArrayOutputStream;
import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowDialog;

/** J9: log in by SMS code. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class RegisterTest {

    @After
    public void finish() {
        // Runs after every test, whether it passed or failed.
        Host.finish();
    }

    /**
     * The phone number that every test logs in with; it also keys the backend's lastSmsCode
     * lookups.
     */
    private static final String PHONE = "+79001234567";

    @Test
    public void thePhoneAndTheSmsCodeLogTheUserIn() {
        Host host = Host.start();
        Storage storage = Storage.getInstance();
        // Clearing the cursor first means the digits-only check after login can pass only if the
        // login wrote a new cursor.
        storage.setCometCursor("");
        RegisterActivity screen = open(host, new Intent());
        sendThePhone(host, screen);
        // The code step shows no phone hint.
        assertNull(((TextView) screen.findViewById(R.id.ar_input)).getHint());
        View resend = screen.findViewById(R.id.ar_repeate_code_send);
        assertFalse(resend.isEnabled());
        // Thirty seconds in, the counter reads 150; the next idle adds 152 s, 182 s in all, by
        // which time the counter is hidden and resend is enabled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals("150", text(screen, R.id.back_counter));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(152));
        assertTrue(resend.isEnabled());
        assertEquals(View.GONE, screen.findViewById(R.id.back_counter).getVisibility());

        // The code is read back from the backend rather than hard-coded, so the test holds
        // whatever code the backend makes.
        send(screen, Host.backend().lastSmsCode(PHONE));
        assertTrue(host.runUntil(screen::isFinishing, 5000));
        assertTrue(storage.isUserAuthorized());
        assertFalse(storage.getToken().isEmpty());
        assertFalse(storage.getCometToken().isEmpty());
        assertTrue(storage.getCometCursor().matches("\\d+"));
        // The orders are asked for again under the new token: this user has none.
        assertTrue(host.runUntil(() -> shadowOf(host.app()).getBroadcastIntents().stream()
                .anyMatch(sent -> Actions.CURRENT_ORDERS_LIST_RECIEVE_SUCCESS.equals(sent.getAction())), 5000));
        assertTrue(((App) host.app()).getCurrentOrdersList().isEmpty());
    }

    @Test
    public void theServiceSmsFillsTheCodeIn() {
        Host host = Host.start();
        RegisterActivity screen = open(host, new Intent());
        sendThePhone(host, screen);
        String code = Host.backend().lastSmsCode(PHONE);
        // The one context here sends as the phone's SMS service does.
        shadowOf(host.app()).grantPermissions("android.permission.BROADCAST_SMS");
        // A message from another sender, even one in the same "Code: n" form, must leave the input
        // empty; only the second broadcast may fill it.
        host.app().sendBroadcast(sms("bank.example", "Code: 9876"), "android.permission.RECEIVE_SMS");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", text(screen, R.id.ar_input));
        // The broadcast requires RECEIVE_SMS of its receivers, so only a receiver that holds that
        // permission gets the message.
        host.app().sendBroadcast(sms("cabsender.example", "Code: " + code), "android.permission.RECEIVE_SMS");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(code, text(screen, R.id.ar_input));
        screen.findViewById(R.id.ar_action_send).performClick();
        assertTrue(host.runUntil(screen::isFinishing, 5000));
        assertTrue(Storage.getInstance().isUserAuthorized());
    }

    @Test
    public void thePendingOrderIsSentAfterTheLoginAndItsDriverAwaited() throws Exception {
        Host host = Host.start();
        App app = (App) host.app();
        // The main order's departure and first point get ids before the screen opens, so the order
        // sent after the login refers to known points.
        Order order = Storage.getInstance().getMainOrder();
        order.getDeparturePoint().setId(101);
        order.getPoints().get(0).setId(102);
        // As the call screen opens it for a user not logged in.
        RegisterActivity screen = open(host, new Intent().putExtra("intent_extra_send_order_action", true));
        sendThePhone(host, screen);
        send(screen, Host.backend().lastSmsCode(PHONE));
        assertTrue(host.runUntil(screen::isFinishing, 5000));
        Intent waiting = shadowOf(app).getNextStartedActivity();
        assertEquals(DriverWaitingActivity.class.getName(), waiting.getComponent().getClassName());
        // The backend gives this first order id 1, and the waiting screen gets that id as its
        // extra.
        assertEquals(1, waiting.getIntExtra("intent_extra_order_id", 0));
        assertNotNull(app.findOrderById(1));
        // After the send, the main order's id is 0 again while the app's list holds order 1.
        assertEquals(0, Storage.getInstance().getMainOrder().getOrderId());

        // The order changes and the tracking takes it; at the next login the cursor stays one
        // behind the server's, so that change comes again.
        Host.backend().dispatch(1, "assigned");
        // Waits until the dispatched change has reached the app's copy of order 1 before the
        // second login starts.
        assertTrue(host.runUntil(() -> "assigned".equals(app.findOrderById(1).getStatus()), 5000));
        RegisterActivity again = open(host, new Intent());
        sendThePhone(host, again);
        send(again, Host.backend().lastSmsCode(PHONE));
        assertTrue(host.runUntil(again::isFinishing, 5000));
        // At the second login, the stored cursor must be one less than what a fresh login of
        // another phone gets now.
        assertEquals(String.valueOf(serverCursor() - 1), Storage.getInstance().getCometCursor());
    }

    @Test
    public void theServersErrorsShowAsText() {
        Host host = Host.start();
        RegisterActivity screen = open(host, new Intent());
        send(screen, "");
        assertError(host, R.string.empty_phone_error);
        send(screen, "12345");
        assertError(host, R.string.invalid_phone_error);
        sendThePhone(host, screen);
        // Picks whichever of "0000" and "1111" is not the real code, so the wrong-code error is
        // certain.
        send(screen, Host.backend().lastSmsCode(PHONE).equals("0000") ? "1111" : "0000");
        assertError(host, R.string.wrong_confirmation_code_error);
        assertFalse(Storage.getInstance().isUserAuthorized());
    }

    /** The comet cursor the stand-in gives at a login now, read by a login of another phone. */
    private static long serverCursor() throws Exception {
        // The form is already URL-encoded: %2B is the plus sign. A second phone is used so that
        // PHONE's own code and login stay as they are.
        String phone = "city_id=1&phone=%2B79007654321";
        Host.api("POST", "reg", phone);
        return Host.api("POST", "auth", phone + "&code=" + Host.backend().lastSmsCode("+79007654321"))
                .getJSONObject("response").getLong("comet_cursor");
    }

    /** Opens the screen in the first city. */
    private static RegisterActivity open(Host host, Intent intent) {
        Storage.getInstance().setCityId(1);
        // setClass keeps any extras the caller put on the intent, such as the send-order flag.
        return host.launch(RegisterActivity.class, intent.setClass(host.app(), RegisterActivity.class));
    }

    /** Sends the phone and waits for the code screen. */
    private static void sendThePhone(Host host, RegisterActivity screen) {
        send(screen, PHONE);
        String codeTitle = screen.getString(R.string.label_enter_sms_code);
        // The title switching to the SMS-code label is the sign that the phone was accepted.
        assertTrue(host.runUntil(() -> text(screen, R.id.ar_title).equals(codeTitle), 5000));
    }

    private static void send(RegisterActivity screen, String text) {
        ((TextView) screen.findViewById(R.id.ar_input)).setText(text);
        screen.findViewById(R.id.ar_action_send).performClick();
    }

    private static String text(RegisterActivity screen, int id) {
        // String.valueOf turns the view's CharSequence into a String so it compares with equals.
        return String.valueOf(((TextView) screen.findViewById(id)).getText());
    }

    private static void assertError(Host host, int message) {
        String expected = host.app().getString(message);
        // The expected text doubles as the failure message, so a timeout names the text that never
        // showed.
        assertTrue(expected, host.runUntil(() -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            // Both null checks keep the poll going while there is no dialog yet, or while the
            // latest one has no text view.
            TextView shown = dialog == null ? null : (TextView) dialog.findViewById(R.id.dialog_text);
            return shown != null && expected.equals(String.valueOf(shown.getText()));
        }, 5000));
    }

    /** SMS_RECEIVED as the radio sends it: one 3GPP SMS-DELIVER PDU, alphanumeric sender, GSM 7-bit text. */
    private static Intent sms(String sender, String body) {
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        pdu.write(0);                               // no service centre address
        pdu.write(0x04);                            // SMS-DELIVER
        // Length in semi-octets of the packed sender, rounded up: "bank.example" has 12 chars, so
        // 84 bits and (84+3)/4 = 21; "cabsender.example" has 17, so 119 bits and 30.
        pdu.write((sender.length() * 7 + 3) / 4);   // sender length in semi-octets
        pdu.write(0xD0);                            // alphanumeric sender
        pdu.writeBytes(septets(sender));
        pdu.write(0);                               // protocol
        pdu.write(0);                               // GSM 7-bit
        pdu.writeBytes(new byte[] {0x52, 0x21, 0x71, 0x11, 0x41, 0, 0});
        // For 7-bit text, the length byte counts characters (septets), not bytes.
        pdu.write(body.length());
        pdu.writeBytes(septets(body));
        return new Intent("android.provider.Telephony.SMS_RECEIVED")
                .putExtra("pdus", new Object[] {pdu.toByteArray()}).putExtra("format", "3gpp");
    }

    /** ASCII letters, digits and punctuation packed as GSM 7-bit septets. */
    private static byte[] septets(String text) {
        // The array holds len*7 bits rounded up to whole bytes: "Code: 9876" has 10 chars, so 70
        // bits and 9 bytes.
        byte[] out = new byte[(text.length() * 7 + 7) / 8];
        for (int i = 0, bit = 0; i < text.length(); i++, bit += 7) {
            // The compound assignment casts back to byte, so only the low bits of the shifted char
            // stay in this byte. For i=1, bit=7, only the char's lowest bit lands at the top of
            // out[0].
            out[bit / 8] |= text.charAt(i) << (bit % 8);
            // A septet spills into the next byte only when it starts past bit 1. At bit 7 the
            // remaining six bits go to out[1] as c >> 1; at offset 1 the seven bits fill bits 1 to
            // 7 exactly.
            if (bit % 8 > 1) out[bit / 8 + 1] |= text.charAt(i) >> (8 - bit % 8);
        }
        return out;
    }
}
