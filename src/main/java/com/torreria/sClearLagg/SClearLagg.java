package com.torreria.sClearLagg;

import java.util.List;
import java.util.Random;

import org.bukkit.Bukkit;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.LivingEntity;
import org.bukkit.metadata.FixedMetadataValue;
import org.bukkit.metadata.MetadataValue;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitTask;

/**
 * Plugin entry point. It owns the config, the GUI and the repeating TPS monitor. Original
 * attribute values are kept in in-memory entity metadata owned by this plugin, so they can be
 * restored later.
 */
public final class SClearLagg extends JavaPlugin {

    private ConfigManager configManager;
    private TPSMonitorTask tpsMonitorTask;
    private BukkitTask monitorBukkitTask; // Holds the task runner
    private final Random random = new Random(); // For AI disabling chance
    private GUIManager guiManager; // For GUI functionality

    @Override
    public void onEnable() {
        this.configManager = new ConfigManager(this);
        this.configManager.loadConfig(); // Loads all settings from config.yml

        this.guiManager = new GUIManager(this); // Initialize GUIManager

        // Register commands
        getCommand("sclagg").setExecutor(new ClearLaggCommand(this));
        // Register event listeners
        getServer().getPluginManager().registerEvents(new InventoryClickListener(this, this.guiManager), this);


        startTpsMonitorTask(); // Start the main monitoring task

        getServer().getConsoleSender().sendMessage(configManager.getMessage("plugin-enabled"));

        if (!configManager.enabled) {
            getLogger().warning("sClearLagg is configured to be disabled by default. No actions will be taken until enabled via command/GUI or config.");
        }
    }

    /**
     * Any running timer is cancelled first, so a restart after a config change never leaves two
     * monitors running. If the interval is not positive, monitoring stays fully off, because the
     * old task is already gone.
     */
    public void startTpsMonitorTask() {
        if (this.monitorBukkitTask != null) {
            this.monitorBukkitTask.cancel();
            this.monitorBukkitTask = null; // Ensure it's null before creating a new one
        }

        if (configManager.checkIntervalSeconds <= 0) {
            getLogger().warning("Config 'check-interval-seconds' is " + configManager.checkIntervalSeconds + ". Task will not start. Please set a value greater than 0.");
            return; // Do not start the task if interval is invalid
        }

        // Calculate initial delay and period in ticks
        // Initial delay to avoid an immediate run on server start.
        // Period is based on seconds from config.
        long initialDelayTicks = 20L * 5; // 5 seconds initial delay
        // The server runs 20 ticks per second. For example, check-interval-seconds 30 gives a
        // period of 600 ticks, and the first run comes after 100 ticks.
        long periodTicks = 20L * configManager.checkIntervalSeconds;

        // A BukkitRunnable can be scheduled only once, so every start needs a fresh instance. This
        // also resets its low-TPS flag and its mob count.
        this.tpsMonitorTask = new TPSMonitorTask(this);
        // Use runTaskTimer to schedule the task
        this.monitorBukkitTask = this.tpsMonitorTask.runTaskTimer(this, initialDelayTicks, periodTicks);

        if (configManager.debugMode) {
            getLogger().info("TPS Monitor Task started with interval: " + configManager.checkIntervalSeconds + " seconds.");
        }
    }

    /**
     * Cancels the timer, then restores every modified mob. The restore runs even when no timer was
     * active.
     */
    public void stopTpsMonitorTask() {
        if (this.monitorBukkitTask != null) {
            this.monitorBukkitTask.cancel();
            this.monitorBukkitTask = null;
            if (configManager.debugMode) {
                getLogger().info("TPS Monitor Task stopped.");
            }
        }
        // If tpsMonitorTask instance exists, ensure its revertAllMobs is called
        if (this.tpsMonitorTask != null) {
             // Call revertAllMobs from the instance to clean up any modifications it might have made
            this.tpsMonitorTask.revertAllMobs();
        }
    }

    @Override
    public void onDisable() {
        // Metadata is not saved across restarts. Reverting here is the last chance to put the
        // reduced base values back.
        stopTpsMonitorTask();
        getServer().getConsoleSender().sendMessage(configManager.getMessage("plugin-disabled"));
    }

