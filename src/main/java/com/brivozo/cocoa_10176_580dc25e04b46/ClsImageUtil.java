/*
 * Static Android bitmap helpers that decode, resize, rotate, mask, recolor and save images, plus a
 * few instance methods for gallery images. The decoding paths read the EXIF orientation tag and
 * rotate the decoded pixels so the result displays upright. Several helpers recycle the bitmap
 * they were given and hand back a new one, so callers must switch to the returned object. The
 * instance methods resizeImg, copyImg and saveBitmapToImg use a static context set by the
 * constructor, so every instance shares whichever context was passed last. savePixels and
 * saveImage read the current OpenGL ES framebuffer.
 */
package com.brivozo.cocoa_10176_580dc25e04b46;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.opengl.GLES20;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.IntBuffer;

public class ClsImageUtil {

    /**
     * Static, so each new instance replaces the context that resizeImg uses for every instance.
     */
    private static Context imageUtilCon;
    public ClsImageUtil(Context con) {imageUtilCon = con;}


    //bit맵 퍼센트 조절
    public static  Bitmap getResizedResourceImage(Bitmap source , int resizeW , int resizeH){

        float w, h;

        float imgw = source.getWidth();
        float imgh = source.getHeight() ;

        // Each axis gets its own ratio, so the aspect ratio is not kept: scaling 200x100 to 50x50
        // gives w 0.25 and h 0.5.
        w= resizeW / imgw;
        h= resizeH / imgh;

        // When the size already matches, the same object is returned rather than a copy, so
        // recycling the result also recycles the source.
        if(imgw==resizeW && imgh == resizeH )return source;

        return Bitmap.createScaledBitmap(source, (int) (imgw * w), (int) (imgh * h), true);
    }

    /**
     * Get a View's visible status into Bitmap.This method is useful to
     * screenshot.
     *
     * @param view
     * @param width
     * @param height
     * @return
     */
    public static Bitmap getDisplayBitmap(final View view, final int width,
                                          final int height) {
        // ARGB_4444 keeps transparency at half the memory of ARGB_8888, but with only 4 bits per
        // channel.
        final Bitmap bmp = Bitmap
                .createBitmap(width, height, Bitmap.Config.ARGB_4444);
        final Canvas canvas = new Canvas(bmp);
        // View.getBackgroud() can be null!
        if (BitmapDrawable.class.isInstance(view.getBackground())) {
            final Bitmap b = ((BitmapDrawable) view.getBackground())
                    .getBitmap();
            if (b != null) {
                canvas.drawBitmap(b, 0, 0, new Paint());
            }
        }
        view.draw(canvas);
        return bmp;
    }


    /**
     * 전달인자로 넘겨받은 View 를 지정한 위치와 크기로 배치하여 Bitmap으로 반환한다.
     *
     * @param source
     * @param left
     * @param top
     * @param width
     * @param height
     * @return
     */
    public static Bitmap toBitmap(final View source, final int left,
                                  final int top, final int width, final int height) {
        source.measure(width, height);
        source.layout(left, top, left + width, top + height);
        // The caller's drawing-cache setting is saved here and restored below, so the call leaves
        // the view's setting as it found it.
        final boolean b = source.isDrawingCacheEnabled();
        source.setDrawingCacheEnabled(true);
        Bitmap bitmap = source.getDrawingCache();
        // The cache bitmap belongs to the view and is dropped when caching is switched off, so a
        // mutable ARGB_8888 copy is returned. Null means the view produced no cache.
        if (null != bitmap)
            bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        source.setDrawingCacheEnabled(b);
        return bitmap;
    }

    /**
     * 전달인자로 넘겨받은 View 를 Bitmap으로 반환한다.
     *
     * @param source
     * @return
     */
    public static Bitmap toBitmap(final View source) {
        final Rect rect = new Rect();
        // Uses the view's current drawing rectangle, so a scrolled view is laid out at its scroll
        // offset.
        source.getDrawingRect(rect);
        return toBitmap(source, rect.left, rect.top, rect.width(),
                rect.height());
    }

