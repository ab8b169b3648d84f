/*
 * Encodes bytes as standard Base64 text over the A–Z, a–z, 0–9, "+" and "/" alphabet, padding with
 * "=". A static block fills both lookup tables once when the class loads, and encode reads
 * encodeTable to turn each 6-bit value into its character.
 */
package com.api.client.util;

public final class Base64 {

  /**
   * Every entry starts at 0xff, so a character outside the alphabet can be told apart from a real
   * value 0–63.
   */
  private static byte [] decodeTable = new byte[0xff];
  private static byte [] encodeTable = new byte[0x40];

  static {
    for (int i = 0; i < decodeTable.length; i++) {
      decodeTable[i] = (byte)0xff;
    }

    for (int i = 'Z'; i >= 'A'; i--) {
      decodeTable[i] = (byte)(i - 'A');
    }

    for (int i = 'z'; i >= 'a'; i--) {
      decodeTable[i] = (byte)(i - 'a' + 26);
    }

    for (int i = '9'; i >= '0'; i--) {
      decodeTable[i] = (byte)(i - '0' + 52);
    }

    decodeTable['+'] = 62;
    decodeTable['/'] = 63;

    for (int i = 0; i <= 25; i++) {
      encodeTable[i] = (byte)('A' + i);
    }
    for (int i = 0, j = 26; i + j <= 51; i++) {
      encodeTable[i + j] = (byte)('a' + i);
    }
    for (int i = 0, j = 52; i + j <= 61; i++) {
      encodeTable[i + j] = (byte)('0' + i);
    }
    encodeTable[62] = (byte)'+';
    encodeTable[63] = (byte)'/';
  }

  /**
   * Returns null for null input. Each 3 input bytes become 4 output bytes, and pad holds the
   * leftover bits (0, 8 or 16), which add one more 4-byte block. For 5 bytes, 40 bits give groups
   * 1 and pad 16, so the output has 8 bytes.
   */
  public synchronized static byte[] encode(byte[] data) {
    if (data == null) {
      return null;
    }

    int len = data.length;
    int pad = (len * 8) % 24;
    int groups = (len * 8) / 24;
    byte[] bytes;
    if (pad != 0) {
      bytes = new byte[4 * (groups + 1)];
    } else {
      bytes = new byte[4 * groups];
    }

    byte d1, d2, d3;
    int i = 0;

    for (i = 0; i < groups; i++) {
      d1 = data[i * 3];
      d2 = data[(i * 3) + 1];
      d3 = data[(i * 3) + 2];

      byte e1 = (byte)(d2 & 0x0f);
      byte e2 = (byte)(d1 & 0x03);
      byte e3 = (byte)(d3 & 0x3f);

      // Shifting a negative byte sign-extends, so the XOR clears the copied sign bits and keeps
      // the index in 0–63; 0x80 gives 32, its top six bits.
      d1 = (d1 & 0x80) == 0 ? (byte)(d1 >> 2)
                            : (byte)((d1 >> 2) ^ 0xc0);

      d2 = (d2 & 0x80) == 0 ? (byte)(d2 >> 4)
                            : (byte)((d2 >> 4) ^ 0xf0);

      d3 = (d3 & 0x80) == 0 ? (byte)(d3 >> 6)
                            : (byte)((d3 >> 6) ^ 0xfc);

      // For "Man" (0x4D 0x61 0x6E) the four indices are 19, 22, 5 and 46, giving "TWFu".
      bytes[4 * i] = encodeTable[d1];
      bytes[(4 * i) + 1] = encodeTable[e2 << 4 | d2];
      bytes[(4 * i) + 2] = encodeTable[e1 << 2 | d3];
      bytes[(4 * i) + 3] = encodeTable[e3];
    }

    // One leftover byte gives two characters plus "==", and two leftover bytes give three
    // characters plus one "=".
    if (pad == 8) {
      d1 = data[3 * i];
      byte e2 = (byte)(d1 & 0x3);
      d1 = (d1 & 0x80) == 0 ? (byte)(d1 >> 2)
                            : (byte)((d1 >> 2) ^ 0xc0);
      bytes[4 * i] = encodeTable[d1];
      bytes[4 * i + 1] = encodeTable[e2 << 4];
      bytes[4 * i + 2] = (byte)'=';
      bytes[4 * i + 3] = (byte)'=';

    } else if (pad == 16) {
      d1 = data[3 * i];
      d2 = data[3 * i + 1];

      byte e1 = (byte)(d2 & 0xf);
      byte e2 = (byte)(d1 & 0x3);
      d1 = (d1 & 0x80) == 0 ? (byte)(d1 >> 2)
                            : (byte)((d1 >> 2) ^ 0xc0);
      d2 = (d2 & 0x80) == 0 ? (byte)(d2 >> 4)
                            : (byte)((d2 >> 4) ^ 0xf0);

      bytes[4 * i] = encodeTable[d1];
      bytes[4 * i + 1] = encodeTable[e2 << 4 | d2];
      bytes[4 * i + 2] = encodeTable[e1 << 2];
      bytes[4 * i + 3] = (byte)'=';
    }
    return bytes;
  }

}
