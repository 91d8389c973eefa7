// Stand-in of the server API member(s) that sClearLagg calls; not the real API (see README).
package org.bukkit;

public enum Material {
    AIR, BARRIER, BOOK, CLOCK, EMERALD_BLOCK, GRAY_STAINED_GLASS_PANE, REDSTONE_BLOCK, ZOMBIE_HEAD
}
