/*
 * Pins rules of three utility classes. For SplitChinese.splitString, the result must be a
 * byte-limited prefix that keeps whole characters. For FileUtils, the name and code readers must
 * stay aligned, files must be overwritten whole, and drafts must not be truncated. For
 * GoogleMap.GetDistance, the tests fix its unit and argument order.
 */
package com.evmeria.ccb.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.util.List;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UtilsRulesTest {

    private static int utf8(String s) {
        return s.getBytes(StandardCharsets.UTF_8).length;
    }

    @Test
    public void splitKeepsWholeCharactersWithinTheByteLimit() {
        // The byte widths are 1 + 3 + 4 (a surrogate pair) + 1 + 3, 12 in all, so the loop tries
        // every limit from 0 to 12.
        String s = "a中😀b文";
        for (int max = 0; max <= utf8(s); max++) {
            String p = SplitChinese.splitString(s, max);
            // For max 5, "a中" takes 4 bytes and adding the emoji would make 8, so the result must
            // be "a中".
            assertTrue(s.startsWith(p) && utf8(p) <= max);
            // A round trip through UTF-8 changes the string if the cut fell inside the surrogate
            // pair.
            assertEquals(p, new String(p.getBytes(StandardCharsets.UTF_8), StandardCharsets.UTF_8));
            if (p.length() < s.length()) {
                // p is a prefix of s, so its length indexes s; taking one more code point must
                // overflow the limit, which proves the prefix is the longest possible.
                assertTrue(utf8(s.substring(0, s.offsetByCodePoints(p.length(), 1))) > max);
            }
        }
    }

    @Test
    public void assetNamesAndCodesAreIndexAligned() {
        Context context = RuntimeEnvironment.getApplication();
        List<String> names = FileUtils.readName(context, "guojia.txt");
        List<String> codes = FileUtils.readCode(context, "guojia.txt");
        assertEquals(names.size(), codes.size());
        // Entry 9 of each list belongs to the same row of the asset, so the lists are aligned.
        assertEquals("中国", names.get(9));
        assertEquals("CHN", codes.get(9));
        // A missing asset yields an empty list rather than an exception.
        assertEquals(0, FileUtils.readName(context, "none.txt").size());
    }

    @Test
    public void filesOverwriteAndDraftsAreNotTruncated() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("", FileUtils.readFileData(context, "home.txt"));
        FileUtils.writeFileData(context, "home.txt", "5_8_17_7");
        // The second write replaces the first: "5_8_17_7" then "7_16" leaves "7_16".
        FileUtils.writeFileData(context, "home.txt", "7_16");
        assertEquals("7_16", FileUtils.readFileData(context, "home.txt"));
        assertEquals("", FileUtils.readFile(context, "/ccb/jsondata/", "a.json"));
        FileUtils.writeFile(context, "/ccb/jsondata/", "a.json", "{\"A\":\"中\"}");
        // createFile on a file that already exists must keep its content.
        FileUtils.createFile(context, "/ccb/jsondata/", "a.json");
        assertEquals("{\"A\":\"中\"}", FileUtils.readFile(context, "/ccb/jsondata/", "a.json"));
    }

    @Test
    public void distanceIsInMetresWithLatitudeFirst() {
        // The arguments are latitude then longitude for each point: one degree of longitude at the
        // equator is about 111 319 m, and at latitude 60 the cosine of 0.5 halves that to about 55
        // 660 m.
        assertEquals(111319, GoogleMap.GetDistance(0, 0, 0, 1), 50);
        assertEquals(55660, GoogleMap.GetDistance(60, 0, 60, 1), 100);
    }
}
