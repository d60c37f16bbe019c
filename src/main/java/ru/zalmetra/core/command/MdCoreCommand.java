/*
 * Builds one Brigadier command tree and registers it under two root names, so both names run the
 * same handlers. Most subcommands write a static field on MdCoreConfig and then call
 * MdCoreConfig.save(). The nether and end branches may also move players out of that dimension
 * through DimensionRestrictionHandler. Explosion settings live in two places: MdCoreConfig and
 * ExplosionOptimizer's own static fields, and both reload and the explosion toggle copy the new
 * value across. The bare root, status and top only read state: status prints counters gathered
 * from the engine classes, and top counts entities per chunk and lists the busiest chunks with a
 * click-to-teleport link.
 */
package ru.zalmetra.core.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.BoolArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.network.chat.Style;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;

import ru.zalmetra.core.config.MdCoreConfig;
import ru.zalmetra.core.dimension.DimensionRestrictionHandler;
import ru.zalmetra.core.engine.ActiveFactoryOptimizer;
import ru.zalmetra.core.engine.ContraptionFastPhysics;
import ru.zalmetra.core.engine.EntityOptimizer;
import ru.zalmetra.core.engine.ExplosionOptimizer;
import ru.zalmetra.core.engine.GcPressureMonitor;
import ru.zalmetra.core.engine.KineticSleepEngine;
import ru.zalmetra.core.engine.SableOptimizer;

/**
 * Commands provider for ZalmeTra Core.
 */
public final class MdCoreCommand {

    /**
     * Every member is static, so the class only hosts the registration and handler methods and is
     * never instantiated.
     */
    private MdCoreCommand() {}

