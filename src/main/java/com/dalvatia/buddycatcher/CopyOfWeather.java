/*
 * Plain data holder of an int icon and an int progress value, read by CopyOfWeatherAdapter rows.
 */
package com.dalvatia.buddycatcher;

public class CopyOfWeather {
	public int icon;
	public int progress;

	public CopyOfWeather() {
		super();
	}

	
	public CopyOfWeather(int icon, int progress) {
		super();
		this.icon = icon;
		this.progress = progress;
	}
	
}
