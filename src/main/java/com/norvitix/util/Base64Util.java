/*
 * Encodes byte arrays as standard padded Base64 text. A static block fills two lookup tables when
 * the class loads: encodeTable maps each 6-bit value to its alphabet character, and decodeTable
 * maps each ASCII code back to its value, with -1 for characters outside the alphabet.
 * base64Encode turns each 3-byte group into four characters and then pads a trailing one or two
 * bytes with '='.
 */
package com.norvitix.util;

/**
 * Base64编码的工具类
 */
public final class Base64Util {

    /**
     * 由索引到数字的映射
     */
    private static final char encodeTable[] = new char[0x40];

    /**
     * 由数字到索引的映射
     */
    private static final byte decodeTable[] = new byte[0x80];

    static {
        /**
         * 生成decodeTable
         */
        for (int i = 0; i < 128; i++) {
            decodeTable[i] = -1;
        }

        for (int i = 'Z'; i >= 'A'; i--) {
            decodeTable[i] = (byte) (i - 'A');
        }

        for (int i = 'z'; i >= 'a'; i--) {
            decodeTable[i] = (byte) (i + 26 - 97);
        }

        for (int i = '9' ; i >= '0'; i--) {
            decodeTable[i] = (byte) (i - '0' + 52);
        }

        decodeTable['+'] = 62;
        decodeTable['/'] = 63;

        /**
         * 生成encodeTable
         * 定义索引到数字的映射
         */
        for (int i = 0; i <= 25; i++) {
            encodeTable[i] = (char) ('A' + i);
        }

        for (int i= 26, j = 0; i <= 51; i++, j++) {
            encodeTable[i] = (char) ('a' + j);
        }

        for(int i= 52, j = 0; i <= 61; i++, j++) {
            encodeTable[i] = (char) ('0' + j);
        }

        encodeTable[62] = '+';
        encodeTable[63] = '/';

    }

    /**
     * 编码
     */
    public static String base64Encode(byte data[]) {
        final int byteOne = 0x3;
        final int byteFour = 0xf;
        final int byteTwo = 0x2;
        final String  encodedData=null;
        String result = null;
        // Null input returns null, and empty input returns the empty string.
        if (data == null) {
            result = encodedData;
        } else {
            int dataBits = data.length * 8;
            if (dataBits == 0) {
                result = "";
            } else {
                // completedByteCount counts whole 3-byte groups, and leftOvers holds the remaining
                // bits, which are always 0, 8 or 16. Five bytes give 40 bits: one group with 16
                // bits left over, so 4 + 4 = 8 characters.
                int completedByteCount = dataBits / 24;
                byte leftOvers = (byte) (dataBits % 24);
                int sizeOfEncoding = completedByteCount * 4
                        + (leftOvers != 0 ? 4 : 0);
                char[] enc = new char[sizeOfEncoding];
                int posEnc = 0;
                int posData = 0;
                for (int i = 0; i < completedByteCount; i++) {
                    byte dataOne = data[posData++];
                    byte dataTwo = data[posData++];
                    byte dataThree = data[posData++];
                    byte fourOne = (byte) (dataTwo & byteFour);
                    byte twoOne = (byte) (dataOne & byteOne);
                    // On a negative byte, >> fills the top bits with ones. XOR with 0xc0 clears
                    // the two that survive the cast back to byte, which gives the unsigned shift.
                    // For example, 0x80 shifts to 0xE0 and the XOR makes it 0x20. The 0xf0 and
                    // 0xfc masks do the same for shifts of 4 and 6.
                    byte twoTwo = (dataOne & 0xffffff80) == 0 ? (byte) (dataOne >> 2)
                            : (byte) ((dataOne >> 2) ^ 0xc0);
                    byte fourTwo = (dataTwo & 0xffffff80) == 0 ? (byte) (dataTwo >> 4)
                            : (byte) ((dataTwo >> 4) ^ 0xf0);
                    byte twoThree = (dataThree & 0xffffff80) == 0 ? (byte) (dataThree >> 6)
                            : (byte) ((dataThree >> 6) ^ 0xfc);

                    // Trace for "Man" (0x4D 0x61 0x6E): 0x4D>>2 = 19 gives 'T'; 6|16 = 22 gives
                    // 'W'; 4|1 = 5 gives 'F'; 0x6E&0x3f = 46 gives 'u'. The result is "TWFu".
                    enc[posEnc++] = encodeTable[twoTwo];
                    enc[posEnc++] = encodeTable[fourTwo | twoOne << 4];
                    enc[posEnc++] = encodeTable[fourOne << 2 | twoThree];
                    enc[posEnc++] = encodeTable[dataThree & 0x3f];
                }
                // A single trailing byte becomes its top six bits, then its low two bits shifted
                // left by 4, then two '=' characters, so "M" encodes as "TQ==".
                if (leftOvers == 8) {
                    byte dataOnel = data[posData];
                    byte twoTwol = (byte) (dataOnel & byteOne);
                    byte twoTwo = (dataOnel & 0xffffff80) == 0 ? (byte) (dataOnel >> 2)
                            : (byte) ((dataOnel >> 2) ^ 0xc0);
                    enc[posEnc++] = encodeTable[twoTwo];
                    enc[posEnc++] = encodeTable[twoTwol << byteTwo * 2];
                    enc[posEnc++] = '=';
                    enc[posEnc++] = '=';
                } else if (leftOvers == 16) {
                    byte dataOnel = data[posData];
                    byte dataTwol = data[posData + 1];
                    byte fourThree = (byte) (dataTwol & byteFour);
                    byte twoOnel = (byte) (dataOnel & byteOne);
                    byte twoTwo = (dataOnel & 0xffffff80) == 0 ? (byte) (dataOnel >> 2)
                            : (byte) ((dataOnel >> 2) ^ 0xc0);
                    byte fourTwo = (dataTwol & 0xffffff80) == 0 ? (byte) (dataTwol >> 4)
                            : (byte) ((dataTwol >> 4) ^ 0xf0);
                    enc[posEnc++] = encodeTable[twoTwo];
                    enc[posEnc++] = encodeTable[fourTwo | twoOnel << byteTwo * 2];
                    enc[posEnc++] = encodeTable[fourThree << byteTwo];
                    enc[posEnc++] = '=';
                }
                result = new String(enc);
            }
        }
        return result;
    }
}
