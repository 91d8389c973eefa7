// Stand-in of the server API member(s) that sClearLagg calls; not the real API (see README).
package org.bukkit.entity;

public enum EntityType {
    BLAZE, COW, CREEPER, DROWNED, ENDERMAN, HUSK, PIG, PLAYER, SHEEP, SKELETON, SPIDER, VILLAGER, WITCH, ZOMBIE
}
