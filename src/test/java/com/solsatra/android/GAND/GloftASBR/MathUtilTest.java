/*
 * Checks the angle table, its inverse and the random range: the table reads as 256 times the
 * cosine and repeats every full turn, atan2 recovers each table angle within one step, and
 * randomRange includes both its ends.
 */
package com.solsatra.android.GAND.GloftASBR;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MathUtilTest
{
    @Test
    public void theAngleTableIs256TimesTheCosineAndWraps() {
        assertEquals(256, MathUtil.sin(0));
        assertEquals(0, MathUtil.sin(MathUtil.angleQuarter));
        assertEquals(-256, MathUtil.sin(MathUtil.angleFull / 2));
        assertEquals(MathUtil.sin(MathUtil.angleFull - 30), MathUtil.sin(-30));
        assertEquals(MathUtil.sin(30), MathUtil.sin(30 + 2 * MathUtil.angleFull));
    }

    @Test
    public void atan2GivesBackTheAngleOfTheTablesPointOverAFullTurn() {
        for (int a = 0; a < MathUtil.angleFull; ++a) {
            // Both coordinates come from the one table, the second shifted by a quarter turn.
            final int back = MathUtil.atan2(MathUtil.sin(a), MathUtil.sin(MathUtil.angleQuarter - a));
            assertTrue("atan2 range at " + a, back >= 0 && back < MathUtil.angleFull);
            int difference = Math.abs(back - a);
            // Taking the shorter way round counts a return of angleFull - 1 for angle 0 as one
            // step off.
            difference = Math.min(difference, MathUtil.angleFull - difference);
            assertTrue("angle " + a + " came back as " + back, difference <= 1);
        }
    }

    @Test
    public void randomRangeStaysWithinItsEndsAndReachesBoth() {
        boolean low = false;
        boolean high = false;
        // With 13 possible values, 2000 draws make missing either end very unlikely.
        for (int i = 0; i < 2000; ++i) {
            final int value = MathUtil.randomRange(-6, 6);
            assertTrue("out of range: " + value, value >= -6 && value <= 6);
            low |= value == -6;
            high |= value == 6;
        }
        assertTrue(low && high);
        // Equal ends leave exactly one possible value.
        assertEquals(5, MathUtil.randomRange(5, 5));
    }
}
