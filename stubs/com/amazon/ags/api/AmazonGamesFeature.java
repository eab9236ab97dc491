// Stand-in for the Amazon GameCircle features that a client is asked for.
package com.amazon.ags.api;

public enum AmazonGamesFeature {
    Achievements
}
