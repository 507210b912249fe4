package com.obnoria.fantuanuser.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.ccys.qyuilib.util.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Saves a view as an image file and copies image files into the photo album.
 */
public class ScreenShotUtils {
    private static final String TAG = ScreenShotUtils.class.getSimpleName();
    /**
     * The timestamp has one-second resolution, so two shots in the same second get the same name
     * and the later one overwrites the earlier.
     */
    private static final String IMAGE_FILE_NAME_TEMPLATE = "Image%s.jpg";
    private static final String IMAGE_FILE_PATH_TEMPLATE = "%s/%s";

    public interface ShotCallback {
        void onShotComplete(Bitmap bitmap, String imagePath);
    }

    /**
     * <p>截图</p>
     *
     * @param view 需要截图的View
     */
    public static void viewShot(LinearLayout view, ShotCallback callback) {
        // The cast selects the View overload; without it this call would recurse into itself.
        viewShot((View)view, callback);
    }

    public static void viewShot(View view, ShotCallback callback) {
        if (view == null) {
            LogUtil.e(TAG, "view is null");
            return;
        }

        // getDrawingCache is read while the cache is enabled.
        view.setDrawingCacheEnabled(true); // 开启缓存

        Bitmap bitmap = view.getDrawingCache();

        String strImagePath = createImagePath();
        try {
            compressAndGenImage(bitmap, strImagePath);
            LogUtil.v(TAG, "--->截图保存地址：" + strImagePath);
        } catch (IOException e) {
            e.printStackTrace();
            // A failed write reports no saved path: the callback does not run.
            view.setDrawingCacheEnabled(false);
            return;
        }

        // The callback runs once the image is written, and it gets the view's cache bitmap
        // together with the path.
        if (callback != null)
            callback.onShotComplete(bitmap, strImagePath);

        // The cache is turned off only after the callback, because the bitmap handed to the
        // callback is that cache.
        view.setDrawingCacheEnabled(false); // 销毁此缓存，否则下次截图会调用它
    }