    public static void recycle(Bitmap bmp) {
        // Null and already recycled bitmaps are skipped, so repeated calls do nothing more.
        if (null != bmp && bmp.isRecycled() == false)
            bmp.recycle();
    }
    public static void recycle(ImageView image) {
        if (null == image)
            return;
        // Only a BitmapDrawable's bitmap is recycled. The ImageView still holds that drawable, so
        // it must get a new image before it draws again.
        final Drawable d = image.getDrawable();
        Bitmap bmp = null;
        if (null != d) {
            if (BitmapDrawable.class.isInstance(d)) {
                bmp = ((BitmapDrawable) d).getBitmap();
                if (null != bmp)
                    bmp.recycle();
            }
        }
    }

    /**
     * 리소스를 Bitmap 으로 리턴한다.
     *
     * @param ctx
     * @param id
     * @return
     */
    public static Bitmap resourceToBitmap(final Context ctx, final int id) {
        return BitmapFactory.decodeResource(ctx.getResources(), id);
    }

    /**
     * 드로어블을 비트맵으로 변환한다.
     *
     * @param drawable
     * @return
     */
    public static Bitmap drawableToBitmap(final BitmapDrawable drawable) {
        return drawable.getBitmap();
    }

    /**
     * 비트맵을 드로어블로 변환한다.
     *
     * @param bitmap
     * @return
     */
    public static Drawable bitmapToDrawable(final Bitmap bitmap) {
        return new BitmapDrawable(bitmap);
    }

    protected static Canvas getCanvas(final Bitmap bitmap) {
        // With no bitmap, the returned canvas has no backing pixels.
        if (null == bitmap)
            return new Canvas();
        // A Canvas cannot wrap an immutable bitmap, so drawing goes to a mutable copy and the
        // original stays unchanged.
        if (false == bitmap.isMutable()) {
            final Bitmap b = bitmap
                    .copy(Bitmap.Config.ARGB_8888, true);
            return new Canvas(b);
        }
        return new Canvas(bitmap);
    }

    //그레이 스케일 비트맵
    public static Bitmap toGrayscale(Bitmap bmpOriginal) {
        int width, height;
        height = bmpOriginal.getHeight();
        width = bmpOriginal.getWidth();

        // RGB_565 has no alpha channel, and the new bitmap starts black, so transparent areas of
        // the source come out black.
        Bitmap bmpGrayscale = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);

        Canvas c = new Canvas(bmpGrayscale);