    public ConfigManager getConfigManager() {
        return configManager;
    }

    public TPSMonitorTask getTpsMonitorTask() {
        return tpsMonitorTask;
    }

    public GUIManager getGuiManager() {
        return guiManager;
    }

    public void sendPluginMessage(CommandSender recipient, String messageKey, Object... args) {
        recipient.sendMessage(configManager.getMessage(messageKey, args));
    }

    /**
     * Goes to the console and to online players with sclearlagg.admin.notify. The message is built
     * once for all recipients.
     */
    public void broadcastAdminMessage(String messageKey, Object... args) {
        String message = configManager.getMessage(messageKey, args);
        Bukkit.getConsoleSender().sendMessage(message); // Also send to console
        Bukkit.getOnlinePlayers().forEach(player -> {
            if (player.hasPermission("sclearlagg.admin.notify")) {
                player.sendMessage(message);
            }
        });
    }

    /**
     * Applies one stage to a living entity. A multiplier of -1 means that attribute is left alone.
     * Nothing happens for a null or invalid entity or a null stage.
     */
    public void applyAIModification(LivingEntity entity, ConfigManager.ReductionStage stage) {
        if (entity == null || !entity.isValid() || stage == null) return; // Basic validation

        // Ensure we revert any previous modifications first to prevent stacking
        revertAIModification(entity);

        // Apply follow range modification if applicable
        if (stage.getFollowRangeMultiplier() != -1) {
            AttributeInstance followRangeAttr = entity.getAttribute(Attribute.GENERIC_FOLLOW_RANGE);
            if (followRangeAttr != null) {
                double originalFollowRange = followRangeAttr.getBaseValue();
                entity.setMetadata(ConfigManager.ORIGINAL_FOLLOW_RANGE_META, new FixedMetadataValue(this, originalFollowRange));
                // Follow range never drops below 1. For example, 16 × 0.01 gives 0.16, which is
                // raised to 1.0.
                double newFollowRange = Math.max(1.0, originalFollowRange * stage.getFollowRangeMultiplier()); // Ensure range is at least 1
                followRangeAttr.setBaseValue(newFollowRange);
                if (configManager.debugMode) {
                    getLogger().info(String.format("Reduced follow range for %s (ID: %s) from %.2f to %.2f (Stage: %s)",
                            entity.getType().name(), entity.getUniqueId(), originalFollowRange, newFollowRange, stage.getName()));
                }
            }
        }

        // Apply movement speed modification if applicable
        if (stage.getMovementSpeedMultiplier() != -1) {
            AttributeInstance moveSpeedAttr = entity.getAttribute(Attribute.GENERIC_MOVEMENT_SPEED);
            if (moveSpeedAttr != null) {
                double originalMoveSpeed = moveSpeedAttr.getBaseValue();
                entity.setMetadata(ConfigManager.ORIGINAL_MOVEMENT_SPEED_META, new FixedMetadataValue(this, originalMoveSpeed));
                // Movement speed has no floor, so a multiplier of 0 leaves the mob unable to walk.
                double newMoveSpeed = originalMoveSpeed * stage.getMovementSpeedMultiplier();
                moveSpeedAttr.setBaseValue(newMoveSpeed);
                if (configManager.debugMode) {
                    getLogger().info(String.format("Reduced move speed for %s (ID: %s) from %.4f to %.4f (Stage: %s)",
                            entity.getType().name(), entity.getUniqueId(), originalMoveSpeed, newMoveSpeed, stage.getName()));
                }
            }
        }

        // Apply AI disabling chance if applicable
        if (stage.getDisableAiChance() > 0) {
            // nextDouble is in [0,1). A chance of 1.0 always disables AI, and 0.3 disables it
            // about 30% of the time. The roll is repeated every time a stage is applied.
            if (this.random.nextDouble() < stage.getDisableAiChance()) {
                // AI that was already off is not flagged, so a revert will not switch it on.
                if (entity.hasAI()) { // Only disable if AI is currently enabled
                    entity.setAI(false);
                    entity.setMetadata(ConfigManager.AI_DISABLED_META, new FixedMetadataValue(this, true));
                    if (configManager.debugMode) {
                        getLogger().info(String.format("Disabled AI for %s (ID: %s) (Stage: %s, Chance: %.2f)",
                                entity.getType().name(), entity.getUniqueId(), stage.getName(), stage.getDisableAiChance()));
                    }
                }
            }
        }

        // Store the name of the stage applied, so we know not to re-apply the same one
        entity.setMetadata(ConfigManager.CURRENT_STAGE_META, new FixedMetadataValue(this, stage.getName()));
    }

