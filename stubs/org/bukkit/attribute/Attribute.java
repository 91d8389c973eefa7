// Stand-in of the server API member(s) that sClearLagg calls; not the real API (see README).
package org.bukkit.attribute;

public enum Attribute {
    GENERIC_FOLLOW_RANGE, GENERIC_MOVEMENT_SPEED
}
