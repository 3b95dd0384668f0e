/*
 * Checks how FilterState parses the 27-byte status payload, the setting payloads it builds, their
 * framing by FrameCodec, and a Parcel round trip. status supplies a fixed payload in which only a
 * few bytes are non-zero, so each value read back traces to one field.
 */
package com.jaltafen.ble.object;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.jaltafen.ble.util.FrameCodec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FilterStateTest {

    static byte[] status() {
        byte[] data = new byte[27];
        // Two-byte values are big-endian: 0x01,0x2C gives 300. Flags are numbered from the top
        // bit, so 0x84 (bits 7 and 2) means flags 0 and 5.
        data[0] = 0x01; data[1] = 0x2C;      // PP used life = 300
        data[20] = 0x00; data[21] = 100;     // set TDS = 100
        data[22] = (byte) 0x84;              // status flags 0 and 5
        data[24] = 0x01; data[25] = 0x00;    // real TDS = 256
        return data;
    }

    @Test
    public void parsesValuesAndFlags() {
        FilterState state = new FilterState(status());
        assertEquals(300, state.getPrefiltrationPPUsedLife());
        assertEquals(100, state.getSettedTDS());
        assertEquals(256, state.getRealTDS());
        assertTrue(state.getStatusFlag(0));
        assertFalse(state.getStatusFlag(1));
        assertTrue(state.getStatusFlag(5));
    }

    @Test
    public void settingFramesCarryChecksumAndPassFrameCheck() {
        FilterState state = new FilterState(status());
        // The frame starts with a 0x55 header, so payload byte i sits at frame index i+1, and the
        // payload runs through index 27.
        byte[] frame = FrameCodec.wrapFrame(state.withFilterLife(500, 2));
        assertEquals(0x55, frame[0] & 0xFF);
        assertTrue(FrameCodec.isValidFrame(frame));
        // Here filter index 2 is the reverse osmosis membrane, and setting its life to 500 sets
        // both its used and its left value to 500 in the sent payload.
        FilterState sent = new FilterState(java.util.Arrays.copyOfRange(frame, 1, 28));
        assertEquals(500, sent.getReverseOsmosisMembraneUsedLife());
        assertEquals(500, sent.getReverseOsmosisMembraneLeftLife());
        assertFalse(new FilterState(state.withStatusFlag5Cleared()).getStatusFlag(5));
        assertTrue(new FilterState(state.withInvertedStatusFlag6()).getStatusFlag(6));
        // Changing the last byte, where the checksum sits, breaks the frame check; a 27-byte array
        // of zeros, which has no header, fails too.
        frame[27]++;
        assertFalse(FrameCodec.isValidFrame(frame));
        assertFalse(FrameCodec.isValidFrame(new byte[27]));
    }

    @Test
    public void parcelRoundTripKeepsState() {
        android.os.Parcel parcel = android.os.Parcel.obtain();
        new FilterState(status()).writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        FilterState copy = FilterState.CREATOR.createFromParcel(parcel);
        assertEquals(256, copy.getRealTDS());
        // Comparing the payloads that both states build for the same TDS change checks that the
        // copy kept every byte it writes, not only the real TDS.
        assertArrayEquals(new FilterState(status()).withSettedTDS(7), copy.withSettedTDS(7));
    }
}
