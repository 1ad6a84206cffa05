// Stand-in for ML Kit's Barcode: one code found by the ZXing-based BarcodeScanner stand-in; the value type, URL
// and Wi-Fi details come from ZXing's ResultParser.
package com.google.mlkit.vision.barcode.common;

import android.graphics.Rect;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.google.zxing.client.result.ParsedResult;
import com.google.zxing.client.result.ResultParser;
import com.google.zxing.client.result.URIParsedResult;
import com.google.zxing.client.result.WifiParsedResult;

public final class Barcode {
    public static final int FORMAT_CODE_128 = 1;
    public static final int FORMAT_CODE_39 = 2;
    public static final int FORMAT_CODE_93 = 4;
    public static final int FORMAT_CODABAR = 8;
    public static final int FORMAT_EAN_13 = 32;
    public static final int FORMAT_EAN_8 = 64;
    public static final int FORMAT_ITF = 128;
    public static final int FORMAT_QR_CODE = 256;
    public static final int FORMAT_UPC_A = 512;
    public static final int FORMAT_UPC_E = 1024;

    public static final int TYPE_TEXT = 7;
    public static final int TYPE_URL = 8;
    public static final int TYPE_WIFI = 9;

    private final int format;
    private final int valueType;
    private final String rawValue;
    private final Rect boundingBox;
    private final UrlBookmark url;
    private final WiFi wifi;

    /** Stand-in plumbing for BarcodeScanner: a barcode of the given FORMAT_* from a ZXing result. */
    public Barcode(int format, Result result) {
        this.format = format;
        this.rawValue = result.getText();
        this.boundingBox = boundsOf(result.getResultPoints());
        ParsedResult parsed = ResultParser.parseResult(result);
        if (parsed instanceof URIParsedResult) {
            valueType = TYPE_URL;
            url = new UrlBookmark(((URIParsedResult) parsed).getURI());
            wifi = null;
        } else if (parsed instanceof WifiParsedResult) {
            WifiParsedResult w = (WifiParsedResult) parsed;
            valueType = TYPE_WIFI;
            url = null;
            wifi = new WiFi(w.getSsid(), w.getPassword(), WiFi.typeOf(w.getNetworkEncryption()));
        } else {
            valueType = TYPE_TEXT;
            url = null;
            wifi = null;
        }
    }

    /** The smallest box holding all result points, or null when there are none. */
    private static Rect boundsOf(ResultPoint[] points) {
        float left = Float.MAX_VALUE;
        float top = Float.MAX_VALUE;
        float right = -Float.MAX_VALUE;
        float bottom = -Float.MAX_VALUE;
        for (ResultPoint point : points == null ? new ResultPoint[0] : points) {
            if (point != null) {
                left = Math.min(left, point.getX());
                top = Math.min(top, point.getY());
                right = Math.max(right, point.getX());
                bottom = Math.max(bottom, point.getY());
            }
        }
        if (left > right) {
            return null;
        }
        // ZXing gives 1D codes two points on one scan row, so their box has no height, and QR
        // points are finder-pattern centres, so the box falls short of the code's edges; ML Kit's
        // box covers the whole code.
        return new Rect((int) Math.floor(left), (int) Math.floor(top), (int) Math.ceil(right), (int) Math.ceil(bottom));
    }

    public int getFormat() {
        return format;
    }

    public int getValueType() {
        return valueType;
    }

    public String getRawValue() {
        return rawValue;
    }

    public Rect getBoundingBox() {
        return boundingBox;
    }

    public UrlBookmark getUrl() {
        return url;
    }

    public WiFi getWifi() {
        return wifi;
    }

    public static final class UrlBookmark {
        private final String url;

        UrlBookmark(String url) {
            this.url = url;
        }

        public String getUrl() {
            return url;
        }
    }

    public static final class WiFi {
        public static final int TYPE_OPEN = 1;
        public static final int TYPE_WPA = 2;
        public static final int TYPE_WEP = 3;

        private final String ssid;
        private final String password;
        private final int encryptionType;

        WiFi(String ssid, String password, int encryptionType) {
            this.ssid = ssid;
            this.password = password;
            this.encryptionType = encryptionType;
        }

        /** ZXing's "T:" field: nopass or empty is open, WEP is WEP, the rest (WPA, WPA2, ...) is WPA. */
        static int typeOf(String encryption) {
            if (encryption == null || encryption.isEmpty() || encryption.equalsIgnoreCase("nopass")) {
                return TYPE_OPEN;
            }
            return encryption.equalsIgnoreCase("WEP") ? TYPE_WEP : TYPE_WPA;
        }

        public String getSsid() {
            return ssid;
        }

        public String getPassword() {
            return password;
        }

        public int getEncryptionType() {
            return encryptionType;
        }
    }
}
