/*
 * Scans every XML file under src/main/res for ids declared with @+id/ or as id items. It then
 * checks that ViewId has a public static field of each name holding the same number as R.id. The
 * path is relative, so the test depends on running from the module directory.
 */
package com.pelralor.prilodgenie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.junit.Test;

/** Every id that the resources declare has ViewId's number in R. */
public class ViewIdTest {
    @Test
    public void declaredIdsKeepViewIdNumbers() throws IOException, ReflectiveOperationException {
        // Group 1 captures names written as @+id/ and group 2 names from id item entries; only one
        // of them is set in each match.
        Pattern declared = Pattern.compile("@\\+id/(\\w+)|<item type=\"id\" name=\"(\\w+)\"");
        // A TreeSet drops repeats, since one id may be declared in several files, and visits the
        // names in sorted order.
        Set<String> names = new TreeSet<>();
        try (Stream<Path> files = Files.walk(Paths.get("src/main/res"))) {
            for (Path file : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".xml"))::iterator) {
                Matcher matcher = declared.matcher(new String(Files.readAllBytes(file), "UTF-8"));
                while (matcher.find()) {
                    names.add(matcher.group(1) != null ? matcher.group(1) : matcher.group(2));
                }
            }
        }
        // Fails when no files or no matches were found, which would otherwise let the loop below
        // pass without checking anything.
        assertTrue(names.contains("playButton") && names.contains("gameFragment"));
        for (String name : names) {
            // getInt(null) reads a static field. A name missing from ViewId throws
            // NoSuchFieldException, which fails the test.
            assertEquals(name, ViewId.class.getField(name).getInt(null), R.id.class.getField(name).getInt(null));
        }
    }
}
