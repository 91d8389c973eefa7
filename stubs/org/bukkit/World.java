// Stand-in of the server API member(s) that sClearLagg calls; not the real API (see README).
package org.bukkit;

import java.util.List;

import org.bukkit.entity.LivingEntity;

public interface World {
    List<LivingEntity> getLivingEntities();
}
