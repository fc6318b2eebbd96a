/*
 * Starts the game either the way Android does, through GameActivity under Robolectric, or by
 * calling onStart on a GameMidlet whose app properties are stubbed. It then checks the static
 * engine and the blood flag that startup sets. reset clears GameMidlet.screen and
 * GameEngine.hasBlood so each test begins with no engine built.
 */
package com.solsatra.android.GAND.GloftASBR;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.ViewGroup;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class GameMidletTest
{
    @Before
    public void reset() {
        GameMidlet.screen = null;
        GameEngine.hasBlood = false;
    }

    private static ScreenListener shown(final Activity activity) {
        final ViewGroup content = activity.findViewById(android.R.id.content);
        // The engine on screen is read from the ScreenView that Display placed as the first child
        // of the content view.
        return ((Display.ScreenView)content.getChildAt(0)).screen;
    }

    private static GameMidlet midletWith(final String hasBlood) {
        return new GameMidlet() {
            @Override
            public String getAppProperty(final String key) {
                // Every other property reads as null, as if it were missing.
                return "HAS-BLOOD".equals(key) ? hasBlood : null;
            }
        };
    }

    @Test
    public void firstStartBuildsTheEngineAndShowsIt() {
        final ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class).setup();
        final GameEngine engine = GameMidlet.screen;
        assertNotNull(engine);
        assertSame(engine, shown(controller.get()));
        assertTrue("midlet.properties ships HAS-BLOOD=1", GameEngine.hasBlood);
        assertTrue("the engine loads the font", GameEngine.font.charWidth('A') > 0);
    }

    @Test
    public void secondStartShowsTheSameEngineAgain() {
        // The first activity goes through pause and resume before a second one is built, and the
        // static screen carries over to that second activity.
        Robolectric.buildActivity(GameActivity.class).setup().pause().resume();
        final GameEngine engine = GameMidlet.screen;
        final ActivityController<GameActivity> second = Robolectric.buildActivity(GameActivity.class).setup();
        assertSame(engine, GameMidlet.screen);
        assertSame(engine, shown(second.get()));
    }

    @Test
    public void bloodIsOffWhenHasBloodIsZeroOrMissing() {
        AppContext.setContext(Robolectric.buildActivity(GameActivity.class).create().get());
        // Clearing screen before each onStart makes it build a new engine, so each property value
        // is read afresh.
        GameMidlet.screen = null;
        midletWith("0").onStart();
        assertFalse(GameEngine.hasBlood);
        GameMidlet.screen = null;
        // This is set to true first, so a missing property has to switch blood off rather than
        // leave the false from the previous run.
        GameEngine.hasBlood = true;
        midletWith(null).onStart();
        assertFalse(GameEngine.hasBlood);
        GameMidlet.screen = null;
        midletWith("1").onStart();
        assertTrue(GameEngine.hasBlood);
    }
}
