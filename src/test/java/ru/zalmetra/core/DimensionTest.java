/*
 * Posts NeoForge events (dimension travel, portal spawn, block right-click, login, respawn) to the
 * game's event bus. It checks whether DimensionRestrictionHandler cancelled them, which action-bar
 * messages players got, and where evacuated players end up. The restriction flags are static
 * fields of MdCoreConfig, so allowAll resets them after each test.
 */
package ru.zalmetra.core;

import static org.junit.jupiter.api.Assertions.*;
import static net.minecraft.world.level.Level.*;
import static ru.zalmetra.core.config.MdCoreConfig.*;
import static ru.zalmetra.core.dimension.DimensionRestrictionHandler.*;

import com.adminmod.AdminRuntime;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.*;
import net.minecraft.world.entity.*;
import net.minecraft.world.item.*;
import net.minecraft.world.level.*;
import net.minecraft.world.level.block.*;
import net.neoforged.bus.api.*;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.*;
import net.neoforged.neoforge.event.entity.player.*;
import net.neoforged.neoforge.event.level.BlockEvent;
import org.junit.jupiter.api.*;
import xaero.pac.common.claims.player.api.IPlayerDimensionClaimsAPI;
import xaero.pac.common.server.api.OpenPACServerAPI;

class DimensionTest {
    static final ServerLevel OW = Harness.SERVER.overworld(), NE = Harness.SERVER.getLevel(NETHER);
    static final BlockPos BED = new BlockPos(7, 80, 7);
    static final OpenPACServerAPI PAC = OpenPACServerAPI.get(Harness.SERVER);

    @AfterEach void allowAll() { disableNether = disableEnd = false; allowOpDimensionBypass = true; }

    /**
     * post returns the event itself; isCanceled being true means the handler blocked it.
     */
    static boolean posted(Event e) { return ((ICancellableEvent) NeoForge.EVENT_BUS.post(e)).isCanceled(); }
    static boolean travel(Entity e, ResourceKey<Level> to) { return posted(new EntityTravelToDimensionEvent(e, to)); }
    static boolean eye(ServerPlayer p, Item item, BlockPos pos) { return posted(new PlayerInteractEvent.RightClickBlock(p, new ItemStack(item, 1), pos)); }
    static List<String> bar(ServerPlayer p) { return p.actionBar.stream().map(Component::getString).toList(); }
    static ServerPlayer op(int level) { return Harness.player(OW, level); }
    static ServerPlayer in(ServerLevel level) { return new ServerPlayer(Harness.SERVER, level, "n"); }
    static IPlayerDimensionClaimsAPI claims(ServerPlayer p) {
        return PAC.getServerClaimsManager().getOrCreatePlayerInfo(p.getUUID()).claimsIn(OVERWORLD.location());
    }
    static BlockPos login(ServerPlayer p) {
        Harness.SERVER.placeNewPlayer(p);
        // Null means the player did not end up in the overworld.
        return p.level() == OW ? p.blockPosition() : null;
    }

    @Test
    void travelBarrier() {
        disableNether = true;
        ServerPlayer p = op(2), q = op(0), admin = op(0), demoted = op(4);
        // With the op bypass on, a level-2 player is still blocked from the Nether while a level-3
        // one passes, and travel to the open End is not blocked.
        assertTrue(travel(p, NETHER));
        assertEquals(List.of(MSG_NETHER_DISABLED), bar(p));
        assertFalse(travel(p, END));
        disableEnd = true;
        assertTrue(travel(q, END));
        assertEquals(List.of(MSG_END_DISABLED), bar(q));
        assertFalse(travel(op(3), NETHER));
        allowOpDimensionBypass = false;
        // Without the bypass even level 4 is blocked, and the staff level from AdminRuntime
        // decides instead: 7 passes, 6 is blocked.
        assertTrue(travel(op(4), NETHER));
        var staff = AdminRuntime.get().admins.levels;
        staff.put(admin.getUUID().toString(), 7);
        staff.put(demoted.getUUID().toString(), 6);
        assertFalse(travel(admin, END));
        assertTrue(travel(demoted, END));
        // Non-player entities are blocked too.
        assertTrue(travel(new Entity(EntityType.ZOMBIE, OW), NETHER));
    }

