package com.taltavik.platform;

/**
 * Loads a pixmap, then raises the shared done flag so a waiting caller can go on.
 */
class AtlasPacker$1 implements Runnable {
    public AtlasPacker owner;
    public String fileName;
    public float scale;

    @Override
    public void run() {
        AtlasPacker.loadPixmapFor(this.owner, this.fileName, this.scale);
        AtlasPacker.setPackDone(true);
    }
}
