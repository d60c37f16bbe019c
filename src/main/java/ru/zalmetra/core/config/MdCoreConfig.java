/*
 * Holds the program's tuning switches and limits as mutable static fields and keeps them in a
 * properties file under the working directory's config folder. load() copies file values into the
 * fields, and each absent key keeps the field's current value; if the file does not exist it calls
 * save() to write the current values out instead. save() writes every field back, creating the
 * folder first. Both methods are synchronized on the class so they cannot interleave, but readers
 * of the fields are not, so during a load they can see some fields already updated and others not
 * yet.
 */
package ru.zalmetra.core.config;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class MdCoreConfig {

    /**
     * The logger is named with a fixed string rather than the class, so its messages show under
     * that name.
     */
    private static final Logger LOGGER = LoggerFactory.getLogger("ZalmeTraCoreConfig");
    /**
     * A relative path is resolved against the process working directory, so the file's location
     * depends on where the process was started.
     */
    private static final File CONFIG_FILE = new File("config/mdcore.properties");

    /**
     * Each initializer is the value written to a newly created file and the fallback load uses
     * when its key is missing.
     */
    public static volatile boolean kineticSleepEnabled = false;
    /**
     * load stores this as parsed, with no lower bound, so a zero or negative value in the file is
     * kept as-is.
     */
    public static volatile int sleepInterval = 20;

    public static volatile boolean contraptionFastPhysicsEnabled = false;
    public static volatile int stationaryCollisionInterval = 4;
    public static volatile int desertedCollisionInterval = 20;

    public static volatile boolean activeFactoryOptimizationEnabled = true;

    public static volatile boolean explosionOptimizationEnabled = true;
    public static volatile int maxDropStacksPerExplosion = 32;

    public static volatile boolean sableOptimizationEnabled = true;
    public static volatile boolean sableDynamicSubstepsEnabled = true;
    public static volatile int sableStationaryActorInterval = 20;

    public static volatile boolean sableSpeedCapEnabled = true;
    /**
     * Parsed with Double.parseDouble, so "28" in the file becomes 28.0 and is written back by save
     * as "28.0".
     */
    public static volatile double sableMaxShipSpeed = 28.0;

    public static volatile boolean disableNether = false;
    public static volatile boolean disableEnd = false;
    public static volatile boolean allowOpDimensionBypass = true;

    public static volatile boolean entityOptimizationEnabled = true;
    public static volatile int mobActivationRange = 36;
    public static volatile int maxItemsPerChunk = 48;
    public static volatile boolean adaptiveMobCapEnabled = true;
    public static volatile int maxMobsPerDimension = 450;
    public static volatile boolean suppressHominidLogSpam = true;
    public static volatile boolean radiationThrottleEnabled = true;
    /**
     * load raises values below 1 to 1, so 0 or -5 in the file becomes 1; the initializer itself is
     * not clamped.
     */
    public static volatile int radiationThrottleInterval = 10;
    public static volatile boolean inventoryTriggerOptimizeEnabled = true;
    public static volatile int inventoryTriggerInterval = 10;

    // Common
    public static volatile boolean debugLogging = false;

    /**
     * The private constructor stops instances from being made, since all state is static.
     */
    private MdCoreConfig() {
    }

    /**
     * Reads the file into the fields; a missing key keeps the field's current value rather than
     * resetting it to its initializer.
     */
    public static synchronized void load() {
        // On a missing file the current values, which are the initializers on a first start, are
        // written out and nothing is read.
        if (!CONFIG_FILE.exists()) {
            save();
            return;
        }

        Properties props = new Properties();
        try (FileInputStream fis = new FileInputStream(CONFIG_FILE)) {
            props.load(fis);

            // Boolean.parseBoolean gives true only for "true" in any letter case, so a value such
            // as "yes" or "1" becomes false even where the default is true.
            kineticSleepEnabled = Boolean.parseBoolean(props.getProperty("kineticSleepEnabled", String.valueOf(kineticSleepEnabled)));
            // Integer.parseInt throws NumberFormatException on text such as "abc". That jumps to
            // the catch below and skips every later key, so fields already assigned keep their new
            // values and the rest keep their old ones.
            sleepInterval = Integer.parseInt(props.getProperty("sleepInterval", String.valueOf(sleepInterval)));
            contraptionFastPhysicsEnabled = Boolean.parseBoolean(props.getProperty("contraptionFastPhysicsEnabled", String.valueOf(contraptionFastPhysicsEnabled)));
            stationaryCollisionInterval = Integer.parseInt(props.getProperty("stationaryCollisionInterval", String.valueOf(stationaryCollisionInterval)));
            desertedCollisionInterval = Integer.parseInt(props.getProperty("desertedCollisionInterval", String.valueOf(desertedCollisionInterval)));
            activeFactoryOptimizationEnabled = Boolean.parseBoolean(props.getProperty("activeFactoryOptimizationEnabled", String.valueOf(activeFactoryOptimizationEnabled)));
            explosionOptimizationEnabled = Boolean.parseBoolean(props.getProperty("explosionOptimizationEnabled", String.valueOf(explosionOptimizationEnabled)));
            maxDropStacksPerExplosion = Integer.parseInt(props.getProperty("maxDropStacksPerExplosion", String.valueOf(maxDropStacksPerExplosion)));
            sableOptimizationEnabled = Boolean.parseBoolean(props.getProperty("sableOptimizationEnabled", String.valueOf(sableOptimizationEnabled)));
            sableDynamicSubstepsEnabled = Boolean.parseBoolean(props.getProperty("sableDynamicSubstepsEnabled", String.valueOf(sableDynamicSubstepsEnabled)));
            sableStationaryActorInterval = Integer.parseInt(props.getProperty("sableStationaryActorInterval", String.valueOf(sableStationaryActorInterval)));
            sableSpeedCapEnabled = Boolean.parseBoolean(props.getProperty("sableSpeedCapEnabled", String.valueOf(sableSpeedCapEnabled)));
            sableMaxShipSpeed = Double.parseDouble(props.getProperty("sableMaxShipSpeed", String.valueOf(sableMaxShipSpeed)));
            disableNether = Boolean.parseBoolean(props.getProperty("disableNether", String.valueOf(disableNether)));
            disableEnd = Boolean.parseBoolean(props.getProperty("disableEnd", String.valueOf(disableEnd)));
            allowOpDimensionBypass = Boolean.parseBoolean(props.getProperty("allowOpDimensionBypass", String.valueOf(allowOpDimensionBypass)));
            entityOptimizationEnabled = Boolean.parseBoolean(props.getProperty("entityOptimizationEnabled", String.valueOf(entityOptimizationEnabled)));
            mobActivationRange = Integer.parseInt(props.getProperty("mobActivationRange", String.valueOf(mobActivationRange)));
            maxItemsPerChunk = Integer.parseInt(props.getProperty("maxItemsPerChunk", String.valueOf(maxItemsPerChunk)));
            adaptiveMobCapEnabled = Boolean.parseBoolean(props.getProperty("adaptiveMobCapEnabled", String.valueOf(adaptiveMobCapEnabled)));
            maxMobsPerDimension = Integer.parseInt(props.getProperty("maxMobsPerDimension", String.valueOf(maxMobsPerDimension)));
            suppressHominidLogSpam = Boolean.parseBoolean(props.getProperty("suppressHominidLogSpam", String.valueOf(suppressHominidLogSpam)));
            radiationThrottleEnabled = Boolean.parseBoolean(props.getProperty("radiationThrottleEnabled", String.valueOf(radiationThrottleEnabled)));
            // Math.max runs after parsing, so the stored interval is at least 1; for example "0"
            // becomes 1, while "15" stays 15.
            radiationThrottleInterval = Math.max(1, Integer.parseInt(props.getProperty("radiationThrottleInterval", String.valueOf(radiationThrottleInterval))));
            inventoryTriggerOptimizeEnabled = Boolean.parseBoolean(props.getProperty("inventoryTriggerOptimizeEnabled", String.valueOf(inventoryTriggerOptimizeEnabled)));
            // Clamped the same way as radiationThrottleInterval: any parsed value below 1 is
            // stored as 1.
            inventoryTriggerInterval = Math.max(1, Integer.parseInt(props.getProperty("inventoryTriggerInterval", String.valueOf(inventoryTriggerInterval))));
            debugLogging = Boolean.parseBoolean(props.getProperty("debugLogging", String.valueOf(debugLogging)));

            LOGGER.info("[ZalmeTra Core] Configuration loaded successfully from {}", CONFIG_FILE.getPath());
        } catch (Exception e) {
            LOGGER.error("[ZalmeTra Core] Failed to load configuration from {}: {}", CONFIG_FILE.getPath(), e.getMessage());
        }
    }

    /**
     * Writes every field to the file, replacing its whole contents, so comments or unknown keys
     * added by hand are lost.
     */
    public static synchronized void save() {
        try {
            File dir = CONFIG_FILE.getParentFile();
            // The result of mkdirs is not checked; if the folder cannot be created, opening the
            // stream below throws FileNotFoundException, which the IOException handler logs.
            if (dir != null && !dir.exists()) {
                dir.mkdirs();
            }

            Properties props = new Properties();
            // Key strings here must match those in load exactly; a new setting needs a field, a
            // line in load and a line here, or it will not survive a restart.
            props.setProperty("kineticSleepEnabled", String.valueOf(kineticSleepEnabled));
            props.setProperty("sleepInterval", String.valueOf(sleepInterval));
            props.setProperty("contraptionFastPhysicsEnabled", String.valueOf(contraptionFastPhysicsEnabled));
            props.setProperty("stationaryCollisionInterval", String.valueOf(stationaryCollisionInterval));
            props.setProperty("desertedCollisionInterval", String.valueOf(desertedCollisionInterval));
            props.setProperty("activeFactoryOptimizationEnabled", String.valueOf(activeFactoryOptimizationEnabled));
            props.setProperty("explosionOptimizationEnabled", String.valueOf(explosionOptimizationEnabled));
            props.setProperty("maxDropStacksPerExplosion", String.valueOf(maxDropStacksPerExplosion));
            props.setProperty("sableOptimizationEnabled", String.valueOf(sableOptimizationEnabled));
            props.setProperty("sableDynamicSubstepsEnabled", String.valueOf(sableDynamicSubstepsEnabled));
            props.setProperty("sableStationaryActorInterval", String.valueOf(sableStationaryActorInterval));
            props.setProperty("sableSpeedCapEnabled", String.valueOf(sableSpeedCapEnabled));
            props.setProperty("sableMaxShipSpeed", String.valueOf(sableMaxShipSpeed));
            props.setProperty("disableNether", String.valueOf(disableNether));
            props.setProperty("disableEnd", String.valueOf(disableEnd));
            props.setProperty("allowOpDimensionBypass", String.valueOf(allowOpDimensionBypass));
            props.setProperty("entityOptimizationEnabled", String.valueOf(entityOptimizationEnabled));
            props.setProperty("mobActivationRange", String.valueOf(mobActivationRange));
            props.setProperty("maxItemsPerChunk", String.valueOf(maxItemsPerChunk));
            props.setProperty("adaptiveMobCapEnabled", String.valueOf(adaptiveMobCapEnabled));
            props.setProperty("maxMobsPerDimension", String.valueOf(maxMobsPerDimension));
            props.setProperty("suppressHominidLogSpam", String.valueOf(suppressHominidLogSpam));
            props.setProperty("radiationThrottleEnabled", String.valueOf(radiationThrottleEnabled));
            props.setProperty("radiationThrottleInterval", String.valueOf(radiationThrottleInterval));
            props.setProperty("inventoryTriggerOptimizeEnabled", String.valueOf(inventoryTriggerOptimizeEnabled));
            props.setProperty("inventoryTriggerInterval", String.valueOf(inventoryTriggerInterval));
            props.setProperty("debugLogging", String.valueOf(debugLogging));

            // Opening the stream truncates any existing file before store runs, and
            // try-with-resources closes it even when store throws.
            try (FileOutputStream fos = new FileOutputStream(CONFIG_FILE)) {
                props.store(fos, "ZalmeTra Core Engine Configuration");
            }
        } catch (IOException e) {
            // Only IOException is caught here; the in-memory field values stay as they were
            // whether or not the write succeeded.
            LOGGER.error("[ZalmeTra Core] Failed to save configuration to {}: {}", CONFIG_FILE.getPath(), e.getMessage());
        }
    }
}
