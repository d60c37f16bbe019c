/*
 * Keeps players out of the Nether and the End when the config flags disable them, using NeoForge
 * event handlers at several layers: dimension travel is canceled, Nether portal formation is
 * canceled, and placing an Eye of Ender into an empty End frame is refused. Players already inside
 * a disabled dimension at login or respawn, or caught by a batch call to evacuateDimension, are
 * moved to an Overworld spot. That spot comes from their OpenPAC claims, then their Overworld
 * respawn point, then world spawn. Each player-facing check first asks canBypass, which reads an
 * admin level by reflection or from op permissions, and notices pass through a per-player cooldown
 * so repeated blocked attempts don't flood the action bar.
 */
package ru.zalmetra.core.dimension;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EndPortalFrameBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.EntityTravelToDimensionEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockEvent;

import ru.zalmetra.core.config.MdCoreConfig;

import xaero.pac.common.claims.player.api.IPlayerClaimPosListAPI;
import xaero.pac.common.claims.player.api.IPlayerDimensionClaimsAPI;
import xaero.pac.common.server.api.OpenPACServerAPI;
import xaero.pac.common.server.claims.api.IServerClaimsManagerAPI;
import xaero.pac.common.server.claims.player.api.IServerPlayerClaimInfoAPI;
import xaero.pac.common.server.parties.party.api.IServerPartyAPI;

/**
 * Holds only static members, so the SubscribeEvent listeners work when the class object itself is
 * registered on an event bus.
 */
public final class DimensionRestrictionHandler {

    private DimensionRestrictionHandler() {}

    // =========================================================================
    // Admin bypass (works without hard dependency on adminmod)
    // =========================================================================

    /**
     * Best-effort admin level retrieval via AdminRuntime reflection (if adminmod is present).
     * If unavailable, falls back to vanilla-ish op permission level.
     */
    public static int getAdminLevel(ServerPlayer player) {
        if (player == null) return 0;

        // 1) Try adminmod API (optional dependency)
        try {
            // Looked up by name so the optional admin mod isn't needed at compile time; a missing
            // class, method or field, or a failing call, lands in the catch below and falls
            // through to the op check.
            Class<?> runtime = Class.forName("com.adminmod.AdminRuntime");
            Method get = runtime.getMethod("get");
            Object rt = get.invoke(null);
            if (rt != null) {
                Field admins = runtime.getField("admins");
                Object adminsSvc = admins.get(rt);
                if (adminsSvc != null) {
                    Method levelNoDb = adminsSvc.getClass().getMethod("levelNoDb", String.class);
                    Object res = levelNoDb.invoke(adminsSvc, player.getUUID().toString());
                    // A numeric answer is final even when it is low: an op whose admin-mod level
                    // is 0 gets 0 here and never reaches the op fallback. A null or non-numeric
                    // answer falls through to it.
                    if (res instanceof Number n) return n.intValue();
                }
            }
        } catch (Throwable ignored) {
            // adminmod not installed or API changed — treat as 0 / vanilla perms.
        }

        // 2) Vanilla op-level fallback, unless the settings turn the op bypass off
        if (!MdCoreConfig.allowOpDimensionBypass) return 0;
        // Op permission levels map onto the admin scale: level 4 becomes 8 and level 3 becomes 7,
        // both enough for canBypass; levels 0 to 2 give 0.
        if (player.hasPermissions(4)) return 8;
        if (player.hasPermissions(3)) return 7;
        return 0;
    }

    public static boolean canBypass(ServerPlayer player) {
        if (player == null) return false;
        // Level 7 is the threshold, so with the op bypass on, a level-3 op (mapped to 7) passes
        // while a level-2 op does not.
        return getAdminLevel(player) >= 7;
    }

    // =========================================================================
    // Global entrance barrier (prevents all entrances at the teleport layer)
    // =========================================================================

