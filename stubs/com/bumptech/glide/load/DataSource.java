// Stand-in for Glide's DataSource, which is not served here: where a loaded resource came from.
package com.bumptech.glide.load;

/**
 * Glide also has cache sources.
 */
public enum DataSource {
    LOCAL,
    REMOTE
}
