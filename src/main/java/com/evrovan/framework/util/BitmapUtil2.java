/*
 * Static helpers for Android bitmaps: writing them to files, fetching a URL's image through a file
 * cache, and cutting out a centred square or a circle. loadBitmap fills its cache in the
 * SystemContext cache directory through saveBitmap, and toRoundedBitmap calls cropToSquare when
 * asked to scale. Errors are printed rather than thrown and show up as a null bitmap or a true
 * return from saveBitmap.
 */
package com.evrovan.framework.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

import com.evrovan.framework.sys.SystemHolder;
import com.evrovan.framework.crypto.FileUtils;
import com.evrovan.framework.crypto.IoUtils;
import com.evrovan.framework.crypto.Md5Utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class BitmapUtil2 {

    public static void saveCompressed(Bitmap b, String filename) {
        int w = b.getWidth();
        int h = b.getHeight();

        // The source is redrawn into a new same-size ARGB_4444 bitmap, and only that copy is
        // compressed and saved.
        Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_4444);
        Canvas mCanvas = new Canvas(result);

        mCanvas.drawBitmap(b, null, new Rect(0, 0, w, h), null);
        // 压缩至1500KB以内
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int options = 100;
        result.compress(Bitmap.CompressFormat.PNG, options, baos);
        // Lowers options by 10 while the PNG output exceeds 1500 KB, stopping at 20: 100, 90 and
        // so on down to 20 is at most eight more passes.
        while (baos.toByteArray().length / 1024 > 1500 && options > 20) {
            baos.reset();
            options -= 10;
            result.compress(Bitmap.CompressFormat.PNG, options, baos);
        }

        // 保存图片
        saveBitmap(result, options, filename);
        // result was made in this method, so it is recycled after writing.
        if (!result.isRecycled()) {
            result.recycle();
        }
    }

    /**
     * @param options 如果是PNG格式，该参数被忽略
     * @return 保存失败时为true
     */
    public static boolean saveBitmap(Bitmap b, int options, String path) {
        boolean failed = true;
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(path);
            // The check ignores case, so .PNG also gets PNG; any other name, even one without an
            // extension, gets JPEG.
            if (path.toLowerCase().endsWith(".png")) {
                b.compress(Bitmap.CompressFormat.PNG, options, out);
            } else {
                b.compress(Bitmap.CompressFormat.JPEG, options, out);
            }
            out.flush();
            failed = false;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            IoUtils.closeQuietly(out);
        }

        return failed;
    }

    public static Bitmap loadBitmap(String url) {
        return loadBitmap(url, false);
    }

    /**
     * 加载url对应的图片(阻塞调用)
     * <ul>
     *     <li>若force=false时:先根据url查询缓存, 若不存在则进行下载</li>
     *     <li>若force=true时:完全忽略一切缓存数据,强制下载更新</li>
     * </ul>
     *
     * @param url   网络地址
     * @param force true: 完全忽略一切缓存数据强制下载更新, false: 若存在缓存则不需要下载
     */
    public static Bitmap loadBitmap(String url, boolean force) {
        String dir = SystemHolder.getInstance().getCacheDir();
        FileUtils.makeDirs(dir);
        // The cache file is named by the MD5 hash of the URL bytes; it is fetched again when
        // forced or when that file is missing or empty.
        String name = Md5Utils.hashBytes(url.getBytes());
        File file = new File(dir, name);
        Bitmap bitmap = null;
        if (force || !file.exists() || file.length() <= 0) {
            HttpURLConnection conn = null;
            try {
                URL courl = new URL(url);
                conn = (HttpURLConnection) courl.openConnection();
                conn.setConnectTimeout(5000);
                conn.setReadTimeout(5000);
                conn.setRequestMethod("GET");
                conn.setDoInput(true);
                int code = conn.getResponseCode();
                if (code == HttpURLConnection.HTTP_OK) {
                    InputStream is = null;
                    try {
                        is = conn.getInputStream();
                        bitmap = BitmapFactory.decodeStream(is);
                        // The new download overwrites the cache file at quality 100.
                        saveBitmap(bitmap, 100, file.getAbsolutePath());
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        IoUtils.closeQuietly(is);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }

        // Also reached when a forced download fails, so an older cached file is still decoded;
        // null comes back only when neither source gives a bitmap.
        if (bitmap == null && file.exists()) {
            bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
        }
        return bitmap;
    }

    /**
     * 裁剪成正方形后,转成圆形图片
     */
    public static Bitmap toRoundedBitmap(Bitmap bitmap) {
        return toRoundedBitmap(bitmap, true);
    }

    /**
     * 转成圆形图片, scale为true时先裁剪成正方形
     */
    public static Bitmap toRoundedBitmap(Bitmap bitmap, boolean scale) {
        if (scale) {
            bitmap = cropToSquare(bitmap);
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        Bitmap output = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);

        Paint paint = new Paint();
        // Only the top-left edge-sized square gets the circle: an unscaled 200 by 100 input gives
        // a 100-pixel circle on the left and a transparent right half.
        int edge = Math.min(w, h);
        Rect rect = new Rect(0, 0, edge, edge);
        RectF rectF = new RectF(rect);

        Canvas canvas = new Canvas(output);
        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);

        canvas.drawRoundRect(rectF, edge, edge, paint);
        // The circle drawn first works as a mask: SRC_IN keeps bitmap pixels only where it is
        // opaque.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);

        return output;
    }

    /**
     * 裁剪图片的正中间区域为正方形图片
     */
    public static Bitmap cropToSquare(Bitmap bitmap) {
        int startX = 0;
        int startY = 0;
        int edge = Math.min(bitmap.getWidth(), bitmap.getHeight());
        if (bitmap.getWidth() > bitmap.getHeight()) {
            // 300 by 200 gives startX 50 and a 200 by 200 crop of the middle; a square input takes
            // the else branch with offset 0.
            startX = (bitmap.getWidth() - bitmap.getHeight()) / 2;
        } else {
            startY = (bitmap.getHeight() - bitmap.getWidth()) / 2;
        }
        bitmap = Bitmap.createBitmap(bitmap, startX, startY, edge, edge);
        return bitmap;
    }
}
