package com.selnora.companion.gui.util;

import java.util.List;
import java.util.Locale;

public final class PlayerNameCompletion {

    private PlayerNameCompletion() {}

    /**
     * Given a typed prefix and a candidate name list, return the remainder of the first candidate that
     * starts with the prefix (case-insensitive, exact matches skipped), or null if no match.
     */
    public static String bestCompletion(String typed, List<String> candidates) {
        if (typed == null || typed.isEmpty() || candidates == null) {
            return null;
        }

        String lowerTyped = typed.toLowerCase(Locale.ROOT);
        for (String candidate : candidates) {
            if (candidate == null) {
                continue;
            }

            String lowerCandidate = candidate.toLowerCase(Locale.ROOT);
            // An exact match is skipped so a fully typed name gives no empty completion.
            if (lowerCandidate.equals(lowerTyped)) {
                continue;
            }

            if (lowerCandidate.startsWith(lowerTyped)) {
                // Returns only the untyped tail with the candidate's casing. For example, "st"
                // against "Steve" gives "eve". Candidate order decides between matches.
                return candidate.substring(typed.length());
            }
        }

        return null;
    }
}
