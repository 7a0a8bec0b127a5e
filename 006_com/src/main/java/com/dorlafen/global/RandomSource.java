package com.dorlafen.global;

import java.util.Random;

/** The random numbers the connections draw from, one generator for all of them. */
public final class RandomSource {
	private static final Random RANDOM = new Random();

	private RandomSource() {
	}

	public static long nextLong() {
		return RANDOM.nextLong();
	}
}
