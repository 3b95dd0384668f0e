/*
 * Decodes one water-filter status frame into lives, TDS values and flag bits, and builds patched
 * copies of that frame with a fresh checksum. Both the byte[] constructor and setData parse the
 * same offsets, so the decoded fields always match the raw frame stored in data. The with* methods
 * never change this object: each copies data, changes a few bytes, recomputes the checksum in byte
 * 26 and returns the new array. The Parcel constructor and writeToParcel must list the raw frame
 * and the decoded values in the same order, because Android reads them back by position.
 */
package com.jaltafen.ble.object;

import android.os.Parcel;
import android.os.Parcelable;

import com.jaltafen.ble.util.ByteCodec;

/**
 * Frame layout: bytes 0..19 are the used and left lives of the five filters (PP prefiltration,
 * activated carbon, reverse osmosis membrane, remineralizer and UV lamp) and bytes 20..21 the set
 * TDS, two bytes each. Byte 22 holds the status bits, byte 23 the alarm bits, bytes 24..25 are the
 * real TDS, and byte 26 is the checksum.
 */
public class FilterState implements Parcelable {

    /**
     * Android calls this to rebuild an instance from a Parcel through the protected constructor.
     */
    public static final Parcelable.Creator<FilterState> CREATOR = new Parcelable.Creator<FilterState>() {
        @Override
        public FilterState createFromParcel(Parcel source) {
            return new FilterState(source);
        }

        @Override
        public FilterState[] newArray(int size) {
            return new FilterState[size];
        }
    };
    /**
     * The raw frame is kept so that the with* methods can copy and patch it; they assume it is at
     * least 27 bytes long.
     */
    private byte[] data;
    private int prefiltrationPPUsedLife;
    private int prefiltrationPPLeftLife;
    private int prefiltrationActivatedCarbonUsedLife;
    private int prefiltrationActivatedCarbonLeftLife;
    private int reverseOsmosisMembraneUsedLife;
    private int reverseOsmosisMembraneLeftLife;
    private int remineralizerControlPHFilterUsedLife;
    private int remineralizerControlPHFilterLeftLife;
    private int uvLampUsedLife;
    private int uvLampLeftLife;
    private int settedTDS;
    private int realTDS;
    /**
     * Status bits 7 down to 1 of byte 22 map to indexes 0 to 6, and bit 0 is not read. Alarm bits
     * 7 down to 3 of byte 23 fill the five alarm entries.
     */
    private boolean[] statusFlags = new boolean[7];
    private boolean[] alarmFlags = new boolean[5];

    /**
     * Reads values in exactly the order writeToParcel writes them; any reordering on one side only
     * would scramble the fields.
     */
    protected FilterState(Parcel in) {
        data = in.createByteArray();
        prefiltrationPPUsedLife = in.readInt();
        prefiltrationPPLeftLife = in.readInt();
        prefiltrationActivatedCarbonUsedLife = in.readInt();
        prefiltrationActivatedCarbonLeftLife = in.readInt();
        reverseOsmosisMembraneUsedLife = in.readInt();
        reverseOsmosisMembraneLeftLife = in.readInt();
        remineralizerControlPHFilterUsedLife = in.readInt();
        remineralizerControlPHFilterLeftLife = in.readInt();
        uvLampUsedLife = in.readInt();
        uvLampLeftLife = in.readInt();
        settedTDS = in.readInt();
        realTDS = in.readInt();
        statusFlags = in.createBooleanArray();
        alarmFlags = in.createBooleanArray();
    }

