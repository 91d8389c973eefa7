/*
 * Reads the plugin's config into public fields that the command, GUI and listener read and, for
 * enabled, overwrite directly. loadConfig must run before any field is read. It rebuilds the
 * fields on each call, so calling it again acts as a reload. Entity type lists are parsed
 * leniently, reduction stages are sorted from highest TPS threshold to lowest, and messages are
 * colour-translated once at load and then filled in per call by getMessage, which adds the prefix.
 */
package com.torreria.sClearLagg;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.MissingFormatArgumentException;
import java.util.Set;
import java.util.stream.Collectors;

import org.bukkit.ChatColor;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.EntityType;

public class ConfigManager {

    private final SClearLagg plugin;
    /**
     * Holds the config fetched by the latest loadConfig; the private loaders read from it, so they
     * only work after loadConfig has set it.
     */
    private FileConfiguration config;

    // Config values
    public boolean enabled;
    public int checkIntervalSeconds;
    public double tpsTriggerThreshold;
    public double tpsRecoveryThreshold;
    /**
     * Both sets are built by loadEntityTypeSet, so they hold only names that matched an EntityType
     * constant.
     */
    public Set<EntityType> targetedMobTypes;
    public Set<EntityType> whitelistedMobTypes;
    /**
     * Entries are stored lower-cased, so a name must be lower-cased before it is looked up in this
     * set.
     */
    public Set<String> whitelistedCustomNames;
    /**
     * The default of 4096.0 equals 64 × 64.
     */
    public double playerProximityDistanceSquared;
    public List<ReductionStage> reductionStages;
    public boolean debugMode;
    public String messagePrefix;
    public boolean notifyOnTpsDrop;
    public boolean notifyOnTpsRecovery;
    public Map<String, String> messages; // Color-translated messages, formatted in getMessage()

    // Internal plugin mob metadata keys
    public static final String ORIGINAL_FOLLOW_RANGE_META = "sClearLagg_OFR";
    public static final String ORIGINAL_MOVEMENT_SPEED_META = "sClearLagg_OMS";
    public static final String CURRENT_STAGE_META = "sClearLagg_Stage";
    public static final String AI_DISABLED_META = "sClearLagg_AI_Disabled";

    public ConfigManager(SClearLagg plugin) {
        this.plugin = plugin;
    }

    public void loadConfig() {
        // saveDefaultConfig writes the bundled config.yml only when no file exists, and
        // reloadConfig then re-reads the file from disk, so edits made while the server runs are
        // picked up.
        plugin.saveDefaultConfig();
        plugin.reloadConfig();
        this.config = plugin.getConfig();

        // Each getter falls back to its second argument when the key is absent, so a missing or
        // partial file still yields usable values.
        this.enabled = config.getBoolean("enabled", true);
        this.checkIntervalSeconds = config.getInt("check-interval-seconds", 5);
        this.tpsTriggerThreshold = config.getDouble("tps-trigger-threshold", 18.0);
        this.tpsRecoveryThreshold = config.getDouble("tps-recovery-threshold", 19.0);

        this.targetedMobTypes = loadEntityTypeSet("targeted-mob-types");
        this.whitelistedMobTypes = loadEntityTypeSet("whitelisted-mob-types");
        // A missing list key gives an empty list, so the set is empty rather than null.
        this.whitelistedCustomNames = config.getStringList("whitelisted-custom-names").stream()
                .map(String::toLowerCase)
                .collect(Collectors.toSet());

        this.playerProximityDistanceSquared = config.getDouble("player-proximity-distance-squared", 4096.0);

        this.reductionStages = loadReductionStages();

        this.debugMode = config.getBoolean("debug-mode", false);
        this.messagePrefix = ChatColor.translateAlternateColorCodes('&', config.getString("messages.prefix", "&6[sClearLagg] &r"));

        this.notifyOnTpsDrop = config.getBoolean("notifications.tps-drop-triggered.enabled", true);
        this.notifyOnTpsRecovery = config.getBoolean("notifications.tps-recovered.enabled", true);

        // A fresh map is built on every load, so messages removed from the file fall back to the
        // defaults below instead of lingering from the previous load.
        this.messages = new HashMap<>();
        ConfigurationSection msgSection = config.getConfigurationSection("messages");
        if (msgSection != null) {
            for (String key : msgSection.getKeys(false)) {
                // The prefix is kept in messagePrefix instead, so it never becomes a keyed message
                // and is not added twice by getMessage.
                if (!key.equals("prefix")) {
                    // Load raw message from config, then translate colors
                    // Placeholder processing will occur when getMessage() is called
                    this.messages.put(key, ChatColor.translateAlternateColorCodes('&', msgSection.getString(key)));
                }
            }
        }
        // Runs after the configured messages are loaded and uses putIfAbsent, so a key set in the
        // file keeps its configured text and only missing keys get a default.
        addDefaultMessages();

        if (debugMode) {
            plugin.getLogger().info("Debug mode enabled.");
            plugin.getLogger().info("Loaded " + reductionStages.size() + " reduction stages.");
            plugin.getLogger().info("Targeted mobs: " + targetedMobTypes.stream().map(EntityType::name).collect(Collectors.joining(", ")));
        }
    }

