// Stand-in for ML Kit's BarcodeScanning: makes BarcodeScanners (ZXing-based stand-ins).
package com.google.mlkit.vision.barcode;

public final class BarcodeScanning {
    private BarcodeScanning() {
    }

    public static BarcodeScanner getClient(BarcodeScannerOptions options) {
        return new BarcodeScanner(options);
    }
}
