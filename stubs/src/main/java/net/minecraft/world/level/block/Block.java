// Stands in for the game's block: its possible states.
package net.minecraft.world.level.block;

import java.util.stream.IntStream;

import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;

public final class Block {
    private final StateDefinition stateDefinition;

    Block(int stateCount) {
        // States are bare indices here, without the game's properties.
        stateDefinition = new StateDefinition(IntStream.range(0, stateCount).mapToObj(index -> new BlockState(this, index)).toList());
    }

    public StateDefinition getStateDefinition() {
        return stateDefinition;
    }

    public BlockState defaultBlockState() {
        return stateDefinition.getPossibleStates().getFirst();
    }
}
