/*
 * Replacement written for this app of the UI library com.ccys.qyuilib: only the members the app
 * calls or overrides.
 */
package com.ccys.qyuilib.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import androidx.fragment.app.FragmentManager;

import com.ccys.qyuilib.permission.QyPermissionCallBackLisener;
import com.ccys.qyuilib.permission.QyPermissionUtil;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.listener.OnResultCallbackListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Picks one image from the device's gallery. The gallery is the image files of one folder: the
 * folder named by the system property "qyuilib.gallery.dir", or else "gallery" under the app's
 * files dir. The user chooses a file in a list dialog; the result holds its path and, when crop is
 * asked for, the path of a cropped JPEG copy in the app's cache dir.
 */
public class ImageSelectUtil {

    public static final String GALLERY_DIR_PROPERTY = "qyuilib.gallery.dir";

    /**
     * crop: also write a cropped copy (LocalMedia.getCutPath); square: the crop is the centred
     * square of the image, otherwise the whole image. The storage permission is asked through fm
     * first. Leaving the list, or a refused permission, calls onCancel.
     */
    public static void selectSingleImage(final Context context, FragmentManager fm, final boolean crop, final boolean square, final OnResultCallbackListener listener) {
        QyPermissionUtil.requestPermission(context, fm, QyPermissionUtil.file_permissions, new QyPermissionCallBackLisener() {
            @Override
            public void granted() {
                showGallery(context, crop, square, listener);
            }

            @Override
            public void denied() {
                listener.onCancel();
            }
        });
    }

    /**
     * The gallery folder.
     */
    public static File galleryDir(Context context) {
        String dir = System.getProperty(GALLERY_DIR_PROPERTY);
        return dir != null ? new File(dir) : new File(context.getFilesDir(), "gallery");
    }

    private static List<File> galleryImages(Context context) {
        List<File> images = new ArrayList<>();
        File[] files = galleryDir(context).listFiles();
        if (files == null) {
            return images;
        }
        Arrays.sort(files);
        for (File file : files) {
            String name = file.getName().toLowerCase(Locale.ROOT);
            if (file.isFile() && (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")
                    || name.endsWith(".webp") || name.endsWith(".gif") || name.endsWith(".bmp"))) {
                images.add(file);
            }
        }
        return images;
    }

    private static void showGallery(final Context context, final boolean crop, final boolean square, final OnResultCallbackListener listener) {
        final List<File> images = galleryImages(context);
        if (images.isEmpty()) {
            ToastUtils.showToast("相册中没有图片", 0);
            listener.onCancel();
            return;
        }
        String[] names = new String[images.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = images.get(i).getName();
        }
        new AlertDialog.Builder(context)
                .setTitle("选择图片")
                .setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        File file = images.get(which);
                        LocalMedia media = new LocalMedia();
                        media.setPath(file.getAbsolutePath());
                        if (crop) {
                            try {
                                media.setCutPath(cropImage(context, file, square).getAbsolutePath());
                            } catch (IOException e) {
                                ToastUtils.showToast("图片裁剪失败", 0);
                                listener.onCancel();
                                return;
                            }
                        }
                        List<LocalMedia> result = new ArrayList<>();
                        result.add(media);
                        listener.onResult(result);
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        listener.onCancel();
                    }
                })
                .show();
    }

    /**
     * Writes the cropped copy of source as a JPEG in the cache dir. A file that does not decode as
     * a bitmap is copied unchanged.
     */
    private static File cropImage(Context context, File source, boolean square) throws IOException {
        File out = new File(context.getCacheDir(), "crop_" + System.currentTimeMillis() + ".jpg");
        Bitmap bitmap = BitmapFactory.decodeFile(source.getAbsolutePath());
        if (bitmap == null) {
            try (InputStream in = new FileInputStream(source); OutputStream os = new FileOutputStream(out)) {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) > 0) {
                    os.write(buf, 0, n);
                }
            }
            return out;
        }
        Bitmap cropped = bitmap;
        if (square) {
            int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
            cropped = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - side) / 2, (bitmap.getHeight() - side) / 2, side, side);
        }
        try (OutputStream os = new FileOutputStream(out)) {
            cropped.compress(Bitmap.CompressFormat.JPEG, 90, os);
        }
        return out;
    }
}
