// Stand-in for Minecraft 1.21.1 (net.minecraft), for running the mod here; not the real game.
package net.minecraft.commands.arguments.selector;

/** A player named on the command line. */
public record EntitySelector(String playerName) {
}
