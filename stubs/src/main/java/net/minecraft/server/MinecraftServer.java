// Stand-in for Minecraft's integrated server (the real game is not available here): one level, a
// player list, tasks queued with execute() and run at the next tick, tick events and commands.
// Stopping it fires ServerStoppedEvent; its level and player stay, as in a world opened again.
package net.minecraft.server;

import java.util.ArrayDeque;
import java.util.Queue;

import net.minecraft.commands.Commands;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

public class MinecraftServer {
    private final Queue<Runnable> tasks = new ArrayDeque<>();
    private final PlayerList playerList = new PlayerList();
    private final ServerLevel overworld;
    private final Commands commands = new Commands();

    public MinecraftServer() {
        this.overworld = new ServerLevel(this);
    }

    public ServerLevel overworld() {
        return overworld;
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    public Commands getCommands() {
        return commands;
    }

    public boolean isDedicatedServer() {
        return false;
    }

    public void execute(Runnable task) {
        synchronized (tasks) {
            tasks.add(task);
        }
    }

    public boolean hasQueuedTasks() {
        synchronized (tasks) {
            return !tasks.isEmpty();
        }
    }

    /** Runs the queued tasks, then one tick: Pre, the level, Post. */
    public void tickServer() {
        while (true) {
            Runnable task;
            synchronized (tasks) {
                task = tasks.poll();
            }
            if (task == null) {
                break;
            }
            task.run();
        }
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Pre(this));
        overworld.tick();
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(this));
    }

    /** Leaving the world: the server stops. */
    public void stopServer() {
        // Only posts the event; Minecraft's stopServer also saves and closes the levels and
        // disconnects players.
        NeoForge.EVENT_BUS.post(new ServerStoppedEvent());
    }
}
