/*
 * A single shared Observable whose noyifyHttp sets the changed flag first, because notifyObservers
 * skips observers otherwise, and then broadcasts the code as an Integer.
 */
package com.milelio.threadpool.http;

import java.util.Observable;

public class HttpObservable extends Observable {

	private static HttpObservable instance;

	private HttpObservable() {
	}

	public static HttpObservable getInstance() {
		if (instance == null) {
			instance = new HttpObservable();
		}
		return instance;
	}

	public void noyifyHttp(int code) {
		setChanged();
		notifyObservers(code);
	}

}
