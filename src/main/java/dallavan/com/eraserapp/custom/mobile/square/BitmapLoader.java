/*
 * Decodes images from a Uri or a drawable resource into bitmaps whose longer side is at most
 * maxSize, turned upright from their orientation data. Each decoder reads the bounds from one
 * stream, opens a second stream to decode a subsampled bitmap through BitmapUtil, then passes the
 * result to rotateAndScale, which rotates it, fits it and recycles whatever it replaces.
 * decodeSquareUri also centre-crops to a square. Exceptions inside the decode blocks are printed
 * and turn into a null result. cropToAspect is a separate helper that crops and resizes to a fixed
 * pixel size.
 */
package dallavan.com.eraserapp.custom.mobile.square;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.net.Uri;
import android.util.Log;

import java.io.InputStream;

import dallavan.com.lib_filter.filter.gpu.util.BitmapUtil;

public class BitmapLoader {
    public static Bitmap decodeUri(Context context, Uri imageUri, int maxSize) {
        // -1 marks the orientation as unknown; rotateAndScale skips rotation for it, just as it
        // does for 0.
        int angle = -1;

        String scheme = imageUri.getScheme();
        if (scheme != null) {
            // file Uris read EXIF straight from the path; any failure is swallowed and leaves -1.
            if (scheme.equalsIgnoreCase("file")) {
                try {
                    ExifInterface exifInterface = new ExifInterface(imageUri.getPath());
                    angle = (int) BitmapUtil.exifOrientationToDegrees(exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL));
                } catch (Exception e) {
                }
            }
            if (scheme.equalsIgnoreCase("content")) {
                // content Uris ask BitmapUtil first and fall back to EXIF on the resolved file
                // path; if both throw, angle stays -1 and the image is not rotated.
                try {
                    angle = BitmapUtil.getOrientation(context, imageUri);
                } catch (Exception e) {
                    try {
                        ExifInterface exifInterface = new ExifInterface(BitmapUtil.getPath(context, imageUri));
                        angle = (int) BitmapUtil.exifOrientationToDegrees(exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL));
                    } catch (Exception e1) {
                    }
                }
            }
        }


        Bitmap bitmap = null;
        try {
            // Reading the bounds consumes the stream, so a second stream is opened for the real
            // decode.
            InputStream boundsStream = context.getContentResolver().openInputStream(imageUri);
            BitmapFactory.Options o = BitmapUtil.decodeStreamBounds(boundsStream);
            boundsStream.close();
            InputStream is = context.getContentResolver().openInputStream(imageUri);
            bitmap = BitmapUtil.decodeSampledBitmap(is, o, maxSize, maxSize);
            is.close();
            bitmap = rotateAndScale(bitmap, angle,maxSize);
        } catch (Exception e) {
            e.printStackTrace();
            bitmap = null;
        }
        return bitmap;
    }

    public static Bitmap decodeSquareUri(Context context, Uri imageUri, int maxSize) {
        Bitmap bitmap = null;
        String scheme = imageUri.getScheme();
        int angle = -1;
        if (scheme.equalsIgnoreCase("file")) {
            try {
                ExifInterface exifInterface = new ExifInterface(imageUri.getPath());
                angle = (int) BitmapUtil.exifOrientationToDegrees(exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL));
            } catch (Exception e) {
            }
        } else if (scheme.equalsIgnoreCase("content")) {
            // Unlike decodeUri, content Uris here use only BitmapUtil.getOrientation, with no
            // fallback, and the call sits outside any try, so its exceptions reach the caller.
            angle = BitmapUtil.getOrientation(context, imageUri);
        }

        try {
            InputStream boundsStream = context.getContentResolver().openInputStream(imageUri);
            BitmapFactory.Options o = BitmapUtil.decodeStreamBounds(boundsStream);
            boundsStream.close();

            // The long-to-short side ratio is truncated to an int: 4000x3000 gives 1.33, so 1,
            // leaving maxSize unchanged; 3000x1000 gives 3, so a maxSize of 1024 becomes 3072 and
            // the short side can still reach about 1024 after the crop.
            int aspectMultiplier = (int) (o.outHeight > o.outWidth ? (float)o.outHeight / o.outWidth : (float)o.outWidth / o.outHeight);
            maxSize *= aspectMultiplier;
            InputStream is = context.getContentResolver().openInputStream(imageUri);
            bitmap = BitmapUtil.decodeSampledBitmap(is, o, maxSize, maxSize);
            is.close();

            Bitmap temp = rotateAndScale(bitmap,angle,maxSize);
            int w = temp.getWidth();
            int h = temp.getHeight();
            // The square takes the short side and is centred on the long one: 1600x1200 gives side
            // 1200, cropped from x = (1600 - 1200) / 2 = 200, y = 0.
            int side = w > h ? h : w;
            // center square crop
            bitmap = Bitmap.createBitmap(temp, w > h? (w - h)/2 : 0, w <= h? (h - w)/2 : 0,side,side,null,false);
            // createBitmap can hand back temp itself, and in that case temp must stay alive
            // because it is the result.
            if(temp != bitmap) {
                try {
                    temp.recycle();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            bitmap = null;
        }
        return bitmap;
    }

    public static Bitmap decodeResource(Context context, int drawable, int maxSize) {
        // Resources carry no orientation data here, so angle 0 is passed and only the size fitting
        // applies.
        BitmapFactory.Options options = BitmapUtil.decodeResourceBounds(context.getResources(), drawable);
        Bitmap bitmap = null;
        try {
            InputStream is = context.getResources().openRawResource(drawable);
            bitmap = BitmapUtil.decodeSampledBitmap(is, options, maxSize,maxSize);
            is.close();
            bitmap = rotateAndScale(bitmap,0,maxSize);
        } catch (Exception e) {
            e.printStackTrace();
            bitmap = null;
        }
        return bitmap;
    }

    /**
     * The passed bitmap is recycled whenever a new bitmap replaces it, so only the returned one
     * stays usable; a turn of 90 or 270 degrees swaps width and height.
     */
    protected static Bitmap rotateAndScale(Bitmap bitmap, int degrees, int maxSize) throws Exception {
        if(degrees != -1 && degrees != 0) {
            Matrix matrix = new Matrix();
            matrix.setRotate(degrees, bitmap.getWidth(), bitmap.getHeight());
            Bitmap temp = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            if (temp != bitmap && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
            bitmap = temp;
        }
            int w = bitmap.getWidth();
            int h = bitmap.getHeight();
            // The longer side is fitted to maxSize while keeping the ratio: 3000x2000 with maxSize
            // 1024 gives ratio 1.5, w = 1024 and h = 682; a portrait 2000x3000 gives h = 1024 and
            // w = 682.
            if(bitmap != null && Math.max(bitmap.getWidth(), bitmap.getHeight()) >= maxSize) {
                float ratio = ((float) bitmap.getWidth()) / ((float)bitmap.getHeight());
                // A square image has ratio 1 and takes the else branch, so h is capped and w
                // equals h.
                if(ratio > 1) {
                    w = w > maxSize ? maxSize : w;
                    h = (int)(w / ratio);
                } else {
                    h = h > maxSize ? maxSize : h;
                    w = (int)(h * ratio);
                }
            }

            Bitmap tmp = null;
            try {
                tmp = Bitmap.createScaledBitmap(bitmap, w, h, true);
            } catch (OutOfMemoryError e) {
                // retry with other sizes when scaling runs out of memory
                try {
                    // Each retry shrinks from the first target w and h, to 90%, then 80%, then
                    // 60%; if the 60% attempt also fails, its OutOfMemoryError leaves the method,
                    // and as an Error it is not stopped by the callers' catch (Exception) blocks.
                    int w1 = (int) (w * 0.9f);
                    int h1 = (int) (h * 0.9f);
                    tmp = Bitmap.createScaledBitmap(bitmap, w1, h1, true);
                } catch (OutOfMemoryError e1) {
                    try {
                        int w2 = (int) (w * 0.8f);
                        int h2 = (int) (h * 0.8f);
                        tmp = Bitmap.createScaledBitmap(bitmap, w2, h2, true);
                    } catch (OutOfMemoryError e2) {
                        int w3 = (int) (w * 0.6f);
                        int h3 = (int) (h * 0.6f);
                        tmp = Bitmap.createScaledBitmap(bitmap, w3, h3, true);
                    }
                }
            }
            Log.v("t", tmp.getWidth() + "" + tmp.getHeight());
            // When createScaledBitmap returns the input unchanged, it is kept and not recycled.
            if (bitmap != tmp) {
                bitmap.recycle();
            }
            bitmap = tmp;
        return bitmap;
    }
    /**
     * aspectWidth and aspectHeight are both the target ratio and the output size in pixels: a
     * 1000x500 source cut to 400x400 keeps the centred region x 250 to 750 and scales it into a
     * 400x400 bitmap.
     */
    public static Bitmap cropToAspect(Bitmap src, int aspectWidth, int aspectHeight){
        // check parameter
        if (src == null || src.isRecycled() || (aspectWidth <= 0) || (aspectHeight <= 0)) {
            // A null or recycled source, or a zero or negative size, is returned as is with no new
            // bitmap.
            return src;
        }

        // find to extract position
        int width = src.getWidth();
        int height = src.getHeight();
        float aspect =  (float)aspectWidth / (float)aspectHeight;
        float current = (float)width / (float)height;

        Rect rc = new Rect(0, 0, width, height);

        // A target wider than the source trims the top and bottom; a narrower one trims the sides;
        // equal ratios keep the whole source.
        if (aspect > current) {
            int h = (int)(width * (1 / aspect));
            rc.top = (height - h) / 2;
            rc.bottom = rc.top + h;
        } else if (aspect < current) {
            int w = (int)(height * aspect);
            rc.left = (width - w) / 2;
            rc.right = rc.left + w;
        }

        Bitmap crop = Bitmap.createBitmap(aspectWidth, aspectHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(crop);
        canvas.drawBitmap(src, rc, new Rect(0, 0, aspectWidth, aspectHeight), new Paint());
        return crop;
    }
}
