/*
 * Serializable wrapper around a city name; toString returns the name so list widgets can show it
 * directly.
 */
package com.teltalio.model;

import java.io.Serializable;

/**
 * 城市(属于某个Province)
 */
public class City implements Serializable {

	private String name;

	public City(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	@Override
	public String toString() {
		return name;
	}
}
