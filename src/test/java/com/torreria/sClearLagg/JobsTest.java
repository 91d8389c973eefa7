package com.torreria.sClearLagg;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.Test;

/** One test for each job of the plug-in, driven as an admin would from the stand-in console. */
class JobsTest extends StandInTest {
    /**
     * First line of the help text, which the console gets both for a bare command and for an
     * unknown subcommand.
     */
    static final String HELP = "[sClearLagg] sClearLagg Commands:";

    @Test
    void startWritesConfigAndFirstCheckComesAfter100Ticks() throws Exception {
        start();
        assertTrue(Files.exists(plugins.resolve("sClearLagg/config.yml")));
        assertSaid("[sClearLagg] Plugin enabled.");
        // The change lands on tick 100, not 99: at TPS 16 the light stage takes the range from 32
        // to 24 (32 x 0.75), and after TPS 20 the revert waits for tick 200.
        run("spawn zombie world 100 64 100", "tps 16", "tick 99");
        assertEquals(32.0, followRange(0));
        run("tick 1");
        assertEquals(24.0, followRange(0));
        run("tps 20", "tick 99");
        assertEquals(24.0, followRange(0));
        run("tick 1");
        assertEquals(32.0, followRange(0));
    }

    @Test
    void stopRevertsMobs() throws Exception {
        start();
        // Stop comes after the mob was eased at tick 100, so the range of 32 and the missing stage
        // tag show that stopping undid the easing.
        run("spawn zombie world 100 64 100", "tps 16", "tick 100", "stop");
        assertEquals(32.0, followRange(0));
        assertFalse(mob(0).hasMetadata("sClearLagg_Stage"));
        assertSaid("[sClearLagg] Plugin disabled. Mob AI changes reverted.");
    }

    @Test
    void monitorEasesMobsWhileTpsIsLowAndRestoresThem() throws Exception {
        start();
        run("spawn zombie world 100 64 100", "tps 16", "tick 100");
        assertEquals(24.0, followRange(0));
        // 0.225 is the base speed 0.25 times the light stage's 0.9.
        assertEquals(0.225, speed(0), 1e-9);
        assertEquals("light", mob(0).getMetadata("sClearLagg_Stage").get(0).asString());
        assertSaid("[sClearLagg] TPS dropped to 16.00! Activating performance optimizations.");
        // A player standing next to the eased mob does not keep it eased after recovery.
        run("join Alex player world 100 64 101", "tps 19.5", "tick 100");
        assertEquals(32.0, followRange(0));
        assertEquals(0.25, speed(0));
        assertSaid("[sClearLagg] TPS recovered to 19.50. Performance optimizations easing.");
    }

    @Test
    void commandNeedsAdminPermission() throws Exception {
        start();
        // Bob joins with the plain player rank, so the permission check refuses even the status
        // subcommand.
        run("join Bob player world 0 64 0", "as Bob sclagg status");
        assertSaid("[to Bob] [sClearLagg] You do not have permission.");
    }

    @Test
    void bareCommandAndGuiOpenThePanelForPlayersOnly() throws Exception {
        start();
        // Three senders are tried. Alex, an op, gets the panel from the bare command, the
        // console's bare command prints help, and the console's gui subcommand is refused.
        run("join Alex op world 0 64 0", "as Alex sclagg", "sclagg", "sclagg gui");
        assertSaid("Alex now sees 'sClearLagg Control Panel'");
        assertSaid(HELP);
        assertSaid("The GUI can only be opened by a player.");
    }

    @Test
    void reloadReadsHandEditsFromDisk() throws Exception {
        start();
        // The file is edited after start, so 12.5 can only reach status through the reload
        // subcommand.
        writeConfig(Files.readString(plugins.resolve("sClearLagg/config.yml")).replace("tps-trigger-threshold: 18.0", "tps-trigger-threshold: 12.5"));
        run("sclagg reload", "sclagg status");
        assertSaid("[sClearLagg] Configuration reloaded.");
        assertSaid("[sClearLagg] TPS Trigger Threshold: 12.5");
    }

    @Test
    void statusReportsState() throws Exception {
        start();
        run("spawn zombie world 100 64 100", "tps 16", "tick 100", "sclagg status");
        List<String> out = server.output;
        // Status is the last seven lines. One mob counts as affected after one check at TPS 16,
        // and the thresholds 18.0 and 19.0 are the bundled defaults.
        assertEquals(List.of("[sClearLagg] --- sClearLagg Status ---", "[sClearLagg] Plugin Enabled: Yes",
                "[sClearLagg] Current Server TPS (1m): 16.00", "[sClearLagg] TPS Trigger Threshold: 18.0",
                "[sClearLagg] TPS Recovery Threshold: 19.0", "[sClearLagg] Currently Affected Mobs: 1",
                "[sClearLagg] Debug Mode: Off"), out.subList(out.size() - 7, out.size()));
    }

