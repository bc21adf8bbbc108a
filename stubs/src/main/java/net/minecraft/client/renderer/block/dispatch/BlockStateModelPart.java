// Stands in for the game's baked model part: which model, turned how far about Y.
package net.minecraft.client.renderer.block.dispatch;

import net.minecraft.resources.Identifier;

public record BlockStateModelPart(Identifier model, int rotationY) {
}
