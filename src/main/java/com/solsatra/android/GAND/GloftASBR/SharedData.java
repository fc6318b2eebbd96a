/*
 * The type of Actor.sharedData, a field nothing reads or writes.
 */
package com.solsatra.android.GAND.GloftASBR;

public class SharedData
{
}
