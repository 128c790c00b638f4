import javax.microedition.media.Manager;

class ToneFrequencyPlayer extends SoundPlayer {

    /**
     * Entries must stay in ascending order, because the search below stops at the first entry not
     * above the request. With 88 entries the top index maps to note 40 + 87 = 127.
     */
    public static final short[] frequencies = 
        {
            80, 85, 90, 95, 101, 107, 113, 120,
            127, 135, 143, 151, 160, 170, 180, 190,
            202, 214, 226, 240, 254, 269, 285, 302,
            320, 339, 359, 381, 403, 427, 453, 480,
            508, 539, 571, 605, 641, 679, 719, 762,
            807, 855, 906, 960, 1017, 1077, 1141, 1209,
            1281, 1357, 1438, 1523, 1614, 1710, 1812, 1919,
            2033, 2154, 2282, 2418, 2562, 2714, 2876, 3047,
            3228, 3420, 3623, 3839, 4067, 4309, 4565, 4836,
            5124, 5429, 5752, 6094, 6456, 6840, 7246, 7677,
            8134, 8618, 9130, 9673, 10248, 10857, 11503, 12187
        };

    /**
     * A frequency above 12187 plays the highest note. One below 80 leaves note at -1 and plays
     * note 39.
     */
    public final void playTone(int frequency, int duration, int volume) {
        // Any failure from the tone call is swallowed, so the caller never sees an error.
        try {
            // Walks down from the highest table entry to the first one that does not exceed
            // the requested frequency; ends at -1 if the frequency is below the whole table.
            int note = frequencies.length - 1;  // Highest note
            while ((note >= 0) && (frequencies[note] > frequency)) {
                note--;
            }

            // The first table entry corresponds to note number 40.
            Manager.playTone(40 + note, duration, volume);
        } catch (Throwable t) {
        }
    }
}
