// Stand-in for Minecraft 1.21.1 (net.minecraft), for running the mod here; not the real game.
package net.minecraft.server.network;

import net.minecraft.network.protocol.Packet;

/** The player's connection; no client is attached to the stand-in, so packets go nowhere. */
public class ServerGamePacketListenerImpl {
    public void send(Packet<?> packet) {
    }
}
