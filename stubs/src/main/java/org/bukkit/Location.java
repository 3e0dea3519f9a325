/* Stand-in for the Bukkit server API: a point in a world. */
package org.bukkit;

public final class Location {
    private final World world;
    private double x, y, z;

    public Location(World world, double x, double y, double z) { this.world = world; this.x = x; this.y = y; this.z = z; }
    public World getWorld() { return world; }
    public double distanceSquared(Location other) { return (x - other.x) * (x - other.x) + (y - other.y) * (y - other.y) + (z - other.z) * (z - other.z); }
    /* Moves this location and returns it, as the real API does. */
    public Location add(double dx, double dy, double dz) { x += dx; y += dy; z += dz; return this; }
    @Override public String toString() { return world.getName() + " " + x + " " + y + " " + z; }
}
