/*
 * Runs RxBleManager against the stub BLE classes. One test connects, reads the status with a query
 * frame, writes a set TDS of 250 and reads it back, then disconnects. It then checks the saved
 * device record and reconnects with the first argument true. The other test expects connecting to
 * fail when the purifier is set to none.
 */
package com.jaltafen.ble.rxblemanager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.polidea.rxandroidble.RxBleConnection;
import com.jaltafen.ble.Rx;
import com.jaltafen.ble.object.FilterState;
import com.jaltafen.ble.util.FrameCodec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class RxBleManagerTest {
    private static final byte[] QUERY = FrameCodec.wrapFrame(new byte[27]);

    @Test
    public void scansConnectsWritesAndReconnectsThroughTheCache() throws Throwable {
        RxBleManager manager = RxBleManager.getInstance();
        assertTrue(Rx.first(manager.connect(false, 1)));
        assertEquals(RxBleConnection.RxBleConnectionState.CONNECTED, Rx.first(manager.getConnectionState()));
        assertTrue(manager.isConnected());

        // Replies are 28 bytes: 0x55, then the 27-byte status, which is passed to FilterState from
        // offset 1.
        byte[] reply = Rx.first(manager.writeAndReadBytes(QUERY, 28));
        assertEquals(28, reply.length);
        assertEquals(0x55, reply[0] & 0xFF);
        FilterState state = new FilterState(BleDataUtil.extractBytes(reply, 1));
        assertEquals(35, state.getRealTDS());

        byte[] setting = FrameCodec.wrapFrame(state.withSettedTDS(250));
        byte[] changed = Rx.first(manager.writeAndReadBytes(setting, 28));
        // The stub device takes a valid body that is not a command as its new status and answers
        // 0x55 plus that status, so the reply must equal the written frame byte for byte.
        assertArrayEquals(setting, changed);
        assertEquals(250, new FilterState(BleDataUtil.extractBytes(Rx.first(manager.writeAndReadBytes(QUERY, 28)), 1)).getSettedTDS());

        manager.disconnect();
        Rx.idleUntil(() -> !manager.isConnected());

        // The last device record must name the write (ffe9) and notify (ffe4) characteristics and
        // the purifier's address; the record itself is the failure message.
        String record = org.robolectric.RuntimeEnvironment.getApplication()
                .getSharedPreferences("RxBleManagerSp", 0).getString("last_device", "");
        assertTrue(record, record.contains("0000ffe9-") && record.contains("0000ffe4-") && record.contains("C8:FD"));
        assertTrue(Rx.first(manager.connect(true, 1)));
        assertTrue(manager.isConnected());
        assertEquals(250, new FilterState(BleDataUtil.extractBytes(Rx.first(manager.writeAndReadBytes(QUERY, 28)), 1)).getSettedTDS());
        manager.disconnect();
        Rx.idleUntil(() -> !manager.isConnected());
    }

    @Test
    public void connectFailsWithoutPurifier() throws Throwable {
        com.jaltafen.ble.Screens.purifier("none");
        try {
            Rx.first(RxBleManager.getInstance().connect(false, 1));
            fail("connected to nothing");
        } catch (java.util.NoSuchElementException expected) {
            assertFalse(RxBleManager.getInstance().isConnected());
        }
    }
}
