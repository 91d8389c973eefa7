package com.torreria.sClearLagg;

import org.bukkit.Bukkit;
import org.bukkit.World;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;

/**
 * Each run picks a stage from the 1-minute TPS. It applies that stage to candidate mobs, or
 * reverts the modified ones once no stage matches.
 */
public class TPSMonitorTask extends BukkitRunnable {

    private final SClearLagg plugin;
    private final ConfigManager configManager;

    /**
     * This is an approximate count. Each run adjusts it by the number applied minus the number
     * reverted, and any full scan overwrites it.
     */
    private int affectedMobCount = 0; // Counts mobs currently modified
    private boolean wasTpsLow = false; // Tracks if TPS was low in the previous check

    public TPSMonitorTask(SClearLagg plugin) {
        this.plugin = plugin;
        this.configManager = plugin.getConfigManager();
    }

    /**
     * A full scan of every loaded world. It also replaces the approximate count.
     */
    public int getLiveAffectedMobCount() {
        // This iterates through all loaded worlds and their entities to count
        // entities that the plugin has flagged with metadata.
        // This can be performance-intensive if done too frequently, but is accurate.
        // The TPSMonitorTask already maintains an approximate count.
        int count = 0;
        for (World world : Bukkit.getWorlds()) {
            for (LivingEntity entity : world.getLivingEntities()) {
                if (entity.hasMetadata(ConfigManager.CURRENT_STAGE_META)) {
                    count++;
                }
            }
        }
        this.affectedMobCount = count; // Update the internal count
        return count;
    }

    @Override
    public void run() {
        if (!configManager.enabled) {
            // While disabled, a low-TPS state is closed with a recovery notice after the mobs are
            // reverted.
            if (affectedMobCount > 0) { // If plugin was disabled, revert everything if it had affected mobs
                revertAllMobs();
            }
            if (wasTpsLow) {
                if (configManager.notifyOnTpsRecovery) plugin.broadcastAdminMessage("notify-tps-recovery-content", Bukkit.getServer().getTPS()[0]);
                wasTpsLow = false;
            }
            return; // Do nothing if plugin is disabled
        }

        double currentTPS = Bukkit.getServer().getTPS()[0]; // Using 1-minute average TPS

        if (configManager.debugMode) {
            plugin.getLogger().info(String.format("Current TPS: %.2f. Was low: %b", currentTPS, wasTpsLow));
        }

        ConfigManager.ReductionStage targetStage = null;
        // Use the first configured stage whose TPS threshold is met
        for (ConfigManager.ReductionStage stage : configManager.reductionStages) {
            if (currentTPS < stage.getTpsBelow()) {
                targetStage = stage;
                break;
            }
        }

        boolean isCurrentlyLow = (targetStage != null);

        // Notices fire only on transitions. wasTpsLow starts false, so a low first run sends a
        // drop notice.
        if (isCurrentlyLow && !wasTpsLow && configManager.notifyOnTpsDrop) {
            plugin.broadcastAdminMessage("notify-tps-drop-content", currentTPS);
        } else if (!isCurrentlyLow && wasTpsLow && configManager.notifyOnTpsRecovery) {
            plugin.broadcastAdminMessage("notify-tps-recovery-content", currentTPS);
        }
        wasTpsLow = isCurrentlyLow;

        int currentIterationAffected = 0;
        int currentIterationReverted = 0;

        for (World world : Bukkit.getWorlds()) {
            for (LivingEntity entity : world.getLivingEntities()) {
                // Only applying needs a candidate; a modified mob is reverted wherever it stands.
                if (targetStage != null && !isCandidateForModification(entity)) {
                    continue;
                }

                String currentAppliedStageName = entity.hasMetadata(ConfigManager.CURRENT_STAGE_META) ?
                                                 entity.getMetadata(ConfigManager.CURRENT_STAGE_META).get(0).asString() : null;

                if (targetStage != null) { // TPS is low, a stage should be applied
                    // If the mob hasn't been processed for this specific stage yet, or if no stage was applied before
                    if (currentAppliedStageName == null || !currentAppliedStageName.equals(targetStage.getName())) {
                        plugin.applyAIModification(entity, targetStage);
                        currentIterationAffected++;
                    }
                } else { // TPS is high, revert if mob was previously modified
                    if (currentAppliedStageName != null) {
                        plugin.revertAIModification(entity);
                        currentIterationReverted++;
                    }
                }
            }
        }
        // Update affected mob count more dynamically rather than full scan
        affectedMobCount += (currentIterationAffected - currentIterationReverted);
        affectedMobCount = Math.max(0, affectedMobCount); // Ensure it doesn't go negative

        if (configManager.debugMode && (currentIterationAffected > 0 || currentIterationReverted > 0)) {
            // The debug line runs a full scan, which resets the count.
            plugin.getLogger().info(String.format("Applied to %d mobs, Reverted %d mobs. Approx total affected: %d", currentIterationAffected, currentIterationReverted, getLiveAffectedMobCount()));
        }
    }

    private boolean isCandidateForModification(LivingEntity entity) {
        if (entity instanceof Player || !entity.isValid() || entity.isDead()) {
            return false;
        }
        if (!configManager.targetedMobTypes.contains(entity.getType())) {
            return false;
        }
        if (configManager.whitelistedMobTypes.contains(entity.getType())) {
            return false;
        }
        String customName = entity.getCustomName();
        // Names are lowercased before lookup, so whitelist entries must be lowercase.
        if (customName != null && !customName.isEmpty() && configManager.whitelistedCustomNames.contains(customName.toLowerCase())) {
            return false;
        }

        // Check player proximity using squared distance for performance
        for (Player player : Bukkit.getOnlinePlayers()) {
            // Players in other worlds are skipped, because Bukkit throws when it measures distance
            // across worlds. The limit is squared, so 32 blocks is compared as 1024.
            if (player.getWorld().equals(entity.getWorld()) &&
                player.getLocation().distanceSquared(entity.getLocation()) <= configManager.playerProximityDistanceSquared) {
                return false; // Player too close
            }
        }
        return true;
    }

    /**
     * Reverts every mob that carries stage metadata, whether or not it is still a candidate, and
     * zeroes the count.
     */
    public void revertAllMobs() {
        int revertedCount = 0;
        for (World world : Bukkit.getWorlds()) {
            for (LivingEntity entity : world.getLivingEntities()) {
                if (entity.hasMetadata(ConfigManager.CURRENT_STAGE_META)) {
                    plugin.revertAIModification(entity);
                    revertedCount++;
                }
            }
        }
        affectedMobCount = 0;
        if (configManager.debugMode && revertedCount > 0) {
            plugin.getLogger().info("Force reverted AI for " + revertedCount + " mobs.");
        }
    }
}
