/*
 * Loads sprite frames described in a ".sprites" text file and cut from the ".png" atlas with the
 * same base path, and releases their bitmaps again. loadFrames counts the "<spr" tags, then for
 * each one reads attributes in a fixed order, crops the frame's image out of the atlas and records
 * its trim values; every frame of one load shares the same atlas bitmap. The dispose helpers
 * release each frame's cropped image and atlas bitmap and clear both references, for a flat array
 * or an array of arrays.
 */
package com.taltavik.platform;

import java.io.IOException;

/*
 * SpriteFrame stores a sprite frame cut from an atlas bitmap together with its trim information.
 */
public class SpriteFrame {
	public Bitmap image;
	public int trimX, trimY, trimWidth, trimHeight;
	public Bitmap atlasBitmap;
	public static ArrayList frameCache = new ArrayList();
	
	/**
	 * Each element must be a SpriteFrame; fields already cleared are skipped, so running this
	 * twice on the same frames disposes nothing the second time.
	 */
	public static void disposeFrames(Object[] frames) {
        SpriteFrame frame;
        Object[] apFrames = frames;
        for (int length = apFrames.length, i = 0; i < length; i++) {
            frame = (SpriteFrame) apFrames[i];

            Bitmap bitmap = frame.image;
            if (bitmap != null) {
                bitmap.dispose();
                frame.image = null;
            }

            bitmap = frame.atlasBitmap;
            if (bitmap != null) {
                bitmap.dispose();
                frame.atlasBitmap = null;
            }
        }
    }

    /**
     * Same per-frame release as disposeFrames, applied to each inner array in turn.
     */
    public static void disposeFrameGroups(Object[][] frameGroups) {
        for (Object[] frames : frameGroups) {
            SpriteFrame frame;
            Object[] apFrames = frames;
            for (int length = apFrames.length, i = 0; i < length; i++) {
                frame = (SpriteFrame) apFrames[i];

                Bitmap bitmap = frame.image;
                if (bitmap != null) {
                    bitmap.dispose();
                    frame.image = null;
                }

                bitmap = frame.atlasBitmap;
                if (bitmap != null) {
                    bitmap.dispose();
                    frame.atlasBitmap = null;
                }
            }
        }
    }


    public static SpriteFrame[] loadFrames(String framesPath) throws IOException {
        /*
         * Count how many "<spr" tags the sprites file contains
         */
        if (framesPath.endsWith("/"))
            framesPath = framesPath.substring(0, framesPath.length() - 1);
        String spriteString = LoadResources.readFileAsString(framesPath + ".sprites");
        int spriteCount = 0;
        int currentIndex = 0;
        while (true) {
            // Starting at currentIndex + 1 moves past the previous match so each tag is counted
            // once.
            currentIndex = spriteString.indexOf("<spr", currentIndex + 1);
            if (currentIndex == -1) {
                break;
            }

            spriteCount++;
        }
        SpriteFrame[] spriteFrames = new SpriteFrame[spriteCount];

        // Read the sprites
        Bitmap image = new Bitmap((framesPath + ".png"));
        int ocurNo = 0;

        for (int i = 0; i < spriteCount; i++) {
            SpriteFrame spriteFrame = spriteFrames[i] = new SpriteFrame();
            spriteFrame.atlasBitmap = image;
            // Attributes are looked up in the fixed order name, x, y, w, h, fx, fy, fw, fh, each
            // search starting at the previous value, so for <spr name="a" x="0" y="4" w="16"
            // h="16" fx="1" fy="2" fw="18" fh="20"/> x is read as 0 and not confused with fx.
            ocurNo = spriteString.indexOf("<spr", ocurNo);
            int nameIndices[] = setStartEndIndices(spriteString, "name=\"", ocurNo);
            String name = spriteString.substring(nameIndices[0], nameIndices[1]);
            int[] xAtlasIndices = setStartEndIndices(spriteString, "x=\"", nameIndices[0]);
            int xAtlas = Integer.parseInt(spriteString.substring(xAtlasIndices[0], xAtlasIndices[1]));
            int[] yAtlasIndices = setStartEndIndices(spriteString, "y=\"", xAtlasIndices[0]);
            int yAtlas = Integer.parseInt(spriteString.substring(yAtlasIndices[0], yAtlasIndices[1]));
            int[] widindices = setStartEndIndices(spriteString, "w=\"", yAtlasIndices[0]);
            int width = Integer.parseInt(spriteString.substring(widindices[0], widindices[1]));
            int[] heightIndices = setStartEndIndices(spriteString, "h=\"", widindices[0]);
            int height = Integer.parseInt(spriteString.substring(heightIndices[0], heightIndices[1]));
            int[] fxIndices = setStartEndIndices(spriteString, "fx=\"", heightIndices[0]);
            spriteFrame.trimX = Integer.parseInt((spriteString.substring(fxIndices[0], fxIndices[1])));
            int[] fyIndices = setStartEndIndices(spriteString, "fy=\"", fxIndices[0]);
            spriteFrame.trimY = Integer.parseInt(spriteString.substring(fyIndices[0], fyIndices[1]));
            int[] fwIndices = setStartEndIndices(spriteString, "fw=\"", fyIndices[0]);
            spriteFrame.trimWidth = Integer.parseInt(spriteString.substring(fwIndices[0], fwIndices[1]));
            int[] fhIndices = setStartEndIndices(spriteString, "fh=\"", fwIndices[0]);
            spriteFrame.trimHeight = Integer.parseInt(spriteString.substring(fhIndices[0], fhIndices[1]));
            // The next tag search resumes after this frame's fh value.
            ocurNo = fhIndices[1];
            // The frame image is the w by h region at (x, y) of the atlas; fx, fy, fw and fh are
            // only stored as trim values.
            spriteFrame.image = Bitmap.cloneWithOffset(image, xAtlas, yAtlas, width, height);
            // The frame name is appended to the image path, e.g. ".../hero.png/a" for a frame
            // named "a".
            spriteFrame.image.path = spriteFrame.image.path + "/" + name;

        }

        return spriteFrames;
    }

    /**
     * Returns the start and end of the value after nameConstant, e.g. for x=" in x="12" the two
     * indices bracket 12, excluding both quotes.
     */
    private static int[] setStartEndIndices(String spriteString, String nameConstant, int ocurNo) {
        int startIndex = spriteString.indexOf(nameConstant, ocurNo) + nameConstant.length();
        int endIndex = spriteString.indexOf("\"", startIndex);
        return new int[]{startIndex, endIndex};
    }
}
