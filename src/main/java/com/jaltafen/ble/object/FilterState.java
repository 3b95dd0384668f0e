package com.jaltafen.ble.object;

import android.os.Parcel;
import android.os.Parcelable;

import com.jaltafen.ble.util.ByteCodec;

/**
 * Frame layout: bytes 0..21 are value0..value10, two bytes each. Byte 22 holds the status bits,
 * byte 23 the alarm bits, bytes 24..25 are value11, and byte 26 is the checksum.
 */
public class FilterState implements Parcelable {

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
    private byte[] data;
    private int value0;
    private int value1;
    private int value2;
    private int value3;
    private int value4;
    private int value5;
    private int value6;
    private int value7;
    private int value8;
    private int value9;
    private int value10;
    private int value11;
    /**
     * These default lengths apply only when parsing bytes. The Parcel constructor replaces both
     * arrays with whatever lengths were written.
     */
    private boolean[] statusFlags = new boolean[7];
    private boolean[] alarmFlags = new boolean[5];

    /**
     * Reads must follow exactly the order writeToParcel writes in.
     */
    protected FilterState(Parcel in) {
        data = in.createByteArray();
        value0 = in.readInt();
        value1 = in.readInt();
        value2 = in.readInt();
        value3 = in.readInt();
        value4 = in.readInt();
        value5 = in.readInt();
        value6 = in.readInt();
        value7 = in.readInt();
        value8 = in.readInt();
        value9 = in.readInt();
        value10 = in.readInt();
        value11 = in.readInt();
        statusFlags = in.createBooleanArray();
        alarmFlags = in.createBooleanArray();
    }

    /**
     * Keeps the caller's array without copying it. The array needs at least 26 bytes, and 27 if
     * any with* method will be called, because they write byte 26.
     */
    public FilterState(byte[] data) {
        this.data = data;
        value0 = ByteCodec.toInt(data[0], data[1]);
        value1 = ByteCodec.toInt(data[2], data[3]);
        value2 = ByteCodec.toInt(data[4], data[5]);
        value3 = ByteCodec.toInt(data[6], data[7]);
        value4 = ByteCodec.toInt(data[8], data[9]);
        value5 = ByteCodec.toInt(data[10], data[11]);
        value6 = ByteCodec.toInt(data[12], data[13]);
        value7 = ByteCodec.toInt(data[14], data[15]);
        value8 = ByteCodec.toInt(data[16], data[17]);
        value9 = ByteCodec.toInt(data[18], data[19]);
        value10 = ByteCodec.toInt(data[20], data[21]);
        value11 = ByteCodec.toInt(data[24], data[25]);

        // flag bits, most significant bit first
        byte statusFlag = data[22];
        for (int i = 0; i < statusFlags.length; i++) {
            // For i = 2 the mask is 0x20. The 7 status flags therefore cover 0x80 down to 0x02,
            // and the 5 alarm flags cover 0x80 down to 0x08.
            int temp = 0x80 >> i;
            statusFlags[i] = (statusFlag & temp) == temp;
        }

        byte alarmFlag = data[23];
        for (int i = 0; i < alarmFlags.length; i++) {
            int temp = 0x80 >> i;
            alarmFlags[i] = (alarmFlag & temp) == temp;
        }
    }

    public int getValue0() {
        return value0;
    }

