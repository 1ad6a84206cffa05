// Stand-in for ML Kit's BarcodeScanner: hands decoding to ZXing (several codes per image, only the requested
// formats) on a background thread; the result is a real play-services Task, whose listeners added without an
// executor run on the main thread. No code found is a success with an empty list.
package com.google.mlkit.vision.barcode;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.mlkit.vision.barcode.common.Barcode;
import com.google.mlkit.vision.common.InputImage;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.multi.GenericMultipleBarcodeReader;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public final class BarcodeScanner {
    private static final Executor DECODER = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "barcode-scanner-stand-in");
        thread.setDaemon(true);
        return thread;
    });

    /** ML Kit format constants and the ZXing format each stands for, index by index. */
    private static final int[] MLKIT_FORMATS = {
        Barcode.FORMAT_CODE_128, Barcode.FORMAT_CODE_39, Barcode.FORMAT_CODE_93, Barcode.FORMAT_CODABAR,
        Barcode.FORMAT_EAN_13, Barcode.FORMAT_EAN_8, Barcode.FORMAT_ITF, Barcode.FORMAT_QR_CODE,
        Barcode.FORMAT_UPC_A, Barcode.FORMAT_UPC_E,
    };
    private static final BarcodeFormat[] ZXING_FORMATS = {
        BarcodeFormat.CODE_128, BarcodeFormat.CODE_39, BarcodeFormat.CODE_93, BarcodeFormat.CODABAR,
        BarcodeFormat.EAN_13, BarcodeFormat.EAN_8, BarcodeFormat.ITF, BarcodeFormat.QR_CODE,
        BarcodeFormat.UPC_A, BarcodeFormat.UPC_E,
    };

    private final Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);

    BarcodeScanner(BarcodeScannerOptions options) {
        List<BarcodeFormat> formats = new ArrayList<>();
        for (int i = 0; i < MLKIT_FORMATS.length; i++) {
            // With formats 0 only these ten are tried; ML Kit's all-formats setting also covers
            // Data Matrix, PDF417 and Aztec.
            if (options.formats == 0 || (options.formats & MLKIT_FORMATS[i]) != 0) {
                formats.add(ZXING_FORMATS[i]);
            }
        }
        hints.put(DecodeHintType.POSSIBLE_FORMATS, formats);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
    }

    public Task<List<Barcode>> process(InputImage image) {
        LuminanceSource source = image.getLuminanceSource();
        TaskCompletionSource<List<Barcode>> task = new TaskCompletionSource<>();
        DECODER.execute(() -> {
            try {
                task.setResult(decode(source));
            } catch (RuntimeException e) {
                task.setException(e);
            }
        });
        return task.getTask();
    }

    /** ZXing holds no native detector, so there is nothing to release. */
    public void close() {
    }

    private List<Barcode> decode(LuminanceSource source) {
        List<Barcode> barcodes = new ArrayList<>();
        Result[] results;
        try {
            results = new GenericMultipleBarcodeReader(new MultiFormatReader())
                    .decodeMultiple(new BinaryBitmap(new HybridBinarizer(source)), hints);
        } catch (NotFoundException e) {
            return barcodes;
        }
        for (Result result : results) {
            for (int i = 0; i < ZXING_FORMATS.length; i++) {
                if (ZXING_FORMATS[i] == result.getBarcodeFormat()) {
                    barcodes.add(new Barcode(MLKIT_FORMATS[i], result));
                }
            }
        }
        return barcodes;
    }
}
