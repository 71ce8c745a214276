package com.alnevel.gdx.controllers;

public final class BuildConfig {
}
