/*
 * Holds two constant int tables for classes that implement it.
 */
package com.solsatra.android.GAND.GloftASBR;

interface ValueTables
{
    public static final int[] actionStates = { 16, 15, 7, 17, 9, 8, 5, 14, 10, 33 };
    public static final int[] attackValues = { 10, 20, 20, 40, 35, 70 };
}
