package com.taltavik.ext_gamemanager;

public class BitmapCacher {
}
