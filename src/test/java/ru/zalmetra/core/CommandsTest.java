/*
 * Runs the md and mdcore commands as players of different permission levels and checks the three
 * places a change must reach: the public static fields of MdCoreConfig, the lines of the config
 * file, and the copies held by ExplosionOptimizer. Config state is static and shared by every
 * test, so each test puts back what it changes.
 */
package ru.zalmetra.core;

import static org.junit.jupiter.api.Assertions.*;
import static ru.zalmetra.core.Harness.*;
import static ru.zalmetra.core.config.MdCoreConfig.*;

import java.nio.file.Files;
import java.util.*;

import net.minecraft.network.chat.Style;
import net.minecraft.server.level.*;
import net.minecraft.world.entity.*;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.*;
import net.minecraft.world.level.Level;
import net.neoforged.fml.loading.ModLoader;

import org.junit.jupiter.api.Test;

import ru.zalmetra.core.config.MdCoreConfig;
import ru.zalmetra.core.engine.ExplosionOptimizer;

class CommandsTest {
    /**
     * The second argument is the permission level; these tests use 4 for a player allowed every
     * subcommand and 0 for one refused reload.
     */
    static ServerPlayer op() { return player(SERVER.overworld(), 4); }

    static void edit(String key, Object value) throws Exception {
        // Rewrites one key in the file without going through the mod. (?m) lets ^ match at every
        // line start, and = right after the key leaves longer keys alone, e.g.
        // edit("sleepInterval", 40) turns sleepInterval=20 into sleepInterval=40; a missing key
        // leaves the file unchanged.
        Files.writeString(CONFIG.toPath(), Files.readString(CONFIG.toPath()).replaceAll("(?m)^" + key + "=.*", key + "=" + value));
    }

    static void runSets(ServerPlayer op, String command, String key, Object value) throws Exception {
        run(op, command);
        // The field is read by name and boxed, so value must have the field's own type: 40 matches
        // an int field, 40L would not.
        assertEquals(value, MdCoreConfig.class.getField(key).get(null), command);
        assertTrue(Files.readAllLines(CONFIG.toPath()).contains(key + "=" + value));
    }

    static void assertSections(List<String> lines) {
        String all = String.join("\n", lines);
        for (String s : "0. Dimension Controls,1. Kinetic,2. Contraption,3. Active,4. Munition,5. Sable,6. Memory,7. Entity & Drop Optimizer".split(",")) assertTrue(all.contains("[ " + s), s);
    }

    @Test
    void statusForAllReloadForOps() throws Exception {
        int range = mobActivationRange, drops = maxDropStacksPerExplosion;
        boolean explosion = explosionOptimizationEnabled;
        edit("mobActivationRange", range + 1);
        edit("explosionOptimizationEnabled", !explosion);
        edit("maxDropStacksPerExplosion", drops + 1);
        ServerPlayer guest = player(SERVER.overworld(), 0);
        for (String c : List.of("md", "md status", "mdcore status")) assertSections(run(op(), c));
        assertSections(run(guest, "md status"));
        // A level-0 player is refused, and the next line shows the edited file was not loaded.
        assertTrue(run(guest, "md reload").get(0).contains("permission"));
        assertEquals(range, mobActivationRange);
        run(op(), "md reload");
        assertEquals(range + 1, mobActivationRange);
        // Reload must pass the explosion values on to ExplosionOptimizer as the constructor does,
        // not only into MdCoreConfig.
        assertEquals(List.of(!explosion, drops + 1), List.of(ExplosionOptimizer.explosionOptimizationEnabled, ExplosionOptimizer.maxDropStacksPerExplosion));
        mobActivationRange = range;
        explosionOptimizationEnabled = explosion;
        maxDropStacksPerExplosion = drops;
        save();
        run(op(), "md reload");
    }

