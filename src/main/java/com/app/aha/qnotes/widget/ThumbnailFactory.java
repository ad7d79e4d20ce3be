/*
 * Renders a note page at the display's full size in portrait shape, and optionally scales the
 * result down to a fixed thumbnail size. When the display is not taller than wide, its sides are
 * swapped and the page's coordinates are recalculated for that portrait size before drawing.
 * Widget thumbnails are scaled only below Honeycomb, while big thumbnails are always scaled.
 */
package com.app.aha.qnotes.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Build;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import org.tallatix.drawlib.components.NotePage;

public class ThumbnailFactory {
    public static final int THUMBNAIL_WIDTH = 42;
    public static final int THUMBNAIL_HEIGHT = 72;
    public static final double THUMBNAIL_LINE_PERCENT = 0.12;
    public static final int BIG_THUMBNAIL_WIDTH = 148;
    public static final int BIG_THUMBNAIL_HEIGHT = 268;
    public static final double BIG_THUMBNAIL_LINE_PERCENT = 0.4;

    public static Bitmap createWidgetThumbNailBitmap(Context c, NotePage page) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            return createThumbNailBitmap(c, page, THUMBNAIL_WIDTH, THUMBNAIL_HEIGHT, false);
        } else {
            return createThumbNailBitmap(c, page, THUMBNAIL_WIDTH, THUMBNAIL_HEIGHT, true);
        }
    }

    public static Bitmap createBigThumbNailBitmap(Context c, NotePage page) {
        return createThumbNailBitmap(c, page, BIG_THUMBNAIL_WIDTH, BIG_THUMBNAIL_HEIGHT, true);
    }

    public static Bitmap createThumbNailBitmap(Context c, NotePage page, int tWidth, int tHeight, boolean scale) {
        WindowManager wm = (WindowManager)c.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Rect sizeRect = new Rect();
        display.getRectSize(sizeRect);
        int width = Math.abs(sizeRect.width());
        int height = Math.abs(sizeRect.height());

        // create a bitmap to hold the current screen width, ensure its "portrait" orientation
        int screenWidth, screenHeight;
        // For example, a 1280x800 display gives screenWidth 800 and screenHeight 1280. A square
        // display also takes the swapping branch.
        if (height>width) {
            screenWidth = width;
            screenHeight = height;
        } else {
            screenWidth = height;
            screenHeight = width;
            int currRotation = display.getRotation();

            int newRotation;
            // A wide display at rotation 0 or 180 is passed as ROTATION_270; one at 90 or 270 is
            // passed as ROTATION_0.
            if (currRotation == Surface.ROTATION_0 || currRotation == Surface.ROTATION_180) {
                newRotation = Surface.ROTATION_270;
            } else {
                newRotation = Surface.ROTATION_0;
            }
            // The caller's page object keeps these portrait coordinates after the call returns.
            page.recalcCoords(screenWidth, screenHeight, newRotation);
        }
        Bitmap bkImage = page.createNotePageBitmap(c, screenWidth, screenHeight, 0, 0, false);

        if (scale) {
            // The aspect ratio is not preserved: an 800x1280 render becomes exactly tWidth by
            // tHeight, such as 148x268, with filtering.
            bkImage = Bitmap.createScaledBitmap(bkImage, tWidth, tHeight, true);
        }

        return bkImage;
    }
}
