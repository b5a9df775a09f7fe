// Replacement for the framework's QR code encoder, handing the work on to ZXing.
package com.fr.code.qr;

import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.google.zxing.qrcode.encoder.ByteMatrix;
import com.google.zxing.qrcode.encoder.Encoder;

import java.nio.charset.StandardCharsets;
import java.util.EnumMap;
import java.util.Map;

public class QRCode {

    private char errorCorrect = 'M';
    private int version = 0;

    /**
     * 'L', 'M', 'Q' or 'H'.
     */
    public void setQrcodeErrorCorrect(char errorCorrect) {
        this.errorCorrect = errorCorrect;
    }

    /**
     * The data are always encoded as bytes or a denser mode that holds them.
     */
    public void setQrcodeEncodeMode(char encodeMode) {
    }

    /**
     * 1 to 40; 0 lets the encoder choose.
     */
    public void setQrcodeVersion(int version) {
        this.version = version;
    }

    /**
     * The modules of the symbol, as [x][y]; refused when the data do not fit the version.
     */
    public boolean[][] calQrcode(byte[] data) throws WriterException {
        Map<EncodeHintType, Object> hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
        hints.put(EncodeHintType.CHARACTER_SET, StandardCharsets.ISO_8859_1.name());
        if (version > 0) {
            hints.put(EncodeHintType.QR_VERSION, version);
        }
        ByteMatrix matrix = Encoder.encode(new String(data, StandardCharsets.ISO_8859_1),
                ErrorCorrectionLevel.valueOf(String.valueOf(errorCorrect)), hints).getMatrix();
        boolean[][] modules = new boolean[matrix.getWidth()][matrix.getHeight()];
        for (int x = 0; x < matrix.getWidth(); x++) {
            for (int y = 0; y < matrix.getHeight(); y++) {
                modules[x][y] = matrix.get(x, y) == 1;
            }
        }
        return modules;
    }
}