    /**
     * 创建本地照片路径
     *
     * @return 文件路径
     */
    public static String createImagePath() {
        // The path stays "" when external storage is not mounted.
        String strImagePath = "";
        final String state = Environment.getExternalStorageState();// 获取外部存储状态：
        if (state.equals(Environment.MEDIA_MOUNTED)) // 判断是否插入SD存储卡：
        {
            final long cTime = System.currentTimeMillis();// 获取系统当前时间：
            // 对时间进行格式化，
            final SimpleDateFormat formatter = new SimpleDateFormat(
                    "yyyy-MM-dd-HH-mm-ss");
            // The date pattern gives names such as ImageYYYY-MM-DD-HH-mm-ss.jpg, the JPEG that
            // viewShot writes.
            final String cDate = formatter.format(new Date(cTime)); // 获得当前时间串

            String fileName = String.format(IMAGE_FILE_NAME_TEMPLATE, cDate);// 图片名称：
            String finalPath = Environment.getExternalStorageDirectory() + File.separator +
                    Environment.DIRECTORY_DCIM + File.separator + "Camera"; // 确定文件存放路径

            if (!(new File(finalPath).exists()) && !(new File(finalPath).isDirectory())) // 判断该路径是否存在
                (new File(finalPath)).mkdirs(); // 不存在，建立该路径
            strImagePath = String.format(IMAGE_FILE_PATH_TEMPLATE, finalPath, fileName); // 确定文件名称

            // An empty file is created up front so the path exists before it is written; a failure
            // here is only logged.
            File imageFile = new File(strImagePath);
            if (!imageFile.exists()) {
                try {
                    imageFile.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return strImagePath;
    }

    /**
     * <p>
     * 压缩图片并写入指定文件
     * </p>
     *
     * @param bitmap        原图
     * @param strImagePath  生成位图地址
     * @param maxSizeKb     文件大小上限（KB），0表示不限制
     * @throws IOException
     */
    public static void compressAndGenImage(Bitmap bitmap, String strImagePath, int maxSizeKb) throws IOException {
        // The first pass is WEBP at quality 100. Every retry re-encodes as JPEG, 10 quality points
        // lower, until the size fits or quality reaches 0.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int options = 100;
        bitmap.compress(Bitmap.CompressFormat.WEBP, options, baos);

        // A maxSizeKb of 0 means no size limit, and the single WEBP pass is written as is.
        if (maxSizeKb != 0) {
            // The size in KB uses integer division, so 204,800 bytes is 200 KB. With maxSizeKb 150,
            // that size triggers a retry at 90.
            while (baos.toByteArray().length / 1024 > maxSizeKb && options > 0) { // 循环判断压缩后图片是否大于maxSizeKb KB，大于继续压缩
                baos.reset(); // 重置baos即清空baos
                options -= 10;// 每次都减少10
                bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);// 这里压缩options%，把压缩后的数据存放到baos中
            }
        }

        FileOutputStream fos = new FileOutputStream(strImagePath);// 写入目标文件
        fos.write(baos.toByteArray());
        LogUtil.v(TAG, "compressAndGenImage--->文件大小："+baos.size()+"，压缩比例："+options);
        fos.flush();
        fos.close();
    }

    /**
     * <p>
     * 以70%质量压缩图片并写入指定文件
     * </p>
     *
     * @param bitmap        原图
     * @param strImagePath  生成位图地址
     * @throws IOException
     */
    public static void compressAndGenImage(Bitmap bitmap, String strImagePath) throws IOException {
        // The quality is fixed at 70 and the data is JPEG, whatever extension the path has.
        int options = 70;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);// 这里压缩options%，把压缩后的数据存放到baos中

        FileOutputStream fos = new FileOutputStream(strImagePath);// 写入目标文件
        fos.write(baos.toByteArray());
        LogUtil.v(TAG, "compressAndGenImage--->文件大小："+baos.size()+"，压缩比例："+options);
        fos.flush();
        fos.close();
    }

    /**
     * 保存图片到相册
     *
     * @param context 上下文
     * @param strImagePath 文件地址
     */
    public static void saveFileToAlbum(Context context, String strImagePath) {
        // An empty path or a missing file does nothing.
        if (TextUtils.isEmpty(strImagePath)) {
            return;
        }

        File src = new File(strImagePath);
        if (!src.exists()) {
            return;
        }

        // The copy goes into the album folder that createImagePath uses, under the source's name.
        // For a file already in that folder the target is the source, so copyFile returns at its
        // equality check and the net effect is the media scan.
        String albumPath = Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_DCIM + File.separator + "Camera";
        createDirIfNotExist(albumPath);
        File target = new File(albumPath, src.getName());

        copyFile(src, target);

        // Scanning registers the file so gallery apps can list it.
        MediaScannerConnection.scanFile(context,
                new String[]{target.getPath()},
                null, null);
    }

    /**
     * 创建指定路径目录（如果不存在，则创建）
     * @param path 目录路径
     */
    public static void createDirIfNotExist(String path) {
        // mkdirs treats the whole path as a directory, including its last segment.
        File file = new File(path);
        if (!file.exists()) {
            try {
                file.mkdirs();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 复制文件
     *
     * @param sourcePath 源文件
     * @param targetPath 目标文件
     */
    public static void copyFile(File sourcePath, File targetPath) {
        // Identical paths are skipped, because opening the output stream would truncate the source
        // before it is read.
        if (sourcePath.getAbsolutePath().equals(targetPath.getAbsolutePath())) {
            return;
        }

        // Both streams are closed however the copy ends.
        try (InputStream inputStream = new FileInputStream(sourcePath);
             FileOutputStream outputStream = new FileOutputStream(targetPath)) {
            byte[] buffer = new byte[1024];
            int readByte = 0;
            // read returns -1 at end of stream; a 0-byte read keeps looping.
            while ((readByte = inputStream.read(buffer)) >= 0) {
                outputStream.write(buffer, 0, readByte);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
