// Stand-in of the server API member(s) that sClearLagg calls; not the real API (see README).
package org.bukkit.attribute;

public interface AttributeInstance {
    double getBaseValue();

    void setBaseValue(double value);
}
