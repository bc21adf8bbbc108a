package javazoom.jl.player;

import javazoom.jl.decoder.Decoder;
import javazoom.jl.decoder.JavaLayerException;

/**
 * An audio output device.
 */
public interface AudioDevice
{

	/**
	 * Opens this audio device.
	 * 
	 * @param decoder	Source of audio data.
	 */
	void	open(Decoder decoder);
	
	/**
	 * Returns true if this audio device is already open.
	 */
	boolean	isOpen();

	/**
	 * Writes the specified samples to this audio device.
	 */
	void	write(short[] samples, int offs, int len) throws JavaLayerException;

	/**
	 * Closes this audio device.
	 */
	void	close();

	/**
	 * Flushes any audio samples waiting to be played.
	 */
	void	flush();
	
	/**
     * Returns the current playback position.
     */
    int getPosition();	

}