    /**
     * The frame must have at least 26 bytes or an index throws. Bytes 22 and 23 are skipped here
     * because they hold flags, not a two-byte value.
     */
    public FilterState(byte[] data) {
        this.data = data;
        prefiltrationPPUsedLife = ByteCodec.toInt(data[0], data[1]);
        prefiltrationPPLeftLife = ByteCodec.toInt(data[2], data[3]);
        prefiltrationActivatedCarbonUsedLife = ByteCodec.toInt(data[4], data[5]);
        prefiltrationActivatedCarbonLeftLife = ByteCodec.toInt(data[6], data[7]);
        reverseOsmosisMembraneUsedLife = ByteCodec.toInt(data[8], data[9]);
        reverseOsmosisMembraneLeftLife = ByteCodec.toInt(data[10], data[11]);
        remineralizerControlPHFilterUsedLife = ByteCodec.toInt(data[12], data[13]);
        remineralizerControlPHFilterLeftLife = ByteCodec.toInt(data[14], data[15]);
        uvLampUsedLife = ByteCodec.toInt(data[16], data[17]);
        uvLampLeftLife = ByteCodec.toInt(data[18], data[19]);
        settedTDS = ByteCodec.toInt(data[20], data[21]);
        realTDS = ByteCodec.toInt(data[24], data[25]);

        // flag bits, most significant bit first
        byte statusFlag = data[22];
        for (int i = 0; i < statusFlags.length; i++) {
            // The mask moves right one bit per index: i=0 gives 0x80 and i=5 gives 0x04. A
            // negative byte such as 0x80 widens to 0xFFFFFF80, and masking with 0x80 still gives
            // 0x80, so the flag reads true.
            int temp = 0x80 >> i;
            statusFlags[i] = (statusFlag & temp) == temp;
        }

        byte alarmFlag = data[23];
        for (int i = 0; i < alarmFlags.length; i++) {
            int temp = 0x80 >> i;
            alarmFlags[i] = (alarmFlag & temp) == temp;
        }
    }

    public int getPrefiltrationPPUsedLife() {
        return prefiltrationPPUsedLife;
    }

    /**
     * Re-decodes a new frame into this same object. The array is stored by reference, not copied,
     * and the flag arrays are overwritten in place.
     */
    public void setData(byte[] data) {
        this.data = data;
        prefiltrationPPUsedLife = ByteCodec.toInt(data[0], data[1]);
        prefiltrationPPLeftLife = ByteCodec.toInt(data[2], data[3]);
        prefiltrationActivatedCarbonUsedLife = ByteCodec.toInt(data[4], data[5]);
        prefiltrationActivatedCarbonLeftLife = ByteCodec.toInt(data[6], data[7]);
        reverseOsmosisMembraneUsedLife = ByteCodec.toInt(data[8], data[9]);
        reverseOsmosisMembraneLeftLife = ByteCodec.toInt(data[10], data[11]);
        remineralizerControlPHFilterUsedLife = ByteCodec.toInt(data[12], data[13]);
        remineralizerControlPHFilterLeftLife = ByteCodec.toInt(data[14], data[15]);
        uvLampUsedLife = ByteCodec.toInt(data[16], data[17]);
        uvLampLeftLife = ByteCodec.toInt(data[18], data[19]);
        settedTDS = ByteCodec.toInt(data[20], data[21]);
        realTDS = ByteCodec.toInt(data[24], data[25]);

        byte statusFlag = data[22];
        for (int i = 0; i < statusFlags.length; i++) {
            int temp = 0x80 >> i;
            statusFlags[i] = (statusFlag & temp) == temp;
        }

        byte alarmFlag = data[23];
        for (int i = 0; i < alarmFlags.length; i++) {
            int temp = 0x80 >> i;
            alarmFlags[i] = (alarmFlag & temp) == temp;
        }
    }

    /**
     * Valid indexes are 0 to 6; any other index throws.
     */
    public boolean getStatusFlag(int i) {
        return statusFlags[i];
    }


    /**
     * Returns a modified copy and leaves this object unchanged. Each index writes the same value
     * into a filter's used and left life: 0 sets the PP prefiltration's, 1 the activated carbon's,
     * and so on. Any index other than 0..3, including negative ones, sets the UV lamp's.
     */
    public byte[] withFilterLife(int value, int filterIndex) {
        // Works on a copy so that this.data and the decoded fields stay as they were.
        byte[] data = new byte[this.data.length];
        System.arraycopy(this.data, 0, data, 0, this.data.length);

        // bytes[0] always goes to the lower offset of each two-byte slot. Both slots of the chosen
        // filter get the same value, so the used and left life end up equal.
        byte[] bytes = ByteCodec.toBytes(value);
        if (filterIndex == 0) {
            data[0] = bytes[0];
            data[2] = bytes[0];
            data[1] = bytes[1];
            data[3] = bytes[1];
        } else if (filterIndex == 1) {
            data[4] = bytes[0];
            data[6] = bytes[0];
            data[5] = bytes[1];
            data[7] = bytes[1];
        } else if (filterIndex == 2) {
            data[8] = bytes[0];
            data[10] = bytes[0];
            data[9] = bytes[1];
            data[11] = bytes[1];
        } else if (filterIndex == 3) {
            data[12] = bytes[0];
            data[14] = bytes[0];
            data[13] = bytes[1];
            data[15] = bytes[1];
        } else {
            data[16] = bytes[0];
            data[18] = bytes[0];
            data[17] = bytes[1];
            data[19] = bytes[1];
        }

        // checksum: sum of bytes 0..25 stored in byte 26
        byte cs = 0;
        // The total is kept in a byte, so it wraps modulo 256. For example, bytes summing to 300
        // store 44. Byte 26 itself is left out of the sum.
        for (int j = 0; j < 26; j++) {
            cs += data[j];
        }

        // Needs a frame of at least 27 bytes, or this write throws.
        data[26] = cs;
        return data;
    }