    /**
     * Example: with no "reloaded" key in the file, "&aConfiguration reloaded." is inserted and
     * then translated, so the & colour code becomes the section-sign form that chat uses.
     */
    private void addDefaultMessages() {
        this.messages.putIfAbsent("reloaded", "&aConfiguration reloaded.");
        this.messages.putIfAbsent("plugin-enabled", "&aPlugin enabled.");
        this.messages.putIfAbsent("plugin-disabled", "&cPlugin disabled. Mob AI changes reverted.");
        this.messages.putIfAbsent("command-no-permission", "&cYou do not have permission.");
        this.messages.putIfAbsent("command-toggle-on", "&aMonitoring enabled.");
        this.messages.putIfAbsent("command-toggle-off", "&cMonitoring disabled. Mob AI reverted.");
        this.messages.putIfAbsent("command-forcerevert-success", "&aAttempted to revert AI for %d mobs.");
        this.messages.putIfAbsent("command-forcerevert-no-task", "&cTask not running, cannot force revert.");
        this.messages.putIfAbsent("command-status-header", "&e--- sClearLagg Status ---");
        this.messages.putIfAbsent("command-status-plugin-enabled", "&7Plugin Enabled: %s");
        this.messages.putIfAbsent("command-status-tps", "&7Current Server TPS (1m): %.2f");
        this.messages.putIfAbsent("command-status-trigger", "&7TPS Trigger Threshold: %.1f");
        this.messages.putIfAbsent("command-status-recovery", "&7TPS Recovery Threshold: %.1f");
        this.messages.putIfAbsent("command-status-affected", "&7Currently Affected Mobs: &b%d");
        this.messages.putIfAbsent("command-status-affected-no-task", "&7Currently Affected Mobs: &cTask not running");
        this.messages.putIfAbsent("command-status-debug", "&7Debug Mode: %s");
        // Default messages for notifications
        this.messages.putIfAbsent("notify-tps-drop-content", "&cTPS dropped to %.2f! Activating performance optimizations.");
        this.messages.putIfAbsent("notify-tps-recovery-content", "&aTPS recovered to %.2f. Performance optimizations easing.");
        // Defaults are colour-translated like the configured messages (translating those again changes nothing).
        this.messages.replaceAll((key, message) -> ChatColor.translateAlternateColorCodes('&', message));
    }

    // Returns the prefixed message for the key, with the arguments filled in via String.format
    public String getMessage(String key, Object... args) {
        // An unknown key yields a text naming that key instead of null, so a mistyped key shows up
        // in chat rather than throwing.
        String message = messages.getOrDefault(key, "&cMissing message key: " + key);
        try {
            // Example: getMessage("command-status-affected", 3) returns the prefix followed by the
            // translated "Currently Affected Mobs: " text with %d replaced by 3; String.format
            // ignores extra arguments.
            return messagePrefix + String.format(message, args);
        } catch (MissingFormatArgumentException e) {
            plugin.getLogger().warning("Error formatting message for key '" + key + "'. Expected args: " + e.getMessage() + ". Raw message: " + message);
            return messagePrefix + message + " (Format Error)";
        }
    }

    /**
     * Names are upper-cased before EntityType.valueOf, so "zombie" and "Zombie" both give ZOMBIE.
     * An unknown name is logged with its path and skipped, and duplicates collapse in the set.
     */
    private Set<EntityType> loadEntityTypeSet(String path) {
        Set<EntityType> set = new HashSet<>();
        List<String> names = config.getStringList(path);
        for (String name : names) {
            try {
                EntityType type = EntityType.valueOf(name.toUpperCase());
                set.add(type);
            } catch (IllegalArgumentException e) {
                plugin.getLogger().warning("Invalid entity type in config: " + name + " at path " + path);
            }
        }
        return set;
    }

    /**
     * Each child section of reduction-stages becomes one stage named by its key; a key whose value
     * is not a section is skipped without a warning.
     */
    private List<ReductionStage> loadReductionStages() {
        List<ReductionStage> stages = new ArrayList<>();
        ConfigurationSection stagesSection = config.getConfigurationSection("reduction-stages");
        if (stagesSection != null) {
            for (String key : stagesSection.getKeys(false)) {
                ConfigurationSection stageConfig = stagesSection.getConfigurationSection(key);
                if (stageConfig != null) {
                    try {
                        stages.add(new ReductionStage(
                                key,
                                stageConfig.getDouble("tps-below"),
                                stageConfig.getDouble("follow-range-multiplier", -1.0),
                                stageConfig.getDouble("movement-speed-multiplier", -1.0),
                                stageConfig.getDouble("disable-ai-chance", 0.0)
                        ));
                    } catch (Exception e) {
                        plugin.getLogger().warning("Error loading reduction stage '" + key + "': " + e.getMessage());
                    }
                }
            }
        }
        // Sorted by tps-below in descending order: stages at 18 and 15 come out as [18, 15], so
        // the stage with the highest threshold comes first.
        stages.sort(Comparator.comparingDouble(ReductionStage::getTpsBelow).reversed());
        return stages;
    }

    /**
     * Immutable value holding one stage's threshold and its effect settings as read from the
     * config.
     */
    public static class ReductionStage {
        private final String name;
        private final double tpsBelow;
        private final double followRangeMultiplier;
        private final double movementSpeedMultiplier;
        private final double disableAiChance;

        public ReductionStage(String name, double tpsBelow, double followRangeMultiplier, double movementSpeedMultiplier, double disableAiChance) {
            this.name = name;
            this.tpsBelow = tpsBelow;
            this.followRangeMultiplier = followRangeMultiplier;
            this.movementSpeedMultiplier = movementSpeedMultiplier;
            this.disableAiChance = disableAiChance;
        }
        public String getName() { return name; }
        public double getTpsBelow() { return tpsBelow; }
        public double getFollowRangeMultiplier() { return followRangeMultiplier; }
        public double getMovementSpeedMultiplier() { return movementSpeedMultiplier; }
        public double getDisableAiChance() { return disableAiChance; }
    }
}
