/*
 * Tests how EslProtocol packs an update into payload and CRC, parses and bounds its price, rejects
 * bad input, reads a reply with stat, matches it with confirms and formats ids as hex.
 */
package dev.esl.controller;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import org.junit.Test;

public class EslProtocolTest {
    /**
     * The narrowing cast keeps the low eight bits, so 0xe5 and shifted values such as 0x1234 >> 8
     * = 0x12 fit.
     */
    private static byte[] bytes(int... values) {
        byte[] result = new byte[values.length];
        for (int index = 0; index < values.length; index++) {
            result[index] = (byte) values[index];
        }
        return result;
    }

    /**
     * Builds a nine-byte reply with the update's id and the given crc written low byte first, plus
     * its seq and a status.
     */
    private static byte[] reply(EslProtocol.Update update, int status, int crc) {
        return bytes(0xe5, 0x81, update.id, update.id >> 8, update.seq, status, crc, crc >> 8, 3);
    }

    @Test
    public void updatePacksPayloadAndCrc() {
        EslProtocol.Update update = EslProtocol.update(0x1234, 7, " abc ", "300.5");
        assertEquals("abc", update.name);
        assertEquals("300.50", update.price);
        // 0x1234 packs as 0x34, 0x12; the price 300.50 packs as whole 300 = 0x012c, low byte
        // first, then fraction 50, then the trimmed name.
        assertArrayEquals(bytes(0xe5, 0x01, 0x34, 0x12, 7, 0x2c, 0x01, 50, 'a', 'b', 'c'), update.payload);
        // The CRC is computed over the name, a zero byte, then the price bytes, in an order that
        // differs from the payload.
        assertEquals(EslProtocol.crc16(bytes('a', 'b', 'c', 0, 0x2c, 0x01, 50)), update.crc);
        // Pins crc16 to a fixed check value, so any change to the algorithm fails here.
        assertEquals(0x29b1, EslProtocol.crc16("123456789".getBytes(StandardCharsets.US_ASCII)));
    }

    @Test
    public void updateReadsFractionAsHundredthsAndAcceptsItsLimits() {
        // "12.05" gives fraction 5 and a missing fraction gives 0.
        assertEquals(5, EslProtocol.update(1, 0, "a", "12.05").fraction);
        assertEquals(0, EslProtocol.update(1, 0, "a", "12").fraction);
        // Id 0xfffe, seq 255, a 15-character name and whole 65535 are the largest values accepted.
        EslProtocol.Update limits = EslProtocol.update(0xfffe, 255, "~~~~~~~~~~~~~~~", "65535.99");
        assertEquals("65535.99", limits.price);
    }

    @Test
    public void updateRejectsBadInput() {
        // In order: negative id, broadcast id, seq 256, blank name, 16 characters, non-ASCII
        // character, three decimals and whole above 65535.
        assertThrows(IllegalArgumentException.class, () -> EslProtocol.update(-1, 0, "a", "1"));
        assertThrows(IllegalArgumentException.class, () -> EslProtocol.update(EslProtocol.BROADCAST_ID, 0, "a", "1"));
        assertThrows(IllegalArgumentException.class, () -> EslProtocol.update(1, 256, "a", "1"));
        assertThrows(IllegalArgumentException.class, () -> EslProtocol.update(1, 0, "   ", "1"));
        assertThrows(IllegalArgumentException.class, () -> EslProtocol.update(1, 0, "abcdefghijklmnop", "1"));
        assertThrows(IllegalArgumentException.class, () -> EslProtocol.update(1, 0, "caf\u00e9", "1"));
        assertThrows(IllegalArgumentException.class, () -> EslProtocol.update(1, 0, "a", "1.234"));
        assertThrows(IllegalArgumentException.class, () -> EslProtocol.update(1, 0, "a", "65536"));
    }

    @Test
    public void replyConfirmsOnlyItsOwnUpdate() {
        EslProtocol.Update update = EslProtocol.update(26, 9, "Milk", "2.49");
        // Only status 0 with the update's own crc confirms. Flipping one crc bit, status 1 or a
        // null stat fails.
        assertTrue(EslProtocol.confirms(update, EslProtocol.stat(reply(update, 0, update.crc))));
        assertFalse(EslProtocol.confirms(update, EslProtocol.stat(reply(update, 0, update.crc ^ 1))));
        assertFalse(EslProtocol.confirms(update, EslProtocol.stat(reply(update, 1, update.crc))));
        assertFalse(EslProtocol.confirms(update, null));
    }

    @Test
    public void statRejectsMalformedReplies() {
        EslProtocol.Update update = EslProtocol.update(26, 9, "Milk", "2.49");
        byte[] good = reply(update, 0, update.crc);
        // A reply one byte short, a changed second byte or status 6 is not parsed at all. Status
        // 1, by contrast, parses but does not confirm.
        assertNull(EslProtocol.stat(Arrays.copyOf(good, 8)));
        byte[] header = good.clone();
        header[1] = 0x01;
        assertNull(EslProtocol.stat(header));
        assertNull(EslProtocol.stat(reply(update, 6, update.crc)));
    }

    @Test
    public void hexIdIsFourUppercaseDigits() {
        // 26 is 0x1A, padded with zeros to four digits.
        assertEquals("001A", EslProtocol.hexId(26));
    }
}
