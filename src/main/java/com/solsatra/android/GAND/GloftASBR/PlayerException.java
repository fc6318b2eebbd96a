/*
 * Raised when a sound's data cannot be set on the player or the player rejects it.
 */
package com.solsatra.android.GAND.GloftASBR;

public class PlayerException extends Exception
{
    public PlayerException(final String message) {
        super(message);
    }
}
