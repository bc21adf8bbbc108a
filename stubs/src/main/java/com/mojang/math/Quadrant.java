// Stands in for the game's quarter-turn rotations.
package com.mojang.math;

public enum Quadrant {
    R90(90),
    R180(180),
    R270(270);

    public final int rotationY;

    Quadrant(int rotationY) {
        this.rotationY = rotationY;
    }
}