    @Test
    void portalLock() {
        disableEnd = true;
        assertFalse(posted(new BlockEvent.PortalSpawnEvent(OW, BED)));
        disableNether = true;
        // A portal spawn passes while only the End is disabled and is cancelled once the Nether is
        // disabled as well.
        assertTrue(posted(new BlockEvent.PortalSpawnEvent(OW, BED)));
    }

    @Test
    void endFrameLock() {
        disableEnd = true;
        BlockPos empty = new BlockPos(-7000, 30, -7000), full = empty.offset(1, 0, 0);
        var frame = Blocks.END_PORTAL_FRAME.defaultBlockState();
        OW.setBlock(empty, frame);
        OW.setBlock(full, frame.setValue(EndPortalFrameBlock.HAS_EYE, true));
        var p = op(0);
        // An ender eye on a frame without an eye, by a level-0 player while the End is disabled,
        // is cancelled and messaged; a filled frame, another item, a level-3 player or an open End
        // all pass.
        assertTrue(eye(p, Items.ENDER_EYE, empty));
        assertEquals(List.of(MSG_END_PORTAL_DISABLED), bar(p));
        assertFalse(eye(p, Items.ENDER_EYE, full));
        assertFalse(eye(p, Items.STONE, empty));
        assertFalse(eye(op(3), Items.ENDER_EYE, empty));
        disableEnd = false;
        assertFalse(eye(p, Items.ENDER_EYE, empty));
    }

    @Test
    void evacuationOrder() {
        disableNether = true;
        ServerPlayer anchored = in(NE), claimer = in(NE), member = in(NE), sleeper = in(NE), lost = in(NE);
        for (ServerPlayer p : List.of(anchored, claimer, member, sleeper, lost)) p.respawnPosition = BED;
        claims(anchored).getAnchors().add(new ChunkPos(300, 0));
        claims(anchored).addClaims(List.of(new ChunkPos(301, 0)));
        claims(claimer).addClaims(List.of(new ChunkPos(310, 0), new ChunkPos(311, 0)));
        OW.setBlock(new BlockPos(4968, 70, 8), Blocks.STONE.defaultBlockState());
        PAC.getPartyManager().createParty(claimer.getUUID(), member.getUUID());
        lost.respawnDimension = NETHER;
        lost.startRiding(new Entity(EntityType.ZOMBIE, NE));
        // Chunk 300 is an anchor, so the anchored player lands at its center x, 300*16+8 = 4808,
        // ahead of its own claim at chunk 301.
        assertEquals(new BlockPos(4808, 64, 8), login(anchored));
        // The claimer lands at the center x of chunk 310, 4968, above the stone at y 70, and the
        // party member is sent to the same spot.
        assertEquals(new BlockPos(4968, 72, 8), login(claimer));
        assertEquals(new BlockPos(4968, 72, 8), login(member));
        // With no anchor, claim or party, the bed at BED is used. The mounted player whose respawn
        // is in the Nether falls back to the shared spawn, is dismounted and gets the message.
        assertEquals(BED, login(sleeper));
        assertEquals(OW.getSharedSpawnPos(), login(lost));
        assertNull(lost.getVehicle());
        assertEquals(List.of(MSG_NETHER_DISABLED), bar(lost));
        // A level-3 player logging in to the disabled Nether stays there.
        assertEquals(NE, Harness.player(NE, 3).level());
        disableEnd = true;
        var back = in(Harness.SERVER.getLevel(END));
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerRespawnEvent(back));
        // Respawning into a disabled End also moves the player to the overworld, with the End
        // message.
        assertEquals(OW, back.level());
        assertEquals(List.of(MSG_END_DISABLED), bar(back));
        disableNether = false;
        // Once the Nether is open again, a player logging in there is not moved.
        assertNull(login(in(NE)));
    }

    @Test
    void messageCooldown() throws InterruptedException {
        disableNether = true;
        var p = in(NE);
        assertNotNull(login(p));
        // The login evacuation already sent one message, so this blocked travel adds none; after
        // 2.6 s another blocked travel sends a second.
        assertTrue(travel(p, NETHER));
        assertEquals(1, p.actionBar.size());
        Thread.sleep(2600);
        assertTrue(travel(p, NETHER));
        assertEquals(2, p.actionBar.size());
    }
}
