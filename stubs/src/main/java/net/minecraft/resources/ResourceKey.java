// Stands in for the game's registry key, here a dimension's.
package net.minecraft.resources;

public record ResourceKey(Identifier identifier) {
}
