package com.taltavik.Firebasesdkwrapper;

public final class R {
}
