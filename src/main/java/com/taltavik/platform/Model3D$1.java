package com.taltavik.platform;

import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g3d.loader.G3dModelLoader;

class Model3D$1 implements Runnable {
	@Override
	public void run() {
		owner.model = loader.loadModel(Gdx.files.getFileHandle(path, Files.FileType.Internal));
		owner.loaded = true;
	}
	public G3dModelLoader loader;
	public String path;
	public Model3D owner;
}
