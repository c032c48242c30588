/*
 * Mod entry point that, when the loader constructs it, subscribes the mod's chat, writing,
 * character, item, playtime and staff handlers to the NeoForge game event bus. The Events types
 * are passed as fresh instances and the Commands types are passed as classes. Nothing else happens
 * here, so a new feature is wired in by adding one more register call in the matching form.
 */
package com.raldenia.rpchatmod;

import com.raldenia.rpchatmod.command.CharacterCommands;
import com.raldenia.rpchatmod.command.InspectItemCommands;
import com.raldenia.rpchatmod.command.ItemChangeCommands;
import com.raldenia.rpchatmod.command.KitCommands;
import com.raldenia.rpchatmod.command.NoteCommands;
import com.raldenia.rpchatmod.command.PlaytimeCommands;
import com.raldenia.rpchatmod.command.RPChatCommands;
import com.raldenia.rpchatmod.command.RPDiagnosticsCommands;
import com.raldenia.rpchatmod.command.RPDocumentCommands;
import com.raldenia.rpchatmod.command.RPGuiCommands;
import com.raldenia.rpchatmod.command.RPItemMetadataCommands;
import com.raldenia.rpchatmod.command.RPMailJournalCommands;
import com.raldenia.rpchatmod.command.RPPromptCommands;
import com.raldenia.rpchatmod.command.RelationCommands;
import com.raldenia.rpchatmod.command.RoleplayHelpCommands;
import com.raldenia.rpchatmod.command.RollCommands;
import com.raldenia.rpchatmod.command.SignItemCommands;
import com.raldenia.rpchatmod.command.StaffRequestCommands;
import com.raldenia.rpchatmod.command.StatusCommands;
import com.raldenia.rpchatmod.event.CharacterAppearanceEvents;
import com.raldenia.rpchatmod.event.CharacterScaleEvents;
import com.raldenia.rpchatmod.event.DocumentPromptEvents;
import com.raldenia.rpchatmod.event.ItemCommandEvents;
import com.raldenia.rpchatmod.event.ItemLoreEvents;
import com.raldenia.rpchatmod.event.LastSeenEvents;
import com.raldenia.rpchatmod.event.NoteEvents;
import com.raldenia.rpchatmod.event.PlaytimeEvents;
import com.raldenia.rpchatmod.event.RPChatEvents;
import com.raldenia.rpchatmod.event.RPWritingEvents;
import com.raldenia.rpchatmod.event.RelationEvents;

import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.common.NeoForge;

/**
 * The annotation value must equal the mod id declared in the mod's metadata for the loader to find
 * and construct this class.
 */
@Mod(RPChatMod.MODID)
public class RPChatMod {
    /**
     * The annotation above reads this constant, so changing it changes the id the loader looks
     * for.
     */
    public static final String MODID = "anikorpmod";

    public RPChatMod() {
        // Registering an instance hooks that object's non-static @SubscribeEvent methods, so these
        // handlers must declare instance methods, and each call creates its own separate object.
        NeoForge.EVENT_BUS.register(new RPChatEvents());
        NeoForge.EVENT_BUS.register(new NoteEvents());
        NeoForge.EVENT_BUS.register(new DocumentPromptEvents());
        NeoForge.EVENT_BUS.register(new RPWritingEvents());
        NeoForge.EVENT_BUS.register(new CharacterScaleEvents());
        NeoForge.EVENT_BUS.register(new PlaytimeEvents());
        NeoForge.EVENT_BUS.register(new LastSeenEvents());

        // Passing a Class hooks only its static @SubscribeEvent methods, such as
        // InspectItemCommands.register for RegisterCommandsEvent, which is how that class adds its
        // command tree to the dispatcher.
        NeoForge.EVENT_BUS.register(SignItemCommands.class);
        NeoForge.EVENT_BUS.register(NoteCommands.class);
        NeoForge.EVENT_BUS.register(StatusCommands.class);
        NeoForge.EVENT_BUS.register(InspectItemCommands.class);
        NeoForge.EVENT_BUS.register(RollCommands.class);
        // This is the one instance among class registrations in this group, so its handlers follow
        // the instance-method form described above.
        NeoForge.EVENT_BUS.register(new CharacterAppearanceEvents());

        NeoForge.EVENT_BUS.register(ItemChangeCommands.class);
        NeoForge.EVENT_BUS.register(new ItemLoreEvents());
        NeoForge.EVENT_BUS.register(new ItemCommandEvents());
        NeoForge.EVENT_BUS.register(RoleplayHelpCommands.class);

        NeoForge.EVENT_BUS.register(CharacterCommands.class);
        NeoForge.EVENT_BUS.register(RelationCommands.class);
        NeoForge.EVENT_BUS.register(new RelationEvents());

        NeoForge.EVENT_BUS.register(RPChatCommands.class);
        NeoForge.EVENT_BUS.register(RPGuiCommands.class);
        NeoForge.EVENT_BUS.register(RPDocumentCommands.class);
        NeoForge.EVENT_BUS.register(RPPromptCommands.class);
        NeoForge.EVENT_BUS.register(RPMailJournalCommands.class);
        NeoForge.EVENT_BUS.register(RPDiagnosticsCommands.class);
        NeoForge.EVENT_BUS.register(RPItemMetadataCommands.class);
        NeoForge.EVENT_BUS.register(KitCommands.class);
        NeoForge.EVENT_BUS.register(PlaytimeCommands.class);
        NeoForge.EVENT_BUS.register(StaffRequestCommands.class);
    }
}
