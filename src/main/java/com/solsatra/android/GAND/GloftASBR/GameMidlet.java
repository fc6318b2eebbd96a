/*
 * Entry point that on first start stores itself in the static instance, then builds the GameEngine
 * once and on later starts only shows it again.
 */
package com.solsatra.android.GAND.GloftASBR;

public class GameMidlet extends MIDletBase
{
    private boolean initialized;
    public static GameEngine screen;
    public static String version;
    public static GameMidlet instance;
    
    private void registerInstance() {
        GameMidlet.instance = this;
    }
    
    @Override
    public void onPause() {
    }
    
    @Override
    public void onStart() {
        if (!this.initialized) {
            this.initialized = true;
            this.registerInstance();
        }
        if (GameMidlet.screen == null) {
            try {
                GameMidlet.version = this.getAppProperty("MIDlet-Version");
            }
            catch (Exception ex) {}
            try {
                // Blood is turned off only when HAS-BLOOD is set to 0; any exception while reading
                // it also leaves blood off.
                GameEngine.hasBlood = !this.getAppProperty("HAS-BLOOD").equals("0");
            }
            catch (Exception ex) {
                GameEngine.hasBlood = false;
            }
            try {
                // DIFFICULTY (0..2) indexes the difficulty tables; 0 when missing or not a number.
                GameEngine.difficulty = Integer.parseInt(this.getAppProperty("DIFFICULTY"));
            }
            catch (Exception ex) {
                GameEngine.difficulty = 0;
            }
            GameMidlet.screen = new GameEngine(this, Display.getDisplay(this));
        }
        else {
            // The screen already exists from an earlier start, so it is shown again rather than
            // rebuilt, which keeps its state.
            Display.getDisplay(this).show(GameMidlet.screen);
        }
    }
}
