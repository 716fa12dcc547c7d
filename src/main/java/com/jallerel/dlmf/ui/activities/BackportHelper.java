/*
 * Declares an empty final class with no fields or methods.
 */
package com.jallerel.dlmf.ui.activities;

public final class BackportHelper {
}
