// Stands in for the game's texture material.
package net.minecraft.client.resources.model.sprite;

public final class Material {
    public interface Baked {
    }
}
