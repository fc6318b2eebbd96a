/*
 * The start command (see README): opens GameActivity under Robolectric with native graphics, runs
 * the number of frames given by -Dframes, printing a line a frame (frame, level, engine state,
 * the player's position and animation state, the state and health of the actors whose uids
 * -Dwatch lists), and writes the screen to the PNG file given by
 * -Dpng. -Dkeys gives steps to play, each KEYS:frames (see play()); the step's keys go down at its
 * start and up at its end as KeyEvents to the game's View, a touch as MotionEvents; the -Dframes
 * frames run after the steps with no key. -Dlevel starts at that level instead of level 0.
 * -Dsave names a file that keeps the game's save file between runs: copied into the app's files
 * directory (a new one each run) before the start, and back out after the run.
 * Robolectric's MediaPlayer plays only the data it has media info for: acceptWavSounds()
 * gives it that for WAV files, the format of the game's sounds.
 */
package com.solsatra.android.GAND.GloftASBR;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import java.io.FileInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class Launch
{
    /** Names a file given to MediaPlayer by its format tag (bytes 8..11, WAVE for a WAV file). */
    static void acceptWavSounds() {
        DataSource.setFileDescriptorTransform((fd, offset) -> {
            final byte[] head = new byte[12];
            try {
                new FileInputStream(fd).read(head);
            }
            catch (Exception ex) {}
            return new String(head, 8, 4, StandardCharsets.ISO_8859_1);
        });
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("WAVE"), new ShadowMediaPlayer.MediaInfo(100, 0));
    }

    /** The key code of a key name: LEFT, RIGHT, UP, DOWN, FIRE, 0 to 9, SOFT, BACK. */
    static int keyCode(final String name) {
        switch (name) {
            case "LEFT": return KeyEvent.KEYCODE_DPAD_LEFT;
            case "RIGHT": return KeyEvent.KEYCODE_DPAD_RIGHT;
            case "UP": return KeyEvent.KEYCODE_DPAD_UP;
            case "DOWN": return KeyEvent.KEYCODE_DPAD_DOWN;
            case "FIRE": return KeyEvent.KEYCODE_DPAD_CENTER;
            case "SOFT": return KeyEvent.KEYCODE_SOFT_LEFT;
            case "BACK": return KeyEvent.KEYCODE_BACK;
            default:
                if (name.length() == 1 && name.charAt(0) >= '0' && name.charAt(0) <= '9') {
                    return KeyEvent.KEYCODE_0 + name.charAt(0) - '0';
                }
                throw new IllegalArgumentException("unknown key " + name);
        }
    }

    /** Sends a key event of this action to the game's View, as the window would. */
    static void sendKey(final View view, final int action, final int code) {
        final long now = SystemClock.uptimeMillis();
        view.dispatchKeyEvent(new KeyEvent(now, now, action, code, 0));
    }

    /** Holds the key down on the game's View for n frames. */
    static void hold(final View view, final int code, final int n) {
        Launch.sendKey(view, KeyEvent.ACTION_DOWN, code);
        Launch.frames(n);
        Launch.sendKey(view, KeyEvent.ACTION_UP, code);
    }

    /** Sends a touch event of this action at (x, y) of the 800x480 screen to the game's View. */
    static void sendTouch(final View view, final int action, final int x, final int y) {
        final long now = SystemClock.uptimeMillis();
        final MotionEvent event = MotionEvent.obtain(now, now, action,
                x * view.getWidth() / (float)Display.WIDTH, y * view.getHeight() / (float)Display.HEIGHT, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** The game's View: the content view that Display put in. */
    static View gameView(final ActivityController<GameActivity> controller) {
        return ((android.view.ViewGroup)controller.get().findViewById(android.R.id.content)).getChildAt(0);
    }

    /** The window's view, drawn each frame as the device draws it (the hit cooldown counts drawn frames). */
    static View root;
    static Canvas canvas;

    /** Starts the game anew in this test JVM (no screen, state or keys kept) and gives its View. */
    static View start() {
        GameMidlet.screen = null;
        GameEngine.pendingState = -1;
        GameEngine.physicalKeys = 0;
        GameEngine.resetKeys();
        return Launch.gameView(Robolectric.buildActivity(GameActivity.class).setup());
    }

    /** Runs n frames of the game's loop on the main Looper. */
    static void frames(final int n) {
        for (int i = 0; i < n; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(GameEngine.FRAME_TIME));
        }
    }

    /** Runs one frame, draws it and prints its line. */
    static void step(final String keys) {
        Launch.frames(1);
        Launch.root.draw(Launch.canvas);
        final Player player = GameEngine.player;
        System.out.println("frame " + GameEngine.frameCount + " level " + GameEngine.levelIndex + " state " + GameEngine.gameState
                + (player == null ? " no player" : " player " + player.posX + "," + player.posY + " state " + player.state
                + " health " + (Player.playerStats == null ? 0 : Player.playerStats[1]) + " mode " + Player.actionMode
                + (GameEngine.isKeypadMode() ? "" : " touch") + (GameEngine.levelTypes[GameEngine.levelIndex] == 3 ? " air " + GameEngine.airLevel : "")
                + (Actor.chargeActive ? " charge " + Actor.chargeLevel : "")
                + (GameEngine.isBusy() ? " script " + GameEngine.currentActor.attachedId + " tick " + GameEngine.currentActor.scriptTick + " camera " + GameEngine.cameraX : "")
                + (GameEngine.boss != null ? " boss " + GameEngine.boss.state + "/" + GameEngine.boss.health + " mode " + Actor.gameMode : "")
                + (GameEngine.type21Actor != null ? " boss21 phase " + Actor.bossPhase + " health " + GameEngine.type21Actor.health : "")) + Launch.near(player) + (keys.isEmpty() ? "" : " keys " + keys) + Launch.watched());
    }

    /** The actors of -Dwatch (uids, comma-separated): " | uid state S health H at X,Y" each, or "gone". */
    static String watched() {
        String out = "";
        for (final String uid : System.getProperty("watch", "").split(",")) {
            final Actor actor = uid.isEmpty() ? null : GameEngine.findActor(Integer.parseInt(uid));
            out += uid.isEmpty() ? "" : " | " + uid + (actor == null ? " gone" : " state " + actor.state + " health " + actor.health + " at " + actor.posX + "," + actor.posY);
        }
        return out + (Player.carriedObject != null ? " carried " + Player.carriedObject.uid : "");
    }

    /** The nearest other actor within 120 px of the player, as " near kind/uid state health", or "". */
    static String near(final Player player) {
        Actor best = null;
        for (int i = 0; player != null && i < GameEngine.actorCount; i++) {
            final Actor a = GameEngine.actors[i];
            if (a != null && a != player && Math.abs(a.posX - player.posX) < 120 && Math.abs(a.posY - player.posY) < 120
                    && (best == null || Math.abs(a.posX - player.posX) < Math.abs(best.posX - player.posX))) {
                best = a;
            }
        }
        return best == null ? "" : " near " + best.kind + "/" + best.uid + " " + best.state + " " + best.health;
    }

    /**
     * Plays the steps of -Dkeys, space-separated: KEYS:frames holds the keys (names joined by +,
     * or WAIT for none) for that many frames; TOUCH:x,y:frames holds a touch at (x, y).
     */
    static void play(final ActivityController<GameActivity> controller, final String keys) {
        final View view = Launch.gameView(controller);
        for (final String item : keys.trim().split("\\s+")) {
            if (item.isEmpty()) {
                continue;
            }
            final String[] parts = item.split(":");
            final int frames = Integer.parseInt(parts[parts.length - 1]);
            if (parts[0].equals("TOUCH")) {
                final String[] at = parts[1].split(",");
                final int x = Integer.parseInt(at[0]);
                final int y = Integer.parseInt(at[1]);
                Launch.sendTouch(view, MotionEvent.ACTION_DOWN, x, y);
                for (int i = 0; i < frames; ++i) {
                    Launch.step(item);
                }
                Launch.sendTouch(view, MotionEvent.ACTION_UP, x, y);
                continue;
            }
            final List<Integer> codes = new ArrayList<>();
            if (!parts[0].equals("WAIT")) {
                for (final String name : parts[0].split("\\+")) {
                    codes.add(Launch.keyCode(name));
                }
            }
            for (final int code : codes) {
                Launch.sendKey(view, KeyEvent.ACTION_DOWN, code);
            }
            for (int i = 0; i < frames; ++i) {
                Launch.step(item);
            }
            for (final int code : codes) {
                Launch.sendKey(view, KeyEvent.ACTION_UP, code);
            }
        }
    }

    @Test
    public void run() throws Exception {
        final int frames = Integer.getInteger("frames", 40);
        final String png = System.getProperty("png", "target/screen.png");
        Launch.acceptWavSounds();
        final String save = System.getProperty("save");
        final File saveFile = new File(RuntimeEnvironment.getApplication().getFilesDir(), GameEngine.SAVE_FILE);
        if (save != null && new File(save).exists()) {
            Files.copy(new File(save).toPath(), saveFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        final ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class).setup();
        final View root = controller.get().getWindow().getDecorView();
        final Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Launch.root = root;
        Launch.canvas = new Canvas(bitmap);
        if (Integer.getInteger("level", 0) != 0) {
            GameEngine.loadLevel(Integer.getInteger("level", 0));
        }
        Launch.play(controller, System.getProperty("keys", ""));
        for (int i = 0; i < frames; ++i) {
            Launch.step("");
        }
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen " + png);
        if (save != null && saveFile.exists()) {
            Files.copy(saveFile.toPath(), new File(save).toPath(), StandardCopyOption.REPLACE_EXISTING);
            System.out.println("save " + save);
        }
    }
}
