package com.taltavik.newgameproject;

public class ConfigrationAttributes {
    public ConfigrationAttributes(String path) {
    }
}
