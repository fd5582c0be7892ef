package com.jallevan.newipc;

public final class BuildConfig {
	public final static boolean DEBUG = true;
}