    public int getPrefiltrationPPLeftLife() {
        return prefiltrationPPLeftLife;
    }

    /**
     * Only the set TDS changes, and the checksum is recomputed over the copy.
     */
    public byte[] withSettedTDS(int value) {
        byte[] data = new byte[this.data.length];
        System.arraycopy(this.data, 0, data, 0, this.data.length);

        byte[] bytes = ByteCodec.toBytes(value);
        // Only the set TDS slot changes; the real TDS in bytes 24 and 25 is copied unchanged.
        data[20] = bytes[0];
        data[21] = bytes[1];

        byte cs = 0;
        for (int j = 0; j < 26; j++) {
            cs += data[j];
        }

        data[26] = cs;
        return data;
    }

    public int getPrefiltrationActivatedCarbonUsedLife() {
        return prefiltrationActivatedCarbonUsedLife;
    }

    public int getPrefiltrationActivatedCarbonLeftLife() {
        return prefiltrationActivatedCarbonLeftLife;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getReverseOsmosisMembraneUsedLife() {
        return reverseOsmosisMembraneUsedLife;
    }

    public int getReverseOsmosisMembraneLeftLife() {
        return reverseOsmosisMembraneLeftLife;
    }

    public int getRemineralizerControlPHFilterUsedLife() {
        return remineralizerControlPHFilterUsedLife;
    }

    public int getRemineralizerControlPHFilterLeftLife() {
        return remineralizerControlPHFilterLeftLife;
    }

    public int getUVLampUsedLife() {
        return uvLampUsedLife;
    }

    public int getUVLampLeftLife() {
        return uvLampLeftLife;
    }

    public int getSettedTDS() {
        return settedTDS;
    }

    public int getRealTDS() {
        return realTDS;
    }

    public byte[] withStatusFlag5Cleared() {
        byte[] data = new byte[this.data.length];
        System.arraycopy(this.data, 0, data, 0, this.data.length);

        // 0xFB clears only bit 0x04, which is status index 5 (0x80 >> 5). All other status bits
        // are kept.
        data[22] &= 0xFB;

        byte cs = 0;
        for (int j = 0; j < 26; j++) {
            cs += data[j];
        }

        data[26] = cs;
        return data;
    }

    public byte[] withInvertedStatusFlag6() {
        byte[] data = new byte[this.data.length];
        System.arraycopy(this.data, 0, data, 0, this.data.length);

        // Decides from the decoded flag, not from data[22]; this works because the decoding keeps
        // the two in step. Index 6 is bit 0x02, so 0xFD clears it and 0x02 sets it.
        if (getStatusFlag(6)) {
            data[22] &= 0xFD;
        } else {
            data[22] |= 0x02;
        }

        byte cs = 0;
        for (int j = 0; j < 26; j++) {
            cs += data[j];
        }

        data[26] = cs;

        return data;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the Parcel constructor's reads field for field.
        dest.writeByteArray(data);
        dest.writeInt(prefiltrationPPUsedLife);
        dest.writeInt(prefiltrationPPLeftLife);
        dest.writeInt(prefiltrationActivatedCarbonUsedLife);
        dest.writeInt(prefiltrationActivatedCarbonLeftLife);
        dest.writeInt(reverseOsmosisMembraneUsedLife);
        dest.writeInt(reverseOsmosisMembraneLeftLife);
        dest.writeInt(remineralizerControlPHFilterUsedLife);
        dest.writeInt(remineralizerControlPHFilterLeftLife);
        dest.writeInt(uvLampUsedLife);
        dest.writeInt(uvLampLeftLife);
        dest.writeInt(settedTDS);
        dest.writeInt(realTDS);
        dest.writeBooleanArray(statusFlags);
        dest.writeBooleanArray(alarmFlags);
    }
}
