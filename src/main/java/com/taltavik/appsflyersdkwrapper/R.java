package com.taltavik.appsflyersdkwrapper;

public final class R {
}
