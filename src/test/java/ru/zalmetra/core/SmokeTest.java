package ru.zalmetra.core;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.simibubi.create.content.kinetics.simpleRelays.SimpleKineticBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;

class SmokeTest {
    @Test
    void kineticSleepSkipsIdleRelay() {
        ServerPlayer op = Harness.player(Harness.SERVER.overworld(), 4);
        Harness.run(op, "md kineticsleep true");
        SimpleKineticBlockEntity shaft = new SimpleKineticBlockEntity(Harness.SERVER.overworld(), new BlockPos(0, 64, 0));
        shaft.setNetwork(1L);
        for (int i = 0; i < 30; i++) shaft.tick();
        assertEquals(20, shaft.ticksRun);
    }
}
