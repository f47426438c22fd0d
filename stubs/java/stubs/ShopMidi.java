// Stand-in for the game's song server: makes the MIDI file a song download fetches.
// A valid Standard MIDI File (format 0, one track: tempo, program, a short melody, end of track).
package stubs;

import java.io.ByteArrayOutputStream;

public final class ShopMidi {
    private ShopMidi() {
    }

    /** Beats of a song of that level (100-140): 8 + 4 x (level - 90) / 10, one a note, at 120 a minute. */
    static int notes(int level) {
        return 8 + 4 * ((level - 90) / 10);
    }

    /** The song's length in 1/100 s. */
    public static int length(int level) {
        return notes(level) * 50;
    }

    /** A playable format-0 MIDI file for the song id (the melody depends on the id); starts with "MThd". */
    public static byte[] song(int songId, int level) {
        int notes = notes(level);
        ByteArrayOutputStream track = new ByteArrayOutputStream();
        track.writeBytes(new byte[] {0, (byte) 0xFF, 0x51, 3, 0x07, (byte) 0xA1, 0x20}); // tempo 500000 us/beat
        track.writeBytes(new byte[] {0, (byte) 0xC0, (byte) (songId % 128)});          // program
        int[] scale = {60, 62, 64, 65, 67, 69, 71, 72};
        for (int i = 0; i < notes; i++) {
            int key = scale[(songId + i * 3) % scale.length];
            track.writeBytes(new byte[] {0, (byte) 0x90, (byte) key, 100});             // note on
            track.writeBytes(new byte[] {(byte) 0x83, 0x60, (byte) 0x80, (byte) key, 0}); // 480 ticks later: note off
        }
        track.writeBytes(new byte[] {0, (byte) 0xFF, 0x2F, 0});                          // end of track
        byte[] t = track.toByteArray();
        ByteArrayOutputStream file = new ByteArrayOutputStream();
        file.writeBytes(new byte[] {'M', 'T', 'h', 'd', 0, 0, 0, 6, 0, 0, 0, 1, 0x01, (byte) 0xE0}); // format 0, 1 track, 480 ppq
        file.writeBytes(new byte[] {'M', 'T', 'r', 'k', (byte) (t.length >> 24), (byte) (t.length >> 16), (byte) (t.length >> 8), (byte) t.length});
        file.writeBytes(t);
        return file.toByteArray();
    }
}
