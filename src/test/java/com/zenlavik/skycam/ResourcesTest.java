/*
 * Checks that the app's code and resources agree. Every R.type.name written in the main Java
 * sources must resolve to a field of the generated R class, and every layout file must inflate to
 * at least one view. Both tests read from paths relative to the working directory (src/main/java
 * and src/main/res/layout), so they must run from the module's folder.
 */
package com.zenlavik.skycam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.constraint.ConstraintLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.zenlavik.skycam.mian.live.LivePlayerActivity;


import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

    @After
    public void tearDown() throws Exception {
        AppStart.forget();
    }

    /** R.type.name as the app's code writes it; android.R.* is left out. */
    private static final Pattern REFERENCE = Pattern.compile("(?<![\\w.])R\\.(\\w+)\\.(\\w+)");

    private static String sources() throws IOException {
        // Files.walk holds directory handles open, hence try-with-resources. An IOException inside
        // the lambda is rethrown unchecked because map cannot throw a checked exception.
        try (Stream<Path> files = Files.walk(Paths.get("src/main/java"))) {
            return files.filter(p -> p.toString().endsWith(".java")).map(p -> {
                try {
                    return new String(Files.readAllBytes(p), StandardCharsets.UTF_8);
                } catch (IOException e) {
                    throw new RuntimeException(e);
                }
            }).collect(Collectors.joining("\n"));
        }
    }

    @Test
    public void everyResourceTheCodeNamesIsInR() throws Exception {
        List<String> missing = new ArrayList<>();
        // For "android.R.id.home" the lookbehind rejects the match, because R follows a dot. For
        // "R.string.share", group 1 is "string" and group 2 is "share".
        Matcher m = REFERENCE.matcher(sources());
        while (m.find()) {
            try {
                // The nested class is looked up as R$string and the field by name. Each failure is
                // collected rather than thrown, so one run reports every unresolved reference.
                Class.forName("com.zenlavik.skycam.R$" + m.group(1)).getField(m.group(2));
            } catch (ClassNotFoundException | NoSuchFieldException e) {
                missing.add(m.group());
            }
        }
        // Comparing with an empty list makes the failure message print all collected references at
        // once.
        assertEquals(new ArrayList<String>(), missing);
    }

    @Test
    public void everyLayoutInflates() throws Exception {
        // PlayerPanel is made only inside the live view, whose activity it takes as its context.
        AppCompatActivity activity = Robolectric.buildActivity(LivePlayerActivity.class).get();
        LayoutInflater inflater = activity.getLayoutInflater();
        // The layout id is found in R.layout by the file name without ".xml". Attaching to a real
        // parent gives every layout root LayoutParams, and a <merge> root can inflate only with a
        // parent and attachToRoot true. The child count then catches a layout that inflates to
        // nothing.
        for (File xml : new File("src/main/res/layout").listFiles()) {
            String name = xml.getName().replace(".xml", "");
            ViewGroup parent = new ConstraintLayout(activity);
            inflater.inflate(R.layout.class.getField(name).getInt(null), parent, true);
            assertTrue(name, parent.getChildCount() > 0);
        }
    }
}
