// Stands in for the game's options: the records volume.
package net.minecraft.client;

import net.minecraft.sounds.SoundSource;

public final class Options {
    public float recordsVolume = 1.0F;

    public float getFinalSoundSourceVolume(SoundSource source) {
        return recordsVolume;
    }
}
