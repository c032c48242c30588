// Stand-in for the Minecraft dedicated server's console: runs the stand-in server with the mod on a
// world folder and plays it from text lines; not part of the mod.
package consolehost;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.Filterable;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.ItemLore;
import net.minecraft.world.item.component.ResolvableProfile;
import net.minecraft.world.item.component.WritableBookContent;
import top.theillusivec4.curios.api.CurioStacksHandler;
import top.theillusivec4.curios.api.CuriosApi;

/**
 * Lines it reads:
 * join NAME [X Y Z], leave NAME, op NAME, deop NAME, move NAME X Y Z [DIMENSION], respawn NAME,
 * hold NAME ITEM [COUNT], write NAME TEXT, curio NAME TYPE SLOT ITEM, use NAME,
 * click NAME SLOT [right|double], close NAME, tick [N], restart, quit, and NAME: TEXT.
 */
public class ConsoleHost {
    private final Path world;
    private final Consumer<String> out;
    private MinecraftServer server;

    public ConsoleHost(Path world, Consumer<String> out) {
        this.world = world;
        this.out = out;
        start();
    }

    private void start() {
        server = new MinecraftServer(world);
        server.onMessage = (player, message) -> print(player.getGameProfile().getName(), render(message));
        server.onConsole = message -> print("server", render(message));
        server.onMenu = (player, title) -> printMenu(player, title);
        server.onDrop = (player, stack) -> print("server", player.getGameProfile().getName() + " dropped " + describe(stack));
        server.start();
    }

    public MinecraftServer server() {
        return server;
    }

    /** The online player of that name, or null. */
    public ServerPlayer player(String name) {
        return server.getPlayerList().getPlayerByName(name);
    }

    /** Plain text; a part with a click event is followed by {run: ...}, {suggest: ...} or {url: ...}. */
    public static String render(Component message) {
        StringBuilder text = new StringBuilder();
        for (Component part : message.toFlatList()) {
            text.append(part.getText());
            ClickEvent click = part.getStyle().getClickEvent();
            if (click != null) {
                String kind = switch (click.getAction()) {
                    case RUN_COMMAND -> "run";
                    case SUGGEST_COMMAND -> "suggest";
                    case OPEN_URL -> "url";
                };
                text.append(" {").append(kind).append(": ").append(click.getValue()).append('}');
            }
        }
        return text.toString();
    }

    private void print(String who, String text) {
        for (String line : text.split("\n", -1)) {
            out.accept("[" + who + "] " + line);
        }
    }

    private static String describe(ItemStack stack) {
        StringBuilder line = new StringBuilder(stack.getItem() + " x" + stack.getCount() + " \"" + stack.getHoverName().getString() + "\"");
        ResolvableProfile profile = stack.get(DataComponents.PROFILE);
        if (profile != null) {
            line.append(" head of ").append(profile.name().orElse("?"));
        }
        ItemLore lore = stack.get(DataComponents.LORE);
        if (lore != null) {
            List<String> lines = new ArrayList<>();
            lore.lines().forEach(l -> lines.add(render(l).replace("\n", " / ")));
            line.append(" | ").append(String.join(" / ", lines));
        }
        return line.toString();
    }

    private void printMenu(ServerPlayer player, Component title) {
        String name = player.getGameProfile().getName();
        print(name, "menu: " + render(title));
        if (!(player.containerMenu instanceof ChestMenu menu)) {
            return;
        }
        for (int slot = 0; slot < menu.getContainer().getContainerSize(); slot++) {
            ItemStack stack = menu.getSlot(slot).getItem();
            boolean blankPane = stack.getItem().toString().endsWith("_pane") && stack.getHoverName().getString().isBlank();
            if (!stack.isEmpty() && !blankPane) {
                print(name, "  slot " + slot + ": " + describe(stack));
            }
        }
    }

