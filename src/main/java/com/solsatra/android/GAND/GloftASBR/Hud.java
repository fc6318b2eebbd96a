/*
 * The HUD: what the game draws over the world each frame (the player's health, the air meter of
 * the free-moving level, the counters and the mode icon), and its hooks into the player's update:
 * the player tells it when it updates and when it attacks, and actors skip their hit checks while
 * it plays.
 */
package com.solsatra.android.GAND.GloftASBR;

public class Hud
{
    /** Set while the HUD plays a sequence that holds the action. */
    boolean playing;

    public boolean isPlaying() {
        return this.playing;
    }

    /**
     * Called once per player update, before the player acts. A mode change shows on the mode icon
     * (modeDisplay 1, set by Player.setMode) until this update; then the icon is idle again
     * (modeDisplay 0), which Player.tryCycleMode waits for.
     */
    public void onPlayerUpdate() {
        GameEngine.modeDisplay = 0;
    }

    /** Called when the player starts an attack. */
    public void onAttack() {
    }

    /**
     * Draws over the world: the player's health (playerStats[1] of playerStartHealth) as a red bar
     * at the top left, under it the air meter (airLevel of 25) in a free-moving level (type 3), the
     * score and the level's item count at the top right, and the action mode in the box a touch
     * cycles it with (748, 431, 45 by 39), lit while a mode change shows.
     */
    public void draw(final Graphics g) {
        if (Player.playerStats != null) {
            g.setColor(0xD02020);
            g.fillRect(10, 10, Math.max(0, Player.playerStats[1]) * 200 / GameEngine.playerStartHealth, 12);
            g.setColor(0xFFFFFF);
            g.drawRect(10, 10, 200, 12);
        }
        if (GameEngine.levelTypes[GameEngine.levelIndex] == 3) {
            g.setColor(0x30C0F0);
            g.fillRect(10, 28, GameEngine.airLevel * 8, 8);
            g.setColor(0xFFFFFF);
            g.drawRect(10, 28, 200, 8);
        }
        g.setColor(GameEngine.modeDisplay != 0 ? 0xF0D020 : 0x303030);
        g.fillRect(748, 431, 45, 39);
        g.setColor(0xFFFFFF);
        g.drawRect(748, 431, 45, 39);
        final int color = GameEngine.font.color;
        GameEngine.font.setColor(0xFFFFFF);
        Hud.drawLine(g, "score " + GameEngine.score + "  items " + GameEngine.itemTotal, 790, 10, Graphics.RIGHT);
        Hud.drawLine(g, String.valueOf(Player.actionMode), 770, 443, Graphics.HCENTER);
        GameEngine.font.color = color;
    }

    private static void drawLine(final Graphics g, final String text, final int x, final int y, final int anchor) {
        GameEngine.font.drawText(g, text, GameEngine.wrapText(GameEngine.font, text, Display.WIDTH), x, y, 0, 1, anchor, -1);
    }
}
