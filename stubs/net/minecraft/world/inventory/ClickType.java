// Stand-in for Minecraft 1.21.1 (net.minecraft), for running the mod here; not the real game.
package net.minecraft.world.inventory;

public enum ClickType {
    PICKUP,
    PICKUP_ALL
}
