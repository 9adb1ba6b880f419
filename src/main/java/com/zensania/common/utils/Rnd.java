/*
 * Produces integers in a half-open range from a seeded Random, plus time-seeded list shuffling.
 */
package com.zensania.common.utils;

import android.text.format.Time;

import java.util.Collections;
import java.util.List;
import java.util.Random;

public class Rnd {
    private Random random;
    private int min;
    private int max;

    public Rnd() {
        this(0, 0);
    }
    public Rnd(int max) {
        this(0, max);
    }

    public Rnd(int min, int max) {
        // Instances made in the same millisecond produce the same sequence.
        random = new Random(System.currentTimeMillis());
        this.min = min;
        this.max = max;
    }

    public Rnd(Long seed, int min, int max) {
        random = new Random(seed);
        this.min = min;
        this.max = max;
    }

    public int Next() {
        // Returns min up to max minus one, so min 5 and max 10 give 5 to 9; max must exceed min.
        return random.nextInt(max - min) + min;
    }

    public int Next(int max) {
        // The new upper bound is kept for later calls to Next().
        this.max = max;
        return Next();
    }

    public static void shuffle(List<?> a) {
        Collections.shuffle(a, new Random(System.currentTimeMillis()));
    }

    public static long getSeed() {
        Time now = new Time();
        now.setToNow();
        return now.toMillis(false);
    }
}
