/*
 * The type of Actor.controller, a field nothing reads or writes.
 */
package com.solsatra.android.GAND.GloftASBR;

public class Controller
{
}
