package org.tallatix.drawlib.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import java.io.File;
import java.io.FileInputStream;

/**
 * This class is to handle image operations related to the application
 *
 */

public class ImageUtil {
    public static final String PNG_EXT = ".png";
    public static final String EXTERNAL_FILE_TAG = "external";
    public static final String INTERNAL_FILE_TAG = "internal";

    /**
     * Get the image file and return a bitmap of that image file
     * @param context
     * @param fileName
     * @return
     */

    public static Bitmap getImageFile(Context context, String fileName) {
        boolean external;
        Bitmap bkImage;

        // A name containing the external tag anywhere is read as an external path, and every other
        // name is treated as an internal file name. The internal tag is not required.
        external = isExternalFile(fileName);
        if (external) {
// Remove the tag
            String pngFileName = getExternalFileNamePath(fileName);
            bkImage = getExternalImgFile(pngFileName);
        } else {
// Remove the suffix
            String pngInternalFileName = getInternalFileName(fileName);
            bkImage = getInternalImgFile(context, pngInternalFileName);
        }
        return bkImage;
    }

    /**
     * Check if external file tag exists
     * @param imgPathPlusTag
     * @return
     */
    public static boolean isExternalFile(String imgPathPlusTag) {
        boolean external = (imgPathPlusTag.indexOf(EXTERNAL_FILE_TAG) != -1);
        return external;
    }

    public static String getExternalFileNamePath(String imgPathPlusTag) {
        String pngFileNamePath;
        int externalTagIdx;

        externalTagIdx = imgPathPlusTag.indexOf(EXTERNAL_FILE_TAG);
        if (externalTagIdx != -1) {
            // Keeps only the text before the first tag, and anything after it is dropped as well.
            // For example, "/sdcard/a.pngexternal" becomes "/sdcard/a.png". A name without the tag
            // is returned unchanged.
            pngFileNamePath = imgPathPlusTag.substring(0, externalTagIdx);
        } else {
            pngFileNamePath = imgPathPlusTag;
        }
        return pngFileNamePath;
    }

    public static String getInternalFileName(String imgPathPlusTag) {
        String pngFileInternalName;
        int internalTagIdx;

        internalTagIdx = imgPathPlusTag.indexOf(INTERNAL_FILE_TAG);
        if (internalTagIdx != -1) {
            // Same cutting rule as for external names. For example, "a.pnginternal" becomes
            // "a.png".
            pngFileInternalName = imgPathPlusTag.substring(0, internalTagIdx);
        } else {
            pngFileInternalName = imgPathPlusTag;
        }
        return pngFileInternalName;
    }

    /**
     * Open external file and return a bitmap file - assume that we have permission
     * @param extPngFileName
     * @return
     */
    public static Bitmap getExternalImgFile(String extPngFileName) {
        Bitmap returnImg;

        returnImg = BitmapFactory.decodeFile(extPngFileName);
        return returnImg;
    }

    /**
     * Check if internal file tag exists
     * @param imgPathPlusTag
     * @return
     */
    public static boolean isInternalFile(String imgPathPlusTag) {
        boolean internal = (imgPathPlusTag.indexOf(INTERNAL_FILE_TAG) != -1);
        return internal;
    }

    /**
     * Open an internal file and return a bitmap file
     * @param context
     * @param internalPngFileName
     * @return
     */
    public static Bitmap getInternalImgFile(Context context, String internalPngFileName) {
        Bitmap returnImg = null;

        // Any failure, whether the file is missing, the name is invalid or decoding fails, is
        // swallowed, so callers must expect null.
        try {
            FileInputStream fis = context.openFileInput(internalPngFileName);
            returnImg = BitmapFactory.decodeStream(fis);
            fis.close();
        } catch(Exception e) {
            // Error accessing internalPngFileName
        }
        return returnImg;
    }

    /**
     * A background image was read in and we need to see if it needs rotating based on its size
     * @param viewWidth
     * @param viewHeight
     * @param inputImg
     * @param sensorOrientation
     * @param exifOrientation
     * @return degrees to rotate or -1 if it is not necessary
     */

