/* Stand-in for the Bukkit server API: a few particle types; DUST needs data (its type is not modelled). */
package org.bukkit;

public enum Particle {
    HEART(Void.class), FLAME(Void.class), DUST(Object.class);

    private final Class<?> dataType;
    Particle(Class<?> dataType) { this.dataType = dataType; }
    public Class<?> getDataType() { return dataType; }
}
