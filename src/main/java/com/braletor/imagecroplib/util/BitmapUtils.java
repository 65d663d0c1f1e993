/*
 * Turns picked-image Uris into file paths, decodes images shrunk to roughly 1024 px per side,
 * saves bitmaps as JPEG files and converts dp to px. getPathFromUri chooses a resolver by API
 * level. Document Uris are first mapped to a media or downloads Uri, and the lookups end in
 * getDataColumn, which reads the MediaStore DATA column. The decoders read only the image bounds
 * first, pick a power-of-two sample size from them, then decode in RGB_565. Saved files go under
 * the app's external files folder "image_crop" and are then handed to the media scanner.
 */
package com.braletor.imagecroplib.util;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * 图片工具类
 */

public class BitmapUtils {

    // 优化后的解码大小
    private static final int REQUIRED_SIZE = 1024;

    private static final String FILE = "file";
    private static final String CONTENT = "content";

    /**
     * 开启权限后，获取相册Uri 真实的文件路径
     */
    public static String getRealFilePathFromUri(Context context, final Uri uri) {
        if (null == uri) {
            return null;
        }

        final String scheme = uri.getScheme();
        String data = null;

        // A Uri without a scheme is taken as a plain path, the same as a file Uri.
        if (scheme == null) {
            data = uri.getPath();
        } else if (FILE.equals(scheme)) {
            data = uri.getPath();
        } else if (CONTENT.equals(scheme)) {
            // Only the first row is read; an empty cursor or a missing DATA column (index -1)
            // leaves data null.
            Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.ImageColumns.DATA}, null, null, null);

