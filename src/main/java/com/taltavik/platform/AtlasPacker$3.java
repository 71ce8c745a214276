package com.taltavik.platform;

/**
 * Same steps as AtlasPacker$1: load the pixmap, then set the done flag.
 */
class AtlasPacker$3 implements Runnable {
    public AtlasPacker owner;
    public String fileName;
    public float scale;

    @Override
    public void run() {
        AtlasPacker.loadPixmapFor(this.owner, this.fileName, this.scale);
        AtlasPacker.setPackDone(true);
    }
}
