// Stands in for the client's player: where it stands and where it looks.
package net.minecraft.client.player;

import net.minecraft.world.phys.Vec3;

public final class LocalPlayer {
    public Vec3 position = new Vec3(0.5, 64, 0.5);
    public float yaw;

    public Vec3 position() {
        return position;
    }
}
