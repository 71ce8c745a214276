package com.taltavik;

public class GameMode {
    public GameMode(int modeId) {
    }
}