    @Test
    void forceRevertCountsAndRestores() throws Exception {
        start();
        // Both the zombie and the spider are eased at tick 100, so force revert counts 2 and puts
        // both ranges back to 32.
        run("spawn zombie world 100 64 100", "spawn spider world 90 64 90", "tps 16", "tick 100", "sclagg forcerevert");
        assertSaid("[sClearLagg] Attempted to revert AI for 2 mobs.");
        assertEquals(32.0, followRange(0));
        assertEquals(32.0, followRange(1));
    }

    @Test
    void toggleOffRevertsAndStopsEasing() throws Exception {
        start();
        run("spawn zombie world 100 64 100", "tps 16", "tick 100", "sclagg toggle");
        assertSaid("[sClearLagg] Monitoring disabled. Mob AI reverted.");
        assertEquals(32.0, followRange(0));
        // While monitoring is off, a check at TPS 16 leaves the mob alone; once it is on again,
        // the next check eases it to 24.
        run("tick 100");
        assertEquals(32.0, followRange(0));
        run("sclagg toggle", "tick 100");
        assertSaid("[sClearLagg] Monitoring enabled.");
        assertEquals(24.0, followRange(0));
    }

    @Test
    void unknownSubcommandShowsHelp() throws Exception {
        start();
        run("sclagg frobnicate");
        assertSaid(HELP);
        assertSaid("/sclagg toggle - Toggles the plugin's active monitoring on/off.");
    }

    @Test
    void controlPanelShowsItemsAndActsOnClicks() throws Exception {
        start();
        run("join Alex op world 0 64 0", "as Alex sclagg", "inv Alex");
        // Slots 10, 14 and 16 are absent from the pane list because they hold the buttons clicked
        // below.
        assertSaid("  slots 0,1,2,3,5,6,7,8,9,11,13,15,17,18,19,20,21,22,23,24,25,26: GRAY_STAINED_GLASS_PANE ' '");
        assertSaid("  slot 4: CLOCK 'Server TPS' [1-minute average: 20.00, This updates when GUI opens.]");
        assertSaid("  slot 12: ZOMBIE_HEAD 'Affected Mobs' [Currently managed by sClearLagg:, 0]");
        int before = server.output.size();
        // Clicks on a pane and on the clock are cancelled so nothing moves, and the two clicks add
        // exactly two output lines.
        assertTrue(server.click(server.player("Alex"), 0).isCancelled());
        assertTrue(server.click(server.player("Alex"), 4).isCancelled());
        assertEquals(before + 2, server.output.size());

        // Slot 10 turns monitoring off, and the listing after it shows that slot as a red block
        // titled 'Plugin Disabled'.
        run("click Alex 10", "inv Alex");
        assertSaid("[to Alex] [sClearLagg] Monitoring disabled. Mob AI reverted.");
        assertTrue(server.output.stream().anyMatch(line -> line.startsWith("  slot 10: REDSTONE_BLOCK 'Plugin Disabled'")));
        run("click Alex 16");
        assertSaid("[to Alex] [sClearLagg] Attempted to revert AI for 0 mobs.");
        assertEquals(3, count("Alex now sees 'sClearLagg Control Panel'"));
        // Slot 14 reloads and closes the inventory, after which a click on slot 0 is no longer
        // cancelled.
        run("click Alex 14");
        assertSaid("[to Alex] [sClearLagg] Configuration reloaded.");
        assertSaid("Alex closed the inventory");
        assertFalse(server.click(server.player("Alex"), 0).isCancelled());
    }

    @Test
    void configNamesAndMessages() throws Exception {
        // Two replacements are made. The targeted list gains a lowercase zombie and an unknown
        // DRAGONFLY, which is only warned about, and the messages gain a reloaded text.
        start("  - ZOMBIE", "  - zombie\n  - DRAGONFLY", "  prefix: '&6[sClearLagg] &r'", "  prefix: '&6[sClearLagg] &r'\n  reloaded: '&bFresh config!'");
        assertSaid("[sClearLagg] WARNING: Invalid entity type in config: DRAGONFLY at path targeted-mob-types");
        run("spawn zombie world 100 64 100", "tps 16", "tick 100");
        // The lowercase name still targets zombies, since the mob gets the light stage tag.
        assertEquals("light", mob(0).getMetadata("sClearLagg_Stage").get(0).asString());
        run("sclagg reload");
        assertSaid("[sClearLagg] Fresh config!");
        ConfigManager config = plugin.getConfigManager();
        // An unknown key still yields a string naming the key. A %d message fetched without
        // arguments comes back with its & codes turned into section-sign codes and ' (Format
        // Error)' appended.
        assertTrue(config.getMessage("nope").endsWith("Missing message key: nope"));
        assertEquals("\u00A76[sClearLagg] \u00A7r\u00A7aAttempted to revert AI for %d mobs. (Format Error)", config.getMessage("command-forcerevert-success"));
    }
}