    /**
     * Reuses the existing flag arrays, so their lengths stay as they were. After a Parcel round
     * trip those lengths are the unparcelled ones.
     */
    public void setData(byte[] data) {
        this.data = data;
        value0 = ByteCodec.toInt(data[0], data[1]);
        value1 = ByteCodec.toInt(data[2], data[3]);
        value2 = ByteCodec.toInt(data[4], data[5]);
        value3 = ByteCodec.toInt(data[6], data[7]);
        value4 = ByteCodec.toInt(data[8], data[9]);
        value5 = ByteCodec.toInt(data[10], data[11]);
        value6 = ByteCodec.toInt(data[12], data[13]);
        value7 = ByteCodec.toInt(data[14], data[15]);
        value8 = ByteCodec.toInt(data[16], data[17]);
        value9 = ByteCodec.toInt(data[18], data[19]);
        value10 = ByteCodec.toInt(data[20], data[21]);
        value11 = ByteCodec.toInt(data[24], data[25]);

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

    public boolean getStatusFlag(int i) {
        return statusFlags[i];
    }


    /**
     * Returns a modified copy and leaves this object unchanged. Each index writes the same value
     * into two adjacent slots: 0 sets value0 and value1, 1 sets value2 and value3, and so on. Any
     * index other than 0..3, including negative ones, sets value8 and value9.
     */
    public byte[] withValue(int value, int i) {
        byte[] data = new byte[this.data.length];
        System.arraycopy(this.data, 0, data, 0, this.data.length);

        byte[] value1 = ByteCodec.toBytes(value);
        if (i == 0) {
            data[0] = value1[0];
            data[2] = value1[0];
            data[1] = value1[1];
            data[3] = value1[1];
        } else if (i == 1) {
            data[4] = value1[0];
            data[6] = value1[0];
            data[5] = value1[1];
            data[7] = value1[1];
        } else if (i == 2) {
            data[8] = value1[0];
            data[10] = value1[0];
            data[9] = value1[1];
            data[11] = value1[1];
        } else if (i == 3) {
            data[12] = value1[0];
            data[14] = value1[0];
            data[13] = value1[1];
            data[15] = value1[1];
        } else {
            data[16] = value1[0];
            data[18] = value1[0];
            data[17] = value1[1];
            data[19] = value1[1];
        }

        // checksum: sum of bytes 0..25 stored in byte 26
        byte cs = 0;
        for (int j = 0; j < 26; j++) {
            cs += data[j];
        }

        // The byte sum wraps modulo 256, so bytes totalling 300 store 44.
        data[26] = cs;
        return data;
    }

    public int getValue1() {
        return value1;
    }

    /**
     * Only value10 changes, and the checksum is recomputed over the copy.
     */
    public byte[] withValue10(int value) {
        byte[] data = new byte[this.data.length];
        System.arraycopy(this.data, 0, data, 0, this.data.length);

        byte[] value1 = ByteCodec.toBytes(value);
        data[20] = value1[0];
        data[21] = value1[1];

        byte cs = 0;
        for (int j = 0; j < 26; j++) {
            cs += data[j];
        }

        data[26] = cs;
        return data;
    }

    public int getValue2() {
        return value2;
    }

    public int getValue3() {
        return value3;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getValue4() {
        return value4;
    }

    public int getValue5() {
        return value5;
    }

    public int getValue6() {
        return value6;
    }

    public int getValue7() {
        return value7;
    }

    public int getValue8() {
        return value8;
    }

    public int getValue9() {
        return value9;
    }

    public int getValue10() {
        return value10;
    }

    public int getValue11() {
        return value11;
    }

    public byte[] withStatusFlag5Cleared() {
        byte[] data = new byte[this.data.length];
        System.arraycopy(this.data, 0, data, 0, this.data.length);

        // 0xFB clears bit 0x04, which is 0x80 >> 5 and so status flag 5.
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

        // Decides from the flags parsed earlier, not from data[22]. Bit 0x02 is status flag 6.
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

    /**
     * The write order must mirror the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByteArray(data);
        dest.writeInt(value0);
        dest.writeInt(value1);
        dest.writeInt(value2);
        dest.writeInt(value3);
        dest.writeInt(value4);
        dest.writeInt(value5);
        dest.writeInt(value6);
        dest.writeInt(value7);
        dest.writeInt(value8);
        dest.writeInt(value9);
        dest.writeInt(value10);
        dest.writeInt(value11);
        dest.writeBooleanArray(statusFlags);
        dest.writeBooleanArray(alarmFlags);
    }
}
