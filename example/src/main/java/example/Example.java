/*
 * Runs one JUnit test under Robolectric that uses the Sic4310 singleton as an app would. It hands
 * over the tag's intent, checks the UID, sets up the UART and echoes a string through it, drives
 * GPIO pin 4, and reads the power status. main runs the test through JUnitCore outside a test
 * runner and turns the result into the process exit code.
 */
package example;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import stubs.ShadowBasicTagTechnology;
import stubs.SicTag;
import th.co.welsaza.module.nfc.sic4310.Gpio;
import th.co.welsaza.module.nfc.sic4310.Register;
import th.co.welsaza.module.nfc.sic4310.Sic4310;
import th.co.welsaza.module.nfc.sic4310.Status;

/**
 * What an app does with a tapped SIC4310, run under Robolectric against the stand-in tag of stubs/,
 * whose UART peer sends back what it gets.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, shadows = ShadowBasicTagTechnology.class)
public class Example {

    /**
     * Exits when done, as Robolectric's main thread would keep the JVM alive.
     */
    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Example.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        // Exit code 0 only when no test failed, 1 otherwise, so a calling script can tell the
        // outcome.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // This seven-byte UID is the one the sic4310 tests tap, and SicChipTest shows checkedUid
        // accepting it.
        SicTag tag = new SicTag(new byte[] {0x39, 0x02, 0x10, 0x20, 0x30, 0x40, 0x50});
        // The device's power for its UART is up.
        tag.registers[Register.POWER_STATUS] = Status.UART_RDY;

        Sic4310 sic = Sic4310.getInstance();
        // onNewIntent takes the tag from the intent's NfcAdapter.EXTRA_TAG, and the exchanges
        // below go to that tag, so this call comes first.
        sic.onNewIntent(activity, tag.intent());
        System.out.println("Tag found: " + sic.isFoundTag() + ", SIC4310 UID: " + sic.checkedUid());

        sic.uart().init().setBaudRate(9600).build();
        System.out.println("UART at " + sic.uart().getBaudRate() + " baud");

        byte[] sent = "Hello, SIC4310".getBytes(StandardCharsets.US_ASCII);
        // For data this short the reply is one flag byte followed by the echoed bytes, as
        // UartTest's {ACK, 5} shows, which is why the echo is read from index 1.
        byte[] reply = sic.uart().trxRuTranceiver(sent);
        System.out.println("Sent " + Arrays.toString(sent));
        System.out.println("Back " + Arrays.toString(Arrays.copyOfRange(reply, 1, reply.length))
                + " (\"" + new String(reply, 1, reply.length - 1, StandardCharsets.US_ASCII) + "\")");

        // The pin is put in GPIO mode with output direction before its output bit is driven.
        sic.gpio().setGPIOModeOutputDirection(Gpio.Pin_4);
        sic.gpio().setHighOutput(Gpio.Pin_4);
        System.out.println("Pin 4 output: " + ((sic.gpio().getOutput() & Gpio.Pin_4) != 0 ? "high" : "low"));
        sic.gpio().setToggleOutput(Gpio.Pin_4);
        // Toggling XORs the pin's output bit, so the pin set high just above now reads low.
        System.out.println("Pin 4 toggled: " + ((sic.gpio().getOutput() & Gpio.Pin_4) != 0 ? "high" : "low"));

        System.out.println("Power UART ready: " + sic.status().isPowerUARTReady());
    }
}
