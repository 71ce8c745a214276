/*
 * Holds one promo slot's placement, size, ad type, click link and campaign, and makes sure its
 * asset files exist on disk. initializeFiles maps each listed name to a file in the promo
 * directory by its last path segment. Names starting with "assets/" are copied from bundled assets
 * and all others are downloaded. The resulting files array is where the widget later finds the
 * thumbnail, frame and video.
 */
package com.taltavik.riextensions.admanager.promoanims;

import com.taltavik.riextensions.utilities.Debug;
import com.taltavik.riextensions.utilities.Utility;

import java.io.File;

import org.json.JSONArray;

public class PromoSpot {
	public String spotId;
	public int positionX;
	public int positionY;
	public float offsetX;
	public float offsetY;
	public int width;
	public int height;
	public boolean loaded = false;
	public AdType adType;

	public String clickUrl;
	public String campaignId;

	public File[] files;

	public enum AdType {
		TRANSPARENT_WEB_VIEW,
		SCROLLABLE,
	}

	public PromoSpot(String spotId, int positionX, int positionY) {
		this.spotId = spotId;
		this.positionX = positionX;
		this.positionY = positionY;

		this.adType = AdType.TRANSPARENT_WEB_VIEW;
	}

	public final void log(String message) {
		Debug.log("<<Promo Spot>> " + message);
	}

	/**
	 * Returns true only if every listed file exists afterwards. The first failed copy or download,
	 * or any thrown exception, returns false and leaves files partly filled. For example,
	 * "assets/promo/frame.png" becomes dirPath + "/frame.png".
	 */
	public boolean initializeFiles(JSONArray filesArray) {
		Debug.log("PromoSpot >> initalizeFiles");

		try {

			String dirPath = PromoAnimationManager.promoDir;
			if (dirPath == null) dirPath = PromoAnimationManager.getPromoDir("promoAnim");
			new File(dirPath);

			this.files = new File[filesArray.length()];
			for (int j = 0; j < filesArray.length(); j++) {
				String assetName = filesArray.getString(j);

				String filePath = dirPath + "/";
				filePath += assetName.substring(assetName.lastIndexOf('/') + 1);

				File file = new File(filePath);
				this.files[j] = file;

				// A file that already exists under that name is reused as is and is not copied or
				// downloaded again.
				if (file.exists()) continue;

				if (assetName.startsWith("assets/")) {
					if (!Utility.copyAssetFile(assetName, filePath)) {
						log("Failed to copy file " + assetName);
						return false;
					}
				}

				else if (!Utility.downloadFile(assetName, filePath)) {
					log("Failed to download file " + assetName);
					return false;
				}

			}

			for (File file : files) {
				if (!file.exists()) return false;
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;
	}

	@Override
	public String toString() {
		return "PromoSpot{" +
				"spotID='" + spotId + '\'' +
				", positionX=" + positionX +
				", positionY=" + positionY +
				'}';
	}
}
