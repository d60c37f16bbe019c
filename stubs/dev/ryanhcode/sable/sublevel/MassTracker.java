// Stand-in for Sable's record of a sub-level's mass.
package dev.ryanhcode.sable.sublevel;

public class MassTracker {
    public double mass;

    public double getMass() { return mass; }
}
