// Stand-in for FML's loader (FML is not available here): the one boot path of the start and the
// tests. It checks neoforge.mods.toml against the @Mod class, finds @Mod and @EventBusSubscriber
// classes in the class directories, builds the mod and game buses, constructs the mod, registers
// the subscribers (client dist), fires the registry, payload, client and creative-tab events, then
// starts an integrated server with one level and one player and fires command registration.
package net.neoforged.fml.loading;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.VanillaBlockEntityTypes;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.RegisterEvent;

public final class FMLLoader {
    /**
     * Mod ids come from this regex over the raw text, so only a double-quoted modId starting a
     * line counts; FML parses the file as TOML and accepts its other valid spellings.
     */
    private static final Pattern MOD_ID = Pattern.compile("^\\s*modId\\s*=\\s*\"([^\"]+)\"", Pattern.MULTILINE);
    private static Host host;

    private FMLLoader() {
    }

    /** What the boot started: the server side, the client side and the mod bus. */
    public record Host(MinecraftServer server, ServerLevel level, ServerPlayer serverPlayer, ClientLevel clientLevel,
            LocalPlayer localPlayer, IEventBus modBus) {
        /** Types a chat command (without the slash) as the player: client commands first, as the game does. */
        public int runCommand(String command) {
            if (localPlayer.connection != null) {
                localPlayer.connection.sendCommand(command);
                return 1;
            }
            return server.getCommands().performPrefixedCommand(new CommandSourceStack(server, serverPlayer), command);
        }

        /** Aims the player at a block face: the client's hit result. */
        public BlockHitResult aim(BlockPos pos, Direction face) {
            BlockHitResult hit = new BlockHitResult(Vec3.atCenterOf(pos), face, pos, false);
            Minecraft.getInstance().hitResult = hit;
            return hit;
        }

        /** A key press: to the open screen, else a click on each key mapping bound to it. */
        public void pressKey(int key) {
            ClientHooks.pressKey(key);
        }

        /** A mouse wheel turn outside screens. */
        public boolean scroll(double deltaY) {
            return NeoForge.EVENT_BUS.post(new InputEvent.MouseScrollingEvent(deltaY)).isCanceled();
        }

        /** One client tick. */
        public void clientTick() {
            ClientHooks.clientTick();
        }

        /** Draws one frame and returns what it recorded. */
        public ClientHooks.Frame renderFrame() {
            return ClientHooks.renderFrame(this);
        }

        /**
         * A right click on a block face with the main hand: InteractionKeyMappingTriggered, then
         * RightClickBlock on the client and on the server; unless cancelled, the game mode's use.
         */
        public InteractionResult rightClickBlock(BlockPos pos, Direction face) {
            BlockHitResult hit = aim(pos, face);
            if (NeoForge.EVENT_BUS.post(new InputEvent.InteractionKeyMappingTriggered(false, InteractionHand.MAIN_HAND)).isCanceled()) {
                return InteractionResult.PASS;
            }
            // Each side fires its own event: a click cancelled on the client still reaches the server.
            InteractionResult cancelled = null;
            for (Player player : List.<Player>of(localPlayer, serverPlayer)) {
                PlayerInteractEvent.RightClickBlock event = NeoForge.EVENT_BUS.post(
                        new PlayerInteractEvent.RightClickBlock(player, InteractionHand.MAIN_HAND, pos, face));
                if (event.isCanceled()) {
                    cancelled = event.getCancellationResult();
                }
            }
            if (cancelled != null) {
                return cancelled;
            }
            return Minecraft.getInstance().gameMode.useItemOn(localPlayer, InteractionHand.MAIN_HAND, hit);
        }

        /** A left click on a block: LeftClickBlock START on the client and on the server; unless either cancels, the block breaks. */
        public boolean leftClickBlock(BlockPos pos, Direction face) {
            aim(pos, face);
            if (NeoForge.EVENT_BUS.post(new InputEvent.InteractionKeyMappingTriggered(true, InteractionHand.MAIN_HAND)).isCanceled()) {
                return false;
            }
            boolean cancelled = false;
            for (Player player : List.<Player>of(localPlayer, serverPlayer)) {
                cancelled |= NeoForge.EVENT_BUS.post(new PlayerInteractEvent.LeftClickBlock(player, pos, face,
                        PlayerInteractEvent.LeftClickBlock.Action.START)).isCanceled();
            }
            if (cancelled) {
                return false;
            }
            // The block is removed at once, with no mining time and no drops, whenever its destroy
            // speed is not negative; in survival the game mines over several ticks and can drop
            // items.
            return level.getBlockState(pos).getDestroySpeed(level, pos) >= 0.0F && level.removeBlock(pos, false);
        }

        /** Ticks until no server work is queued and none arrived for a while (work may run off-thread). */
        public void tickUntilIdle() {
            int idle = 0;
            while (idle < 100) {
                boolean busy = server.hasQueuedTasks();
                // idle counts the passes that began with an empty queue and drops to 0 after any
                // that did not, so the loop ends only after 100 quiet passes in a row, each
                // sleeping at least 2 ms.
                server.tickServer();
                idle = busy ? 0 : idle + 1;
                try {
                    Thread.sleep(2L);
                } catch (InterruptedException exception) {
                    Thread.currentThread().interrupt();
                    return;
                }
            }
        }
    }

