/*
 * Static math, parsing, geometry and formatting helpers with no state of their own; they read
 * shared game state from Game, GameManager, CameraController and PolygonMap only in the camera and
 * screen conversions. The edge-chain helpers work as a set: findEndpointIndices picks where an
 * open chain starts, findRowContaining finds the next unvisited edge, and orderHullVertices and
 * buildHullMesh walk the chain by marking used edges with -99. countXCrossings and countYCrossings
 * feed isPolygonInside. rotatedX and rotatedY, and their sin/cos and scaled variants, underlie
 * rotatePoints and the screen-to-world conversions.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.esotericsoftware.spine.Slot;
import com.esotericsoftware.spine.attachments.RegionAttachment;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.gamemanager.collisions.CollisionPoly;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.menu.buttonAction.ButtonAction;
import com.taltavik.newgameproject.menu.buttons.GUIButtonAbstract;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpriteFrame;

import java.text.NumberFormat;

public class Utility {
    public static Point unitDirection(float fromX, float fromY, float toX, float toY) {
        Point point = new Point();
        point.x = toX - fromX;
        point.y = toY - fromY;
        // Coincident points give a length of 0, so both components become NaN (0/0 in float
        // arithmetic).
        float sqrt = (float) Math.sqrt((point.x * point.x) + (point.y * point.y));
        point.x /= sqrt;
        point.y /= sqrt;
        return point;
    }

    public static DictionaryKeyValue parseKeyValueMap(String[] strArr, String str) {
        DictionaryKeyValue<String, String> dictionaryKeyValue = new DictionaryKeyValue<>();
        for (int i = 0; i < strArr.length; i++) {
            // An entry is kept only if the separator splits it into exactly two parts, so "a" and
            // "a=b=c" are dropped when the separator is "="; both key and value are trimmed.
            String[] splitSafe = splitSafe(strArr[i], str);
            if (splitSafe.length == 2) {
                dictionaryKeyValue.put(splitSafe[0].trim(), splitSafe[1].trim());
            }
        }
        return dictionaryKeyValue;
    }

    public static Point unitDirectionBetween(Point point, Point point2) {
        Point point3 = new Point();
        point3.x = point2.x - point.x;
        point3.y = point2.y - point.y;
        // As in unitDirection, equal points give NaN components.
        float sqrt = (float) Math.sqrt((point3.x * point3.x) + (point3.y * point3.y));
        point3.x /= sqrt;
        point3.y /= sqrt;
        return point3;
    }

    public static float[] parseFloats(String[] strArr) {
        float[] fArr = new float[strArr.length];
        for (int i = 0; i < fArr.length; i++) {
            fArr[i] = Float.parseFloat(strArr[i]);
        }
        return fArr;
    }

    public static float distance(float x1, float y1, float x2, float y2) {
        return (float) Math.sqrt(((x1 - x2) * (x1 - x2)) + ((y1 - y2) * (y1 - y2)));
    }

    public static int[] parseIntRange(String str) {
        int[] iArr = new int[2];
        // "max" becomes Integer.MAX_VALUE, so "10-max" yields [10, 2147483647].
        String replace = str.replace("max", "2147483647");
        if (replace.contains("-")) {
            // "3-7" gives [3, 7]; any parts after the second are ignored, so "1-2-3" gives [1, 2].
            String[] split = replace.split("-");
            iArr[0] = Integer.parseInt(split[0].trim());
            iArr[1] = Integer.parseInt(split[1].trim());
        } else {
            // A single number such as "5" becomes the range [5, 5].
            int parseInt = Integer.parseInt(replace.trim());
            iArr[0] = parseInt;
            iArr[1] = parseInt;
        }
        return iArr;
    }

    public static float distanceBetween(Point point, Point point2) {
        return distance(point.x, point.y, point2.x, point2.y);
    }

    public static float[] parseFloatArray(String str) {
        // Brackets and parentheses are removed before splitting on commas, so "(1, 2)" and "[1,2]"
        // parse the same way. An empty string still splits into one empty piece and yields {0}.
        String[] splitSafe = splitSafe(str.replace("(", "").replace(")", "").replace("[", "").replace("]", ""), ",");
        float[] fArr = new float[splitSafe.length];
        for (int i = 0; i < fArr.length; i++) {
            // Blank pieces keep the default 0, so "1,,3" gives {1, 0, 3}.
            if (!splitSafe[i].trim().equalsIgnoreCase("")) {
                fArr[i] = Float.parseFloat(splitSafe[i].trim());
            }
        }
        return fArr;
    }

    public static int closestIndex(float[] fArr, float f) {
        int i = 0;
        // The array must be non-empty. Ties keep the earliest index, because only a strictly
        // smaller distance replaces the current best.
        float abs = Math.abs(f - fArr[0]);
        for (int i2 = 1; i2 < fArr.length; i2++) {
            float abs2 = Math.abs(f - fArr[i2]);
            if (abs2 < abs) {
                abs = abs2;
                i = i2;
            }
        }
        return i;
    }

    public static float[][] parseFloatMatrix(String[] strArr) {
        float[][] fArr = new float[strArr.length][];
        for (int i = 0; i < strArr.length; i++) {
            fArr[i] = parseFloatArray(strArr[i]);
        }
        return fArr;
    }

    // Finds the first two vertex indices that are referenced by exactly one edge.
    public static int[] findEndpointIndices(float[][] fArr) {
        // iArr slots that are never filled stay 0. Vertex ids are tested from 0 to fArr.length
        // inclusive, which is one more id than there are edges, as an open chain needs. The inner
        // loop stops counting once a vertex has a second edge, because only a count of exactly one
        // matters.
        int[] iArr = new int[2];
        int i = 0;
        int i2 = 0;
        do {
            int i3 = 0;
            int i4 = 0;
            while (i4 < fArr.length) {
                float[] fArr2 = fArr[i4];
                if ((fArr2[0] == ((float) i2) || fArr2[1] == ((float) i2)) && (i3 = i3 + 1) > 1) {
                    break;
                }
                i4++;
            }
            if (i3 == 1) {
                iArr[i] = i2;
                i++;
                if (i == 2) {
                    break;
                }
            }
            i2++;
        } while (i2 <= fArr.length);
        return iArr;
    }

    public static void rotatePoints(Point point, Point[] pointArr, float f, Point[] pointArr2) {
        // The rotation basis is computed once by rotating the unit vectors (1,0) and (0,1): x' =
        // dx*cos + dy*sin and y' = -dx*sin + dy*cos. For example, 90 degrees turns the offset
        // (1,0) into (0,-1).
        float rotatedX = rotatedX(0.0f, 0.0f, 1.0f, 0.0f, f);
        float rotatedY = rotatedY(0.0f, 0.0f, 1.0f, 0.0f, f);
        float rotatedX2 = rotatedX(0.0f, 0.0f, 0.0f, 1.0f, f);
        float rotatedY2 = rotatedY(0.0f, 0.0f, 0.0f, 1.0f, f);
        for (int i = 0; i < pointArr.length; i++) {
            // Both offsets are read before anything is written, so pointArr2 may be the same array
            // as pointArr. pointArr2 must hold non-null Points and be at least as long as
            // pointArr.
            float f2 = pointArr[i].x - point.x;
            float f3 = pointArr[i].y - point.y;
            pointArr2[i].x = (f2 * rotatedX) + (f3 * rotatedX2) + point.x;
            pointArr2[i].y = (f2 * rotatedY) + (f3 * rotatedY2) + point.y;
        }
    }

    public static float atanDegrees(float f) {
        return (float) Math.toDegrees(Math.atan(f));
    }

    public static void rotatePointsAroundOrigin(Point[] pointArr, float f, Point[] pointArr2) {
        rotatePoints(Point.ZERO, pointArr, f, pointArr2);
    }

    public static float angleDegrees(float f, float f2) {
        return (float) Math.toDegrees(Math.atan2(f2, f));
    }

    public static float roundToDecimals(float f, int i) {
        int i2 = 10;
        // The scale is 10^i for i >= 1; any i below 2 gives 10.
        for (int i3 = 1; i3 < i; i3++) {
            i2 *= 10;
        }
        float scale = i2;
        float scaled = f * scale;
        // Rounds half up by adding 1 before truncating: 1.236 with i=2 scales to 123.6, its
        // fraction 0.6 adds 1 to give 124.6, which truncates to 124 and returns 1.24. For negative
        // values the fraction is negative, so they are simply truncated toward zero.
        return ((int) (scaled - ((int) scaled) >= 0.5f ? scaled + 1.0f : scaled)) / scale;
    }

    public static float minValue(float[] fArr) {
        float f = fArr[0];
        for (int i = 1; i < fArr.length; i++) {
            f = Math.min(f, fArr[i]);
        }
        return f;
    }

    public static void runOnMainThread(Runnable runnable) {
        // Called on the thread whose id matches GameGDX.mainThreadId, the runnable runs at once.
        // From any other thread, libGDX queues it to run on the render thread before the next
        // frame, so the caller does not wait for it.
        if (Thread.currentThread().getId() == GameGDX.mainThreadId) {
            runnable.run();
        } else {
            Gdx.app.postRunnable(runnable);
        }
    }

    public static float absoluteDifference(float f, float f2) {
        // Gives |f - f2| in every case. With the same sign it is the larger magnitude minus the
        // smaller, so (-3, -5) gives 2. With opposite signs or a zero it is the sum, so (3, -2)
        // gives 5.
        if ((f > 0.0f && f2 > 0.0f) || (f < 0.0f && f2 < 0.0f)) {
            return Math.abs(f) > Math.abs(f2) ? Math.abs(f) - Math.abs(f2) : Math.abs(f2) - Math.abs(f);
        }
        return Math.abs(f) + Math.abs(f2);
    }

    public static boolean isInsideCamera(float f, float f2, float f3, float f4) {
        // When Game.levelAdPending is false, nothing counts as inside.
        if (!Game.levelAdPending) {
            return false;
        }
        float f5 = f3 / 2.0f;
        float f6 = f4 / 2.0f;
        // f and f2 are the box centre and f3 and f4 its size. The box is tested against a
        // rectangle with Game.touchPosition as its minimum corner and Game.dragOffset as its
        // maximum; boxes that only touch an edge still count as inside.
        return (f2 + f6 < Game.touchPosition.y || f2 - f6 > Game.dragOffset.y || f + f5 < Game.touchPosition.x || f - f5 > Game.dragOffset.x) ? false : true;
    }

    public static float[] findRowContaining(float[][] fArr, int i) {
        for (int i2 = 0; i2 < fArr.length; i2++) {
            float[] fArr2 = fArr[i2];
            // Rows whose first column is -99 have already been walked by orderHullVertices or
            // buildHullMesh and are skipped. The returned row is the array's own row, so callers
            // can mark it.
            if ((fArr2[0] == i || fArr2[1] == i) && fArr2[0] != -99.0f) {
                return fArr2;
            }
        }
        return null;
    }

    public static float smootherStep(float f, float f2, float f3) {
        // t is the position of f3 between edges f and f2, clamped to [0,1]. The polynomial 6t^5 -
        // 15t^4 + 10t^3 maps 0 to 0, 0.5 to 0.5 and 1 to 1, with zero slope at both ends.
        float clamp = clamp(0.0f, 1.0f, (f3 - f) / (f2 - f));
        return clamp * clamp * clamp * (clamp * ((6.0f * clamp) - 15.0f) + 10.0f);
    }

    public static float maxOf(float... fArr) {
        // With no arguments the result is -Float.MAX_VALUE. NaN arguments are passed over because
        // every comparison with NaN is false.
        float f = -Float.MAX_VALUE;
        for (float f2 : fArr) {
            if (f2 >= f) {
                f = f2;
            }
        }
        return f;
    }

    public static String[] splitString(String text, String separator) {
        // String.split treats separator as a regex, unlike splitSafe.
        return text.split(separator);
    }

    public static float minOf(float... fArr) {
        // With no arguments the result is Float.MAX_VALUE.
        float f = Float.MAX_VALUE;
        for (float f2 : fArr) {
            if (f2 <= f) {
                f = f2;
            }
        }
        return f;
    }

    public static String[] splitToArrayList(String str, String str2, ArrayList arrayList) {
        while (true) {
            // The separator is matched literally and must be non-empty. Pieces are appended to the
            // caller's list, and the returned array copies the whole list, including any entries
            // it already held.
            int indexOf = str.indexOf(str2);
            if (indexOf != -1) {
                arrayList.add(str.substring(0, indexOf));
                str = str.substring(indexOf + str2.length());
            } else {
                arrayList.add(str);
                String[] strArr = new String[arrayList.size()];
                for (int i = 0; i < strArr.length; i++) {
                    strArr[i] = (String) arrayList.get(i);
                }
                return strArr;
            }
        }
    }

    public static int nearestPointIndex(float[][] fArr, Point point) {
        int i = 0;
        for (int i2 = 0; i2 < fArr.length; i2++) {
            // A point replaces the current best only when strictly nearer, so ties keep the
            // earlier row. An empty array returns 0.
            if (squaredDistanceBetween(point, new Point(fArr[i2][0], fArr[i2][1])) < squaredDistanceBetween(point, new Point(fArr[i][0], fArr[i][1]))) {
                i = i2;
            }
        }
        return i;
    }

    public static String[] splitSafe(String str, String str2) {
        ArrayList arrayList = new ArrayList();
        // null is treated as "", which returns {""}.
        if (str == null) {
            str = "";
        }
        while (true) {
            // Unlike String.split, the separator is literal and empty pieces are kept, trailing
            // ones included: "a,,b," splits on "," into "a", "", "b" and "".
            int indexOf = str.indexOf(str2);
            if (indexOf != -1) {
                arrayList.add(str.substring(0, indexOf));
                str = str.substring(indexOf + str2.length());
            } else {
                arrayList.add(str);
                String[] strArr = new String[arrayList.size()];
                for (int i = 0; i < strArr.length; i++) {
                    strArr[i] = (String) arrayList.get(i);
                }
                return strArr;
            }
        }
    }

    public static float cameraHeight() {
        if (!Game.levelAdPending) {
            return 0.0f;
        }
        // Vertical extent of the rectangle that isInsideCamera tests against, or 0 when
        // Game.levelAdPending is false.
        return Game.dragOffset.y - Game.touchPosition.y;
    }

    public static float addAngles(float f, float f2) {
        // Adding 360 before the modulo keeps sums of at least -360 inside [0, 360): 350 + 20 gives
        // 730 % 360 = 10. Java's % keeps the dividend's sign, so smaller sums stay negative.
        return ((f + f2) + 360.0f) % 360.0f;
    }

    public static int orientation(Point point, Point point2, Point point3) {
        // Cross product of the turns a->b and b->c. 0 means collinear, and 1 and 2 are the two
        // turning directions: (0,0), (0,1), (1,1) gives f = 1 and returns 1.
        float f = ((point2.y - point.y) * (point3.x - point2.x)) - ((point3.y - point2.y) * (point2.x - point.x));
        if (f == 0.0f) {
            return 0;
        }
        return f > 0.0f ? 1 : 2;
    }

    public static int[] resizeIntArray(int[] iArr, int i) {
        // The new array is longer by i. The old elements are copied to the front, and the added
        // slots stay 0 or null.
        int[] iArr2 = new int[iArr.length + i];
        System.arraycopy(iArr, 0, iArr2, 0, iArr.length);
        return iArr2;
    }

    public static Point cameraScreenPoint() {
        // A random point inside the camera rectangle, with each bound truncated to int before it
        // is drawn.
        return new Point(PlatformService.randomIntInRange((int) CameraController.getX(), (int) CameraController.getRight()), PlatformService.randomIntInRange((int) CameraController.getY(), (int) CameraController.getBottom()));
    }

    public static Entity[] resizeEntityArray(Entity[] entityArr, int i) {
        Entity[] entityArr2 = new Entity[entityArr.length + i];
        System.arraycopy(entityArr, 0, entityArr2, 0, entityArr.length);
        return entityArr2;
    }

    public static float rotatedX(float f, float f2, float f3, float f4, float f5) {
        // Rotates (f3, f4) about the pivot (f, f2) by f5 degrees, in the same direction
        // rotatePoints uses; rotatedY is the matching y formula.
        return f + ((f3 - f) * cosDegrees(f5)) + ((f4 - f2) * sinDegrees(f5));
    }

    public static Object[] resizeObjectArray(Object[] objArr, int i) {
        Object[] objArr2 = new Object[objArr.length + i];
        System.arraycopy(objArr, 0, objArr2, 0, objArr.length);
        return objArr2;
    }

    public static float blendX(float f, float f2, float f3, float f4, float f5, float f6) {
        // Same formula as rotatedX, but takes sin (f5) and cos (f6) already computed, so no
        // trigonometry runs per call.
        return f + ((f3 - f) * f6) + ((f4 - f2) * f5);
    }

    public static int[][] resizeIntMatrix(int[][] iArr, int i) {
        // Only the outer array is new; the row arrays are shared with the source.
        int[][] iArr2 = new int[iArr.length + i][];
        System.arraycopy(iArr, 0, iArr2, 0, iArr.length);
        return iArr2;
    }

    public static float rotatedY(float f, float f2, float f3, float f4, float f5) {
        return f2 - ((f3 - f) * sinDegrees(f5)) + ((f4 - f2) * cosDegrees(f5));
    }

    public static SpriteFrame[][] resizeFrameMatrix(SpriteFrame[][] spriteFrameArr, int i) {
        SpriteFrame[][] spriteFrameArr2 = new SpriteFrame[spriteFrameArr.length + i][];
        System.arraycopy(spriteFrameArr, 0, spriteFrameArr2, 0, spriteFrameArr.length);
        return spriteFrameArr2;
    }

    public static float blendY(float f, float f2, float f3, float f4, float f5, float f6) {
        // y counterpart of blendX, with the same argument order: f5 is sin and f6 is cos.
        return f2 - ((f3 - f) * f5) + ((f4 - f2) * f6);
    }

    public static DictionaryKeyValue splitToSet(String str, String str2) {
        // The separator is a regular expression here. Each piece becomes a key with the value 1,
        // so the dictionary works as a set of the pieces.
        String[] split = str.split(str2);
        DictionaryKeyValue dictionaryKeyValue = new DictionaryKeyValue();
        for (int i = 0; i < split.length; i++) {
            dictionaryKeyValue.put(split[i], 1);
        }
        return dictionaryKeyValue;
    }

    public static float scaledRotatedX(float f, float f2, float f3, float f4, float f5, float f6, float f7) {
        // Scales the x offset by f6 and the y offset by f7 before rotating by f5 degrees about (f,
        // f2); screenToWorldX uses this with an angle of 0.
        return f + ((f3 - f) * f6 * cosDegrees(f5)) + ((f4 - f2) * f7 * sinDegrees(f5));
    }

    public static int[] parseInts(String[] strArr) {
        int[] iArr = new int[strArr.length];
        for (int i = 0; i < iArr.length; i++) {
            iArr[i] = Integer.parseInt(strArr[i]);
        }
        return iArr;
    }

    public static float twoScaleX(float f, float f2, float f3, float f4, float f5, float f6, float f7, float f8) {
        // Scaled form of blendX: f5 is sin, f6 is cos, and f7 and f8 scale the x and y offsets.
        // twoScaleXDup returns the same value for the same arguments.
        return f + ((f3 - f) * f7 * f6) + ((f4 - f2) * f8 * f5);
    }

    public static float normalizeAngle(float f) {
        if (f >= 360.0f) {
            // Subtracts whole turns, so 725 becomes 5.
            f -= (int) (f / 360.0f) * 360;
        }
        if (f < 0.0f) {
            // Adds one more whole turn than the quotient gives, so -30 becomes 330. An exact
            // multiple such as -360 lands on 360, which the next check maps to 0.
            f += ((int) ((f / (-360.0f)) + 1.0f)) * 360;
            if (f == 360.0f) {
                return 0.0f;
            }
            return f;
        }
        return f;
    }

    public static float twoScaleXDup(float f, float f2, float f3, float f4, float f5, float f6, float f7, float f8) {
        return f + ((f3 - f) * f7 * f6) + ((f4 - f2) * f8 * f5);
    }

    public static float scaledRotatedY(float f, float f2, float f3, float f4, float f5, float f6, float f7) {
        return f2 - ((f3 - f) * f6 * sinDegrees(f5)) + ((f4 - f2) * f7 * cosDegrees(f5));
    }

    public static float transformY(float f, float f2, float f3, float f4, float f5, float f6, float f7, float f8) {
        // y partner of twoScaleX, with the same argument order; transformYDup returns the same
        // value.
        return f2 - ((f3 - f) * f7 * f5) + ((f4 - f2) * f8 * f6);
    }

    public static String formatCount(int i) {
        // Integer division truncates, so 15432 gives "15K" and 2500000 gives "2M". Values below
        // 10000, negatives included, print in full.
        return i < 10000 ? "" + i : i < 1000000 ? (i / 1000) + "K" : i < 1000000000 ? (i / 1000000) + "M" : (i / 1000000000) + "B";
    }

    public static float transformYDup(float f, float f2, float f3, float f4, float f5, float f6, float f7, float f8) {
        return f2 - ((f3 - f) * f7 * f5) + ((f4 - f2) * f8 * f6);
    }

    public static String formatCountString(String str) {
        float parseFloat = Float.parseFloat(str);
        // Float division keeps the fraction, so "15432" gives "15.432K" and "500" gives "500.0".
        return parseFloat < 10000.0f ? "" + parseFloat : parseFloat < 1000000.0f ? (parseFloat / 1000.0f) + "K" : parseFloat < 1.0E9f ? (parseFloat / 1000000.0f) + "M" : (parseFloat / 1.0E9f) + "B";
    }

    public static float worldToScreenX(float f) {
        // GameManager.screenWidth / 2 is integer division, taken before the camera scale is applied.
        return (GameManager.screenWidth / 2) + ((f - (CameraController.getX() + (CameraController.getWidth() / 2.0f))) * GameManager.camera.getZoom());
    }

    public static String formatCountTrimmed(String str) {
        String formatCountString = formatCountString(str);
        // Strips ".0", so "500.0" becomes "500" and "15.0K" becomes "15K".
        return formatCountString.contains(".0") ? formatCountString.replace(".0", "") : formatCountString;
    }

    public static float worldToScreenY(float f) {
        // The offset from the camera centre is scaled by zoom and added to the screen centre. For
        // example, a screen height of 600, camera y 0, camera height 600 and zoom 2 map world y
        // 400 to 300 + 100*2 = 500.
        return (GameManager.screenHeight / 2) + ((f - (CameraController.getY() + (CameraController.getHeight() / 2.0f))) * GameManager.camera.getZoom());
    }

    public static void applyBitmapToSlot(Slot slot, Bitmap bitmap) {
        // The slot's current attachment must be a RegionAttachment, or the cast throws.
        RegionAttachment regionAttachment = (RegionAttachment) slot.getAttachment();
        TextureRegion region = regionAttachment.getRegion();
        // The attachment's existing TextureRegion is changed in place rather than replaced.
        region.setTexture(bitmap.texture);
        if (bitmap.packing == Bitmap.Packing.NONE) {
            // An unpacked bitmap uses its whole texture, from (0,0) to its width and height.
            region.setRegion(0, 0, bitmap.getWidth(), bitmap.getHeight());
        } else {
            // The packed sprite's flip is cleared before its bounds are copied; this changes the
            // bitmap's own sprite too.
            bitmap.sprite.setFlip(false, false);
            region.setRegion(bitmap.sprite);
        }
        regionAttachment.setRegion(region);
    }

    public static float angleDifference(float f, float f2) {
        // Signed shortest turn from f to f2, in [-180, 180): going from 350 to 10 gives ((-340 %
        // 360) + 540) % 360 - 180 = 20.
        return ((((f2 - f) % 360.0f) + 540.0f) % 360.0f) - 180.0f;
    }

    public static float moveTowards(float f, float f2, float f3) {
        if (f == f2) {
            return f;
        }
        int i = f2 < f ? -1 : 1;
        // Steps by f3 and clamps to the target so it never overshoots: (0, 10, 3) gives 3, and (9,
        // 10, 3) gives 10.
        float f4 = f + (i * f3);
        if (i == 1 && f4 >= f2) {
            return f2;
        }
        if (i != -1 || !(f4 <= f2)) {
            return f4;
        }
        return f2;
    }

    public static int signOf(float f) {
        if (f < 0.0f) {
            return -1;
        }
        return f > 0.0f ? 1 : 0;
    }

    // Walks the edge chain from its left-most endpoint; visited edges are marked with -99.
    public static float[][] orderHullVertices(float[][] fArr, float[][] fArr2) {
        // Output rows not reached by the walk stay {0, 0}.
        float[][] fArr3 = new float[fArr.length][2];
        float[][] fArr4 = new float[fArr2.length][2];
        // The copy is shallow: it shares row arrays with fArr2, so the -99 marks also land in the
        // caller's edge rows.
        System.arraycopy(fArr2, 0, fArr4, 0, fArr2.length);
        int[] findEndpointIndices = findEndpointIndices(fArr4);
        int i = findEndpointIndices[1];
        // Starts from whichever endpoint has the smaller x; on a tie the second endpoint is used.
        if (fArr[findEndpointIndices[0]][0] < fArr[i][0]) {
            i = findEndpointIndices[0];
        }
        for (int i2 = 0; i2 < fArr.length; i2++) {
            fArr3[i2] = fArr[i];
            float[] findRowContaining = findRowContaining(fArr4, i);
            if (findRowContaining == null) {
                return fArr3;
            }
            if (findRowContaining[0] == i) {
                i = (int) findRowContaining[1];
            } else {
                i = (int) findRowContaining[0];
            }
            // Marking column 0 hides this edge from findRowContaining, so the walk moves forward
            // instead of going back along the same edge.
            findRowContaining[0] = -99.0f;
        }
        return fArr3;
    }

    public static int signNonZero(float f) {
        // Zero counts as positive, unlike signOf, which returns 0.
        return f < 0.0f ? -1 : 1;
    }

    public static float sinDegrees(float f) {
        return (float) Math.sin(Math.toRadians(f));
    }

    public static DictionaryKeyValue buildHullMesh(float[][] fArr, float[][] fArr2) {
        // indices[k] is the source vertex id stored at verts[k]; slots after an early stop stay 0.
        int[] iArr = new int[fArr.length];
        float[][] fArr3 = new float[fArr.length][2];
        float[][] fArr4 = new float[fArr2.length][2];
        // As in orderHullVertices, the shallow copy lets the -99 marks reach the caller's edge
        // rows.
        System.arraycopy(fArr2, 0, fArr4, 0, fArr2.length);
        int[] findEndpointIndices = findEndpointIndices(fArr4);
        int i = findEndpointIndices[1];
        if (fArr[findEndpointIndices[0]][0] < fArr[i][0]) {
            i = findEndpointIndices[0];
        }
        for (int i2 = 0; i2 < fArr.length; i2++) {
            fArr3[i2] = fArr[i];
            iArr[i2] = i;
            float[] findRowContaining = findRowContaining(fArr4, i);
            if (findRowContaining == null) {
                break;
            }
            if (findRowContaining[0] == i) {
                i = (int) findRowContaining[1];
            } else {
                i = (int) findRowContaining[0];
            }
            findRowContaining[0] = -99.0f;
        }
        DictionaryKeyValue dictionaryKeyValue = new DictionaryKeyValue();
        // The result holds the "verts" and "indices" arrays in walk order.
        dictionaryKeyValue.put("verts", fArr3);
        dictionaryKeyValue.put("indices", iArr);
        return dictionaryKeyValue;
    }

    // Samples vertical and horizontal lines across the bounds; fails if any line crosses more than four edges.
    public static boolean isPolygonInside(CollisionPoly collisionPoly, int i) {
        float f = collisionPoly.boundsMaxX - collisionPoly.boundsMinX;
        float f2 = collisionPoly.boundsMaxY - collisionPoly.boundsMinY;
        // i is the number of intervals, so i + 1 lines are tested in each direction: a width of
        // 100 with i = 4 tests x at min + 0, 25, 50, 75 and 100.
        float f3 = f / i;
        float f4 = f2 / i;
        for (int i2 = 0; i2 <= i; i2++) {
            if (countXCrossings(collisionPoly, collisionPoly.boundsMinX + (i2 * f3)) > 4) {
                return false;
            }
            if (countYCrossings(collisionPoly, collisionPoly.boundsMinY + (i2 * f4)) > 4) {
                return false;
            }
        }
        return true;
    }

    public static float squaredDistance(float x1, float y1, float x2, float y2) {
        // Squared distance avoids the square root and gives the same order as distance when only
        // comparing.
        float dx = x1 - x2;
        float dy = y1 - y2;
        return (dx * dx) + (dy * dy);
    }

    public static float clamp(float min, float max, float value) {
        // Bounds come first and the value last: clamp(0, 1, 1.5) returns 1.
        if (value < min) {
            return min;
        }
        if (value > max) {
            return max;
        }
        return value;
    }

    public static float squaredDistanceBetween(Point point, Point point2) {
        return squaredDistance(point.x, point.y, point2.x, point2.y);
    }

    public static String[] concatArrays(String[]... strArr) {
        int i = 0;
        for (int i2 = 0; i2 < strArr.length; i2++) {
            i += strArr[i2].length;
        }
        // Inputs are copied in argument order into one array sized to their total length.
        String[] strArr2 = new String[i];
        int i3 = 0;
        for (int i4 = 0; i4 < strArr.length; i4++) {
            System.arraycopy(strArr[i4], 0, strArr2, i3, strArr[i4].length);
            i3 += strArr[i4].length;
        }
        return strArr2;
    }

    public static float screenToWorldX(float f) {
        // With a rotation of 0 this is screenWidth/2 + (f - screenWidth/2)/zoom, plus the
        // PolygonMap camera position. For example, a width of 800, zoom 2 and f = 600 give 400 +
        // 100 = 500 before the camera x is added.
        return scaledRotatedX(GameManager.screenWidth / 2, GameManager.screenHeight / 2, f, 0.0f, 0.0f, 1.0f / GameManager.camera.getZoom(), 1.0f / GameManager.camera.getZoom()) + PolygonMap.getInstance().cameraPosition.x;
    }

    public static String formatWithGrouping(int i) {
        // Grouping follows the default locale, so 1234567 gives "1,234,567" in an English locale.
        NumberFormat numberFormat = NumberFormat.getInstance();
        numberFormat.setGroupingUsed(true);
        return numberFormat.format(i);
    }

    public static float screenToWorldY(float f) {
        // Same as screenToWorldX on the y axis: screenHeight/2 + (f - screenHeight/2)/zoom, plus
        // the camera y.
        return scaledRotatedY(GameManager.screenWidth / 2, GameManager.screenHeight / 2, 0.0f, f, 0.0f, 1.0f / GameManager.camera.getZoom(), 1.0f / GameManager.camera.getZoom()) + PolygonMap.getInstance().cameraPosition.y;
    }

    public static boolean containsIgnoreCase(String text, String part) {
        return text.toUpperCase().contains(part.toUpperCase());
    }

    public static Point lineIntersection(float f, float f2, float f3, float f4, float f5, float f6, float f7, float f8) {
        // Segment A runs from (f, f2) to (f3, f4) and segment B from (f5, f6) to (f7, f8). A zero
        // denominator means the segments are parallel or collinear, and null is returned.
        double d = ((f8 - f6) * (f3 - f)) - ((f7 - f5) * (f4 - f2));
        if (d == 0.0d) {
            return null;
        }
        double d2 = (((f7 - f5) * (f2 - f6)) - ((f8 - f6) * (f - f5))) / d;
        double d3 = (((f3 - f) * (f2 - f6)) - ((f4 - f2) * (f - f5))) / d;
        // The parameters along A and B must both lie in [0, 1] inclusive, so segments that meet at
        // an endpoint still intersect.
        if (d2 < 0.0d || d2 > 1.0d || d3 < 0.0d || d3 > 1.0d) {
            return null;
        }
        return new Point((float) (f + (d2 * (f3 - f))), (float) (f2 + (d2 * (f4 - f2))));
    }

    public static void copyEntries(DictionaryKeyValue dictionaryKeyValue, DictionaryKeyValue dictionaryKeyValue2) {
        // Keys and values are paired by index. Every entry must be a String, or the casts throw.
        Object[] keys = dictionaryKeyValue.keys();
        Object[] values = dictionaryKeyValue.values();
        int length = keys.length;
        for (int i = 0; i < length; i++) {
            dictionaryKeyValue2.put((String) keys[i], (String) values[i]);
        }
    }

    public static Point lineIntersectionPoints(Point point, Point point2, Point point3, Point point4) {
        return lineIntersection(point.x, point.y, point2.x, point2.y, point3.x, point3.y, point4.x, point4.y);
    }

    public static String normalizePath(String str) {
        // Backslashes become slashes, and a slash is added at each end if missing: "a\\b" becomes
        // "/a/b/".
        String replace = str.replace("\\", "/");
        if (!replace.endsWith("/")) {
            replace = replace + "/";
        }
        if (!replace.startsWith("/")) {
            return "/" + replace;
        }
        return replace;
    }

    public static int polygonWinding(float[][] fArr) {
        int length = fArr.length;
        if (length < 3) {
            return 0;
        }
        int i = 0;
        for (int i2 = 0; i2 < length; i2++) {
            int i3 = (i2 + 1) % length;
            int i4 = (i2 + 2) % length;
            // Cross product at each consecutive vertex triple, wrapping around the end. Each
            // triple votes by its sign.
            double f = ((double) ((fArr[i3][0] - fArr[i2][0]) * (fArr[i4][1] - fArr[i3][1]))) - ((fArr[i3][1] - fArr[i2][1]) * (fArr[i4][0] - fArr[i3][0]));
            if (f < 0.0d) {
                i--;
            } else if (f > 0.0d) {
                i++;
            }
        }
        // More positive turns return -1, so the square (0,0), (1,0), (1,1), (0,1) returns -1. More
        // negative turns return 1, and a tie returns 0.
        if (i > 0) {
            return -1;
        }
        return i < 0 ? 1 : 0;
    }

    public static float toRadians(float f) {
        return (float) ((f * 3.141592653589793d) / 180.0d);
    }

    public static boolean entityIntersectsRect(Entity entity, Rect rect) {
        // Strict comparisons, so rectangles that only share an edge do not intersect. top is
        // treated as the smaller y.
        return entity.left < rect.right && entity.right > rect.left && entity.top < rect.bottom && entity.bottom > rect.top;
    }

    public static boolean segmentsIntersect(Point point, Point point2, Point point3, Point point4) {
        int orientation = orientation(point, point2, point3);
        int orientation2 = orientation(point, point2, point4);
        int orientation3 = orientation(point3, point4, point);
        int orientation4 = orientation(point3, point4, point2);
        // The general case: each segment's endpoints lie on opposite sides of the other. The
        // collinear cases count only when the collinear point lies within the other segment's
        // bounding box.
        return (orientation != orientation2 && orientation3 != orientation4) || (orientation == 0 && isWithinBounds(point, point2, point3)) || ((orientation2 == 0 && isWithinBounds(point, point2, point4)) || ((orientation3 == 0 && isWithinBounds(point3, point4, point)) || (orientation4 == 0 && isWithinBounds(point3, point4, point2))));
    }

    public static boolean equalsIgnoreCase2(String str, String str2) {
        return str.toUpperCase().equals(str2.toUpperCase());
    }

    public static ButtonAction[] parseButtonActions(String str, GUIButtonAbstract gUIButtonAbstract) {
        if (str == null || str.equals("")) {
            return new ButtonAction[0];
        }
        // Entries are separated by commas, and each must have the form "x>y", or index 1 is out of
        // range. String.split drops trailing empty entries.
        String[] splitString = splitString(str, ",");
        ButtonAction[] buttonActionArr = new ButtonAction[splitString.length];
        for (int i = 0; i < splitString.length; i++) {
            String[] splitString2 = splitString(splitString[i], ">");
            buttonActionArr[i] = ButtonAction.create(splitString2[0], splitString2[1], gUIButtonAbstract);
        }
        return buttonActionArr;
    }

    public static boolean entityContainsPoint(Entity entity, float x, float y) {
        // Strict on every side, so a point on the border is outside.
        return entity.left < x && entity.right > x && entity.top < y && entity.bottom > y;
    }

    public static double negatedAngle(float f, float f2, float f3, float f4) {
        // Negated atan2 in degrees, in [-180, 180]: from (0,0) to (0,1) this gives -90.
        return -angleDegrees(f3 - f, f4 - f2);
    }

    public static boolean isPointInPolygon(float f, float f2, Point[] pointArr, float f3, float f4) {
        int length = pointArr.length;
        boolean z = false;
        int i = length - 1;
        for (int i2 = 0; i2 < length; i2++) {
            // Ray casting with the vertices shifted by (f3, f4). The half-open y test counts a
            // shared vertex only once, and it fails for horizontal edges, so the division never
            // runs with a zero denominator.
            if (((pointArr[i2].y + f4 <= f2 && f2 < pointArr[i].y + f4) || (pointArr[i].y + f4 <= f2 && f2 < pointArr[i2].y + f4)) && f < (((pointArr[i].x + f3) - (pointArr[i2].x + f3)) * (f2 - (pointArr[i2].y + f4))) / ((pointArr[i].y + f4) - (pointArr[i2].y + f4)) + (pointArr[i2].x + f3)) {
                z = !z;
            }
            i = i2;
        }
        return z;
    }

    public static double angleBetweenPoints(Point point, Point point2) {
        return -angleDegrees(point2.x - point.x, point2.y - point.y);
    }

    public static boolean isWithinBounds(Point point, Point point2, Point point3) {
        // Inclusive bounding-box test; segmentsIntersect uses it only after finding a collinear
        // triple.
        return point3.x <= Math.max(point.x, point2.x) && point3.x >= Math.min(point.x, point2.x) && point3.y <= Math.max(point.y, point2.y) && point3.y >= Math.min(point.y, point2.y);
    }

    public static float placeholderValue(float[] fArr, int i, short[] sArr, int i2) {
        return 0.0f;
    }

    public static float lerp(float from, float to, float t) {
        return from + (t * (to - from));
    }

    public static float angleDistance(float f, float f2) {
        // Unsigned shortest distance, in [0, 180]: 10 and 350 give 340, which becomes 20.
        float abs = Math.abs(f2 - f) % 360.0f;
        if (abs > 180.0f) {
            return 360.0f - abs;
        }
        return abs;
    }

    public static float lerpAngle(float f, float f2, float f3) {
        // Interpolates along the shorter arc and wraps the result: from 350 to 10 at t = 0.5, the
        // arc is 20, so the result is (350 + 10 + 360) % 360 = 0.
        return (f + (f3 * (((((f2 - f) + 360.0f) + 180.0f) % 360.0f) - 180.0f)) + 360.0f) % 360.0f;
    }

    public static float nearestValue(float[] fArr, float f) {
        int i = 0;
        // Same search as closestIndex, but returns the nearest value instead of its index.
        float abs = Math.abs(f - fArr[0]);
        for (int i2 = 1; i2 < fArr.length; i2++) {
            float abs2 = Math.abs(f - fArr[i2]);
            if (abs2 < abs) {
                i = i2;
                abs = abs2;
            }
        }
        return fArr[i];
    }

    public static float applyDeadZone(float f, float f2) {
        // Scales f by (1 - f2), then zeroes magnitudes below 0.3: f = 0.5 with f2 = 0.5 gives
        // 0.25, which becomes 0.
        float lerp = lerp(f, 0.0f, f2);
        return Math.abs(lerp) < 0.3f ? 0.0f : lerp;
    }

    public static int nearestEvenIndex(float[] fArr, float f) {
        int i = 0;
        float abs = Math.abs(f - fArr[0]);
        // Only even indices are compared, as in an interleaved x,y array; the result is always
        // even.
        for (int i2 = 2; i2 < fArr.length; i2 += 2) {
            float abs2 = Math.abs(f - fArr[i2]);
            if (abs2 < abs) {
                i = i2;
                abs = abs2;
            }
        }
        return i;
    }

    public static float average(float f, float f2) {
        return (f + f2) / 2.0f;
    }

    public static int cantorPair(int i, int i2) {
        int i3 = i + i2;
        // Cantor pairing: (1, 2) gives 3*4/2 + 2 = 8. Results stay within int only while i + i2 is
        // at most 46340; beyond that, i3 * (i3 + 1) overflows.
        return ((i3 * (i3 + 1)) / 2) + i2;
    }

    public static Point midpoint(Point[] pointArr) {
        // Only the first two points are used.
        return new Point(average(pointArr[0].x, pointArr[1].x), average(pointArr[0].y, pointArr[1].y));
    }

    // Order-independent pairing: the larger value always comes first.
    public static int symmetricPair(int i, int i2) {
        // (2, 5) and (5, 2) both become cantorPair(5, 2) = 30.
        int i3 = i > i2 ? i : i2;
        return cantorPair(i3, i3 == i ? i2 : i);
    }

    public static int countYCrossings(CollisionPoly collisionPoly, float f) {
        int i = 0;
        int i2 = 0;
        while (true) {
            Point[] pointArr = collisionPoly.vertices;
            if (i >= pointArr.length) {
                return i2;
            }
            Point point = pointArr[i];
            i++;
            // The modulo joins the last vertex back to the first.
            Point point2 = pointArr[i % pointArr.length];
            // Counts edges that strictly cross the horizontal line y = f after adding position[1].
            // An edge with an endpoint exactly on the line is not counted.
            if ((point.y + collisionPoly.position[1] < f && point2.y + collisionPoly.position[1] > f) || (point.y + collisionPoly.position[1] > f && point2.y + collisionPoly.position[1] < f)) {
                i2++;
            }
        }
    }

    public static float cosDegrees(float f) {
        return (float) Math.cos(Math.toRadians(f));
    }

    public static int countXCrossings(CollisionPoly collisionPoly, float f) {
        int i = 0;
        int i2 = 0;
        while (true) {
            Point[] pointArr = collisionPoly.vertices;
            if (i >= pointArr.length) {
                return i2;
            }
            Point point = pointArr[i];
            i++;
            Point point2 = pointArr[i % pointArr.length];
            // Same test as countYCrossings on the vertical line x = f, using position[0].
            if ((point.x + collisionPoly.position[0] < f && point2.x + collisionPoly.position[0] > f) || (point.x + collisionPoly.position[0] > f && point2.x + collisionPoly.position[0] < f)) {
                i2++;
            }
        }
    }
}