    /**
     * Registers both /mdcore and /md commands.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // Each call builds a fresh tree from buildCommand, so the two roots get separate node
        // objects with identical behaviour. Any change to buildCommand applies to both names at
        // once.
        dispatcher.register(buildCommand("mdcore"));
        dispatcher.register(buildCommand("md"));
    }

    /**
     * Builds the command tree.
     */
    private static LiteralArgumentBuilder<CommandSourceStack> buildCommand(String name) {
        // The bare root and status carry no requires() and are open to every source; every other
        // branch is gated at permission level 2. Brigadier hides a child node whenever its
        // parent's requirement fails, so nested literals and arguments under a gated branch need
        // no check of their own.
        return Commands.literal(name)
                .executes(ctx -> showStatus(ctx.getSource()))
                .then(Commands.literal("status")
                        .executes(ctx -> showStatus(ctx.getSource())))
                .then(Commands.literal("reload")
                        .requires(src -> src.hasPermission(2))
                        .executes(ctx -> {
                            // Re-reads every setting from the file, replacing in-memory values
                            // that were changed but not yet saved, and hands ExplosionOptimizer its
                            // own copies, as the start does.
                            MdCoreConfig.load();
                            // These copies run after load() so the optimizer receives the values
                            // just read from the file; placed before it, they would re-apply the
                            // previous values.
                            ExplosionOptimizer.explosionOptimizationEnabled = MdCoreConfig.explosionOptimizationEnabled;
                            ExplosionOptimizer.maxDropStacksPerExplosion = MdCoreConfig.maxDropStacksPerExplosion;
                            // The true flag makes the game also send this success message to other
                            // operators and write it to the server log, unlike the status and top
                            // output, which go only to the caller.
                            ctx.getSource().sendSuccess(() -> Component.literal("§6[ZalmeTra Core] §aКонфигурация успешно перезагружена из файла!"), true);
                            return 1;
                        }))
                .then(Commands.literal("nether")
                        .requires(src -> src.hasPermission(2))
                        .executes(ctx -> {
                            // Toggle current state
                            MdCoreConfig.disableNether = !MdCoreConfig.disableNether;
                            // Saving happens before evacuation, so the new setting is already on
                            // disk even if the evacuation step fails.
                            MdCoreConfig.save();
                            // The flag is snapshotted into a local so the message supplier below
                            // reads a fixed, effectively final value rather than the shared static
                            // field.
                            boolean isDisabled = MdCoreConfig.disableNether;
                            // Players are evacuated only when this toggle has just turned access
                            // off; turning it back on moves nobody and yields 0. For example, if
                            // three players are in the Nether when access is switched off, the
                            // message ends with "(эвакуировано: 3)". With zero the suffix is
                            // omitted entirely.
                            int evacuated = isDisabled ? DimensionRestrictionHandler.evacuateDimension(ctx.getSource().getServer(), Level.NETHER) : 0;
                            ctx.getSource().sendSuccess(() -> Component.literal("§6[ZalmeTra Core] §fДоступ в Незер (Нижний мир): " + 
                                    (isDisabled ? "§cОТКЛЮЧЕН" + (evacuated > 0 ? " §7(эвакуировано: " + evacuated + ")" : "") : "§aВКЛЮЧЕН")), true);
                            return 1;
                        }) 
                        .then(Commands.literal("enable")
                                .executes(ctx -> {
                                    // Unlike the bare toggle, this sets the value without looking
                                    // at the previous state, so repeating it only rewrites and
                                    // saves the same value.
                                    MdCoreConfig.disableNether = false;
                                    MdCoreConfig.save();
                                    ctx.getSource().sendSuccess(() -> Component.literal("§6[ZalmeTra Core] §fДоступ в Незер (Нижний мир): §aВКЛЮЧЕН"), true);
                                    return 1;
                                }))
                        .then(Commands.literal("disable")
                                .executes(ctx -> {
                                    MdCoreConfig.disableNether = true;
                                    MdCoreConfig.save();
                                    // The disable path always runs an evacuation, even if access
                                    // was already off, so running it again sweeps players who are
                                    // still inside.
                                    int evacuated = DimensionRestrictionHandler.evacuateDimension(ctx.getSource().getServer(), Level.NETHER);
                                    ctx.getSource().sendSuccess(() -> Component.literal("§6[ZalmeTra Core] §fДоступ в Незер (Нижний мир): §cОТКЛЮЧЕН" + (evacuated > 0 ? " §7(эвакуировано игроков: " + evacuated + ")" : "")), true);
                                    return 1;
                                }))
                        .then(Commands.argument("allowed", BoolArgumentType.bool())
                                .executes(ctx -> {
                                    // The boolean is inverted into the stored field: "nether true"
                                    // means access is allowed, so disableNether becomes false;
                                    // "nether false" disables access and evacuates.
                                    boolean allowed = BoolArgumentType.getBool(ctx, "allowed");
                                    MdCoreConfig.disableNether = !allowed;
                                    MdCoreConfig.save();
                                    int evacuated = !allowed ? DimensionRestrictionHandler.evacuateDimension(ctx.getSource().getServer(), Level.NETHER) : 0;
                                    ctx.getSource().sendSuccess(() -> Component.literal("§6[ZalmeTra Core] §fДоступ в Незер (Нижний мир): " + (allowed ? "§aВКЛЮЧЕН" : "§cОТКЛЮЧЕН") + (evacuated > 0 ? " §7(эвакуировано: " + evacuated + ")" : "")), true);
                                    return 1;
                                }))
                )
                .then(Commands.literal("end")
                        .requires(src -> src.hasPermission(2))
                        .executes(ctx -> {
                            // Toggle current state
                            MdCoreConfig.disableEnd = !MdCoreConfig.disableEnd;
                            // The End branch follows the same order as the Nether branch: flip the
                            // flag, save, then evacuate from Level.END only when access is now
                            // off.
                            MdCoreConfig.save();
                            boolean isDisabled = MdCoreConfig.disableEnd;
                            int evacuated = isDisabled ? DimensionRestrictionHandler.evacuateDimension(ctx.getSource().getServer(), Level.END) : 0;
                            ctx.getSource().sendSuccess(() -> Component.literal("§6[ZalmeTra Core] §fДоступ в Энд (Край): " + 
                                    (isDisabled ? "§cОТКЛЮЧЕН" + (evacuated > 0 ? " §7(эвакуировано: " + evacuated + ")" : "") : "§aВКЛЮЧЕН")), true);
                            return 1;
                        })
                        .then(Commands.literal("enable")
                                .executes(ctx -> {
                                    MdCoreConfig.disableEnd = false;
                                    MdCoreConfig.save();
                                    ctx.getSource().sendSuccess(() -> Component.literal("§6[ZalmeTra Core] §fДоступ в Энд (Край): §aВКЛЮЧЕН"), true);
                                    return 1;
                                }))
                        .then(Commands.literal("disable")
                                .executes(ctx -> {
                                    MdCoreConfig.disableEnd = true;
                                    MdCoreConfig.save();
                                    // The count returned by the evacuation drives the optional
                                    // suffix; a count of 0 prints the bare "disabled" message.
                                    int evacuated = DimensionRestrictionHandler.evacuateDimension(ctx.getSource().getServer(), Level.END);
                                    ctx.getSource().sendSuccess(() -> Component.literal("§6[ZalmeTra Core] §fДоступ в Энд (Край): §cОТКЛЮЧЕН" + (evacuated > 0 ? " §7(эвакуировано игроков: " + evacuated + ")" : "")), true);
                                    return 1;
                                }))
                        .then(Commands.argument("allowed", BoolArgumentType.bool())
                                .executes(ctx -> {
                                    // As in the Nether branch, true means allowed, so disableEnd
                                    // is stored as the negation of the argument.
                                    boolean allowed = BoolArgumentType.getBool(ctx, "allowed");
                                    MdCoreConfig.disableEnd = !allowed;
                                    MdCoreConfig.save();
                                    int evacuated = !allowed ? DimensionRestrictionHandler.evacuateDimension(ctx.getSource().getServer(), Level.END) : 0;
                                    ctx.getSource().sendSuccess(() -> Component.literal("§6[ZalmeTra Core] §fДоступ в Энд (Край): " + (allowed ? "§aВКЛЮЧЕН" : "§cОТКЛЮЧЕН") + (evacuated > 0 ? " §7(эвакуировано: " + evacuated + ")" : "")), true);
                                    return 1;
                                }))
                )
                .then(Commands.literal("kineticsleep")
                        .requires(src -> src.hasPermission(2))
                        .then(Commands.argument("enabled", BoolArgumentType.bool())
                                .executes(ctx -> {
                                    // The kineticsleep literal has no executes() of its own, so it
                                    // runs only with the boolean argument. The same holds for
                                    // contraption, factory, explosion, sable and interval.
                                    boolean enabled = BoolArgumentType.getBool(ctx, "enabled");
                                    MdCoreConfig.kineticSleepEnabled = enabled;
                                    MdCoreConfig.save();
                                    ctx.getSource().sendSuccess(() -> Component.literal("§6[ZalmeTra Core] §fKinetic Sleep Engine: " + (enabled ? "§aENABLED" : "§cDISABLED")), true);
                                    return 1;
                                })))
                .then(Commands.literal("contraption")
                        .requires(src -> src.hasPermission(2))
                        .then(Commands.argument("enabled", BoolArgumentType.bool())
                                .executes(ctx -> {
                                    boolean enabled = BoolArgumentType.getBool(ctx, "enabled");
                                    // Only the config field is set and saved here; nothing is
                                    // copied into ContraptionFastPhysics.
                                    MdCoreConfig.contraptionFastPhysicsEnabled = enabled;
                                    MdCoreConfig.save();
                                    ctx.getSource().sendSuccess(() -> Component.literal("§6[ZalmeTra Core] §fContraptions Physics Cache: " + (enabled ? "§aENABLED" : "§cDISABLED")), true);
                                    return 1;
                                })))
                .then(Commands.literal("factory")
                        .requires(src -> src.hasPermission(2))
                        .then(Commands.argument("enabled", BoolArgumentType.bool())
                                .executes(ctx -> {
                                    boolean enabled = BoolArgumentType.getBool(ctx, "enabled");
                                    // Only the config field is set and saved here; nothing is
                                    // copied into ActiveFactoryOptimizer.
                                    MdCoreConfig.activeFactoryOptimizationEnabled = enabled;
                                    MdCoreConfig.save();
                                    ctx.getSource().sendSuccess(() -> Component.literal("§6[ZalmeTra Core] §fFactory Throttler (Fans/Belts): " + (enabled ? "§aENABLED" : "§cDISABLED")), true);
                                    return 1;
                                })))
                .then(Commands.literal("explosion")
                        .requires(src -> src.hasPermission(2))
                        .then(Commands.argument("enabled", BoolArgumentType.bool())
                                .executes(ctx -> {
                                    boolean enabled = BoolArgumentType.getBool(ctx, "enabled");
                                    MdCoreConfig.explosionOptimizationEnabled = enabled;
                                    // This is the one toggle that also writes ExplosionOptimizer's
                                    // own field, keeping both copies in step the same way reload
                                    // does.
                                    ExplosionOptimizer.explosionOptimizationEnabled = enabled;
                                    MdCoreConfig.save();
                                    ctx.getSource().sendSuccess(() -> Component.literal("§6[ZalmeTra Core] §fExplosion & Munitions Optimizer: " + (enabled ? "§aENABLED" : "§cDISABLED")), true);
                                    return 1;
                                })))
                .then(Commands.literal("sable")
                        .requires(src -> src.hasPermission(2))
                        .then(Commands.argument("enabled", BoolArgumentType.bool())
                                .executes(ctx -> {
                                    boolean enabled = BoolArgumentType.getBool(ctx, "enabled");
                                    // As with the other toggles except explosion, only
                                    // MdCoreConfig is written here.
                                    MdCoreConfig.sableOptimizationEnabled = enabled;
                                    MdCoreConfig.save();
                                    ctx.getSource().sendSuccess(() -> Component.literal("§6[ZalmeTra Core] §fSable / Aeronautics Airship Optimizer: " + (enabled ? "§aENABLED" : "§cDISABLED")), true);
                                    return 1;
                                })))
                .then(Commands.literal("interval")
                        .requires(src -> src.hasPermission(2))
                        .then(Commands.argument("ticks", IntegerArgumentType.integer(5, 200))
                                .executes(ctx -> {
                                    // Brigadier rejects values outside 5 to 200 before this body
                                    // runs. A command such as "interval 4" or "interval 201" fails
                                    // to parse, so through this path sleepInterval only ever
                                    // receives values in that range.
                                    int ticks = IntegerArgumentType.getInteger(ctx, "ticks");
                                    MdCoreConfig.sleepInterval = ticks;
                                    MdCoreConfig.save();
                                    ctx.getSource().sendSuccess(() -> Component.literal("§6[ZalmeTra Core] §fKinetic sleep heartbeat interval: §e" + ticks + " ticks"), true);
                                    return 1;
                                })))
                .then(Commands.literal("top")
                        .requires(src -> src.hasPermission(2))
                        .executes(ctx -> showTopChunks(ctx.getSource())));
    }

