package com.belbevik.camera.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;

import com.belbevik.camera.AppTestBase;
import com.belbevik.camera.R;
import com.belbevik.camera.data.DbHelper;
import com.belbevik.camera.data.Global;
import com.belbevik.camera.server.Server;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegisterActivityTest extends AppTestBase {

    /**
     * Asks for an SMS code (auth/sendActiveSms) and returns the code, which the backend stand-in
     * writes to its log instead of sending.
     */
    static String sendCode(RegisterActivity_ register, String mobile) {
        PrintStream out = System.out;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setOut(new PrintStream(log, true));
        try {
            ((EditText) register.findViewById(R.id.txtMobile)).setText(mobile);
            ShadowToast.reset();
            register.findViewById(R.id.btnSendSms).performClick();
            waitForToast(R.string.mobile_sendcode_success);
        } finally {
            System.setOut(out);
        }
        Matcher m = Pattern.compile("SMS to " + mobile + ": verification code (\\d{6})").matcher(log.toString());
        assertTrue(m.find());
        return m.group(1);
    }

    /** An SMS-DELIVER PDU (3GPP, GSM 7-bit) with this ASCII body, as the radio hands it to the app. */
    private static byte[] pdu(String body) {
        byte[] head = {0x00, 0x04, 0x08, (byte) 0x81, 0x01, 0x69, 0x00, 0x00, 0x00, 0x00,
                0x52, 0x10, 0x10, 0x21, 0x43, 0x65, 0x00, (byte) body.length()};
        byte[] pdu = new byte[head.length + (body.length() * 7 + 7) / 8];
        System.arraycopy(head, 0, pdu, 0, head.length);
        for (int i = 0; i < body.length(); i++) {
            int c = body.charAt(i) & 0x7f, bit = i * 7, at = head.length + bit / 8;
            pdu[at] |= (byte) (c << (bit % 8));
            if (bit % 8 > 1) {
                pdu[at + 1] |= (byte) (c >> (8 - bit % 8));
            }
        }
        return pdu;
    }

    @Test
    public void registersWithTheCodeFromTheSmsAndReachesHome() throws Exception {
        // a new install: its built-in base is a directory that sends the organisation code on to its backend
        String backend = Global.getPref(app, "apiPre", "");
        HttpServer directory = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        directory.createContext("/pub/bizcode", ex -> {
            byte[] answer = ("{\"code\":1,\"value\":\"" + backend + "\"}").getBytes();
            ex.sendResponseHeaders(200, answer.length);
            ex.getResponseBody().write(answer);
            ex.close();
        });
        directory.start();
        Global.setPref(app, "apiPre", "");
        Server.switchBase("http://localhost:" + directory.getAddress().getPort() + "/");

        StartActivity_ start = Robolectric.buildActivity(StartActivity_.class).setup().get();
        start.findViewById(R.id.btLoginFirst).performClick();
        CheckBizcodeActivity_ check = CheckBizcodeActivityTest.submit(Shadows.shadowOf(start).getNextStartedActivity(), "newsroom");
        waitFor("register", check::isFinishing);
        directory.stop(0);
        assertEquals(backend, Global.getPref(app, "apiPre", ""));
        assertEquals("newsroom", Global.getPref(app, "bizcode", ""));
        Intent it = Shadows.shadowOf(check).getNextStartedActivity();
        RegisterActivity_ register = Robolectric.buildActivity(RegisterActivity_.class, it).setup().get();
        String code = sendCode(register, "13900000009");
        assertEquals("59秒", ((Button) register.findViewById(R.id.btnSendSms)).getText().toString());

        Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED")
                .putExtra("pdus", new Object[]{pdu("Your code is " + code)});
        app.sendBroadcast(sms);
        EditText txtCode = register.findViewById(R.id.txtVerifycode);
        waitFor("code filled", () -> code.equals(txtCode.getText().toString()));

        ((EditText) register.findViewById(R.id.txtPass)).setText("abc123");
        register.findViewById(R.id.btnSubmit).performClick();
        waitFor("home", register::isFinishing);
        assertEquals(MainActivity_.class.getName(),
                Shadows.shadowOf(register).getNextStartedActivity().getComponent().getClassName());
        assertEquals("13900000009", DbHelper.getLoggedUser().getUsername());
        assertTrue(start.isFinishing());
    }
}