    /** Runs one console line; false after quit. */
    public boolean handle(String line) {
        String trimmed = line.trim();
        if (trimmed.isEmpty()) {
            return true;
        }
        // Unlike the dedicated server's console, which runs each line as a server command, a line
        // here is either a host action or, as NAME: TEXT, that player's chat.
        String[] words = trimmed.split("\\s+");
        if (words[0].endsWith(":") && words[0].length() > 1) {
            ServerPlayer player = online(words[0].substring(0, words[0].length() - 1));
            if (player != null) {
                String text = line.substring(line.indexOf(':') + 1);
                server.handleChat(player, text.startsWith(" ") ? text.substring(1) : text);
            }
            return true;
        }
        try {
            return run(words, trimmed);
        } catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
            print("server", "Bad console line: " + trimmed);
            return true;
        }
    }

    private boolean run(String[] words, String line) {
        ServerPlayer player = words.length > 1 && !words[0].equals("tick") ? player(words[1]) : null;
        switch (words[0]) {
            case "join" -> {
                double[] position = words.length >= 5
                        ? new double[]{Double.parseDouble(words[2]), Double.parseDouble(words[3]), Double.parseDouble(words[4])} : null;
                if (player == null) {
                    server.login(words[1], position);
                    print("server", words[1] + " joined the game");
                }
            }
            case "op", "deop" -> {
                var profile = MinecraftServer.offlineProfile(words[1]);
                if (words[0].equals("op")) {
                    server.getPlayerList().op(profile);
                    print("server", "Made " + words[1] + " a server operator");
                } else {
                    server.getPlayerList().deop(profile);
                    print("server", "Removed " + words[1] + " as an operator");
                }
            }
            case "tick" -> {
                int ticks = words.length > 1 ? Integer.parseInt(words[1]) : 1;
                for (int i = 0; i < ticks; i++) {
                    server.tick();
                }
            }
            case "restart" -> {
                server.stop();
                start();
                print("server", "Restarted");
            }
            case "quit" -> {
                server.stop();
                return false;
            }
            default -> {
                if (words.length < 2) {
                    print("server", "Unknown console line: " + line);
                } else if (online(words[1]) != null) {
                    playerLine(player, words, line);
                }
            }
        }
        return true;
    }

    private void playerLine(ServerPlayer player, String[] words, String line) {
        switch (words[0]) {
            case "leave" -> {
                server.logout(player);
                print("server", words[1] + " left the game");
            }
            case "move" -> {
                ServerLevel level = words.length > 5 ? server.getLevel(words[5]) : (ServerLevel) player.level();
                if (level == null) {
                    print("server", "No dimension " + words[5]);
                    return;
                }
                player.teleportTo(level, Double.parseDouble(words[2]), Double.parseDouble(words[3]), Double.parseDouble(words[4]),
                        player.getYRot(), player.getXRot());
            }
            case "respawn" -> server.respawn(player);
            case "hold" -> {
                Item item = Items.byId(words[2]);
                if (item == null) {
                    print("server", "No item " + words[2]);
                    return;
                }
                player.getInventory().items.set(player.getInventory().selected,
                        new ItemStack(item, words.length > 3 ? Integer.parseInt(words[3]) : 1));
            }
            case "write" -> {
                ItemStack book = player.getMainHandItem();
                if (!book.is(Items.WRITABLE_BOOK)) {
                    print("server", words[1] + " holds no Book and Quill");
                    return;
                }
                List<Filterable<String>> pages = new ArrayList<>(book.getOrDefault(DataComponents.WRITABLE_BOOK_CONTENT, WritableBookContent.EMPTY).pages());
                String[] parts = line.split("\\s+", 3);
                pages.add(Filterable.passThrough(parts.length > 2 ? parts[2] : ""));
                book.set(DataComponents.WRITABLE_BOOK_CONTENT, new WritableBookContent(pages));
            }
            case "curio" -> {
                CurioStacksHandler handler = CuriosApi.getCuriosInventory(player).orElseThrow().getCurios().get(words[2]);
                int slot = Integer.parseInt(words[3]);
                Item item = Items.byId(words[4]);
                if (handler == null || slot < 0 || slot >= handler.getStacks().getSlots() || item == null) {
                    print("server", "No curio slot " + words[2] + " " + words[3] + " or no item " + words[4]);
                    return;
                }
                handler.getStacks().setStackInSlot(slot, new ItemStack(item));
            }
            case "use" -> server.useItem(player);
            case "click" -> {
                if (player.containerMenu == player.inventoryMenu) {
                    print("server", words[1] + " has no menu open");
                    return;
                }
                player.containerMenu.clicked(Integer.parseInt(words[2]), words.length > 3 && words[3].equals("right") ? 1 : 0,
                        words.length > 3 && words[3].equals("double") ? ClickType.PICKUP_ALL : ClickType.PICKUP, player);
                if (!player.containerMenu.getCarried().isEmpty()) {
                    print(words[1], "carrying " + describe(player.containerMenu.getCarried()));
                }
            }
            case "close" -> player.closeContainer();
            default -> print("server", "Unknown console line: " + line);
        }
    }

    private ServerPlayer online(String name) {
        ServerPlayer player = player(name);
        if (player == null) {
            print("server", "No player " + name + " online");
        }
        return player;
    }

    public static void main(String[] args) throws IOException {
        boolean echo = System.console() == null;
        ConsoleHost host = new ConsoleHost(Path.of(args.length > 0 ? args[0] : "run"), System.out::println);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null) {
            if (echo) {
                System.out.println("> " + line);
            }
            if (!host.handle(line)) {
                return;
            }
        }
        host.server().stop();
    }
}
