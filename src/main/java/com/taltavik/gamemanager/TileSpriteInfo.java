package com.taltavik.gamemanager;

public class TileSpriteInfo {
	public int tileId;// Tile index OR Number
	/**
	 * Callers must set position before toString, or it throws.
	 */
	public Point position; // x, y position of TILE Top!Left Corner

	@Override
	public String toString() {
		return "TileID :" + tileId + ", Position:" + position.x + "," + position.y;
	}
}
