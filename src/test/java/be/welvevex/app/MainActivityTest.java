/*
 * Checks under Robolectric that Start.launch leaves handlers on both channels: bare detect and
 * publish calls reply an empty list and false. Those replies prove each channel is registered,
 * because EngineMessenger answers an unregistered channel with notImplemented, the same reply the
 * unknown scan and sync methods get.
 */
package be.welvevex.app;

import static org.junit.Assert.assertEquals;

import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import unnamed.EngineMessenger;
import unnamed.Start;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void launchRegistersBothChannels() throws Exception {
        EngineMessenger messenger = Start.launch();
        assertEquals(List.of(), Start.send(messenger, "be.welvevex.app/barcode", "detect", Collections.emptyMap()));
        assertEquals(false, Start.send(messenger, "be.welvevex.app/companion", "publish", Collections.emptyMap()));
        assertEquals("not implemented", Start.send(messenger, "be.welvevex.app/barcode", "scan", Collections.emptyMap()));
        assertEquals("not implemented", Start.send(messenger, "be.welvevex.app/companion", "sync", Collections.emptyMap()));
    }
}
