// Stand-in for NeoForge's mod loader, the program's entry point: it starts the mixin loading,
// constructs the mod's @Mod class and lets Create Nuclear register its entity-tick listener, then
// hands over to the dedicated server's main.
package net.neoforged.fml.loading;

import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.common.NeoForge;
import net.nuclearteam.createnuclear.RadiationCapability;

public final class ModLoader {
    public static final String MOD_CLASS = "ru.zalmetra.core.MdCoreMod";

    private ModLoader() {}

    public static void main(String[] args) throws Exception {
        MixinLoading.start();
        constructMod(MOD_CLASS);
        NeoForge.EVENT_BUS.register(RadiationCapability.class);
        net.minecraft.server.Main.main(args);
    }

    public static Object constructMod(String className) throws ReflectiveOperationException {
        Class<?> modClass = Class.forName(className);
        if (!modClass.isAnnotationPresent(Mod.class)) throw new IllegalStateException(className + " is not a @Mod class");
        return modClass.getConstructor().newInstance();
    }
}