    /**
     * Counts entities per chunk in every loaded level, sorts the chunks by total count (highest
     * first), and prints at most five of them as clickable rows. It returns 1 even when nothing is
     * found.
     */
    private static int showTopChunks(CommandSourceStack source) {
        // Collect chunk -> total items/entities map
        record ChunkStat(ResourceLocation dim, int cx, int cz, int total, int items) {}
        // One ChunkStat is kept per occupied chunk per dimension, so a chunk with the same
        // coordinates in two dimensions produces two separate rows.
        List<ChunkStat> stats = new ArrayList<>();
        for (ServerLevel level : source.getServer().getAllLevels()) {
            // Holds the whole dimension id, so the teleport command built below keeps its namespace;
            // the row shows only the path.
            ResourceLocation dim = level.dimension().location();
            // The map is created anew for each level, so identical packed keys from different
            // dimensions never merge.
            Map<Long, int[]> counts = new HashMap<>(); // packed -> [total, items]
            for (Entity e : level.getAllEntities()) {
                // Entities already marked removed are skipped, so they are never counted.
                if (e.isRemoved()) continue;
                // ChunkPos.asLong packs the chunk x and z, the block coordinates shifted right by
                // 4, into one long. A block x of -1 therefore lands in chunk -1, not chunk 0.
                long key = ChunkPos.asLong(e.blockPosition());
                // The first entity seen in a chunk creates a zeroed pair; later entities in that
                // chunk reuse and increment the same array.
                int[] c = counts.computeIfAbsent(key, k -> new int[2]);
                // The total counts every kind of entity, including players and items. The items
                // count is a subset of it, so items never exceed total.
                c[0]++;
                if (e instanceof ItemEntity) c[1]++;
            }
            for (var entry : counts.entrySet()) {
                // The ChunkPos constructor unpacks the key back into chunk x and z for the record.
                ChunkPos cp = new ChunkPos(entry.getKey());
                stats.add(new ChunkStat(dim, cp.x, cp.z, entry.getValue()[0], entry.getValue()[1]));
            }
        }
        // Sorting is only by total, descending. List.sort keeps equal totals in their insertion
        // order, but that order comes from HashMap iteration, so ties appear in no fixed order.
        stats.sort(Comparator.comparingInt(ChunkStat::total).reversed());

        // String.format uses the default locale, so the decimal separator follows the server's
        // locale settings.
        source.sendSuccess(() -> Component.literal("§6=== [ Top Lag Chunks (Entities) | MSPT: " +
                String.format("%.1f", EntityOptimizer.getCurrentMspt()) + " ms ] ==="), false);
        // At most five rows are printed, or fewer when fewer chunks hold entities.
        int limit = Math.min(5, stats.size());
        // The count is zero only when no non-removed entity exists in any level.
        if (limit == 0) {
            source.sendSuccess(() -> Component.literal("§7  No active entities found."), false);
            return 1;
        }
        for (int i = 0; i < limit; i++) {
            ChunkStat st = stats.get(i);
            // Multiplying by 16 and adding 8 gives the chunk's centre block. For cx = -3 the chunk
            // spans x -48 to -33, and the row shows -40.
            int bx = st.cx() * 16 + 8;
            int bz = st.cz() * 16 + 8;
            // The full dimension id, namespace included, is used so "execute in" can resolve it. Y
            // is fixed at 90. RUN_COMMAND runs the command as the player who clicks, so @s is that
            // player and their own permissions apply.
            String tpCmd = "/execute in " + st.dim() + " run tp @s " + bx + " 90 " + bz;
            // The row is built into a final local because the message supplier passed to
            // sendSuccess can only capture effectively final values.
            final Component line = Component.literal("§e#" + (i + 1) + " §f[" +
                    st.dim().getPath() + " " + bx + ", " + bz + "] §7Entities: §c" + st.total() +
                    " §7(Items: §6" + st.items() + "§7)")
                    .withStyle(Style.EMPTY
                            .withClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, tpCmd))
                            .withHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT,
                                    Component.literal("§aClick to teleport to chunk"))));
            // Rows are sent with false, so only the caller sees them; they are not broadcast or
            // logged.
            source.sendSuccess(() -> line, false);
        }
        return 1;
    }

    /**
     * Shows detailed status of all Core modules.
     */
    private static int showStatus(CommandSourceStack source) {
        // Most engine counters are read into locals before anything is printed, and the message
        // suppliers capture these locals. The dimension and module flags, and the EntityOptimizer
        // getters in section 7, are instead read inside the suppliers themselves.
        double skippedPerSec = KineticSleepEngine.getSkippedPerSecond();
        long totalSkipped = KineticSleepEngine.getTotalTicksSkipped();
        long contraptionSkipped = ContraptionFastPhysics.getCollisionsSkipped();
        long contraptionBlocksSkipped = ContraptionFastPhysics.getBlockChecksSkipped();
        double contraptionPerSec = ContraptionFastPhysics.getSkippedPerSecond();
        long fanAirSkipped = ActiveFactoryOptimizer.getAirCurrentTicksSkipped();
        long beltTicks = ActiveFactoryOptimizer.getBeltTicksSkipped();
        double factoryPerSec = ActiveFactoryOptimizer.getSkippedPerSecond();
        
        // Explosion metrics
        long seenRaysSaved = ExplosionOptimizer.getSeenRaycastsSaved();
        long neighborSuppressed = ExplosionOptimizer.getNeighborUpdatesSuppressed();
        long dropsMerged = ExplosionOptimizer.getDropsConsolidated();
        long looseEntitiesPrevented = ExplosionOptimizer.getLooseEntitiesPrevented();
        long totalExplosions = ExplosionOptimizer.getTotalExplosionsHandled();

        // Sable metrics
        long sableActorsSkipped = SableOptimizer.getActorsSkipped();
        long sableActorsTicked = SableOptimizer.getActorsTicked();
        long sableSubstepsReduced = SableOptimizer.getSubstepsReduced();
        long sableMassSkipped = SableOptimizer.getMassUpdatesSkipped();

        // Memory metrics
        long usedMem = GcPressureMonitor.getUsedMemoryMb();
        long maxMem = GcPressureMonitor.getMaxMemoryMb();
        int memPercent = GcPressureMonitor.getMemoryUsagePercent();
        long gcCount = GcPressureMonitor.getTotalGcCount();
        long gcTime = GcPressureMonitor.getTotalGcTimeMs();
        double avgPause = GcPressureMonitor.getAverageGcPauseMs();

        // Estimate saved MSPT
        // KS: each skipped sleep tick ~ 0.015 MSPT saved
        // CF: each skipped cache check ~ 0.08 MSPT saved
        // AF: each throttlement saves ~ 0.02 MSPT
        double approxSavedMspt = (skippedPerSec * 0.015 + 
                                  contraptionPerSec * 0.08 + 
                                  factoryPerSec * 0.02) / 20.0;

        // The first line of output is a fixed header; the sections below follow in a fixed order
        // from 0 to 7.
        source.sendSuccess(() -> Component.literal("§6=== [ ZalmeTra Core Engine 1.0 ] ==="), false);
        
        source.sendSuccess(() -> Component.literal("§e--- [ 0. Dimension Controls ] ---"), false);
        // Each dimension line reads the live config flag, so it reflects any toggle made earlier
        // by the commands above.
        source.sendSuccess(() -> Component.literal("§7  The Nether: " + (MdCoreConfig.disableNether ? "§cDISABLED" : "§aENABLED")), false);
        source.sendSuccess(() -> Component.literal("§7  The End:    " + (MdCoreConfig.disableEnd ? "§cDISABLED" : "§aENABLED")), false);
        // This is fixed text; no permission level is checked or computed here.
        source.sendSuccess(() -> Component.literal("§7  Staff Bypass: §bLevel 7+ (Senior Admins & Owners)"), false);
        
        source.sendSuccess(() -> Component.literal("§e--- [ 1. Kinetic Engine (Create) ] ---"), false);
        source.sendSuccess(() -> Component.literal("§7  Status: " + (MdCoreConfig.kineticSleepEnabled ? "§aACTIVE" : "§cDISABLED (Vanilla Sync)")), false);
        // Kinetic counters are printed only while the module is enabled; when it is disabled, only
        // the status line appears.
        if (MdCoreConfig.kineticSleepEnabled) {
            source.sendSuccess(() -> Component.literal("§7  Idle Ticks Saved: §a~" + String.format("%.0f", skippedPerSec) + " /sec §7(Total: " + totalSkipped + ")"), false);
        }

        source.sendSuccess(() -> Component.literal("§e--- [ 2. Contraptions & Elevators ] ---"), false);
        source.sendSuccess(() -> Component.literal("§7  Status: " + (MdCoreConfig.contraptionFastPhysicsEnabled ? "§aACTIVE" : "§cDISABLED (Native Physics)")), false);
        // The contraption cache counters are likewise hidden while the module is disabled.
        if (MdCoreConfig.contraptionFastPhysicsEnabled) {
            source.sendSuccess(() -> Component.literal("§7  Stationary Checks Cached: §a" + contraptionSkipped + " §7(~" + String.format("%.0f", contraptionPerSec) + " /sec)"), false);
            source.sendSuccess(() -> Component.literal("§7  Zero-Velocity Block Skips: §a" + contraptionBlocksSkipped), false);
        }

        source.sendSuccess(() -> Component.literal("§e--- [ 3. Active Factory Throttler ] ---"), false);
        source.sendSuccess(() -> Component.literal("§7  Status: " + (MdCoreConfig.activeFactoryOptimizationEnabled ? "§aACTIVE" : "§cDISABLED")), false);
        // The factory counters are printed whether or not the throttler is enabled, so they may
        // show totals left over from an earlier enabled period.
        source.sendSuccess(() -> Component.literal("§7  Fan Air Checks Throttled: §a" + fanAirSkipped), false);
        source.sendSuccess(() -> Component.literal("§7  Empty Belt Scans Skipped: §a" + beltTicks), false);

        source.sendSuccess(() -> Component.literal("§e--- [ 4. Munitions & Explosions Accelerator ] ---"), false);
        source.sendSuccess(() -> Component.literal("§7  Status: " + (MdCoreConfig.explosionOptimizationEnabled ? "§aACTIVE" : "§cDISABLED")), false);
        // The explosion section also prints its counters regardless of the enabled flag.
        source.sendSuccess(() -> Component.literal("§7  Detonations Handled: §b" + totalExplosions), false);
        source.sendSuccess(() -> Component.literal("§7  Sight Raycasts Saved: §a" + seenRaysSaved), false);
        source.sendSuccess(() -> Component.literal("§7  Crater Neighbor Updates Cut: §a" + neighborSuppressed), false);
        source.sendSuccess(() -> Component.literal("§7  Drops Merged / Entities Saved: §a" + dropsMerged + " / " + looseEntitiesPrevented), false);

        source.sendSuccess(() -> Component.literal("§e--- [ 5. Sable & Aeronautics Airships ] ---"), false);
        source.sendSuccess(() -> Component.literal("§7  Status: " + (MdCoreConfig.sableOptimizationEnabled ? "§aACTIVE" : "§cDISABLED (Native Ticking)")), false);
        // The Sable counters are shown only while the optimizer is enabled.
        if (MdCoreConfig.sableOptimizationEnabled) {
            source.sendSuccess(() -> Component.literal("§7  Idle Ship Actor Ticks Cut: §a" + sableActorsSkipped + " §7(Active: " + sableActorsTicked + ")"), false);
            source.sendSuccess(() -> Component.literal("§7  Redundant Mass Calcs Avoided: §a" + sableMassSkipped), false);
            source.sendSuccess(() -> Component.literal("§7  Dynamic Substeps Throttled: §a" + sableSubstepsReduced), false);
        }

        source.sendSuccess(() -> Component.literal("§e--- [ 6. Memory & Garbage Collection ] ---"), false);
        // The percentage comes straight from GcPressureMonitor and is not recomputed here from the
        // used and max values.
        source.sendSuccess(() -> Component.literal("§7  Heap: §a" + usedMem + " MB / " + maxMem + " MB (" + memPercent + "%)"), false);
        // The total GC time and average pause are printed as reported by the monitor; the average
        // gets one decimal place.
        source.sendSuccess(() -> Component.literal("§7  GC Collections: §b" + gcCount + " §7(Total: §e" + gcTime + " ms§7, Avg Pause: §a" + String.format("%.1f", avgPause) + " ms§7)"), false);

        source.sendSuccess(() -> Component.literal("§e--- [ 7. Entity & Drop Optimizer ] ---"), false);
        // The MSPT value and the EntityOptimizer counters below are fetched when each message is
        // built, not taken from the snapshot made at the top of the method.
        source.sendSuccess(() -> Component.literal("§7  Server MSPT: §b" + String.format("%.1f", EntityOptimizer.getCurrentMspt()) + " ms §7| Activation Range: §e" + MdCoreConfig.mobActivationRange + "m"), false);
        source.sendSuccess(() -> Component.literal("§7  Distant Mob AI Skipped: §a" + EntityOptimizer.getMobAiSkipped()), false);
        // The cap shown is the configured MdCoreConfig.maxMobsPerDimension value, not a live mob
        // count.
        source.sendSuccess(() -> Component.literal("§7  Natural Spawns Throttled: §a" + EntityOptimizer.getSpawnChunksSkipped() + " §7(Cap: §e" + MdCoreConfig.maxMobsPerDimension + "§7)"), false);
        source.sendSuccess(() -> Component.literal("§7  Excess Items / Projectiles Cleaned: §a" + EntityOptimizer.getItemsCleaned() + " / " + EntityOptimizer.getProjectilesCleaned()), false);

        source.sendSuccess(() -> Component.literal("§e--------------------------------------"), false);
        // The estimate is printed with two decimals. For example, 1000 kinetic skips/s, 50
        // contraption skips/s and 200 factory skips/s give (15 + 4 + 4) / 20 = 1.15, shown as
        // "-1.15 ms/tick". It is 0.00 when all three rates are zero.
        source.sendSuccess(() -> Component.literal("§7  Estimated MSPT Reduction: §a-" + String.format("%.2f", approxSavedMspt) + " ms/tick"), false);
        source.sendSuccess(() -> Component.literal("§6====================================="), false);

        // Returns 1 so Brigadier counts one successful execution, whatever values were printed.
        return 1;
    }
}
