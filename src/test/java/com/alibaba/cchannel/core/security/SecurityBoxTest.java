/*
 * Checks one round trip between the device box and the server side: the device seals its seed key
 * under the server's certificate, the server box opens it with RSA, and each side then opens the
 * other's AES packet with that shared key. A packet shortened by one byte must then be refused
 * with InvalidDataPacket.
 */
package com.alibaba.cchannel.core.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.app.Application;

import com.alibaba.cchannel.Platform;
import com.alibaba.cchannel.security.encryption.InvalidDataPacket;
import com.alibaba.cchannel.security.encryption.SecurityServiceFactory;
import com.alibaba.cchannel.security.encryption.SecurityServiceProvider;
import com.alibaba.cchannel.security.encryption.SeedKeyCodec;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SecurityBoxTest {

    @Test
    public void packetsSealedOnTheDeviceOpenWithTheServersKeyAndCutOnesAreRefused() throws Exception {
        // The certificate is read as ASCII text because setPublicKey below takes it as a String,
        // while the provider's init takes the same bytes again as a stream.
        String cert = new String(Files.readAllBytes(Paths.get("stubs/standin/push-cert.pem")), StandardCharsets.US_ASCII);
        SecurityServiceProvider server = SecurityServiceFactory.getInstance().getProvider();
        server.init(new ByteArrayInputStream(cert.getBytes(StandardCharsets.US_ASCII)),
                new FileInputStream("stubs/standin/push-key.p12"));
        SecurityBoxImpl device = new SecurityBoxImpl(RuntimeEnvironment.getApplication(), Platform.CCP, null);
        assertEquals(32, device.getDeviceID(false).length());

        device.setPublicKey(cert);
        com.alibaba.cchannel.security.encryption.aes.SecurityBoxImpl serverBox =
                new com.alibaba.cchannel.security.encryption.aes.SecurityBoxImpl();
        // The server recovers the device's seed key by RSA-decrypting what the device produced;
        // SeedKeyCodec turns the raw key into the string form that both AES calls below take.
        String seedKey = SeedKeyCodec.encodeKey(serverBox.decryptWithRSA(device.getEncryptedSeedKey(true)));
        byte[] packet = device.encryptPayload("to the server".getBytes(StandardCharsets.UTF_8));
        assertEquals("to the server", new String(serverBox.decryptPayload(packet, seedKey), StandardCharsets.UTF_8));
        byte[] answer = server.encryptDataWithAES("to the device".getBytes(StandardCharsets.UTF_8), seedKey);
        assertEquals("to the device", new String(device.decryptPayload(answer), StandardCharsets.UTF_8));

        try {
            // Any normal return from this call reaches fail, and only InvalidDataPacket is caught,
            // so any other exception type also fails the test.
            server.decryptDataWithAES(Arrays.copyOf(packet, packet.length - 1), seedKey);
            fail("a packet cut short was opened");
        } catch (InvalidDataPacket expected) {
        }
    }
}
