package com.sc.en.bouddhism;

import android.app.Application;

public class OnelittleAngelApplication extends Application {

	public static OnelittleAngelApplication instance;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}
}
