package com.taobao.dp.util;

public final class Crc8
{
  private static byte polynomial = -78;

  // Bitwise CRC-8 over the bytes, starting from -51 and inverting the result.
  public static byte checksum(byte[] bytes)
  {
    byte crc = -51;
    // An empty array skips the loop and returns (byte)(-51 ^ 0xFF), which is 50.
    for (int i = 0; i < bytes.length; i++)
    {
      crc = (byte)(bytes[i] ^ crc);
      for (int j = 0; j < 8; j++)
      {
        if ((crc & 0x1) > 0)
          crc = (byte)(crc >> 1 ^ polynomial);
        else
          crc = (byte)(crc >> 1);
      }
    }
    return (byte)(crc ^ 0xFF);
  }
}
