/*
 * Checks the helpers in utils: the Gzip round trip, the range of Rnd and its bound-replacing Next,
 * line joining in IOUtils, and asset reading in FileUtils.
 */
package com.zensania.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zensania.funstories.AppTest;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.util.HashSet;
import java.util.Set;

public class UtilsTest extends AppTest {
    @Test
    public void gzipGivesBackTheTextItWasGiven() throws Exception {
        // Mixes \n and \r\n, non-ASCII characters and a long run of one letter, so both the
        // compression and the string encoding are exercised.
        String text = "a\nb\r\n— ещё\n" + "x".repeat(200);
        assertEquals(text, Gzip.decompressToString(Gzip.compressToString(text)));
    }

    @Test
    public void rndStaysInItsRangeAndNextReplacesTheBound() {
        // Seeded with 7 over 2 to 5: two hundred draws give exactly 2, 3 and 4, so the upper bound
        // is never returned.
        Rnd rnd = new Rnd(7L, 2, 5);
        Set<Integer> seen = new HashSet<>();
        for (int i = 0; i < 200; i++) seen.add(rnd.Next());
        assertEquals(Set.of(2, 3, 4), seen);

        // Next(3) draws from 2 to 3, which can only give 2, and keeps 3 as the bound; every later
        // Next therefore gives 2.
        assertEquals(2, rnd.Next(3));
        for (int i = 0; i < 20; i++) assertEquals(2, rnd.Next());
    }

    @Test
    public void readersJoinLinesAndGiveEmptyForAMissingAsset() {
        // Line breaks, \r\n included, are dropped rather than kept.
        assertEquals("onetwothree", IOUtils.toString(
                new ByteArrayInputStream("one\ntwo\r\nthree\n".getBytes())));
        // A missing asset gives an empty string instead of an exception.
        assertEquals("", FileUtils.GetString(app, "db/missing.txt"));
        assertTrue(FileUtils.GetString(app, "db/db_main.s3db").startsWith("SQLite format 3"));
    }
}
