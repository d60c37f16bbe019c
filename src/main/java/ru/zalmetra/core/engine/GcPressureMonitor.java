/*
 * Reads heap usage and garbage-collector totals from the JVM management beans on every call. The
 * only state it holds is the beans, fetched once at class load.
 */
package ru.zalmetra.core.engine;

import java.lang.management.GarbageCollectorMXBean;
import java.lang.management.ManagementFactory;
import java.lang.management.MemoryMXBean;
import java.lang.management.MemoryUsage;
import java.util.List;

public final class GcPressureMonitor {

    private static final MemoryMXBean MEMORY_BEAN = ManagementFactory.getMemoryMXBean();
    private static final List<GarbageCollectorMXBean> GC_BEANS = ManagementFactory.getGarbageCollectorMXBeans();

    private GcPressureMonitor() {
    }

    public static long getUsedMemoryMb() {
        MemoryUsage usage = MEMORY_BEAN.getHeapMemoryUsage();
        // Integer division truncates to whole mebibytes, for example 1,610,612,736 bytes gives
        // 1536.
        return usage.getUsed() / (1024 * 1024);
    }

    public static long getMaxMemoryMb() {
        MemoryUsage usage = MEMORY_BEAN.getHeapMemoryUsage();
        return usage.getMax() / (1024 * 1024);
    }

    public static int getMemoryUsagePercent() {
        MemoryUsage usage = MEMORY_BEAN.getHeapMemoryUsage();
        long max = usage.getMax();
        // The heap maximum is -1 when undefined, and then this returns 0. Otherwise, 3 GiB used
        // out of 4 GiB, for example, gives 75.
        if (max <= 0) return 0;
        return (int) ((usage.getUsed() * 100) / max);
    }

    public static long getTotalGcCount() {
        long count = 0;
        for (GarbageCollectorMXBean bean : GC_BEANS) {
            long c = bean.getCollectionCount();
            // A collector reports -1 when its count is undefined, so only positive values are
            // summed.
            if (c > 0) count += c;
        }
        return count;
    }

    public static long getTotalGcTimeMs() {
        long time = 0;
        for (GarbageCollectorMXBean bean : GC_BEANS) {
            long t = bean.getCollectionTime();
            if (t > 0) time += t;
        }
        return time;
    }

    public static double getAverageGcPauseMs() {
        long count = getTotalGcCount();
        if (count == 0) return 0.0;
        // Divides total time by total count, for example 1200 ms over 300 collections gives 4.0
        // ms, and returns 0 when there have been no collections.
        return (double) getTotalGcTimeMs() / count;
    }
}
