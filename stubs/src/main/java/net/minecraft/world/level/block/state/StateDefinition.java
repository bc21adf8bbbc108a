// Stands in for the game's list of a block's states.
package net.minecraft.world.level.block.state;

import java.util.List;

public final class StateDefinition {
    private final List<BlockState> states;

    public StateDefinition(List<BlockState> states) {
        this.states = states;
    }

    public List<BlockState> getPossibleStates() {
        return states;
    }
}
