/*
 * Runs schematic captures over several server ticks, allowing one per player and a fixed number in
 * total. start creates an incremental scan and registers a job under the player's UUID. Each
 * post-tick event advances every job still scanning with a share of a block budget. When the block
 * scan is done, the job is finished into SchematicData, encoded on a single daemon thread, and the
 * result is posted back with server.execute to remove the job and either send the bytes or report
 * an error. The save thread never touches the job map itself; its outcomes reach the map only
 * through those posted tasks.
 */
package com.jalrilix.schematic;

import com.jalrilix.Jalrilix;
import com.jalrilix.network.SchematicTransferNetwork;
import com.jalrilix.selection.Selection;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

public final class SchematicScanManager {
    /**
     * Total blocks scanned per tick, split among the jobs that are still scanning.
     */
    private static final int GLOBAL_BLOCK_BUDGET_PER_TICK = 16_384;
    private static final int MIN_BLOCK_BUDGET_PER_JOB = 1_024;
    /**
     * Jobs that are saving stay in the map, so they still count toward this limit.
     */
    private static final int MAX_CONCURRENT_SCANS = 4;

    /**
     * Keyed by player UUID; an entry lives from start until completion, failure or server stop.
     */
    private static final Map<UUID, ScanJob> ACTIVE_BY_PLAYER = new HashMap<>();
    /**
     * A single daemon thread, so encodes run one at a time in submission order and do not keep the
     * JVM alive.
     */
    private static final ExecutorService SAVE_EXECUTOR = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "Jalrilix-Schematic-Save");
        thread.setDaemon(true);
        return thread;
    });

    private SchematicScanManager() {
    }

    /**
     * Returns the scan's volume and throws IllegalStateException with a player-readable message
     * when a limit is hit.
     */
    public static long start(ServerPlayer player, Selection selection, String safeName) {
        UUID playerId = player.getUUID();

        // The per-player check comes first, so a player who already has a capture gets that
        // message even when the global limit is full.
        if (ACTIVE_BY_PLAYER.containsKey(playerId)) {
            throw new IllegalStateException("You already have a schematic capture in progress");
        }

        if (ACTIVE_BY_PLAYER.size() >= MAX_CONCURRENT_SCANS) {
            throw new IllegalStateException("Too many schematic captures are already running; try again in a moment");
        }

        SchematicScanner.IncrementalScan scan = SchematicScanner.begin(
                player.level(),
                selection,
                safeName,
                player.getGameProfile().name()
        );

        // The job is registered only after begin returns, so if begin throws, nothing is left in
        // the map.
        ScanJob job = new ScanJob(playerId, safeName, player.level().getServer(), scan);
        ACTIVE_BY_PLAYER.put(playerId, job);
        return scan.volume();
    }

    /** Captures belong to the server that ran them; a world opened later starts with none. */
    public static void onServerStopped(ServerStoppedEvent event) {
        ACTIVE_BY_PLAYER.clear();
    }

    public static void onServerTick(ServerTickEvent.Post event) {
        if (ACTIVE_BY_PLAYER.isEmpty()) {
            return;
        }

        // Jobs still saving are left out of the count, so they take no share of the budget.
        int scanningJobs = 0;
        for (ScanJob job : ACTIVE_BY_PLAYER.values()) {
            if (!job.saving) {
                scanningJobs++;
            }
        }

        if (scanningJobs == 0) {
            return;
        }

        // The per-tick block budget is shared between all jobs that are still scanning.
        int perJobBudget = Math.max(MIN_BLOCK_BUDGET_PER_JOB, GLOBAL_BLOCK_BUDGET_PER_TICK / scanningJobs);
        // An explicit iterator allows jobs to be removed in the middle of the loop without a
        // ConcurrentModificationException.
        Iterator<ScanJob> iterator = ACTIVE_BY_PLAYER.values().iterator();

        while (iterator.hasNext()) {
            ScanJob job = iterator.next();

            if (job.saving) {
                continue;
            }

            try {
                job.scan.step(perJobBudget);

                if (job.scan.isBlockScanComplete()) {
                    // Marking the job as saving before the handoff means later ticks skip it
                    // instead of stepping a finished scan.
                    job.saving = true;

                    // On success the job stays registered until the posted completion or failure
                    // task removes it.
                    if (!beginAsyncSave(job)) {
                        iterator.remove();
                    }
                }
            } catch (RuntimeException exception) {
                // A job that throws while scanning is dropped right away, its player is told, and
                // the error is logged.
                iterator.remove();
                fail(job, "Capture failed: " + readableMessage(exception));
                Jalrilix.LOGGER.error("Schematic capture {} failed", job.safeName, exception);
            }
        }
    }

    /**
     * Returns false only when finishing the scan fails. The job is then removed by the caller, and
     * the player has already been told.
     */
    private static boolean beginAsyncSave(ScanJob job) {
        SchematicData data;

        try {
            // finish runs in the tick handler; only encoding is moved to the save thread.
            data = job.scan.finish();
        } catch (RuntimeException exception) {
            fail(job, "Capture finalization failed: " + readableMessage(exception));
            Jalrilix.LOGGER.error("Schematic finalization {} failed", job.safeName, exception);
            return false;
        }

        SAVE_EXECUTOR.execute(() -> {
            try {
                byte[] compressedBytes = SchematicStorage.encodeCompressed(data);
                // Completion is posted back to the server thread, where the job map is changed and
                // the player is looked up.
                job.server.execute(() -> complete(job, compressedBytes));
            } catch (IOException | RuntimeException exception) {
                // Failure is also posted to the server thread, so the map removal happens there;
                // only the logging runs on the save thread.
                job.server.execute(() -> {
                    ACTIVE_BY_PLAYER.remove(job.playerId);
                    fail(job, "Could not prepare local schematic: " + readableMessage(exception));
                });
                Jalrilix.LOGGER.error("Could not prepare schematic transfer {}", job.safeName, exception);
            }
        });

        return true;
    }

    private static void complete(ScanJob job, byte[] compressedBytes) {
        // The job is removed before the player lookup, so even a player who has gone offline is
        // free to start a new capture.
        ACTIVE_BY_PLAYER.remove(job.playerId);

        ServerPlayer player = job.server.getPlayerList().getPlayer(job.playerId);

        if (player != null) {
            SchematicTransferNetwork.sendLocalSave(player, job.safeName, compressedBytes);
        } else {
            Jalrilix.LOGGER.warn(
                    "Discarding completed schematic {} because the requesting player disconnected",
                    job.safeName
            );
        }
    }

    /**
     * Only tells the player if they are still online. It does not remove the job; each caller does
     * that itself.
     */
    private static void fail(ScanJob job, String message) {
        ServerPlayer player = job.server.getPlayerList().getPlayer(job.playerId);

        if (player != null) {
            player.sendSystemMessage(Component.literal("Jalrilix: " + message));
        }
    }

    /**
     * Falls back to the exception's simple class name. Example: a NullPointerException with no
     * message yields "NullPointerException".
     */
    private static String readableMessage(Throwable throwable) {
        String message = throwable.getMessage();
        return message == null || message.isBlank() ? throwable.getClass().getSimpleName() : message;
    }

    private static final class ScanJob {
        private final UUID playerId;
        private final String safeName;
        private final MinecraftServer server;
        private final SchematicScanner.IncrementalScan scan;
        /**
         * Set only in the tick handler once block scanning is complete; from then on the job takes
         * no budget and is never stepped again.
         */
        private boolean saving;

        private ScanJob(
                UUID playerId,
                String safeName,
                MinecraftServer server,
                SchematicScanner.IncrementalScan scan
        ) {
            this.playerId = playerId;
            this.safeName = safeName;
            this.server = server;
            this.scan = scan;
        }
    }
}
