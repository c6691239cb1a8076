package com.galleto.timesuite.utils;

import java.awt.Color;
import java.io.File;
import java.io.IOException;

public class TimeSuiteUtils {

    public static final Color WM_GREEN = new Color(0, 153, 68);

    /**
     * Creates an empty file at the path when none is there yet.
     */
    public static void createUnlessFileExists(String path) throws IOException {
        // Returns false without error when the file exists; a missing parent folder makes it throw
        // IOException.
        new File(path).createNewFile();
    }

    /**
     * The text followed by spaces up to the length; longer text is kept whole, null reads as "".
     */
    public static String padWithTrailingSpaces(String text, int length) {
        // ("ab", 5) gives "ab" followed by three spaces.
        return String.format("%-" + length + "s", text == null ? "" : text);
    }

    /**
     * Rounds to cents.
     */
    public static double roundDouble(double value) {
        // Halves round up: 3.14159 gives 3.14, and 1.236 gives 1.24.
        return Math.round(value * 100) / 100.0;
    }
}
