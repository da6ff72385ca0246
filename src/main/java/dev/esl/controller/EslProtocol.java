/*
 * Builds and checks the messages exchanged with a price tag. update validates the inputs, and
 * Update packs them into a little-endian payload plus a CRC-16 over the name and price. stat
 * parses a 9-byte reply into a Stat, or returns null, and confirms decides whether that reply
 * acknowledges a given Update.
 */
package dev.esl.controller;

import java.nio.charset.StandardCharsets;
import java.util.Locale;

/** 가격표 갱신 페이로드와 상태 응답의 인코딩·검증 */
public final class EslProtocol {
    /**
     * update accepts ids from 0 to 0xFFFE and rejects this value.
     */
    public static final int BROADCAST_ID = 0xFFFF;

    public static Update update(int id, int seq, String name, String price) {
        if (id < 0 || id >= BROADCAST_ID) {
            throw new IllegalArgumentException("\uac1c\ubcc4 \ud0dc\uadf8 ID\uac00 \ud544\uc694\ud569\ub2c8\ub2e4.");
        }
        if (seq < 0 || seq > 0xFF) {
            throw new IllegalArgumentException("\uc21c\ubc88 \ubc94\uc704\ub97c \ubc97\uc5b4\ub0ac\uc2b5\ub2c8\ub2e4.");
        }
        String normalized = name.trim();
        // Length is checked after trimming, and the loop below admits only printable ASCII, so
        // US_ASCII encoding gives one byte per character.
        if (normalized.length() < 1 || normalized.length() > 15) {
            throw new IllegalArgumentException("\uc0c1\ud488\uba85\uc740 \uc601\ubb38\u00b7\uc22b\uc790\u00b7\uae30\ud638 1~15\uc790\ub85c \uc785\ub825\ud558\uc138\uc694.");
        }
        for (int index = 0; index < normalized.length(); index++) {
            if (normalized.charAt(index) < 0x20 || normalized.charAt(index) > 0x7e) {
                throw new IllegalArgumentException("\ud604\uc7ac \uac00\uaca9\ud45c\ub294 \uc601\ubb38\u00b7\uc22b\uc790\u00b7\uae30\ud638\ub97c \uc9c0\uc6d0\ud569\ub2c8\ub2e4.");
            }
        }
        String digitsAndPoint = price.trim();
        // The pattern allows up to five integer digits and two decimals, so "99999" passes here
        // and is rejected below as above 65535.
        if (!digitsAndPoint.matches("[0-9]{1,5}(\\.[0-9]{1,2})?")) {
            throw new IllegalArgumentException("\uac00\uaca9\uc740 0~65535.99, \uc18c\uc218 \ub458\uc9f8 \uc790\ub9ac\uae4c\uc9c0 \uc785\ub825\ud558\uc138\uc694.");
        }
        String[] parts = digitsAndPoint.split("\\.");
        int integer = Integer.parseInt(parts[0]);
        if (integer > 65535) {
            throw new IllegalArgumentException("\uac00\uaca9\uc740 65535.99 \uc774\ud558\uc5ec\uc57c \ud569\ub2c8\ub2e4.");
        }
        // A single decimal digit is padded to hundredths: "12.5" gives "50" and price "12.50",
        // while "12.05" gives "050", then "05", so the fraction is 5.
        int fraction = parts.length == 1 ? 0 : Integer.parseInt((parts[1] + "0").substring(0, 2));
        return new Update(id, seq, normalized, integer, fraction);
    }

    public static Stat stat(byte[] bytes) {
        // Anything that is not exactly 9 bytes with the expected two header bytes yields null
        // rather than an exception, and so does a status byte above 5.
        if (bytes == null || bytes.length != 9 || unsigned(bytes[0]) != 0xe5 || unsigned(bytes[1]) != 0x81) {
            return null;
        }
        if (unsigned(bytes[5]) > 5) {
            return null;
        }
        return new Stat(bytes);
    }

    /**
     * A null stat never confirms, and a nonzero status or a CRC from a different name or price
     * fails even when id and seq match.
     */
    public static boolean confirms(Update update, Stat stat) {
        return stat != null
                && stat.id == update.id
                && stat.seq == update.seq
                && stat.status == 0
                && stat.crc == update.crc;
    }

    /**
     * CRC-16 with polynomial 0x1021 and initial value 0xFFFF, processed most significant bit first
     * with no final XOR. Each byte is XORed into the high half.
     */
    public static int crc16(byte[] bytes) {
        int value = 0xffff;
        for (byte raw : bytes) {
            value ^= unsigned(raw) << 8;
            for (int index = 0; index < 8; index++) {
                value <<= 1;
                if ((value & 0x10000) != 0) {
                    value ^= 0x1021;
                }
                value &= 0xffff;
            }
        }
        return value;
    }

    public static String hexId(int id) {
        // Four zero-padded uppercase hex digits, so 26 gives "001A".
        return String.format(Locale.US, "%04X", id);
    }

    private static int unsigned(byte value) {
        return value & 0xff;
    }

    private static int unsigned16(byte low, byte high) {
        return unsigned(low) | (unsigned(high) << 8);
    }

    public static final class Update {
        public final int id;
        public final int seq;
        public final String name;
        public final int integer;
        public final int fraction;
        public final String price;
        public final byte[] payload;
        public final int crc;

        private Update(int id, int seq, String name, int integer, int fraction) {
            this.id = id;
            this.seq = seq;
            this.name = name;
            this.integer = integer;
            this.fraction = fraction;
            price = String.format(Locale.US, "%d.%02d", integer, fraction);
            byte[] text = name.getBytes(StandardCharsets.US_ASCII);
            // Payload layout: two header bytes, id low then high, seq, integer low then high,
            // fraction, then the name bytes. A 3-character name gives 11 bytes.
            payload = new byte[8 + text.length];
            payload[0] = (byte) 0xe5;
            payload[1] = 0x01;
            payload[2] = (byte) id;
            payload[3] = (byte) (id >> 8);
            payload[4] = (byte) seq;
            payload[5] = (byte) integer;
            payload[6] = (byte) (integer >> 8);
            payload[7] = (byte) fraction;
            System.arraycopy(text, 0, payload, 8, text.length);
            // The CRC covers the name, a zero byte, then integer low, integer high and fraction.
            // The header, id and seq never affect it.
            byte[] crcBytes = new byte[text.length + 4];
            System.arraycopy(text, 0, crcBytes, 0, text.length);
            crcBytes[text.length] = 0;
            crcBytes[text.length + 1] = (byte) integer;
            crcBytes[text.length + 2] = (byte) (integer >> 8);
            crcBytes[text.length + 3] = (byte) fraction;
            crc = crc16(crcBytes);
        }
    }

    public static final class Stat {
        public final int id;
        public final int seq;
        public final int status;
        public final int crc;
        public final int count;

        private Stat(byte[] bytes) {
            // Offsets mirror the payload: id at bytes 2–3 and crc at 6–7, both little-endian.
            id = unsigned16(bytes[2], bytes[3]);
            seq = unsigned(bytes[4]);
            status = unsigned(bytes[5]);
            crc = unsigned16(bytes[6], bytes[7]);
            count = unsigned(bytes[8]);
        }
    }

    private EslProtocol() {}
}
