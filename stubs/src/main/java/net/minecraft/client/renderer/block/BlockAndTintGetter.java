// Stands in for the game's view of a level that the block renderer reads.
package net.minecraft.client.renderer.block;

public interface BlockAndTintGetter {
}
