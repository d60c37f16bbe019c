// Stand-in for Sable's server-side plot container.
package dev.ryanhcode.sable.api.sublevel;

public class ServerSubLevelContainer extends SubLevelContainer {
    public ServerSubLevelContainer(int plotsPerSide) { super(plotsPerSide); }
}
