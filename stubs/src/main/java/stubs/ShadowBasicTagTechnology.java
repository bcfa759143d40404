package stubs;

import static org.robolectric.util.reflector.Reflector.reflector;

import java.io.IOException;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Part of the stand-in for the device: Robolectric's own shadow keeps NfcA and Ndef from ever
 * connecting; this one lets the framework's connect, close and isConnected run, so that they reach
 * the tag service (SicTag).
 */
@Implements(className = "android.nfc.tech.BasicTagTechnology", isInAndroidSdk = false)
public class ShadowBasicTagTechnology {

    @RealObject
    private Object realObject;

    @Implementation
    protected void connect() throws IOException {
        reflector(TagTechnologyReflector.class, realObject).connect();
    }

    @Implementation
    protected void close() throws IOException {
        reflector(TagTechnologyReflector.class, realObject).close();
    }

    @Implementation
    protected boolean isConnected() {
        return reflector(TagTechnologyReflector.class, realObject).isConnected();
    }

    @ForType(className = "android.nfc.tech.BasicTagTechnology")
    interface TagTechnologyReflector {

        @Direct
        void connect() throws IOException;

        @Direct
        void close() throws IOException;

        @Direct
        boolean isConnected();
    }
}