    @SubscribeEvent
    public static void onTravelToDimension(EntityTravelToDimensionEvent event) {
        ResourceKey<Level> targetDim = event.getDimension();
        if (targetDim == null) return;

        boolean isNether = targetDim.equals(Level.NETHER);
        boolean isEnd = targetDim.equals(Level.END);
        // Travel to any other dimension, including the Overworld and non-vanilla ones, is never
        // touched here.
        if (!isNether && !isEnd) return;

        // Only server players get the bypass check and a notice; other entities, such as mobs or
        // items entering a portal, are stopped silently by the same flags.
        if (event.getEntity() instanceof ServerPlayer sp) {
            if (canBypass(sp)) return;

            if (isNether && MdCoreConfig.disableNether) {
                event.setCanceled(true);
                notifyPlayer(sp, MSG_NETHER_DISABLED);
            } else if (isEnd && MdCoreConfig.disableEnd) {
                event.setCanceled(true);
                notifyPlayer(sp, MSG_END_DISABLED);
            }
        } else {
            if (isNether && MdCoreConfig.disableNether) {
                event.setCanceled(true);
            } else if (isEnd && MdCoreConfig.disableEnd) {
                event.setCanceled(true);
            }
        }
    }

    // =========================================================================
    // Physical portal lockdown (prevents the formation of portals)
    // =========================================================================

    @SubscribeEvent
    public static void onPortalSpawn(BlockEvent.PortalSpawnEvent event) {
        // Applies to every portal formation with no bypass check, so even an admin cannot light a
        // Nether frame while the flag is set; portals that already exist are still blocked at the
        // travel layer.
        if (MdCoreConfig.disableNether) {
            // Cancels forming the Nether portal.
            event.setCanceled(true);
        }
    }

    // =========================================================================
    // Eye of Ender event (prevents filling the End frame)
    // =========================================================================

    @SubscribeEvent
    public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        if (!MdCoreConfig.disableEnd) return;

