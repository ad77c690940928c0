// Stand-in host part (the real game is not available here): the client steps of the boot, and the
// client's tick, input and frame as a run drives them.
package net.neoforged.fml.loading;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.brigadier.CommandDispatcher;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.state.LevelRenderState;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterClientCommandsEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.client.event.SubmitCustomGeometryEvent;
import net.neoforged.neoforge.common.NeoForge;

public final class ClientHooks {
    private static final EntityRenderersEvent.RegisterRenderers RENDERERS = new EntityRenderersEvent.RegisterRenderers();

    private ClientHooks() {
    }

    /** Fires the client registration events on the mod bus. */
    static void registerClient(IEventBus modBus) {
        modBus.post(new RegisterKeyMappingsEvent());
        modBus.post(RENDERERS);
        modBus.post(new RegisterMenuScreensEvent());
    }

    /** Opens the screen registered for the menu's type, titled with the menu provider's name. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    static void openScreen(AbstractContainerMenu menu, Component title) {
        RegisterMenuScreensEvent.ScreenConstructor constructor = RegisterMenuScreensEvent.SCREENS.get(menu.getType());
        Minecraft minecraft = Minecraft.getInstance();
        // With no screen registered for the menu type nothing opens and nothing is logged; the
        // game logs a warning in that case.
        if (constructor != null && minecraft.player != null) {
            minecraft.gui.setScreen((Screen) constructor.create(menu, minecraft.player.getInventory(), title));
        }
    }

    /** Joins the client to the started server and registers the client commands. */
    static void joinClient(FMLLoader.Host host) {
        Minecraft minecraft = Minecraft.getInstance();
        minecraft.player = host.localPlayer();
        minecraft.level = host.clientLevel();
        minecraft.gameMode = new MultiPlayerGameMode(host.serverPlayer());
        CommandDispatcher<CommandSourceStack> clientCommands = new CommandDispatcher<>();
        NeoForge.EVENT_BUS.post(new RegisterClientCommandsEvent(clientCommands));
        host.localPlayer().connection = new ClientPacketListener(clientCommands, host.server(), host.serverPlayer());
    }

    /** One client tick: the open screen's tick, then ClientTickEvent.Post. */
    public static void clientTick() {
        Screen screen = Minecraft.getInstance().gui.screen();
        if (screen != null) {
            screen.tick();
        }
        // Only Post is fired; the game also fires ClientTickEvent.Pre before its tick.
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
    }

    /** A key press: to the open screen, else a click on each key mapping bound to it. */
    public static void pressKey(int key) {
        Screen screen = Minecraft.getInstance().gui.screen();
        if (screen != null) {
            screen.keyPressed(new net.minecraft.client.input.KeyEvent(key));
        } else {
            KeyMapping.click(key);
        }
    }

    /** What one frame shows: the world submissions and the GUI drawing. */
    public record Frame(SubmitNodeCollector nodes, GuiGraphicsExtractor graphics) {
    }

    /** Draws one frame; each renderer gets the pose moved to its block or entity, less the camera. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static Frame renderFrame(FMLLoader.Host host) {
        Minecraft minecraft = Minecraft.getInstance();
        LevelRenderState levelState = new LevelRenderState();
        Vec3 camera = host.localPlayer().getEyePosition();
        levelState.cameraRenderState.pos = camera;
        SubmitNodeCollector nodes = new SubmitNodeCollector();
        PoseStack poseStack = new PoseStack();
        NeoForge.EVENT_BUS.post(new SubmitCustomGeometryEvent(poseStack, levelState, nodes));
        for (Entity entity : host.clientLevel().getAllEntities()) {
            EntityRendererProvider provider = RENDERERS.entityRenderers.get(entity.getType());
            if (provider != null) {
                // A renderer is built anew for each entity on each frame, with an empty context;
                // the game builds renderers once when resources load and reuses them.
                EntityRenderer renderer = provider.create(new EntityRendererProvider.Context());
                poseStack.pushPose();
                poseStack.translate(entity.getX() - camera.x, entity.getY() - camera.y, entity.getZ() - camera.z);
                // The partial tick is always zero here.
                renderer.draw(entity, 0.0F, poseStack, nodes, levelState.cameraRenderState);
                poseStack.popPose();
            }
        }
        for (BlockEntity blockEntity : host.clientLevel().contents().blockEntities.values()) {
            BlockEntityRendererProvider provider = RENDERERS.blockEntityRenderers.get(blockEntity.getType());
            if (provider != null) {
                BlockEntityRenderer renderer = provider.create(new BlockEntityRendererProvider.Context());
                BlockPos pos = blockEntity.getBlockPos();
                poseStack.pushPose();
                poseStack.translate(pos.getX() - camera.x, pos.getY() - camera.y, pos.getZ() - camera.z);
                renderer.draw(blockEntity, 0.0F, poseStack, nodes, levelState.cameraRenderState);
                poseStack.popPose();
            }
        }
        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor(minecraft.getWindow().getGuiScaledWidth(),
                minecraft.getWindow().getGuiScaledHeight());
        NeoForge.EVENT_BUS.post(new RenderGuiEvent.Post(graphics));
        Screen screen = minecraft.gui.screen();
        if (screen != null) {
            // Mouse position and partial tick are passed as zero.
            screen.extractFrame(graphics, 0, 0, 0.0F);
        }
        return new Frame(nodes, graphics);
    }
}
