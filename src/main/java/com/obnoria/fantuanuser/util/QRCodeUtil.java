/*
 * Turns a string into a QR code bitmap with ZXing's QRCodeWriter, optionally with a logo drawn
 * over its centre. Both public overloads check their input, collect optional encoder hints, encode
 * to a BitMatrix and copy it pixel by pixel into an ARGB_8888 bitmap, with set modules taking the
 * black colour and the rest the white colour. The logo overload then passes that bitmap to
 * addLogo. Invalid input or a WriterException yields null rather than an exception.
 */
package com.obnoria.fantuanuser.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.text.TextUtils;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.Hashtable;

public class QRCodeUtil {

    /**
     * 创建二维码
     *
     * @param str                待转化的数据
     * @param widthPx            图片宽度
     * @param heightPx           图片高度
     * @param character_set      字符集
     * @param error_correction   纠错等级
     * @param margin             设置二维码边框的大小
     * @param black              黑色色块的像素
     * @param white              白色色块的像素
     */
    public static Bitmap createQRCodeBitmap(String str, int widthPx, int heightPx, String character_set, String error_correction, String margin, int black, int white) {
        
        // A null or empty string has nothing to encode, so null is returned before any work is
        // done.
        if (TextUtils.isEmpty(str)){
            return null;
        }

        // Sizes of zero or less are rejected before encoding, since no bitmap can be made of them.
        if (widthPx <= 0 || heightPx <= 0){
            return null;
        }

        try {
            // Each hint is added only when its string is non-empty, so a missing hint leaves
            // ZXing's default character set, error correction or margin in force.
            Hashtable<EncodeHintType, String> hashtable = new Hashtable<EncodeHintType, String>();
            if (!TextUtils.isEmpty(character_set)){
                hashtable.put(EncodeHintType.CHARACTER_SET, character_set);
            }
            if (!TextUtils.isEmpty(error_correction)){
                hashtable.put(EncodeHintType.ERROR_CORRECTION, error_correction);
            }
            if (!TextUtils.isEmpty(margin)){
                hashtable.put(EncodeHintType.MARGIN, margin);
            }
            QRCodeWriter writer = new QRCodeWriter();
            //生成二维码矩阵信息
            BitMatrix matrix = writer.encode(str, BarcodeFormat.QR_CODE, widthPx, heightPx, hashtable);
            //定义数组长度为矩阵高度*矩阵宽度，用于记录矩阵中像素信息
            int[] pixel = new int[widthPx * heightPx];
            // Pixels are stored row by row, with a row stride of widthPx to match the setPixels
            // call below. With widthPx 4, the module at x=1, y=2 lands at index 2*4+1 = 9. Only
            // the requested width × height area of the matrix is read.
            for (int y = 0; y < heightPx; y++){
                //从行开始迭代矩阵
                for (int x = 0; x < widthPx; x++){
                    //按列开始迭代矩阵
                    if (matrix.get(x, y)){
                        pixel[y * widthPx + x] = black;
                    }else {
                        pixel[y * widthPx + x] = white;
                    }
                }
            }
            //创建一个widthPx*heightPx的空白图片
            Bitmap bitmap = Bitmap.createBitmap(widthPx, heightPx, Bitmap.Config.ARGB_8888);
            //将pixel数组的颜色值赋值给空白图片，（0，0）顶点，widthPx, heightPx宽高
            bitmap.setPixels(pixel, 0, widthPx, 0, 0, widthPx, heightPx);
            return bitmap;
        } catch (WriterException e) {
            // The failure is printed, and control falls through to the null return at the end.
            e.printStackTrace();
        }

        return null;
    }

