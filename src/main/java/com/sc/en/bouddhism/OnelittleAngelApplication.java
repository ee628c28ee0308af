package com.sc.en.bouddhism;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import api.ContentApi;
import app.container.Component;
import di.DependencyModule;

public class OnelittleAngelApplication extends Application {

	public static OnelittleAngelApplication instance;

	private Component component;
	private ContentApi api;
	private boolean detailsEnabled;

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		// Set before onCreate, so code running while the app is created can already reach
		// instance.
		instance = this;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		initialize();
	}

	@Override
	public void onTerminate() {
		// Once the component is nulled, hasComponent reports false and initialize would build a
		// new one.
		component.release();
		component = null;
		super.onTerminate();
	}

	/** Makes the services usable, also from a background service with no screen. */
	public void initialize() {
		// A second call keeps the existing component and api.
		if (component == null) {
			component = DependencyModule.provideServiceContainer(this);
			api = new ContentApi();
			// A fresh install starts in the app's own colour until one is chosen in the settings.
			if (!getPreferences().contains("darkerRgb")) {
				component.getSettingsRepository().saveColor(getColor(R.color.colorPrimaryDark));
			}
		}
	}

	public boolean hasComponent() {
		return component != null;
	}

	public Component getComponent() {
		return component;
	}

	public ContentApi getApi() {
		return api;
	}

	public SharedPreferences getPreferences() {
		return getSharedPreferences("SharedPreferences", Context.MODE_PRIVATE);
	}

	/** Reads again the settings kept in memory: whether the details pages are shown. */
	public void refreshSettings() {
		// Shown unless the preference says otherwise. Until this runs, detailsEnabled is false.
		detailsEnabled = getPreferences().getBoolean("details_enabled", true);
	}

	public boolean isDetailsEnabled() {
		return detailsEnabled;
	}

	/** Called when the home page compares the stored day with today: clears DateChangedReceiver's reload mark. */
	public void refreshDate() {
		getPreferences().edit().remove("reload_home_page").apply();
	}

	public boolean isNetworkAvailable() {
		NetworkInfo info = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		// No active network, or one that is not connected, counts as unavailable.
		return info != null && info.isConnected();
	}
}
