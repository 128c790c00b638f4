/*
 * Plays a tone through the Siemens Sound API, silently dropping any Throwable the call raises.
 */
import com.siemens.mp.game.Sound;

class SiemensTonePlayer extends SoundPlayer {
    public final void playTone(int frequency, int duration, int volume) {
        try {
			// Volume only gates playback; a volume of zero or less plays nothing.
			if (volume > 0) {
				Sound.playTone(frequency, duration);
			}
        } catch (Throwable t) {
        }
    }
}
