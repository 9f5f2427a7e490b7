package com.cyrelio.sdk.nfc;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.TagTechnology;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Collections;

import javax.imageio.ImageIO;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNfcAdapter;

import stub.device.IdCardChip;
import stub.server.KaerDecodeServer;

/**
 * Wiring of the Kaer NFC stand-ins under Robolectric: the decode server on 127.0.0.1, the phone's NFC (feature on,
 * adapter enabled) and an ID card lying on the phone, whose tag reaches the app when it turns reader mode on.
 */
public final class KaerNfcStandIns {
    public static final byte[] SERIAL = {0x11, 0x22, 0x33, 0x44, 0x55, 0x66, 0x77, (byte) 0x88};
    public static final String[] FIELDS = {"张三", "1", "01", "19900101", "北京市东城区景山前街4号", "110101199001011234",
        "北京市公安局东城分局", "20200101", "20400101"};

    private static boolean inReaderMode;
    private static Dialog shownDialog;

    /**
     * starts the decode server (user demo/demo) and the phone's NFC, call before the app's first NFC lookup. The
     * property start.nfc gives the NFC state: on (default), off (switched off in the settings), none (no NFC hardware).
     */
    public static KaerDecodeServer start(Context context, int port) throws IOException {
        KaerDecodeServer server = new KaerDecodeServer(port, Collections.singletonMap("demo", "demo"));
        String nfc = System.getProperty("start.nfc", "on");
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        shadowOf(NfcAdapter.getDefaultAdapter(context)).setEnabled(!"off".equals(nfc));
        ShadowNfcAdapter.setNfcHardwareExists(!"none".equals(nfc));
        ShadowNfcB.card = chip()::process;
        System.out.println("[stub] Kaer decode server on 127.0.0.1:" + server.getPort() + " (demo/demo); phone NFC " + nfc
                + ", an ID card on it");
        inReaderMode = false;
        return server;
    }

    /** the sample card: a resident's ID card with the fields above and a photo */
    public static IdCardChip chip() {
        return new IdCardChip(SERIAL, FIELDS[0], FIELDS[1], FIELDS[2], FIELDS[3], FIELDS[4], FIELDS[5], FIELDS[6],
                FIELDS[7], FIELDS[8], photo(), null);
    }

    /** a small portrait as a card holds it: an image file (PNG) */
    public static byte[] photo() {
        BufferedImage image = new BufferedImage(51, 63, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 51, 63);
        g.setColor(Color.DARK_GRAY);
        g.fillOval(13, 12, 24, 24);
        g.fillRect(8, 42, 35, 21);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    /** the card's tag, with the given technologies */
    public static Tag tag(int... techs) {
        Bundle[] extras = new Bundle[techs.length];
        for (int i = 0; i < techs.length; i++) {
            extras[i] = new Bundle();
            if (techs[i] == TagTechnology.NFC_B) {
                extras[i].putByteArray("appdata", new byte[4]);
                extras[i].putByteArray("protinfo", new byte[3]);
            }
        }
        return Tag.createMockTag(SERIAL, techs, extras, 0L);
    }

    /**
     * after a call: prints the NFC dialog (a v7 AlertDialog) the app has just shown; when the app has just turned
     * reader mode on, the card on the phone is discovered
     */
    public static void afterCall(Context context) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog instanceof AlertDialog && dialog.isShowing() && dialog != shownDialog) {
            shownDialog = dialog;
            TextView title = dialog.findViewById(android.support.v7.appcompat.R.id.alertTitle);
            System.out.println("[stub] the app shows a dialog: " + (title == null ? "" : title.getText()));
        }
        NfcAdapter adapter = NfcAdapter.getDefaultAdapter(context);
        boolean now = adapter != null && shadowOf(adapter).isInReaderMode();
        if (now && !inReaderMode) {
            shadowOf(adapter).dispatchTagDiscovered(tag(TagTechnology.NFC_B));
        }
        inReaderMode = now;
    }
}
