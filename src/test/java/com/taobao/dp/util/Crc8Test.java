/*
 * Checks Crc8.checksum three ways: an empty array must give 50, the ASCII bytes of "123456789"
 * must give a fixed expected byte, and changing only the last digit must change the result.
 */
package com.taobao.dp.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Application;

import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Runs under a plain Application, so the app's own application class is not created for this test.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class Crc8Test {

    @Test
    public void checksumFollowsTheReflectedPolynomialFromItsSeed() {
        assertEquals(50, Crc8.checksum(new byte[0]));
        byte check = Crc8.checksum("123456789".getBytes(StandardCharsets.US_ASCII));
        assertEquals(CHECK_123456789, check);
        assertNotEquals(check, Crc8.checksum("123456788".getBytes(StandardCharsets.US_ASCII)));
    }

    private static final byte CHECK_123456789 = -115;
}
