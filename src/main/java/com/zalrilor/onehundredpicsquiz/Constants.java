/*
 * Declares an empty final class that has no fields or methods.
 */
package com.zalrilor.onehundredpicsquiz;

public final class Constants {
}
