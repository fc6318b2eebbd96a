/*
 * Plays one sound through an Android MediaPlayer from a file in the app's private storage, copying
 * the given stream into that file when opening it or setting it as the source fails. The field
 * state tracks the player: 0 when released or never prepared, 300 after a prepare, and 400 after
 * start. start() uses state to rebuild or prepare the player as needed, and stop() returns a
 * prepared or started player to 300. releasePlayer() frees the MediaPlayer but keeps the file so a
 * later start() can rebuild from it, while close() also deletes the file. deleteTempFiles() sweeps
 * leftover files ending in .tmp.
 */
package com.solsatra.android.GAND.GloftASBR;

import android.content.Context;
import android.media.MediaPlayer;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class TempMediaPlayer implements MediaPlayerControl , Playable
{
    /**
     * When true, start() resets the player and reloads the file on every call instead of reusing
     * the prepared player.
     */
    public static boolean reloadOnStart;
    private String fileName;
    public int state;
    public MediaPlayer player;
    protected boolean looping;
    /**
     * Shared by every instance for copying the input stream to the file in the constructor.
     */
    private static final byte[] copyBuffer;
    
    // Plays from a private file; the stream is copied there when the file does not exist yet.
    protected TempMediaPlayer(final String name, final InputStream inputStream) throws PlayerException {
        this.state = 0;
        this.player = null;
        this.looping = false;
        this.fileName = name;
        this.player = new MediaPlayer();
        this.player.setOnCompletionListener(new TempPlayerCompletionListener(this));
        try {
            this.setDataSourceFromFile(name);
        }
        catch (Exception e) {
            FileOutputStream fileOutputStream = null;
            try {
                // MODE_PRIVATE, as mode 2 (world-writeable) throws SecurityException from Android 7 on.
                fileOutputStream = AppContext.getContext().openFileOutput(name, Context.MODE_PRIVATE);
            }
            catch (Exception ex) {
                if (AppContext.debug) {}
            }
            try {
                int read;
                // Copies the stream in 4096-byte chunks until read reports end of stream with -1.
                while ((read = inputStream.read(TempMediaPlayer.copyBuffer)) >= 0) {
                    fileOutputStream.write(TempMediaPlayer.copyBuffer, 0, read);
                }
                fileOutputStream.close();
            }
            catch (IOException ex) {
                // A copy cut short is dropped, so the open below fails instead of using it.
                try {
                    fileOutputStream.close();
                }
                catch (IOException closeFailure) {}
                AppContext.getContext().deleteFile(name);
            }
            // Reopens the freshly written file so the player reads from the copy rather than the
            // stream; a failure here throws PlayerException out of the constructor.
            this.setDataSourceFromFile(name);
            try {
                // Only this path prepares in the constructor and sets state 300; if prepare
                // rejects the data, the format is treated as unsupported.
                this.player.prepare();
                this.state = 300;
            }
            catch (Exception ex) {
                this.player.release();
                this.player = null;
                throw new PlayerException("Unsupport this format!");
            }
        }
    }
    
    /**
     * Deletes every file in the app's private file list whose name ends in .tmp; any exception
     * stops the sweep and is printed rather than thrown.
     */
    public static void deleteTempFiles(final Context context) {
        try {
            final String[] fileList = context.fileList();
            if (fileList != null) {
                for (int i = 0; i < fileList.length; ++i) {
                    final String tempName = fileList[i];
                    if (tempName != null && tempName.endsWith(".tmp")) {
                        context.deleteFile(tempName);
                    }
                }
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    /**
     * Releases the old MediaPlayer and builds a fresh one on the saved file name and prepares it,
     * for start() after releasePlayer() or on a player never prepared. Errors are swallowed, so the
     * player may be left unprepared.
     */
    private void recreatePlayer() {
        try {
            this.player.release();
            (this.player = new MediaPlayer()).setOnCompletionListener(new RecreatePlayerCompletionListener(this));
            this.setDataSourceFromFile(this.fileName);
            this.player.prepare();
            return;
        }
        catch (Exception ex) {
            return;
        }
    }
    
    /**
     * Opens the private file and hands its descriptor to the player, closing the stream
     * afterwards; any failure becomes a PlayerException.
     */
    private void setDataSourceFromFile(final String name) throws PlayerException {
        try {
            final FileInputStream fileInputStream = AppContext.getContext().openFileInput(name);
            this.player.setDataSource(fileInputStream.getFD());
            fileInputStream.close();
        }
        catch (Exception ex) {
            throw new PlayerException("setDataSource FAILED");
        }
    }
    
    @Override
    public void setLooping(final int count) {
        if (!this.looping || count <= 1) {
            if (count > 1) {
                this.player.setLooping(this.looping = true);
            }
            else {
                this.player.setLooping(this.looping = false);
            }
        }
    }
    
    @Override
    public long seekPosition(final long position) {
        // Returns -1 when the player has not reached the prepared state 300. The position is in
        // microseconds, as J2ME media time; the player seeks in milliseconds.
        if (this.state < 300) {
            return -1L;
        }
        final int offset = (int)(position / 1000L);
        try {
            this.player.seekTo(offset);
        }
        catch (Exception ex) {
            if (AppContext.debug) {}
        }
        return 0L;
    }
    
    @Override
    public void onSuspend() {
    }
    
    @Override
    public void prepareIfNeeded() {
        try {
            if (this.state < 300) {
                this.player.prepare();
            }
            this.state = 300;
        }
        catch (Exception ex) {
            if (AppContext.debug) {}
        }
    }
    
    @Override
    public void releasePlayer() {
        try {
            if (this.state != 0) {
                this.player.release();
            }
            this.looping = false;
            this.state = 0;
        }
        catch (Exception ex) {
            if (AppContext.debug) {}
        }
    }
    
    @Override
    public void close() {
        try {
            this.looping = false;
            this.player.release();
            this.state = 0;
            AppContext.getContext().deleteFile(this.fileName);
        }
        catch (Exception ex) {
            if (AppContext.debug) {}
        }
    }
    
    @Override
    public int getState() {
        // Reports 0 whenever there is no player object, whatever state holds.
        return (this.player == null) ? 0 : this.state;
    }
    
    @Override
    public void start() {
        if (this.player != null) {
            try {
                if (!TempMediaPlayer.reloadOnStart) {
                    if (this.state == 0) {
                        this.recreatePlayer();
                        this.state = 300;
                    }
                    else if (this.state < 300) {
                        this.prepareIfNeeded();
                    }
                }
                else {
                    this.player.reset();
                    this.setDataSourceFromFile(this.fileName);
                    this.player.prepare();
                }
                this.player.start();
                this.state = 400;
            }
            catch (Exception ex) {
                if (AppContext.debug) {}
            }
        }
        else if (AppContext.debug) {}
    }
    
    @Override
    public void stop() {
        this.looping = false;
        if (this.state == 0) {
            return;
        }
        if (this.player.isPlaying()) {
            this.player.pause();
        }
        else {
            this.seekPosition(0L);
        }
        this.state = 300;
    }
    
    @Override
    public Control getControl(final String type) {
        // Only the name VolumeControl yields a control, built on the audio system service; every
        // other name returns null.
        if ("VolumeControl".equals(type)) {
            return new VolumeControl(AppContext.getContext().getSystemService(Context.AUDIO_SERVICE));
        }
        return null;
    }
    
    static {
        TempMediaPlayer.reloadOnStart = false;
        copyBuffer = new byte[4096];
    }
}
