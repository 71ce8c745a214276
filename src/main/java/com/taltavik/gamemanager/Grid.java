/*
 * Splits a rectangular world area into a row-major array of equal cells and files collision
 * polygons and entities into every cell their bounding box overlaps. Each cell is 1.2 times the
 * screen size. addPolygon, addEntity and addEntityToCells clamp or check the bounds, get ids from
 * getCellIdsForBounds and store those ids back on the object. getCellIdsInView and
 * getCellIdsAround share one Rect that they fill from the camera, so they must not run after
 * releaseResources has set it to null.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.debug.Debug;
import com.taltavik.debug.GameError;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.gamemanager.collisions.CollisionPoly;
import com.taltavik.platform.PlatformService;

public class Grid {

    public GridCell[] cells;

    /**
     * Cell size is fixed when the Grid is built: with an 800 by 480 screen, cells are 960 by 576.
     */
    public int cellWidth = (int) (GameManager.screenWidth * 1.2f);
    public int cellHeight = (int) (GameManager.screenHeight * 1.2f);
    public int rows = 1;
    public int columns = 1;
    public float originX;
    public float originY;
    public float height;
    public float width;
    public boolean busy = false;
    public Rect rect = new Rect();

    public Grid(float x, float y, float pWidth, float pHeight) {
        originX = x;
        originY = y;
        height = pHeight;
        width = pWidth;

        float cols = pWidth / cellWidth;
        float rws = pHeight / cellHeight;

        // Ceiling keeps a partial last row or column. A 3000 wide area with 960 wide cells needs
        // 3.125 columns, so it gets 4.
        rows = (int) Math.ceil(rws);
        columns = (int) Math.ceil(cols);

        // Cells are laid out row by row, so the cell at column c and row r has index c + r *
        // columns.
        cells = new GridCell[rows * columns];

        for (int i = 0; i < cells.length; i++) {
            cells[i] = new GridCell(i, columns, cellWidth, cellHeight, originX, originY);
        }
    }

    public void releaseResources() {
        // The busy flag makes a nested call during release return at once, so nothing is freed
        // twice.
        if (busy) {
            return;
        }
        busy = true;
        cells = null;
        if (rect != null) {
            rect.finishUpdate();
        }
        rect = null;
        busy = false;
    }

    /**
     * Clamps the polygon's bounds to one unit inside the grid so that every corner maps to an
     * existing cell. The clamping changes the polygon itself, and the resulting ids are kept in
     * p.cellIndices.
     */
    public void addPolygon(CollisionPoly p) {
        if (p.boundsMinX < originX) {
            p.boundsMinX = originX + 1;
        }
        if (p.boundsMaxX > originX + width) {
            p.boundsMaxX = originX + width - 1;
        }

        if (p.boundsMinY < originY) {
            p.boundsMinY = originY + 1;
        }
        if (p.boundsMaxY > originY + height) {
            p.boundsMaxY = originY + height - 1;
        }
        int[] arr = getCellIdsForBounds(p.boundsMinX, p.boundsMaxX, p.boundsMinY, p.boundsMaxY);
        p.cellIndices = arr;
        int l = arr.length;
        for (int i = 0; i < l; i++) {
            if (arr[i] < 0) {
                continue;
            }

            cells[arr[i]].addPolygon(p);
        }
    }


    /**
     * Uses the same clamping as addPolygon, applied to the entity's edges. If a cell throws while
     * adding, the entity is logged and marked for removal. The remaining ids are still tried, and
     * cellID is still set.
     */
    public void addEntity(Entity e) {
        if (e.left < originX) {
            e.left = originX + 1;
        }
        if (e.right > originX + width) {
            e.right = originX + width - 1;
        }

        if (e.top < originY) {
            e.top = originY + 1;
        }
        if (e.bottom > originY + height) {
            e.bottom = originY + height - 1;
        }
        int[] arr = getCellIdsForBounds(e.left, e.right, e.top, e.bottom);

        for (int i = 0; i < arr.length; i++) {
            try {

                if (arr[i] < 0) {
                    continue;
                }

                cells[arr[i]].addEntity(e);

            } catch (Exception ex) {
                Debug.logInfo("Not inside grid Name " + e.name);
                e.setRemove(true);
            }
        }
        e.cellID = arr;
    }

    /**
     * Unlike addEntity this does not clamp. Ids outside 0 to cells.length - 1 are skipped, so an
     * entity partly outside the grid lands only in the cells it really overlaps.
     */
    public void addEntityToCells(Entity e) {
        // Stays empty if building the id array runs out of memory, which leaves the entity in no
        // cell.
        int[] arr = new int[0];

        try {
            arr = getCellIdsForBounds(e.left, e.right, e.top, e.bottom);

        } catch (OutOfMemoryError ex) {
            Debug.logInfo("getCellIDForPolygon ERROR: " + e);
            GameError.logDebug("BoundingBox possibly missing: " + e + ", " + e.animation.skeleton.skeleton.getData().getName() + ", anim: " + PlatformService.getStringByHash(e.animation.currentAnimation));

            ex.printStackTrace();
        }
        // cellID is set before the shouldAddGameObjectToCell check, so an entity that is not filed
        // still carries the ids of the cells it overlaps.
        e.cellID = arr;
        if (!e.shouldAddGameObjectToCell()) {
            return;
        }
        for (int i = 0; i < arr.length; i++) {
            if (arr[i] < 0 || arr[i] >= cells.length) {
                continue;
            }
            cells[arr[i]].addGameObject(e);
        }
    }

    /**
     * Moves e to the cells its current bounds overlap: PolygonMap.updateGridCell takes it out of
     * its old cells, then addEntityToCells adds it again.
     */
    public void updateCell(Entity e) {
        PolygonMap.getInstance().updateGridCell(e);
        addEntityToCells(e);
    }

    /**
     * Records in e.cellID the cells that e's bounds overlap, without adding e to them.
     */
    public void assignCells(Entity e) {
        e.cellID = getCellIdsForBounds(e.left, e.right, e.top, e.bottom);
    }

    /**
     * Empties each cell's lookup tables but keeps the cells array, unlike releaseResources.
     */
    public void deallocate() {
        for (int i = 0; i < cells.length; i++) {
            cells[i].deallocate();
        }
    }

    /**
     * Takes the camera bounds and passes x and y to the shared rect's setScale. It then returns
     * the cells that the resulting rectangle covers.
     */
    public int[] getCellIdsAround(float x, float y) {
        CameraController.copyBoundsTo(rect);

        rect.setScale(x, y);

        int[] arr = getCellIdsForBounds(rect.getLeft(), rect.getRight(), rect.getTop(), rect.getBottom());

        return arr;
    }

    public GridCell getCell(int index) {
        return cells[index];
    }

    /**
     * The int cast truncates toward zero, so a point up to one cell left of or above the origin
     * still gets column or row 0. A point farther out gets a negative value. Example with origin
     * 0, 960 by 576 cells and 4 columns: point (1000, 600) gives column 1, row 1, index 5.
     */
    public int getCellIndex(float px, float py) {

        int x = (int) ((px - originX) / cellWidth);
        int y = (int) ((py - originY) / cellHeight);

        int index = x + (y * columns);
        return index;
    }

    /**
     * Only three corners are needed. The column span comes from the two top corners and the row
     * span from the left edge.
     */
    public int[] getCellIdsForBounds(float left, float right, float top, float bottom) {
        int lefttop = getCellIndex(left, top);
        int leftbottom = getCellIndex(left, bottom);
        int righttop = getCellIndex(right, top);

        // Returns a single id when the box fits in one cell, which skips the array building below.
        if (lefttop == leftbottom && leftbottom == righttop) {
            int[] arr0 = {lefttop};
            return arr0;
        }

        // Example with 10 columns, lefttop 12, righttop 14 and leftbottom 32: 3 columns by 3 rows
        // gives 9 ids.
        int totalColumns = Math.abs(lefttop - righttop) + 1;
        // Row count comes from the index gap divided by columns: 32 - 12 = 20, 20 / 10 = 2, plus 1
        // gives 3 rows.
        int totalRows = Math.abs(lefttop - leftbottom) / columns + 1;
        int[] arr = new int[totalColumns * totalRows];


        int count = 0;
        int k = 0;
        int temp = lefttop;
        // each column contributes its top cell followed by the cells below it
        do {
            // Ids come out column by column: for the example, 12, 22, 32, 13, 23, 33, 14, 24, 34.
            arr[count++] = temp;

            int t = temp;
            for (int j = 1; j < totalRows; j++) {
                t += columns;
                arr[count++] = t;
            }

            temp++;
        } while (++k < totalColumns);

        return arr;
    }

    /**
     * Returns the cells under the current camera bounds, which are first copied into the shared
     * rect.
     */
    public int[] getCellIdsInView() {
        CameraController.copyBoundsTo(rect);

        int[] arr = getCellIdsForBounds(rect.getLeft(), rect.getRight(), rect.getTop(), rect.getBottom());

        return arr;

    }

    public boolean isValidCellIndex(int index) {
        return index > 0 && index < cells.length;
    }

    /**
     * Draws every cell's outline relative to cameraPos.
     */
    public void drawCells(PolygonSpriteBatch pb, Point cameraPos) {
        for (int i = 0; i < cells.length; i++) {
            cells[i].drawBounds(pb, cameraPos);
        }
    }

}
