/*
 * Walks the first-run and sign-in screens: the welcome flag that routes LoginActivity to
 * WelcomeScreenActivity, sending an OTP, reading it back from an incoming SMS and verifying it.
 * For the SMS path, the test takes the message the server recorded in sentSms and wraps its text
 * after ": " in a hand-built 3GPP SMS-DELIVER PDU. It broadcasts that as SMS_RECEIVED and waits
 * for the app to fill the OTP field. deliverPdu and pack build the PDU byte by byte.
 */
package com.selsavik.dollartune;

import android.content.Intent;
import android.widget.EditText;

import com.selsavik.dollartune.activity.LoginActivity;
import com.selsavik.dollartune.activity.MainActivity;
import com.selsavik.dollartune.activity.MobileNumberVerificationActivity;
import com.selsavik.dollartune.activity.WelcomeScreenActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SignInTest extends AppTestCase {

    @Test
    public void getStartedClearsTheWelcomeFlagAndOpensLogin() {
        LoginActivity launcher = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // With no welcome flag stored, launching login hands straight on to the welcome screen.
        Intent next = shadowOf(launcher).getNextStartedActivity();
        assertEquals(WelcomeScreenActivity.class.getName(), next.getComponent().getClassName());

        WelcomeScreenActivity welcome = Robolectric.buildActivity(WelcomeScreenActivity.class, next).setup().get();
        welcome.findViewById(R.id.btnWelcomeGetStarted).performClick();

        assertFalse(prefs().getBoolean("isToDisplayWelcomeScreen", true));
        assertEquals(LoginActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
        assertTrue(welcome.isFinishing());
    }

    @Test
    public void otpFromTheSmsSignsTheUserIn() throws Exception {
        // Setting the flag to false skips the welcome screen, so login itself is shown.
        prefs().edit().putBoolean("isToDisplayWelcomeScreen", false).apply();
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.etLoginMobileNumber)).setText(MOBILE);
        login.findViewById(R.id.btnLoginSendOtp).performClick();
        final Intent[] next = new Intent[1];
        // The intent is kept in an array because getNextStartedActivity removes it from the queue,
        // and a second call would return null.
        await(() -> (next[0] = shadowOf(login).getNextStartedActivity()) != null);
        assertEquals(MobileNumberVerificationActivity.class.getName(), next[0].getComponent().getClassName());

        final MobileNumberVerificationActivity verification =
                Robolectric.buildActivity(MobileNumberVerificationActivity.class, next[0]).setup().get();
        String sms = server.sentSms.get(0);
        // The OTP is taken as the last six characters of the SMS.
        String otp = sms.substring(sms.length() - 6);
        // "pdus" and "format" are the extras Android's SmsMessage parsing reads from SMS_RECEIVED.
        // The body starts after the first ": "; if there is none, indexOf gives -1 and only the
        // first character is dropped.
        Intent smsReceived = new Intent("android.provider.Telephony.SMS_RECEIVED")
                .putExtra("pdus", new Object[]{deliverPdu("VK-DLTUNE", sms.substring(sms.indexOf(": ") + 2))})
                .putExtra("format", "3gpp");
        RuntimeEnvironment.getApplication().sendBroadcast(smsReceived);
        await(() -> ((EditText) verification.findViewById(R.id.etVerificationOtp)).getText().toString().equals(otp));

        verification.findViewById(R.id.btnVerificationVerify).performClick();
        await(() -> prefs().getBoolean("isLogin", false));
        assertEquals(server.user(MOBILE).getString("userId"), prefs().getString("userId", ""));
        assertEquals(MainActivity.class.getName(), shadowOf(verification).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void malformedNumberAndWrongOtpAreRefused() throws Exception {
        prefs().edit().putBoolean("isToDisplayWelcomeScreen", false).apply();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.etLoginMobileNumber)).setText("98765");
        // Five digits are refused locally: a toast appears, no next screen opens and no SMS is
        // sent.
        login.findViewById(R.id.btnLoginSendOtp).performClick();
        assertEquals(login.getString(R.string.enter_valid_mobile_number), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());
        assertTrue(server.sentSms.isEmpty());

        // The verification screen below is built with no intent, so the OTP is requested and the
        // number is stored in preferences directly.
        serverCall("sendOtp", "mobileNumber=" + MOBILE);
        prefs().edit().putString("mobileNumber", MOBILE).apply();
        final MobileNumberVerificationActivity verification = Robolectric.buildActivity(MobileNumberVerificationActivity.class).setup().get();
        // The next line picks whichever of two codes differs from the real OTP, so the entry is
        // always wrong.
        String otp = server.user(MOBILE).getString("otp");
        ((EditText) verification.findViewById(R.id.etVerificationOtp)).setText(otp.equals("000000") ? "111111" : "000000");
        verification.findViewById(R.id.btnVerificationVerify).performClick();
        await(() -> "Wrong OTP".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(prefs().getBoolean("isLogin", false));
        // A wrong code leaves the user signed out and the screen open.
        assertFalse(verification.isFinishing());
    }

    /** An SMS-DELIVER PDU (3GPP TS 23.040) from an alphanumeric sender, text in the GSM 7-bit alphabet. */
    private static byte[] deliverPdu(String sender, String text) {
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        pdu.write(0x00);                          // no service centre address
        pdu.write(0x04);                          // SMS-DELIVER
        byte[] address = pack(sender);
        // VK-DLTUNE has 9 characters: 63 bits pack into 8 bytes, written as 16 semi-octets.
        pdu.write(address.length * 2);            // address length in semi-octets
        pdu.write(0xD0);                          // alphanumeric address
        pdu.write(address, 0, address.length);
        pdu.write(0x00);                          // protocol identifier
        pdu.write(0x00);                          // GSM 7-bit data coding
        pdu.write(new byte[]{0x62, 0x21, 0x61, 0x41, 0x00, 0x00, 0x00}, 0, 7); // 2026-12-16 14:00:00
        // The length counts septets, one per character, not the packed bytes.
        pdu.write(text.length());
        byte[] body = pack(text);
        pdu.write(body, 0, body.length);
        return pdu.toByteArray();
    }

    private static byte[] pack(String text) {
        // Allows 7 bits per character, rounded up to whole bytes; for example, 9 characters need
        // (63 + 7) / 8 = 8 bytes.
        byte[] packed = new byte[(text.length() * 7 + 7) / 8];
        for (int i = 0; i < text.length(); i++) {
            int bit = i * 7;
            // Only the low seven bits of each char are kept and used unchanged as its septet.
            int septet = text.charAt(i) & 0x7F;
            // Septets are packed least significant bit first. The cast drops bits shifted past the
            // byte, and the next step places them.
            packed[bit / 8] |= (byte) (septet << (bit % 8));
            // A septet that starts at bit offset 2 to 7 in a byte runs into the next byte. For the
            // second character, bit is 7: its lowest bit fills the top of byte 0, and its upper
            // six bits, shifted right by 1, start byte 1.
            if (bit % 8 > 1 && bit / 8 + 1 < packed.length) {
                packed[bit / 8 + 1] |= (byte) (septet >> (8 - bit % 8));
            }
        }
        return packed;
    }
}