    /**
     * Undoes whatever applyAIModification stored. Each key is restored only when the first value
     * stored under it belongs to this plugin. Invalid or null entities are ignored.
     */
    public void revertAIModification(LivingEntity entity) {
        if (entity == null || !entity.isValid()) return;

        // Revert Follow Range
        if (entity.hasMetadata(ConfigManager.ORIGINAL_FOLLOW_RANGE_META)) {
            List<MetadataValue> ofrMeta = entity.getMetadata(ConfigManager.ORIGINAL_FOLLOW_RANGE_META);
            if (!ofrMeta.isEmpty() && ofrMeta.get(0).getOwningPlugin() == this) { // Ensure metadata is from this plugin
                AttributeInstance followRangeAttr = entity.getAttribute(Attribute.GENERIC_FOLLOW_RANGE);
                if (followRangeAttr != null) {
                    double originalFollowRange = ofrMeta.get(0).asDouble();
                    followRangeAttr.setBaseValue(originalFollowRange);
                    if (configManager.debugMode) {
                        getLogger().info(String.format("Reverted follow range for %s (ID: %s) to %.2f",
                                entity.getType().name(), entity.getUniqueId(), originalFollowRange));
                    }
                }
                // The metadata is dropped even when the attribute is missing, so no stale value is
                // left behind.
                entity.removeMetadata(ConfigManager.ORIGINAL_FOLLOW_RANGE_META, this); // Remove specific metadata from this plugin
            }
        }

        // Revert Movement Speed
        if (entity.hasMetadata(ConfigManager.ORIGINAL_MOVEMENT_SPEED_META)) {
            List<MetadataValue> omsMeta = entity.getMetadata(ConfigManager.ORIGINAL_MOVEMENT_SPEED_META);
            if (!omsMeta.isEmpty() && omsMeta.get(0).getOwningPlugin() == this) {
                AttributeInstance moveSpeedAttr = entity.getAttribute(Attribute.GENERIC_MOVEMENT_SPEED);
                if (moveSpeedAttr != null) {
                    double originalMoveSpeed = omsMeta.get(0).asDouble();
                    moveSpeedAttr.setBaseValue(originalMoveSpeed);
                    if (configManager.debugMode) {
                        getLogger().info(String.format("Reverted move speed for %s (ID: %s) to %.4f",
                                entity.getType().name(), entity.getUniqueId(), originalMoveSpeed));
                    }
                }
                entity.removeMetadata(ConfigManager.ORIGINAL_MOVEMENT_SPEED_META, this);
            }
        }

        // Re-enable AI
        if (entity.hasMetadata(ConfigManager.AI_DISABLED_META)) {
            List<MetadataValue> aiDisabledMeta = entity.getMetadata(ConfigManager.AI_DISABLED_META);
            if (!aiDisabledMeta.isEmpty() && aiDisabledMeta.get(0).getOwningPlugin() == this && aiDisabledMeta.get(0).asBoolean()) {
                // Only re-enable if it was disabled by this plugin and AI is currently off
                if (!entity.hasAI()) {
                    entity.setAI(true);
                     if (configManager.debugMode) {
                        getLogger().info(String.format("Re-enabled AI for %s (ID: %s)", entity.getType().name(), entity.getUniqueId()));
                    }
                }
                entity.removeMetadata(ConfigManager.AI_DISABLED_META, this);
            }
        }

        // Remove the general stage metadata
        if (entity.hasMetadata(ConfigManager.CURRENT_STAGE_META)) {
            List<MetadataValue> stageMeta = entity.getMetadata(ConfigManager.CURRENT_STAGE_META);
            if (!stageMeta.isEmpty() && stageMeta.get(0).getOwningPlugin() == this) {
                entity.removeMetadata(ConfigManager.CURRENT_STAGE_META, this);
            }
        }
    }
}
