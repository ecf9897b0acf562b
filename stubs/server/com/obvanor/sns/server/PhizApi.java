package com.obvanor.sns.server;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

/**
 * Stand-in of the backend's emoji pack: a zip of small placeholder emoji pictures drawn at run
 * time, named as the chat screen names its faces (f_static_NNN.png and emotion_del_normal.png);
 * and the mood emotions of data.json, each a GIF of such a face.
 */
class PhizApi {

    private static final int FACES = 23;
    private static final int SIZE = 32;

    PhizApi(BackendServer server) {
        server.on("/phiz/loadPhizZip.do", req -> zip());
        server.on("/phiz/loadPhizPic.do", PhizApi::emotion);
    }

    // 6074: phizId; the emotion's GIF, an empty body for an unknown id
    private static byte[] emotion(BackendServer.Req req) throws IOException {
        for (Map<String, Object> e : BackendServer.data("emotions")) {
            if (e.get("phizId").equals(req.p("phizId"))) {
                ByteArrayOutputStream gif = new ByteArrayOutputStream();
                ImageIO.write(ImageIO.read(new ByteArrayInputStream(face(Integer.parseInt(req.p("phizId"))))), "gif", gif);
                return gif.toByteArray();
            }
        }
        return new byte[0];
    }

    private static byte[] zip() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (int i = 0; i <= FACES; i++) {
                zip.putNextEntry(new ZipEntry(i < FACES ? String.format("f_static_%03d.png", i) : "emotion_del_normal.png"));
                zip.write(face(i < FACES ? i : -1));
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    /** A round face, its colour by number, with eyes and a smile; -1 draws the grey delete key with a cross. */
    private static byte[] face(int n) throws IOException {
        int colour = n < 0 ? 0xFFB0B0B0 : 0xFF000000 | 255 << 16 | (230 - n * 7 % 120) << 8 | n * 37 % 120;
        int[] argb = new int[SIZE * SIZE];
        for (int y = 0; y < SIZE; y++) {
            for (int x = 0; x < SIZE; x++) {
                double d = Math.hypot(x - 15.5, y - 15.5);
                boolean mark = n < 0
                        ? Math.abs(x - y) < 2 && d < 9 || Math.abs(x + y - 31) < 2 && d < 9
                        : Math.hypot(x - 10.5, y - 12) < 2.5 || Math.hypot(x - 20.5, y - 12) < 2.5
                                || y > 17 && Math.abs(d - 9) < 1.2;
                argb[y * SIZE + x] = d > 15 ? 0 : mark ? 0xFF402010 : colour;
            }
        }
        return png(argb);
    }

    private static byte[] png(int[] argb) throws IOException {
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
            for (int y = 0; y < SIZE; y++) {
                z.write(0);
                for (int x = 0; x < SIZE; x++) {
                    int p = argb[y * SIZE + x];
                    z.write(new byte[] {(byte) (p >> 16), (byte) (p >> 8), (byte) p, (byte) (p >>> 24)});
                }
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DataOutputStream data = new DataOutputStream(out);
        data.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
        ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
        new DataOutputStream(ihdr).writeInt(SIZE);
        new DataOutputStream(ihdr).writeInt(SIZE);
        ihdr.write(new byte[] {8, 6, 0, 0, 0});
        chunk(data, "IHDR", ihdr.toByteArray());
        chunk(data, "IDAT", raw.toByteArray());
        chunk(data, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(DataOutputStream out, String type, byte[] body) throws IOException {
        byte[] name = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(name);
        crc.update(body);
        out.writeInt(body.length);
        out.write(name);
        out.write(body);
        out.writeInt((int) crc.getValue());
    }
}