    /**
     * The first Host is cached: later calls return it and ignore their gameDir.
     */
    public static synchronized Host boot(Path gameDir) {
        if (host != null) {
            return host;
        }
        FMLPaths.setGameDir(gameDir);
        try {
            Files.createDirectories(gameDir);
            host = start();
        } catch (IOException | ReflectiveOperationException exception) {
            throw new IllegalStateException("Boot failed", exception);
        }
        return host;
    }

    private static Host start() throws IOException, ReflectiveOperationException {
        Set<String> modIds = declaredModIds();
        List<Class<?>> mods = new ArrayList<>();
        List<Class<?>> subscribers = new ArrayList<>();
        for (Class<?> type : scanClassDirectories()) {
            if (type.isAnnotationPresent(Mod.class)) {
                mods.add(type);
            }
            if (type.isAnnotationPresent(EventBusSubscriber.class)) {
                subscribers.add(type);
            }
        }
        for (Class<?> mod : mods) {
            String id = mod.getAnnotation(Mod.class).value();
            if (!modIds.contains(id)) {
                throw new IllegalStateException("@Mod(\"" + id + "\") on " + mod.getName() + " is not declared in neoforge.mods.toml " + modIds);
            }
        }

        // Vanilla content first, as the game's bootstrap does.
        for (Class<?> vanilla : List.of(Blocks.class, Items.class, EntityType.class, VanillaBlockEntityTypes.class, CreativeModeTabs.class)) {
            Class.forName(vanilla.getName(), true, vanilla.getClassLoader());
        }

        IEventBus modBus = BusBuilder.builder().markerType(IModBusEvent.class).build();
        for (Class<?> mod : mods) {
            // Only a public constructor taking just an IEventBus works here; FML also accepts a
            // no-argument constructor and ones that take ModContainer or Dist.
            mod.getConstructor(IEventBus.class).newInstance(modBus);
        }
        for (Class<?> subscriber : subscribers) {
            EventBusSubscriber annotation = subscriber.getAnnotation(EventBusSubscriber.class);
            // The annotation's modid is not read, so every client subscriber joins the one mod
            // bus; a subscriber listing only DEDICATED_SERVER is skipped.
            if (Arrays.asList(annotation.value()).contains(Dist.CLIENT)) {
                registerSubscriber(subscriber, modBus);
            }
        }

        // RegisterEvent is fired for these five registries only, where NeoForge fires it for every
        // registry.
        for (Registry<?> registry : List.<Registry<?>>of(BuiltInRegistries.BLOCK, BuiltInRegistries.ITEM,
                BuiltInRegistries.BLOCK_ENTITY_TYPE, BuiltInRegistries.ENTITY_TYPE, BuiltInRegistries.MENU)) {
            modBus.post(new RegisterEvent(registry));
        }
        modBus.post(new RegisterPayloadHandlersEvent());
        ClientHooks.registerClient(modBus);
        for (var tab : CreativeModeTabs.TABS.entrySet()) {
            modBus.post(new BuildCreativeModeTabContentsEvent(tab.getKey(), tab.getValue()));
        }

        MinecraftServer server = new MinecraftServer();
        ServerLevel level = server.overworld();
        // nameUUIDFromBytes gives a name-based UUID, so the player has the same id on every boot.
        ServerPlayer serverPlayer = new ServerPlayer(level, new GameProfile(UUID.nameUUIDFromBytes("Dev".getBytes(StandardCharsets.UTF_8)), "Dev"));
        serverPlayer.setPos(0.5D, 64.0D, 0.5D);
        server.getPlayerList().add(serverPlayer);
        ClientLevel clientLevel = new ClientLevel(level);
        LocalPlayer localPlayer = new LocalPlayer(clientLevel, serverPlayer.getGameProfile(), serverPlayer.getInventory());
        localPlayer.setPos(0.5D, 64.0D, 0.5D);
        PacketDistributor.clientPlayerOf = player -> localPlayer;
        ClientPacketDistributor.serverPlayer = () -> serverPlayer;
        ServerPlayer.clientMenuOpener = (player, menu, data, title) -> {
            MenuType<?> type = menu.getType();
            localPlayer.containerMenu = type.create(menu.containerId, localPlayer.getInventory(), new RegistryFriendlyByteBuf(data));
            ClientHooks.openScreen(localPlayer.containerMenu, title);
        };
        ServerPlayer.clientMenuCloser = () -> {
            localPlayer.containerMenu = localPlayer.inventoryMenu;
            Minecraft.getInstance().gui.setScreen(null);
        };
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(server.getCommands().getDispatcher()));
        Host started = new Host(server, level, serverPlayer, clientLevel, localPlayer, modBus);
        ClientHooks.joinClient(started);
        return started;
    }

    private static Set<String> declaredModIds() throws IOException {
        Set<String> ids = new HashSet<>();
        Enumeration<URL> tomls = FMLLoader.class.getClassLoader().getResources("META-INF/neoforge.mods.toml");
        while (tomls.hasMoreElements()) {
            try (InputStream in = tomls.nextElement().openStream()) {
                Matcher matcher = MOD_ID.matcher(new String(in.readAllBytes(), StandardCharsets.UTF_8));
                while (matcher.find()) {
                    ids.add(matcher.group(1));
                }
            }
        }
        if (ids.isEmpty()) {
            throw new IllegalStateException("No META-INF/neoforge.mods.toml with a modId on the class path");
        }
        return ids;
    }

    private static List<Class<?>> scanClassDirectories() throws IOException {
        List<Class<?>> classes = new ArrayList<>();
        ClassLoader loader = FMLLoader.class.getClassLoader();
        Enumeration<URL> roots = loader.getResources("");
        while (roots.hasMoreElements()) {
            URL url = roots.nextElement();
            // Only file: class-path roots are walked, so classes inside jars are never scanned for
            // @Mod or @EventBusSubscriber.
            if (!"file".equals(url.getProtocol())) {
                continue;
            }
            Path root;
            try {
                root = Path.of(url.toURI());
            } catch (java.net.URISyntaxException exception) {
                continue;
            }
            try (Stream<Path> files = Files.walk(root)) {
                for (Path file : (Iterable<Path>) files.filter(p -> p.toString().endsWith(".class"))::iterator) {
                    String name = root.relativize(file).toString().replace(java.io.File.separatorChar, '.');
                    name = name.substring(0, name.length() - ".class".length());
                    try {
                        classes.add(Class.forName(name, false, loader));
                    } catch (ClassNotFoundException | LinkageError ignored) {
                        // Not loadable from this class path: not part of the game.
                    }
                }
            } catch (UncheckedIOException exception) {
                throw exception.getCause();
            }
        }
        return classes;
    }

    @SuppressWarnings("unchecked")
    private static void registerSubscriber(Class<?> subscriber, IEventBus modBus) {
        for (Method method : subscriber.getDeclaredMethods()) {
            if (!method.isAnnotationPresent(SubscribeEvent.class) || !Modifier.isStatic(method.getModifiers())
                    || method.getParameterCount() != 1 || !Event.class.isAssignableFrom(method.getParameterTypes()[0])) {
                continue;
            }
            method.setAccessible(true);
            Class<Event> eventType = (Class<Event>) method.getParameterTypes()[0];
            IEventBus bus = IModBusEvent.class.isAssignableFrom(eventType) ? modBus : NeoForge.EVENT_BUS;
            Consumer<Event> listener = event -> {
                try {
                    method.invoke(null, event);
                } catch (ReflectiveOperationException exception) {
                    throw new IllegalStateException("Listener " + method + " failed", exception.getCause());
                }
            };
            bus.addListener(eventType, listener);
        }
    }
}