            if (null != cursor) {
                if (cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                    if (index > -1) {
                        data = cursor.getString(index);
                    }
                }
                cursor.close();
            }
        }

        return data;
    }


    /**
     * 根据uri解码压缩
     *
     * @param context
     * @param uri
     * @return
     */
    public static Bitmap decodeFromUri(Context context, Uri uri) {
        Bitmap bitmap = null;
        ParcelFileDescriptor parcelFileDescriptor = null;
        try {
            // The descriptor is read twice, for bounds and then pixels, and is closed in finally
            // whatever happens; an IOException leaves the result null.
            parcelFileDescriptor = context.getContentResolver().openFileDescriptor(uri, "r");
            FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();

            // 获取到位图的宽和高
            BitmapFactory.Options optionSize = new BitmapFactory.Options();
            optionSize.inJustDecodeBounds = true;
            // With inJustDecodeBounds only outWidth and outHeight are filled and no pixel memory
            // is allocated; calculateInSampleSize needs these sizes.
            BitmapFactory.decodeFileDescriptor(fileDescriptor, null, optionSize);

            BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
            // 将安卓默认采用的位图编码器ARGB_8888换成RGB_565，占用内存减半
            decodeOptions.inPreferredConfig = Bitmap.Config.RGB_565;
            //设置采样比率
            decodeOptions.inSampleSize = calculateInSampleSize(optionSize, REQUIRED_SIZE, REQUIRED_SIZE);

            // 根据Uri获取图片
            bitmap = BitmapFactory.decodeFileDescriptor(fileDescriptor, null, decodeOptions);
        } catch (IOException e) {
        } finally {
            try {
                if (parcelFileDescriptor != null) {
                    parcelFileDescriptor.close();
                }
            } catch (IOException e1) {
            }
        }

        return bitmap;
    }

    /**
     * 根据文件路径解码压缩
     *
     * @param filePath  Bitmap filePath
     * @return Bitmap
     */
    public static Bitmap decodeFromPath(String filePath) {

        if (filePath == null) {
            return null;
        }

        // 获取到位图的宽和高
        BitmapFactory.Options optionSize = new BitmapFactory.Options();
        optionSize.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, optionSize);

        optionSize.inSampleSize = calculateInSampleSize(optionSize, REQUIRED_SIZE, REQUIRED_SIZE);

        // The same Options object is reused, so inJustDecodeBounds must be switched off or
        // decodeFile would again return no bitmap.
        optionSize.inJustDecodeBounds = false;
        Bitmap bitmap = null;
        boolean decoded = false;
        // 内存不足时加大采样比率重试
        while (!decoded) {
            try {
                optionSize.inPreferredConfig = Bitmap.Config.RGB_565;
                bitmap = BitmapFactory.decodeFile(filePath, optionSize);
                decoded = true;
            } catch (OutOfMemoryError e) {
                // Each OutOfMemoryError doubles the sample size and retries, e.g. 2 then 4 then 8,
                // each step halving width and height; a decode that fails without an error returns
                // null and ends the loop.
                optionSize.inSampleSize = optionSize.inSampleSize * 2;
            }
        }
        return bitmap;
    }

    /**
     * 计算合适的inSampleSize值
     *
     * @param options
     * @param reqWidth
     * @param reqHeight
     * @return 采样比率，取2的整数次幂
     */
    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // 图片原始尺寸
        int height = options.outHeight;
        int width = options.outWidth;
        int inSampleSize = 1;

        // Only images wider or taller than the target can get a ratio above 1; e.g. 1500x600
        // enters, but halves 750 and 300 are below 1024, so it stays 1.
        if (width > reqWidth || height > reqHeight) {

            int halfWidth = width / 2;
            int halfHeight = height / 2;

            // Doubles while the halved sides divided by the ratio still reach the target on both
            // axes. For 4000x3000: halves 2000 and 1500 both reach 1024 at ratio 1, so it becomes
            // 2. At 2, 750 falls short, so 2 is returned and the decode is about 2000x1500.
            while ((halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }


            return inSampleSize;
        }
        return inSampleSize;
    }

    /**
     * Bitmap对象保存为本地文件
     *
     * @param bitmap  要保存成文件的Bitmap对象
     * @param quality 图像压缩比的值, 0-100. 0 compress for small size, 100 compress for max quality.
     */
    public static String bitmapConvertToFile(Context context, Bitmap bitmap, int width, int height, int quality) {

        if (bitmap == null) {
            return null;
        }
        // The scaled copy is what gets saved and recycled; width and height are the exact output
        // pixels, so the aspect ratio changes when they differ from the bitmap's.
        return bitmapConvertToFile(context, Bitmap.createScaledBitmap(bitmap, width, height, true), quality);
    }

    /**
     * Bitmap对象保存为本地文件
     *
     * @param quality 图像压缩比的值, 0-100. 0 compress for small size, 100 compress for max quality.
     */
    public static String bitmapConvertToFile(Context context, Bitmap bitmap, int quality) {
        // Stays "" if any step throws, so a failed save gives an empty string, not null.
        String imgPath = "";
        FileOutputStream outputStream = null;
        try {
            File dir = new File(context.getExternalFilesDir("image_crop"), "");
            if (!dir.exists()) {
                dir.mkdir();
            }
            // The name is the current time to the second, so two saves within one second get the
            // same name and the later one overwrites the file.
            File file = new File(dir, "IMG_" + new SimpleDateFormat("yyyyMMddHHmmss").format(Calendar.getInstance().getTime()) + ".jpg");

            outputStream = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, outputStream);

            imgPath = file.getAbsolutePath();
            // The bitmap passed in is recycled after writing, so the caller must not draw or reuse
            // it afterwards.
            bitmap.recycle();

            // Lets the media scanner index the new file; both callbacks are empty and nothing
            // waits for the scan.
            MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, null,
                    new MediaScannerConnection.MediaScannerConnectionClient() {
                @Override
                public void onMediaScannerConnected() {
                }

                @Override
                public void onScanCompleted(String path, Uri uri) {
                }
            });

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (outputStream != null) {// 关闭输出流
                try {
                    // Flush and close sit in finally, so the stream is released even when compress
                    // or the scan call throws.
                    outputStream.flush();
                    outputStream.close();
                } catch (Exception e2) {
                }
            }
        }
        return imgPath;
    }

    /**
     * 根据手机分辨率从 dp 单位 转成为 px(像素)
     *
     * @param context Activity  or ...
     * @param dpValue dpValue
     * @return Integer
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds positive values to nearest: at density 3.0, 10.2
        // dp gives 30.6 + 0.5 = 31.1, so 31 px.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Get a file path from a Uri. This will get the the path for Storage Access
     * Framework Documents, as well as the _data field for the MediaStore and
     * other file-based ContentProviders.
     *
     * @param context The context.
     * @param uri     The Uri to query.
     */
    public static String getPathFromUri(final Context context, final Uri uri) {
        // From API 19 picker results can be document Uris, which need mapping first; on older
        // systems the Uri is queried directly.
        final boolean isKitKat = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
        return isKitKat ? getPathAboveApi19(context, uri) : getPathBelowAPI19(context, uri);
    }

    private static String getPathBelowAPI19(Context context, Uri uri) {
        return getDataColumn(context, uri, null, null);
    }

    /**
     * Get a file path from a Uri. This will get the the path for Storage Access
     * Framework Documents, as well as the _data field for the MediaStore and
     * other file-based ContentProviders.
     *
     * @param context The context.
     * @param uri     The Uri to query.
     */
    private static String getPathAboveApi19(Context context, Uri uri) {
        String path=null;
        if(DocumentsContract.isDocumentUri(context,uri))
        {
            String docId=DocumentsContract.getDocumentId(uri);
            if(isMediaDocument(uri))
            {
                // A media document id has the form type:id, e.g. "image:42" gives "42", which is
                // then looked up by _ID among external images.
                docId=docId.split(":")[1];
                String selection= MediaStore.Images.Media._ID+"=?";
                String[] selectionArgs={docId};
                path=getDataColumn(context,MediaStore.Images.Media.EXTERNAL_CONTENT_URI,selection,selectionArgs);
            }
            else if(isDownloadsDocument(uri))
            {
                // A numeric document id is looked up in the public downloads, a "raw:" id is the
                // file's path; other ids, and document Uris from other authorities, give null.
                if(docId.startsWith("raw:"))
                {
                    path=docId.substring(4);
                }
                else if(TextUtils.isDigitsOnly(docId))
                {
                    // The numeric id is appended to the public downloads content Uri, and that
                    // row's DATA column is read.
                    path=getDataColumn(context
                            , ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads")
                                    , Long.valueOf(docId))
                            ,null,null);
                }
            }
        }
        else if(CONTENT.equalsIgnoreCase(uri.getScheme()))
        {
            // Plain content Uris that are not documents are queried directly; file Uris already
            // carry the path.
            path=getDataColumn(context,uri,null,null);
        }
        else if(FILE.equals(uri.getScheme()))
        {
            path=uri.getPath();
        }
        return path;
    }

    private static String getDataColumn(Context context, Uri uri, String selection
            , String[] selectionArgs) {
        Cursor cursor=null;
        String column=MediaStore.Images.Media.DATA;
        String[] projection={column};
        String path=null;
        try {
            cursor=context.getContentResolver().query(uri,projection,selection,selectionArgs,null);
            // Only the first matching row is used; an empty result leaves path null.
            if(cursor!=null&&cursor.moveToFirst())
            {
                // getColumnIndexOrThrow throws when the provider has no DATA column; the catch
                // below turns that, and any query failure, into a null path.
                int columnIndex=cursor.getColumnIndexOrThrow(projection[0]);
                path=cursor.getString(columnIndex);
            }
        }catch (Exception e)
        {
        }finally
        {
            if(cursor!=null)
            {
                cursor.close();
            }
        }
        return path;
    }

    private static boolean isMediaDocument(Uri uri) {
        return "com.android.providers.media.documents".equals(uri.getAuthority());
    }

    private static boolean isDownloadsDocument(Uri uri) {
        return "com.android.providers.downloads.documents".equals(uri.getAuthority());
    }
}