        if (event.getItemStack().is(Items.ENDER_EYE)) {
            BlockPos pos = event.getPos();
            BlockState state = event.getLevel().getBlockState(pos);

            // Only a frame still missing its eye is guarded; filled frames and other blocks are
            // ignored, so using an eye on anything else is not affected.
            if (state.is(Blocks.END_PORTAL_FRAME)) {
                // The hasProperty guard keeps getValue from throwing if the state lacks the
                // property; in that case the frame is treated as empty.
                boolean hasEye = state.hasProperty(EndPortalFrameBlock.HAS_EYE)
                        && state.getValue(EndPortalFrameBlock.HAS_EYE);

                if (!hasEye) {
                    // Any entity that isn't a ServerPlayer, including the client-side copy of the
                    // player, is canceled without a message or bypass check, so an admin is only
                    // let through in the server-side branch.
                    if (event.getEntity() instanceof ServerPlayer sp) {
                        if (canBypass(sp)) return;

                        event.setCanceled(true);
                        notifyPlayer(sp, MSG_END_PORTAL_DISABLED);
                    } else {
                        event.setCanceled(true);
                    }
                }
            }
        }
    }

    // =========================================================================
    // Evacuation on login / respawn in restricted dimensions
    // =========================================================================

    @SubscribeEvent
    public static void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        // Login and respawn share one check, covering players who logged out inside a dimension
        // that was disabled later, or whose respawn point lies there.
        if (event.getEntity() instanceof ServerPlayer sp) checkAndEvacuateIfNeeded(sp);
    }

    @SubscribeEvent
    public static void onPlayerRespawn(PlayerEvent.PlayerRespawnEvent event) {
        if (event.getEntity() instanceof ServerPlayer sp) checkAndEvacuateIfNeeded(sp);
    }

    /**
     * Checks if the player is inside a forbidden dimension and evacuates them if so.
     */
    public static void checkAndEvacuateIfNeeded(ServerPlayer player) {
        // Bypassing players stay where they are; otherwise only the Nether or End with its flag
        // set triggers a move, and the matching notice is sent after teleporting.
        if (canBypass(player)) return;

        ResourceKey<Level> currentDim = player.serverLevel().dimension();

        if (currentDim.equals(Level.NETHER) && MdCoreConfig.disableNether) {
            teleportToSafeLocation(player, MSG_NETHER_DISABLED);
        } else if (currentDim.equals(Level.END) && MdCoreConfig.disableEnd) {
            teleportToSafeLocation(player, MSG_END_DISABLED);
        }
    }

    /**
     * Batch evacuation for a dimension; returns the number of evacuated players.
     */
    public static int evacuateDimension(MinecraftServer server, ResourceKey<Level> targetDim) {
        if (server == null) return 0;
        ServerLevel targetLevel = server.getLevel(targetDim);
        if (targetLevel == null) return 0;

        // Any key other than the Nether gets the End notice.
        String message = targetDim.equals(Level.NETHER) ? MSG_NETHER_DISABLED : MSG_END_DISABLED;

        // Snapshot first: teleporting removes players from the level's player list.
        List<ServerPlayer> targets = new ArrayList<>();
        for (ServerPlayer player : targetLevel.players()) {
            if (canBypass(player)) continue;
            targets.add(player);
        }

        for (ServerPlayer player : targets) {
            teleportToSafeLocation(player, message);
        }
        // Counts the non-bypassing players found before teleporting, so it also includes any whose
        // teleport returned early.
        return targets.size();
    }

    /**
     * Teleports the player to a safe spot in the Overworld and sends a message.
     */
    public static void teleportToSafeLocation(ServerPlayer player, String message) {
        // Without a server or an Overworld the method does nothing, not even the notice.
        MinecraftServer server = player.getServer();
        if (server == null) return;

        ServerLevel overworld = server.overworld();
        if (overworld == null) return;

        // Dismount before teleporting.
        player.stopRiding();

        // SAFE SPAWN PRIORITY:
        // 1) OpenPAC claim anchor (if available)
        // 2) Bed/respawn (Overworld only)
        // 3) World spawn
        BlockPos safePos = findOpacClaimSpawn(player, overworld);
        if (safePos == null) {
            BlockPos bedPos = player.getRespawnPosition();
            ResourceKey<Level> bedDim = player.getRespawnDimension();

            // A respawn point in another dimension is skipped because the destination level is
            // always the Overworld; the position is used as stored, with no search for free space
            // around it.
            if (bedPos != null && Level.OVERWORLD.equals(bedDim)) {
                safePos = bedPos;
            }
        }
        if (safePos == null) {
            safePos = overworld.getSharedSpawnPos();
        }

        // Each coordinate gets 0.5 to land in the block's center; the empty flag set makes all
        // coordinates and angles absolute, and the current yaw and pitch are kept.
        player.teleportTo(
                overworld,
                safePos.getX() + 0.5,
                safePos.getY() + 0.5,
                safePos.getZ() + 0.5,
                Set.of(),
                player.getYRot(),
                player.getXRot()
        );

        // The notice goes out after the move and is dropped if another notice reached this player
        // within the last 2.5 seconds.
        notifyPlayer(player, message);
    }

    /**
     * Attempts to get a teleport destination from OpenPAC (Open Parties and Claims).
     */
    private static BlockPos findOpacClaimSpawn(ServerPlayer player, ServerLevel overworld) {
        try {
            OpenPACServerAPI api = OpenPACServerAPI.get(player.getServer());
            if (api == null) return null;

            IServerClaimsManagerAPI claimsManager = api.getServerClaimsManager();
            if (claimsManager == null) return null;

            UUID playerUuid = player.getUUID();
            ChunkPos targetChunk = findFirstClaimChunk(claimsManager, playerUuid, overworld);

            // If the player owns no Overworld claims, the party owner's claims are tried instead,
            // skipped when the player is that owner since that lookup just failed.
            if (targetChunk == null && api.getPartyManager() != null) {
                IServerPartyAPI party = api.getPartyManager().getPartyByMember(playerUuid);
                if (party != null && party.getOwner() != null) {
                    UUID ownerUuid = party.getOwner().getUUID();
                    if (ownerUuid != null && !ownerUuid.equals(playerUuid)) {
                        targetChunk = findFirstClaimChunk(claimsManager, ownerUuid, overworld);
                    }
                }
            }

            if (targetChunk == null) return null;

            // Middle block of the chunk: ChunkPos (2, -3) spans x 32..47 and z -48..-33, giving x
            // 39 and z -41.
            int blockX = targetChunk.getMiddleBlockX();
            int blockZ = targetChunk.getMiddleBlockZ();

            int y = overworld.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, blockX, blockZ);
            // A height at or below the minimum build height means no block was found in the
            // column; the heightmap that counts leaves is tried next.
            if (y <= overworld.getMinBuildHeight()) {
                y = overworld.getHeight(Heightmap.Types.MOTION_BLOCKING, blockX, blockZ);
            }
            // The target is one block above the heightmap value; if both maps found nothing, y 64
            // is used without checking what is there.
            if (y > overworld.getMinBuildHeight()) return new BlockPos(blockX, y + 1, blockZ);
            return new BlockPos(blockX, 64, blockZ);
        } catch (Throwable ignored) {
            // Any failure from the OpenPAC calls yields null, so the caller moves on to the
            // respawn point and world spawn.
            return null;
        }
    }

    private static ChunkPos findFirstClaimChunk(IServerClaimsManagerAPI claimsManager,
                                                UUID ownerUuid,
                                                ServerLevel overworld) {
        // Checked first so getPlayerInfo is only asked about players the claims manager has a
        // record of.
        if (!claimsManager.hasPlayerInfo(ownerUuid)) return null;

        IServerPlayerClaimInfoAPI claimInfo = claimsManager.getPlayerInfo(ownerUuid);
        if (claimInfo == null) return null;

        ResourceLocation dimId = overworld.dimension().location();
        IPlayerDimensionClaimsAPI dimClaims = claimInfo.getDimension(dimId);
        if (dimClaims == null) return null;

        Set<ChunkPos> anchors = dimClaims.getAnchors();
        // Anchors are preferred; with several, the one returned depends on the set's iteration
        // order.
        if (anchors != null && !anchors.isEmpty()) return anchors.iterator().next();

        // No anchors: take the first claimed chunk from the claim position lists.
        return dimClaims.getStream()
                .flatMap(IPlayerClaimPosListAPI::getStream)
                .findFirst()
                .orElse(null);
    }

    // =========================================================================
    // ANTI-SPAM NOTIFICATION SYSTEM
    // =========================================================================

    private static final Map<UUID, Long> LAST_MESSAGE_TIME = new ConcurrentHashMap<>();
    /**
     * One cooldown per player is shared by all three notices, so a Nether notice also holds back
     * an End notice for 2.5 seconds.
     */
    private static final long MESSAGE_COOLDOWN_MS = 2500L;

    public static void notifyPlayer(ServerPlayer player, String message) {
        long now = System.currentTimeMillis();
        UUID uuid = player.getUUID();
        Long lastTime = LAST_MESSAGE_TIME.get(uuid);

        // Strict comparison: after a send at 1000 ms, a call at 3500 ms (exactly 2500 later) is
        // dropped and one at 3501 ms goes out. The timestamp only moves when a message is sent, so
        // repeated blocked attempts don't extend the wait.
        if (lastTime == null || now - lastTime > MESSAGE_COOLDOWN_MS) {
            LAST_MESSAGE_TIME.put(uuid, now);
            // true -> action bar (above the hotbar)
            player.sendSystemMessage(Component.literal(message), true);
        }
    }

    /**
     * Player-facing notices; the leading §c is the legacy chat color code for red.
     */
    public static final String MSG_NETHER_DISABLED = "§cНезер (Нижний мир) временно отключен администрацией!";
    public static final String MSG_END_DISABLED    = "§cЭнд (Край) временно отключен администрацией!";
    public static final String MSG_END_PORTAL_DISABLED = "§cАктивация портала в Энд временно отключена!";
}