    /**
     *
     * @param srcImg   原图片
     * @param bmp   要在二维码中间添加的图片
     * @param ratio   设置logo占二维码照片的大小比例
     */
    private static Bitmap addLogo(Bitmap srcImg, Bitmap bmp, float ratio){

        // Without a base image there is nothing to draw on. Without a logo, the base image itself
        // is returned as is.
        if (srcImg == null) {
            return null;
        }

        if (bmp == null) {
            return srcImg;
        }

        // A ratio outside 0..1 falls back to 0.2, so the logo spans a fifth of the code's width
        // and height. The values 0 and 1 themselves are kept.
        if (ratio < 0 || ratio > 1) {
            ratio = 0.2f;
        }

        int srcImgWidth = srcImg.getWidth();
        int srcImgHeight = srcImg.getHeight();
        int bmpImgWidth = bmp.getWidth();
        int bmpImgHeight = bmp.getHeight();

        // Drawing goes into a fresh bitmap of the same size, so srcImg itself is not drawn on.
        Bitmap dstImg = Bitmap.createBitmap(srcImgWidth, srcImgHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(dstImg);
        //绘制原图
        canvas.drawBitmap(srcImg, 0, 0, null);

        int centerX = srcImgWidth / 2;
        int centerY = srcImgHeight / 2;

        //绘制缩放后的图
        canvas.scale(srcImgWidth * ratio / bmpImgWidth, srcImgHeight * ratio / bmpImgHeight, centerX, centerY);
        // The canvas scale is pivoted on the centre and applied after the base image is drawn, so
        // it affects only the logo. The logo is placed centred at its own size, then shrunk about
        // the centre. With a 400×400 code, a 100×100 logo and ratio 0.2, the scale is 0.8, and the
        // logo moves from 150..250 to 160..240, which is 80 px.
        canvas.drawBitmap(bmp, centerX - bmpImgWidth / 2, centerY - bmpImgHeight / 2, null);

        return dstImg;
    }


    /**
     * 创建带logo的二维码
     *
     * @param str                待转化的数据
     * @param widthPx            图片宽度
     * @param heightPx           图片高度
     * @param character_set      字符集
     * @param error_correction   纠错等级
     * @param margin             设置二维码边框的大小
     * @param black              黑色色块的像素
     * @param white              白色色块的像素
     * @param logoBitmap         中间的logo图片
     * @param ratio              logo占二维码图片的大小比例
     */
    public static Bitmap createQRCodeBitmap(String str, int widthPx, int heightPx, String character_set, String error_correction, String margin, int black, int white, Bitmap logoBitmap, float ratio) {

        // Validation, hints and the pixel copy match the overload without a logo; only the final
        // step differs.
        if (TextUtils.isEmpty(str)){
            return null;
        }

        if (widthPx <= 0 || heightPx <= 0){
            return null;
        }

        try {
            Hashtable<EncodeHintType, String> hashtable = new Hashtable<EncodeHintType, String>();
            if (!TextUtils.isEmpty(character_set)){
                hashtable.put(EncodeHintType.CHARACTER_SET, character_set);
            }
            if (!TextUtils.isEmpty(error_correction)){
                hashtable.put(EncodeHintType.ERROR_CORRECTION, error_correction);
            }
            if (!TextUtils.isEmpty(margin)){
                hashtable.put(EncodeHintType.MARGIN, margin);
            }
            QRCodeWriter writer = new QRCodeWriter();
            //生成二维码矩阵信息
            BitMatrix matrix = writer.encode(str, BarcodeFormat.QR_CODE, widthPx, heightPx, hashtable);
            //定义数组长度为矩阵高度*矩阵宽度，用于记录矩阵中像素信息
            int[] pixel = new int[widthPx * heightPx];
            for (int y = 0; y < heightPx; y++){
                //从行开始迭代矩阵
                for (int x = 0; x < widthPx; x++){
                    //按列开始迭代矩阵
                    if (matrix.get(x, y)){
                        pixel[y * widthPx + x] = black;
                    }else {
                        pixel[y * widthPx + x] = white;
                    }
                }
            }
            //创建一个widthPx*heightPx的空白图片
            Bitmap qrCodeBitmap = Bitmap.createBitmap(widthPx, heightPx, Bitmap.Config.ARGB_8888);
            //将pixel数组的颜色值赋值给空白图片，（0，0）顶点，widthPx, heightPx宽高
            qrCodeBitmap.setPixels(pixel, 0, widthPx, 0, 0, widthPx, heightPx);

            // A null logo returns the plain code; otherwise ratio is passed on unchecked and
            // corrected inside addLogo.
            if (logoBitmap != null){
                return addLogo(qrCodeBitmap, logoBitmap, ratio);
            }

            return qrCodeBitmap;
        } catch (WriterException e) {
            e.printStackTrace();
        }

        return null;
    }
}