        // 채도 0 으로 만들기
        Paint paint = new Paint();
        ColorMatrix cm = new ColorMatrix();
        cm.setSaturation(0);
        ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm);
        paint.setColorFilter(f);
        c.drawBitmap(bmpOriginal, 0, 0, paint);
        return bmpGrayscale;
    }


    public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, int width, int height, int pixels) {
        // Passes no shadow and zero offsets, so the output is exactly width by height.
        return getRoundedCornerBitmap(bitmap, width, height, pixels, false, 0, 0, 0, 0);
    }

    public static Bitmap getRoundedCornerBitmap(Bitmap bitmap
            , int width, int height, int pixels
            , boolean shadow, float shadowRadius, float shadowX, float shadowY, int shadowColor) {

        // The output grows by the shadow offset so the shadow drawn right and below has room. The
        // image itself still fills only the width-by-height rectangle at the origin.
        Bitmap output = Bitmap.createBitmap(width + (int) shadowX, height + (int) shadowY, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(output);

        final Paint paint = new Paint();

        final Rect rect = new Rect(0, 0, width, height);
        final RectF rectF = new RectF(rect);
        final float roundPx = pixels;
        final Rect src = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());

        if (shadow) {
            paint.setShadowLayer(shadowRadius, shadowX, shadowY, shadowColor);
        }
        paint.setAntiAlias(true);
        // Clears to fully transparent so that pixels outside the rounded rectangle stay
        // see-through.
        canvas.drawARGB(0, 0, 0, 0);
        // Only this grey's full alpha matters, because the shape drawn with it becomes the mask
        // for the next draw.
        paint.setColor(0xff424242);
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
        // SRC_IN keeps the bitmap only where the rounded rectangle was drawn, and the whole source
        // is scaled into width by height.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, src, rect, paint);

        return output;
    }


    public static Bitmap rotateBitmap(Bitmap bmp, int degree) {

        //회전시킨다.
        int w = bmp.getWidth();
        int h = bmp.getHeight();

        Matrix mt = new Matrix();
        mt.postRotate(degree);
        // With a matrix, createBitmap returns a bitmap sized to the rotated bounds, so turning a
        // 400x300 image by 90 degrees gives 300x400. The source is not recycled.
        return Bitmap.createBitmap(bmp, 0, 0, w, h, mt, true);
    }

    public static Bitmap getBitmapByExifRotation(String imagepath, BitmapFactory.Options opt) {
        // Decoding happens before the EXIF read, so a failed EXIF read still returns the unrotated
        // image.
        Bitmap bitmap = BitmapFactory.decodeFile(imagepath, opt);

        try {
            ExifInterface exif = new ExifInterface(imagepath);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
            int exifDegree = 0;
            // cases fall through so each step adds another -90 degrees
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_270:
                    // ROTATE_270 passes through all three steps to -270, ROTATE_180 ends at -180
                    // and ROTATE_90 at -90. Flipped and undefined values stay 0.
                    exifDegree = exifDegree - 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    exifDegree = exifDegree - 90;
                case ExifInterface.ORIENTATION_ROTATE_90:
                    exifDegree = exifDegree - 90;
            }
            if (exifDegree != 0) {
                // Negating turns -270 into a 270 degree rotation. The decoded original is recycled
                // and only the rotated copy is returned.
                Bitmap b = rotateBitmap(bitmap, exifDegree * -1);
                recycle(bitmap);
                return b;
            }
        } catch (final Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    public static Bitmap getBitmapByExifRotation(String imagepath) {
        return getBitmapByExifRotation(imagepath, null);
    }

    public static void saveImage(int x, int y, int w, int h, String filename, boolean reverse) {
        // Pixels come from the current GL framebuffer, so this must run on the thread where the GL
        // context is current.
        Bitmap bitmap = savePixels(x, y, w, h);
        FileOutputStream fout = null;
        try {
            fout = new FileOutputStream(filename);
            // PNG is lossless, so the quality value 100 has no effect. If the file cannot be
            // opened, FileNotFoundException is only logged and nothing is written.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fout);
            try {
                fout.flush();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                fout.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }

    public static Bitmap scaleImage(Context context, File photoUri,int custom_Max_Width,int custom_Max_height) throws IOException {
        String file_path = photoUri.getAbsolutePath();

        BitmapFactory.Options options = new BitmapFactory.Options();
        // A bounds-only decode fills outWidth and outHeight without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file_path , options);

        int orientation = exifOrientationToDegrees(getOrientation(context, file_path));
        int widthTmp = 0;
        int heightTmp = 0;
        // Width and height are swapped for 90 and 270 degrees, so the limits apply to the image as
        // it will be shown after rotation.
        if (orientation == 90 || orientation == 270) {
            widthTmp = options.outHeight;
            heightTmp = options.outWidth;
        } else {
            widthTmp = options.outWidth;
            heightTmp = options.outHeight;
        }

        int MAX_WIDTH = custom_Max_Width;
        int MAX_HEIGHT = custom_Max_height;

        Bitmap resultBitmap = null;
        if (widthTmp > MAX_WIDTH || heightTmp > MAX_HEIGHT) {
            float widthRatio = ((float) widthTmp) / ((float) MAX_WIDTH);
            float heightRatio = ((float) heightTmp) / ((float) MAX_HEIGHT);
            // The larger ratio sets the sample size. For example, 4000x3000 against 1024x1024
            // gives ratios 3.91 and 2.93, so inSampleSize becomes 3 after truncation.
            float maxRatio = Math.max(widthRatio, heightRatio);

            BitmapFactory.Options options2 = new BitmapFactory.Options();
            options2.inSampleSize = (int) maxRatio;
            resultBitmap = BitmapFactory.decodeFile(file_path, options2);
        } else {
            resultBitmap = BitmapFactory.decodeFile(file_path);
        }

        // Rotation runs after subsampling, so it works on the smaller bitmap.
        if (orientation > 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(orientation);

            resultBitmap = Bitmap.createBitmap(resultBitmap, 0, 0,
                    resultBitmap.getWidth(), resultBitmap.getHeight(), matrix, true);
        }

        return resultBitmap;
    }

    public static int getOrientation(Context context, String photoUri) throws IOException {
        ExifInterface exif = new ExifInterface(photoUri);
        // Returns the raw EXIF orientation constant, or UNDEFINED when the tag is absent.
        // exifOrientationToDegrees turns this into degrees.
        return exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,ExifInterface.ORIENTATION_UNDEFINED);
    }

    public static Bitmap rotate(Bitmap bitmap, int degrees) {
        if (degrees != 0 && bitmap != null) {
            Matrix m = new Matrix();
            // Rotates about the centre. createBitmap then places the result in a bitmap sized to
            // the rotated bounds.
            m.setRotate(degrees, (float) bitmap.getWidth() / 2, (float) bitmap.getHeight() / 2);
            try {
                Bitmap b2 = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
                // createBitmap can hand back the same object, so the source is recycled only when
                // a new bitmap was made. On OutOfMemoryError the unrotated source is returned.
                if (bitmap != b2) {
                    bitmap.recycle();
                    bitmap = b2;
                }
            } catch (OutOfMemoryError ex) {
            }
        }
        return bitmap;
    }

    public static int getExifRotation(Context context, Uri imageUri) throws IOException {
        // A null uri, or any failure opening or parsing the stream, yields 0, so callers skip
        // rotation.
        if(imageUri == null){
            return 0 ;
        }

        int degree = 0;
        int orientation = 0 ;

        try (InputStream in = context.getContentResolver().openInputStream(imageUri)) {
            ExifInterface exif = new ExifInterface(in);

            orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,ExifInterface.ORIENTATION_UNDEFINED);
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }

        // Same mapping as exifOrientationToDegrees: flipped and undefined orientations give 0.
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                degree = 90;
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                degree = 180;
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                degree = 270;
                break;
        }

        return degree;
    }

    public static String getImageRealPathFromURI(ContentResolver cr, Uri contentUri) {
        // Asks the content provider for the DATA column, which holds the file path that MediaStore
        // recorded.
        Cursor cursor = cr.query(contentUri, new String[]{ MediaStore.Images.Media.DATA }, null, null, null);
        if (cursor == null) {
            return contentUri.getPath() ;
        } else {
            // 행이나 DATA 열이 없으면 null cursor 와 같이 uri 의 경로를 준다
            int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
            String result = cursor.moveToFirst() && idx >= 0 ? cursor.getString(idx) : contentUri.getPath();
            cursor.close();

            return result;
        }
    }

    public static Bitmap savePixels(int x, int y, int w, int h){
        int b[]=new int[w*(y+h)];
        int bt[]=new int[w*h];
        IntBuffer ib = IntBuffer.wrap(b);
        ib.position(0);
        // GL returns rows from the bottom of the framebuffer upward, with each pixel stored as R,
        // G, B, A bytes.
        GLES20.glReadPixels(x, 0, w, y+h, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, ib);

        // Source row k is written to row h-k-1, which flips the image so that row 0 is the top, as
        // Bitmap expects.
        for(int i=0,k=0; i<h; i++, k++){
            for(int j=0; j<w; j++){
                int pix=b[i*w+j];
                // Swaps the bytes at bits 0-7 and 16-23 to turn the GL byte order into Bitmap
                // ARGB. For example, 0xFF0000FF (opaque red from GL) becomes 0xFFFF0000, while
                // alpha and green keep their places.
                int pb=(pix>>16)&0xff;
                int pr=(pix<<16)&0x00ff0000;
                int pix1=(pix&0xff00ff00) | pr | pb;
                bt[((h-k-1)*w+j)]=pix1;
            }
        }

        return Bitmap.createBitmap(bt, w, h, Bitmap.Config.ARGB_8888);
    }

    //갤러리에서 넘어온 이미지를 가로 1024, 세로 2000 이하로 리사이즈함.
    public Bitmap resizeImg(Uri selectedImageUri) {
        try {
            // The full-size image is decoded through the content resolver before any scaling, so
            // the whole image is loaded into memory first.
            Bitmap bitmap = MediaStore.Images.Media.getBitmap(imageUtilCon.getContentResolver(), selectedImageUri);

            int width = bitmap.getWidth() ;
            int height = bitmap.getHeight() ;

            Matrix matrix = new Matrix();

            float scaleWidth = 1024.0f / width ;
            float scaleHeight = 2000.0f / height ;

            // 두개 모두 작은 경우,
            if(scaleWidth >= 1 && scaleHeight >= 1){
            }
            else{
                // The smaller factor keeps both limits and the aspect ratio. For example,
                // 3000x4000 gives 0.341 and 0.5, and 0.341 scales it to about 1024x1365. Images
                // already within both limits keep the identity matrix and are never enlarged.
                float tmp = Math.min(scaleWidth, scaleHeight) ;
                matrix.postScale(tmp, tmp);
            }

            Bitmap reSizeBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);

            // Rotation comes after scaling, so the 1024 and 2000 limits apply to the stored
            // orientation, not the displayed one.
            int degrees = ClsImageUtil.getExifRotation(imageUtilCon,selectedImageUri) ;
            return ClsImageUtil.rotate(reSizeBitmap, degrees);

        } catch (Exception e) {
            e.printStackTrace();
            // Any failure returns null, and copyImg then returns its input uri.
            return null ;
        }
    }


    public String copyImg(String inputImgUri, String pictureName, String filePath) {
        Bitmap bitmap = resizeImg(Uri.parse(inputImgUri));
        String encodeFormat = "";
        // The format comes from the picture name, not the image content. Names ending in anything
        // but .jpg, .jpeg or .png return the input uri unchanged.
        if (pictureName.toLowerCase().endsWith(".jpg") || pictureName.toLowerCase().endsWith(".jpeg")) {
            encodeFormat = "jpeg";
        } else if (pictureName.toLowerCase().endsWith(".png")) {
            encodeFormat = "png";
        } else {
            return inputImgUri;
        }
        // filePath is joined by plain concatenation, so it needs a trailing separator. Every call
        // writes the same tmp file and overwrites the previous result.
        String outputUri = filePath + "tmp." + encodeFormat;
        FileOutputStream outputStream = null;
        try {
            File outfile = new File(outputUri);
            outputStream = new FileOutputStream(outfile);
            // bitmap null check
            if (bitmap != null) {
                if (encodeFormat.equals("jpeg")) {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 75, outputStream);
                } else if (encodeFormat.equals("png")) {
                    // PNG ignores the quality value 75.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 75, outputStream);
                }
            } else {
                return inputImgUri;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return inputImgUri;
        } finally {
            try {
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }
        return outputUri;
    }

    // bitmap to Image
    public String saveBitmapToImg(Bitmap bitmap, String filePath) {
        String encodeFormat = "jpg";
        // The file name is fixed, so each call overwrites bitmapTmp.jpg in filePath.
        String outputUri = filePath + "bitmapTmp." + encodeFormat;
        try {
            File outfile = new File(outputUri);
            FileOutputStream outputStream = new FileOutputStream(outfile);
            try {
                if (bitmap != null) bitmap.compress(Bitmap.CompressFormat.JPEG, 75, outputStream);
                outputUri = Uri.fromFile(outfile).toString();
                outputStream.flush();
                outputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        return outputUri;
    }

    /**
     * Exif 회전값을 각도로 가져오기
     *
     * @param exifOrientation orientation values.
     * @return the corresponding degrees.
     */
    public static int exifOrientationToDegrees(int exifOrientation) {
        // Flipped, transposed and undefined orientations all map to 0.
        if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_90) {
            return 90;
        } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_180) {
            return 180;
        } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_270) {
            return 270;
        }
        return 0;
    }

}
