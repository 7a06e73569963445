package com.ralbera.cardboo;

public final class BuildConfig { public final static boolean DEBUG = true; }
