/*
 * Stand-in written for this app of the XQRCode library: the scanning fragment. There is no
 * camera: its frame is the image file named by the system property "xqrcode.frame". When the
 * fragment starts, the frame is decoded with zxing (posted on the main looper, as a camera frame
 * would arrive) and the result goes to the analyze callback: the text, or a failure when the
 * file cannot be read or holds no code. Without the property the camera sees nothing and nothing
 * is reported. Only the members the app calls.
 */
package com.xuexiang.xqrcode.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.xuexiang.xqrcode.util.QRCodeAnalyzeUtils;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.EnumMap;
import java.util.Map;

public class CaptureFragment extends Fragment {

    public static final String KEY_LAYOUT_ID = "key_layout_id";
    public static final String FRAME_PROPERTY = "xqrcode.frame";

    private final Handler handler = new Handler(Looper.getMainLooper());
    private QRCodeAnalyzeUtils.AnalyzeCallback analyzeCallback;

    private final Runnable scanFrame = new Runnable() {
        @Override
        public void run() {
            String path = System.getProperty(FRAME_PROPERTY);
            if (TextUtils.isEmpty(path) || analyzeCallback == null) {
                return;
            }
            Bitmap frame = readFrame(path);
            String text = frame == null ? null : decode(frame);
            if (text == null) {
                analyzeCallback.onAnalyzeFailed();
            } else {
                analyzeCallback.onAnalyzeSuccess(frame, text);
            }
        }
    };

    public void setAnalyzeCallback(QRCodeAnalyzeUtils.AnalyzeCallback analyzeCallback) {
        this.analyzeCallback = analyzeCallback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        int layoutId = getArguments() == null ? 0 : getArguments().getInt(KEY_LAYOUT_ID);
        if (layoutId == 0) {
            return new FrameLayout(inflater.getContext());
        }
        return inflater.inflate(layoutId, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Decodes a single frame each time the fragment starts, where the library's fragment opens
        // the camera and keeps decoding its preview frames.
        handler.post(scanFrame);
    }

    @Override
    public void onStop() {
        handler.removeCallbacks(scanFrame);
        super.onStop();
    }

    private static Bitmap readFrame(String path) {
        try (InputStream in = new FileInputStream(path)) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * The text of the code in the frame, or null if there is none.
     */
    private static String decode(Bitmap frame) {
        int width = frame.getWidth();
        int height = frame.getHeight();
        int[] pixels = new int[width * height];
        frame.getPixels(pixels, 0, width, 0, 0, width, height);
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        try {
            Result result = new MultiFormatReader().decode(
                    new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels))), hints);
            return result.getText();
        } catch (NotFoundException e) {
            return null;
        }
    }
}
