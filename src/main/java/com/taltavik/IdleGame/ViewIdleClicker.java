/*
 * Runs a small idle clicker on static game state: currency, production rate, a win flag and a tick
 * count, which the nested Generator reads and spends through the static accessors. A reset happens
 * only in initGame, reached from onPointerUp; it rebuilds three generators and the list that
 * updateLogic, renderGame and onTouchDragged walk. Each logic tick sums every generator's rate
 * into both collected and currency until collected reaches 690, which sets won. Purchases come
 * from touch drags over a generator's button and are refused once won is set.
 */
package com.taltavik.IdleGame;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.taltavik.gamemanager.GUIObject;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.PlatformService;

/**
 * View to demonstrate an idle clicker game.
 */
public class ViewIdleClicker extends GameView {
    /**
     * Rebuilt in initGame from generatorsByName, so its order follows that dictionary's keys
     * rather than each generator's id.
     */
    public ArrayList<Generator> generators;
    public DictionaryKeyValue generatorsByName;

    /**
     * Static so Generator can read and spend it; a reset sets it to 1, which affords exactly one
     * Chicken at its base cost of 1.
     */
    public static float currency = 1;
    public static float productionRate = 0;
    public static boolean won = false;
    public static long ticks = 0; // number of logic updates until the game was won
    /**
     * Unlike currency, purchases never lower it, so progress toward the 690 win threshold is not
     * undone by spending.
     */
    public float collected = 0;

    public static float getCurrency() {
        return currency;
    }

    public static float spendCurrency(float val) {
        currency -= val;
        return currency;
    }

    public static boolean isWon() {
        return won;
    }

    private void initGame() {
        // Putting the same three keys again replaces the previous Generator objects, so every
        // reset starts all levels at 0.
        generatorsByName.put("Chicken", new Generator(0, "Chicken", 1, 0.1f, 1.07f));
        generatorsByName.put("Goat", new Generator(1, "Goat", 100, 10, 1.09f));
        generatorsByName.put("Cow", new Generator(2, "Cow", 1000, 100, 1.1f));

        // Cleared before refilling so repeated resets do not append duplicate generators.
        generators.clear();


        collected = 1;
        currency = 1;
        productionRate = 0;
        won = false;
        ticks = 0;

        Object[] keys = generatorsByName.keys();
        for (int i = 0; i < keys.length; i++) {
            generators.add((Generator) generatorsByName.get((String) keys[i]));
        }
    }

    @Override
    public void initialize() {

    }

    @Override
    public void updateGame() {

    }

    @Override
    public void updateLogic() {
        // Once collected reaches 690, ticks and both totals stop changing and won stays true until
        // the next reset.
        if (collected < 690) {
            ticks++;
            productionRate = 0;
            // The rate is recomputed from current levels each tick, e.g. Chicken level 2 plus Goat
            // level 1 gives 0.2 + 10 = 10.2.
            for (int i = 0; i < generators.size(); i++) {
                productionRate += generators.get(i).getRate();
            }

            collected += productionRate;
            currency += productionRate;
        } else {
            won = true;
        }
    }

    @Override
    public void renderGame(PolygonSpriteBatch g, float alpha) {
        if (won) {
            // Positions are scaled by GameManager.screenWidth and GameManager.screenHeight as the horizontal
            // and vertical factors, as used throughout this view.
            Bitmap.drawText(g, "You have won the game in " + ticks + " Ticks", GameManager.screenWidth * .15f, GameManager.screenHeight * .15f);
        }

        Bitmap.drawText(g, "IDLE GAME 690", GameManager.screenWidth * .25f, GameManager.screenHeight * .1f);

        Bitmap.drawText(g, "Collected Till now " + collected, GameManager.screenWidth * .25f, GameManager.screenHeight * .25f);
        Bitmap.drawText(g, "Current Currency " + currency, GameManager.screenWidth * .25f, GameManager.screenHeight * .28f);
        Bitmap.drawText(g, "Current Production Rate " + productionRate, GameManager.screenWidth * .25f, GameManager.screenHeight * .31f);

        for (int i = 0; i < generators.size(); i++) {
            // Buttons sit in one row at y 650, with x at 150, 360 and 570 for three generators.
            generators.get(i).render(g, 150 + i * 210, 650);
        }
    }


    @Override
    public void unloadResources() {

    }


    @Override
    public void renderUI(PolygonSpriteBatch g) {

    }

    @Override
    public void onTextInput(int id, String payload) {

    }

    @Override
    public void onCommand(int param1, int param2, String[] stringParts) {

    }

    @Override
    public void onPointerDown(int x, int y) {

    }

    @Override
    public void onPointerUp(int x, int y) {
        // Only a release at exactly x 172 restarts the game; y is ignored.
        if (x == 172)
            initGame();
    }

    @Override
    public void onPointerMoved(int x, int y) {

    }

    @Override
    public void deallocate() {

    }

    @Override
    public void render3D(ModelBatch g) {

    }

    @Override
    public void onTouchDown(int pointer, int x, int y) {

    }

    @Override
    public void onTouchDragged(int pointer, int x, int y) {
        // Each drag event over a button attempts a purchase, so one drag can buy several levels
        // while currency lasts.
        for (int i = 0; i < generators.size(); i++) {
            generators.get(i).onTouch(x, y);
        }
    }

    @Override
    public void onTouchUp(int pointer, int x, int y) {

    }

    public static class Generator {
        public int level = 0;
        public float baseCost;
        public float baseRate;
        public float costGrowth;
        public float multiplier = 1;
        public GUIObject button;

        public Generator(int id, String name, float cost, float rate, float costGrowth) {
            this.baseCost = cost;
            this.baseRate = rate;
            this.costGrowth = costGrowth;
            button = GUIObject.createTextScaled(id, name, 0, 0, 200, 100, 1);
        }

        public int getLevel() {
            return level;
        }


        public float getRate() {
            // Zero until the first purchase; multiplier stays 1 in this code.
            return baseRate * level * multiplier;
        }

        public float getCost() {
            // Cost grows geometrically per level, e.g. Goat at level 2 costs 100 * 1.09^2 =
            // 118.81.
            return (float) (baseCost * Math.pow(costGrowth, level));
        }


        public void onTouch(int x, int y) {

            if (button.contains(x, y) && !isWon()) {
                buy();
            }
        }

        public void render(PolygonSpriteBatch g, float x, float y) {

            // Green backing once owned, yellow while level is 0.
            if (getLevel() > 0) {
                // The backing is placed from the button's position before setPosition below moves
                // it to this frame's x and y.
                Bitmap.drawPixel(g, button.getX2() - (button.width / 2.0f), button.getY2() - (button.height / 2.0f), button.width, button.height, 0, 255, 0, 255);
            } else {
                Bitmap.drawPixel(g, button.getX2() - (button.width / 2.0f), button.getY2() - (button.height / 2.0f), button.width, button.height, 255, 255, 0, 255);
            }
            button.setPosition(x, y);
            button.draw(g);
            Bitmap.drawText(g, "Active " + getLevel(), x - (button.width / 2.0f), y + button.height);
            Bitmap.drawText(g, getCost() + "", x - (button.width / 2.0f), y + 2 * button.height);

        }

        public void buy() {
            // Equal cost and currency still allows the purchase, leaving currency at 0.
            if (getCost() > getCurrency()) {
                PlatformService.showInfoDialog("Andha", "Paise kam hai bahi thodi der ruk");
            } else {
                spendCurrency(getCost());
                level++;
            }
        }
    }
}
