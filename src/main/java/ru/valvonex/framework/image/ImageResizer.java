package ru.valvonex.framework.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import ru.valvonex.framework.image.ImageFetcher.ImageFetcherCallback;
import ru.valvonex.framework.utils.BaseUtils;
import ru.valvonex.framework.utils.L;

/**
 * Shares the static sDefaultOptions across all instances; they are created once, using the density
 * of the first Context passed in.
 */
public class ImageResizer extends ImageWorker {
    private static final String TAG = "ImageResizer";
    protected int mImageWidth;
    protected int mImageHeight;

    static public BitmapFactory.Options sDefaultOptions;

    public ImageResizer(Context context) {
        super(context);
        init(context);
    }

    private void init(final Context context) {
        //Create default options
        if (sDefaultOptions == null) {
            sDefaultOptions = new BitmapFactory.Options();
            sDefaultOptions.inDither = true;
            // With inScaled off and equal densities, decoded bitmaps keep their pixel size and are
            // never rescaled for the screen density.
            sDefaultOptions.inScaled = false;
            sDefaultOptions.inTargetDensity = context.getResources().getDisplayMetrics().densityDpi;
            sDefaultOptions.inDensity = sDefaultOptions.inTargetDensity;
        }
    }

    @Override
    protected Bitmap processBitmap(String arg, final ImageFetcherCallback reqSizeProvider) {
        return null;
    }

    public static Bitmap decodeSampledBitmapFromStream(InputStream in, final ImageFetcherCallback reqSizeProvider)
            throws IOException {
        InputStream stream1 = null;
        InputStream stream2 = null;
        Bitmap result = null;

        // First decode with inJustDecodeBounds=true to check dimensions.
        // The source stream is copied into a byte array so that it can be decoded twice.

        // buffered stream
        ByteArrayOutputStream byteStream = toByteArrayStream(in);
        // The caller's stream is fully read and closed here, so the caller must not reuse it.
        in.close();
        byte[] inputArray = byteStream.toByteArray();

        try {
            BitmapFactory.Options options = reqSizeProvider.getOptions();
            stream1 = new ByteArrayInputStream(inputArray);

            if (options == null) {
                // When the provider has no options, a fresh copy of the shared defaults is used, so
                // the fields set below never touch the shared object.
                options = new BitmapFactory.Options();
                options.inDither = sDefaultOptions.inDither;
                options.inScaled = sDefaultOptions.inScaled;
                options.inTargetDensity = sDefaultOptions.inTargetDensity;
                options.inDensity = sDefaultOptions.inDensity;
            }
            options.inJustDecodeBounds = true;

            // Bounds-only decode returns no bitmap but fills outWidth/outHeight, and it consumes
            // stream1, hence the second stream over the same bytes.
            BitmapFactory.decodeStream(stream1, null, options);

            // Calculate inSampleSize
            options.inSampleSize = 1;
            if (reqSizeProvider.compressToRecommendedSize()) {
                // A missing requested size becomes 0, which calculateInSampleSize replaces with
                // the display size.
                options.inSampleSize = calculateInSampleSize(options, reqSizeProvider.getReqSize() == null ? 0 : reqSizeProvider.getReqSize().x,
                        reqSizeProvider.getReqSize() == null ? 0 : reqSizeProvider.getReqSize().y);
            }
            // Decode bitmap with inSampleSize set
            options.inJustDecodeBounds = false;
            // Densities are reset to the display values because provider options may carry others,
            // which would scale the result.
            options.inDensity = sDefaultOptions.inDensity;
            options.inTargetDensity = sDefaultOptions.inTargetDensity;

            stream2 = new ByteArrayInputStream(inputArray);
            result = BitmapFactory.decodeStream(stream2, null, options);

        } catch (Exception e) {
            // Any decode failure is logged and null is returned instead of throwing.
            L.e(e);
        } finally {
            if (stream2 != null) {
                stream2.close();
            }
            if (stream1 != null) {
                stream1.close();
            }
        }

        return result;
    }

    private static ByteArrayOutputStream toByteArrayStream(InputStream in) throws IOException {
        ByteArrayOutputStream result = new ByteArrayOutputStream();
        int bufferSize = 8192;

        byte[] buffer = new byte[bufferSize];
        while (true) {
            final int readed = in.read(buffer);
            if (readed > -1) { // -1 <=> eof
                result.write(buffer, 0, readed);
            } else {
                break;
            }
        }
        result.close();

        return result;
    }

    public static int calculateInSampleSize(
            BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        final Point size = BaseUtils.getDisplaySize();
        if (reqWidth <= 0) {
            reqWidth = size.x;
        }
        if (reqHeight <= 0) {
            reqHeight = size.y;
        }

        // Example: a 4000x3000 image with a 1000x1000 request gives ratios 3 and 4, so 3;
        // 12,000,000 / 9 is under the 2,000,000 cap, so 3 stays.
        if (height > reqHeight || width > reqWidth) {

            final int heightRatio = Math.round((float) height / reqHeight);
            final int widthRatio = Math.round((float) width / reqWidth);

            // Choose the smallest ratio as inSampleSize value, this will guarantee
            // a final image with both dimensions larger than or equal to the
            // requested height and width.
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;

            // This offers some additional logic in case the image has a strange
            // aspect ratio. For example, a panorama may have a much larger
            // width than height. In these cases the total pixels might still
            // end up being too large to fit into the memory of the device.
            // For that we'll ensure that the image won't use more than 2 x the
            // requested pixels.
            final float totalPixels = width * height;
            // Example: an 8000x500 image with a 1000x1000 request starts at 1; 4,000,000 exceeds
            // the cap, so this ends at 2 (1,000,000 pixels).
            final float totalReqPixelsCap = reqWidth * reqHeight * 2;
            // If a ratio rounds to 0, the float division gives Infinity, so the loop always lifts
            // the result to at least 1.
            while (totalPixels / (inSampleSize * inSampleSize) > totalReqPixelsCap) {
                inSampleSize++;
            }
        }
        return inSampleSize;
    }
}
