// Stand-in for NeoForge 21.1 and FML (net.neoforged), for running the mod here; not the real loader.
package net.neoforged.neoforge.common;

import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;

public class NeoForge {
    /** The game event bus (the real bus library); each server start builds a fresh one. */
    public static IEventBus EVENT_BUS = BusBuilder.builder().build();
}
