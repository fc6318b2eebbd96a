/*
 * The start command (see README): opens GameActivity under Robolectric with native graphics, runs
 * the number of frames given by -Dframes, printing a line a frame (frame, level, engine state,
 * the player's position and animation state), and writes the screen to the PNG file given by
 * -Dpng. Robolectric's MediaPlayer plays only the data it has media info for: acceptWavSounds()
 * gives it that for WAV files, the format of the game's sounds.
 */
package com.solsatra.android.GAND.GloftASBR;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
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

    @Test
    public void run() throws Exception {
        final int frames = Integer.getInteger("frames", 40);
        final String png = System.getProperty("png", "target/screen.png");
        Launch.acceptWavSounds();
        final ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class).setup();
        for (int i = 0; i < frames; ++i) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(GameEngine.FRAME_TIME));
            final Player player = GameEngine.player;
            System.out.println("frame " + GameEngine.frameCount + " level " + GameEngine.levelIndex + " state " + GameEngine.gameState
                    + (player == null ? " no player" : " player " + player.posX + "," + player.posY + " state " + player.state));
        }
        final View root = controller.get().getWindow().getDecorView();
        final Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen " + png);
    }
}