    @Test
    void dimensionSwitchesSaveAndEvacuate() throws Exception {
        ServerPlayer op = op();
        for (String name : List.of("Nether", "End")) {
            ServerLevel level = SERVER.getLevel(name.equals("End") ? Level.END : Level.NETHER);
            String md = "md " + name.toLowerCase() + " ";
            try {
                String[] args = {"disable", "enable", "", "", "false", "true"};
                // An empty argument toggles, while false and true name the dimension's enabled
                // state, so the six steps expect the disable flag to read true, false, true,
                // false, true, false.
                for (int i = 0; i < 6; i++) runSets(op, md + args[i], "disable" + name, i % 2 == 0);
                ServerPlayer guest = player(level, 0), staff = player(level, 4);
                // Disabling reports how many players were sent out; only the level-0 player
                // counts, because the level-4 one may stay.
                assertTrue(run(op, md + "disable").get(0).endsWith("игроков: 1)"));
                assertTrue(SERVER.overworld().players().contains(guest) && !level.players().contains(guest) && level.players().contains(staff));
            } finally {
                run(op, md + "enable");
            }
        }
    }

    @Test
    void optimizerSwitchesAndIntervalSave() throws Exception {
        ServerPlayer op = op();
        String[] s = ("kineticsleep kineticSleepEnabled contraption contraptionFastPhysicsEnabled factory activeFactoryOptimizationEnabled"
                + " explosion explosionOptimizationEnabled sable sableOptimizationEnabled").split(" ");
        for (int i = 0; i < 10; i += 2) {
            boolean original = MdCoreConfig.class.getField(s[i + 1]).getBoolean(null);
            for (boolean value : new boolean[] {!original, original}) runSets(op, "md " + s[i] + " " + value, s[i + 1], value);
        }
        int interval = sleepInterval;
        run(op, "md interval 4");
        run(op, "md interval 201");
        assertEquals(interval, sleepInterval);
        runSets(op, "md interval 40", "sleepInterval", 40);
        run(op, "md interval " + interval);
    }

    @Test
    void topRanksChunksByEntityCount() {
        ServerLevel end = SERVER.getLevel(Level.END);
        List<Entity> added = new ArrayList<>();
        for (int i = 0; i < 550; i++) {
            Entity e = i < 100 || i == 300 ? new ItemEntity(end, 0, 0, 0, new ItemStack(Items.STONE, 1)) : new Mob(EntityType.ZOMBIE, end);
            // The first 300 entities, 100 of them items, share x -72, and the other 250, with one
            // item at i == 300, sit at x 120, which gives exactly the two expected rows.
            e.setPos(i < 300 ? -72 : 120, 64, 152);
            end.addFreshEntity(e);
            added.add(e);
        }
        ServerPlayer op = op();
        try {
            assertEquals(List.of("#1 [the_end -72, 152] Entities: 300 (Items: 100)", "#2 [the_end 120, 152] Entities: 250 (Items: 1)"),
                    run(op, "md top").stream().skip(1).limit(2).map(l -> l.replaceAll("§.", "")).toList());
            Style style = op.chat.get(1).getStyle();
            // Each row's click teleports the op into that dimension at the listed x and z, at y
            // 90.
            assertEquals("/execute in minecraft:the_end run tp @s -72 90 152", style.getClickEvent().getValue());
            assertNotNull(style.getHoverEvent());
        } finally {
            added.forEach(Entity::discard);
        }
    }

    @Test
    void firstStartWritesDefaultsAndFileReachesExplosionOptimizer() throws Exception {
        List<String> first = FIRST_CONFIG.lines().filter(l -> !l.startsWith("#")).toList();
        // With the # comment lines dropped, the first written file holds 27 key lines.
        assertEquals(27, first.size());
        assertTrue(first.containsAll(List.of("kineticSleepEnabled=false", "sleepInterval=20", "maxDropStacksPerExplosion=32")));
        boolean enabled = explosionOptimizationEnabled;
        int drops = maxDropStacksPerExplosion;
        edit("explosionOptimizationEnabled", !enabled);
        edit("maxDropStacksPerExplosion", 7);
        try {
            // Building the mod again reloads the file and copies its explosion values into
            // ExplosionOptimizer.
            ModLoader.constructMod(ModLoader.MOD_CLASS);
            assertEquals(!enabled, ExplosionOptimizer.explosionOptimizationEnabled);
            assertEquals(7, ExplosionOptimizer.maxDropStacksPerExplosion);
        } finally {
            // Restores both the config field and the optimizer copy; the command then sets the
            // switch back and saves it.
            ExplosionOptimizer.maxDropStacksPerExplosion = maxDropStacksPerExplosion = drops;
            run(op(), "md explosion " + enabled);
        }
    }
}