    public static int needToRotateBitmap(int viewWidth, int viewHeight, Bitmap inputImg, int sensorOrientation,
                                         int exifOrientation) {
        int rotateDegrees = -1;
        boolean phonePortrait = false;
        boolean inputPortrait = false;

        if (inputImg != null) {
            // An exifOrientation of -1 means no orientation value is available, and the decision
            // falls back to comparing the view shape with the image shape. Any sensor/exif pair
            // not listed here leaves -1, meaning no rotation.
            if (exifOrientation != -1) {
                if (sensorOrientation == 0) {
                    if (exifOrientation == 3) {
                        rotateDegrees = 270;
                    } else if (exifOrientation == 1) {
                        rotateDegrees = 90;
                    }
                } else if (sensorOrientation == 1) {
                    if (exifOrientation == 3) {
                        rotateDegrees = 180;
                    } else if ((exifOrientation == 2) || (exifOrientation == 0)) {
                        rotateDegrees = 270;
                    }
                } else if (sensorOrientation == 3) {
                    if (exifOrientation == 1) {
                        rotateDegrees = 180;
                    } else if ((exifOrientation == 2) || (exifOrientation == 0)) {
                        rotateDegrees = 90;
                    }
                } else if (sensorOrientation == 2) {
                    if (exifOrientation == 3) {
                        rotateDegrees = 270;
                    } else if (exifOrientation == 1) {
                        rotateDegrees = 90;
                    }
                }
            } else {
                // A square view counts as landscape because the test is strict.
                if (viewHeight > viewWidth) {
                    phonePortrait = true;
                }
                int imgHeight = inputImg.getHeight();
                int imgWidth = inputImg.getWidth();
                // A square image also counts as landscape.
                if (imgHeight > imgWidth) {
                    inputPortrait = true;
                }
// If both are in same orientation then they are OK
                if ( (phonePortrait && inputPortrait) || ((!phonePortrait) && (!inputPortrait)) ) {
                    rotateDegrees = -1;
                } else {
                    // Shapes differ here. For example, a 1080x1920 view with a 4000x3000 image
                    // gives 90, and a 1920x1080 view with a 3000x4000 image gives 270.
                    if (phonePortrait) {
                        rotateDegrees = 90;
                    } else {
                        rotateDegrees = 270;
                    }
                }
            }
        }
        return rotateDegrees;
    }

    /**
     * rotate the bitmap by the given degrees
     * @param inputBitmap
     * @param rotateDegrees
     * @return
     */

    public static Bitmap rotateBitmap(Bitmap inputBitmap, int rotateDegrees) {
        Matrix mat = new Matrix();
        mat.postRotate(rotateDegrees);
        // Builds a new bitmap and leaves the input as it is. With 90 or 270 degrees the result's
        // width and height are swapped, and filtering is on to smooth the resampled pixels.
        Bitmap rotatedBitmap = Bitmap.createBitmap(inputBitmap, 0, 0, inputBitmap.getWidth(),
                inputBitmap.getHeight(), mat, true);
        return rotatedBitmap;
    }

     /**
     * Delete a file -- that could be internal or external
     * @param context
     * @param fileNamePlusExt
     */

    public static void removeFile(Context context, String fileNamePlusExt) {
        boolean externalFile;
        String externalFilePathNameExt;
        String internalFileNameExt;
        File extFile;

        externalFile = isExternalFile(fileNamePlusExt);
        if (externalFile) {
            externalFilePathNameExt = getExternalFileNamePath(fileNamePlusExt);
            extFile = new File(externalFilePathNameExt);
            // The delete result is ignored, so a missing file passes silently.
            extFile.delete();
        } else {
            internalFileNameExt = getInternalFileName(fileNamePlusExt);
            // Same tag rules as getImageFile, so a name is removed from the same place it was read
            // from.
            context.deleteFile(internalFileNameExt);
        }
    }

}
