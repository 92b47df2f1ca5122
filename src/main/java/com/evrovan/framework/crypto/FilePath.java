package com.evrovan.framework.crypto;

import android.text.TextUtils;

import java.io.File;

/**
 * Simple class to represent file system paths with some convenience join methods.
 */
public final class FilePath {
    /**
     * Remove all trailing separators from the given string, keeping the first character.
     *
     * @param value
     * @return The updated string, or null if it was empty
     */
    private static String trimTrailingSeparators(String value) {
        if (TextUtils.isEmpty(value)) {
            return null;
        }

        int length = value.length();
        int i = length - 1;

        // Stopping at index 1 keeps a lone root: "/" stays "/", and "a//" becomes "a" with '/' as
        // separator.
        while (i >= 1 && value.charAt(i) == File.separatorChar) {
            i--;
        }

        if (i != (length - 1)) {
            value = value.substring(0, i + 1);
        }

        return value;
    }

    /**
     * Remove all leading separators from the given string
     *
     * @param value
     * @return The updated string
     */
    private static String trimLeadingSeparators(String value) {
        if (TextUtils.isEmpty(value)) {
            return value;
        }

        int length = value.length() - 1;
        int i = 0;

        while (i <= length && value.charAt(i) == File.separatorChar) {
            i++;
        }

        if (i == 0) {
            return value;
        } else {
            // A string made only of separators gives null; "//a" gives "a".
            return (i > length) ? null : value.substring(i);
        }
    }

    private String path;

    /**
     * Create a path from the given string, dropping trailing separators.
     *
     * @param path The path to use.
     */
    public FilePath(String path) {
        // path is null for null or empty input.
        this.path = trimTrailingSeparators(path);
    }

    /**
     * Determine if the path is null/empty.
     */
    public boolean isEmpty() {
        return TextUtils.isEmpty(path);
    }

    /**
     * Get the raw path as a string.
     */
    public String getPath() {
        return path;
    }

    /**
     * Resolve the given path to this path object.
     *
     * @param other
     * @return A new resolved path object
     */
    public FilePath resolve(FilePath other) {
        // Returns this when other is null, empty or only separators, and other itself, possibly
        // null, when this path is empty. "/data/" resolved with "/x" gives "/data/x".
        FilePath newPath = this;

        if (!isEmpty()) {
            if (other != null && !other.isEmpty()) {
                // Leading separators are dropped so the join does not double the separator.
                other = new FilePath(trimLeadingSeparators(other.path));

                if (!other.isEmpty()) {
                    newPath = new FilePath(String.format("%s%c%s", path, File.separatorChar, other.path));
                }
            }
        } else {
            newPath = other;
        }

        return newPath;
    }

    /**
     * Resolve the given name to the current path.
     *
     * @param name
     * @return A new resolved path object.
     */
    public FilePath resolveName(String name) {
        return resolve(new FilePath(name));
    }

    /**
     * Static helper to join two paths using the system separator.
     *
     * @param base
     * @param name
     * @return A new resolved path object.
     */
    public static FilePath join(String base, String name) {
        // join("a/", "/b") gives "a/b" when the separator is '/'.
        return new FilePath(base).resolveName(name);
    }

    /**
     * Static helper to join two paths using the system separator.
     *
     * @param base
     * @param name
     * @return The new path as a string
     */
    public static String joinPath(String base, String name) {
        return join(base, name).getPath();
    }
}
