/*
 * Checks the rules beneath the jobs one at a time: which stage a TPS value picks, how a stage is
 * applied and reverted, and which mobs qualify. It also checks when notices go out, and how the
 * check interval, the enabled flag and debug mode change start-up. Each test edits the bundled
 * config through start's replacement pairs before the server loads.
 */
package com.torreria.sClearLagg;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.bukkit.entity.LivingEntity;
import org.junit.jupiter.api.Test;

/** The rules that the jobs rest on. */
class RulesTest extends StandInTest {
    /**
     * The light stage block of the bundled config, used as search text so a test can swap in other
     * multipliers.
     */
    static final String LIGHT = "tps-below: 18.0\n    follow-range-multiplier: 0.75\n    movement-speed-multiplier: 0.9\n    disable-ai-chance: 0.0";

    // Stages

    @Test
    void stagesAreTriedFromHighestTpsBelowDown() throws Exception {
        // File order light 13, medium 15, heavy 12: sorted, medium comes first and takes TPS 11.
        start("tps-below: 18.0", "tps-below: 13.0");
        run("spawn zombie world 100 64 100", "tps 11", "tick 100");
        assertEquals("medium", mob(0).getMetadata("sClearLagg_Stage").get(0).asString());
        // Under medium the zombie's 32 becomes 16, so medium's follow-range multiplier is 0.5.
        assertEquals(16.0, followRange(0));
    }

    @Test
    void aNewStageStartsFromTheOriginalValues() throws Exception {
        start();
        run("spawn zombie world 100 64 100");
        ConfigManager.ReductionStage light = plugin.getConfigManager().reductionStages.get(0);
        ConfigManager.ReductionStage medium = plugin.getConfigManager().reductionStages.get(1);
        // Light then medium on one mob gives 16 and 0.1875 (0.25 x 0.75), as medium alone would,
        // not the stacked 12 (32 x 0.75 x 0.5). A single revert still restores 32.
        plugin.applyAIModification(mob(0), light);
        plugin.applyAIModification(mob(0), medium);
        assertEquals(16.0, followRange(0));
        assertEquals(0.1875, speed(0), 1e-9);
        plugin.revertAIModification(mob(0));
        assertEquals(32.0, followRange(0));
    }

    // Candidates

    @Test
    void onlyTargetedUnlistedMobsAwayFromPlayersAreEased() throws Exception {
        // Skeleton is added to both the targeted types and the whitelist, so the whitelist has to
        // win.
        start("whitelisted-mob-types: []", "whitelisted-mob-types: [SKELETON]", "  - SPIDER", "  - SPIDER\n  - SKELETON");
        run("spawn zombie world 100 64 100", "spawn cow world 100 64 100", "spawn skeleton world 100 64 100",
                "spawn zombie world 100 64 100 GUARD", "spawn zombie world 10 64 0", "spawn zombie nether 10 64 0",
                "join Alex op world 0 64 0", "tps 16", "tick 100");
        // Index 0 is the far zombie, the only one eased; 1 is a cow, not targeted; 2 is the
        // whitelisted skeleton; 3 is the zombie spawned with GUARD; 4 is a zombie 10 blocks from
        // Alex. The nether zombie has Alex's coordinates but not his world, so it is eased.
        boolean[] expected = {true, false, false, false, false};
        for (int i = 0; i < expected.length; i++) assertEquals(expected[i], mob(i).hasMetadata("sClearLagg_Stage"), "mob " + i);
        assertTrue(server.world("nether").getLivingEntities().get(0).hasMetadata("sClearLagg_Stage"));
    }

    // Applying and reverting

    @Test
    void followRangeFloorAndAiSwitchedOnlyByOwnFlag() throws Exception {
        // The second text turns light into a 0.01 range multiplier with AI-off chance 1.0, so 32
        // would drop to 0.32 but stops at 1.0.
        start(LIGHT, LIGHT.replace("0.75", "0.01").replace("chance: 0.0", "chance: 1.0"));
        run("spawn zombie world 100 64 100", "spawn zombie world 100 64 100");
        LivingEntity alreadyStill = mob(1);
        alreadyStill.setAI(false);
        run("tps 16", "tick 100");
        assertEquals(1.0, followRange(0));
        assertFalse(mob(0).hasAI());
        // A mob whose AI was already off gets no AI-disabled tag, so recovery leaves its AI off.
        assertFalse(alreadyStill.hasMetadata("sClearLagg_AI_Disabled"));
        run("tps 20", "tick 100");
        assertTrue(mob(0).hasAI());
        assertFalse(alreadyStill.hasAI());
    }

    // Notices

    @Test
    void noticesOnlyOnTransitionsAndOnlyToNotifiedPlayers() throws Exception {
        start();
        // Each 200-tick run holds two checks, yet each notice appears once; Alex, an op, is told
        // and Bob is told nothing.
        run("join Alex op world 0 64 0", "join Bob player world 0 64 0", "tps 16", "tick 200", "tps 20", "tick 200");
        assertEquals(1, count("[to Alex] [sClearLagg] TPS dropped to 16.00! Activating performance optimizations."));
        assertEquals(1, count("[sClearLagg] TPS recovered to 20.00. Performance optimizations easing."));
        assertSaid("[to Alex] [sClearLagg] TPS recovered to 20.00. Performance optimizations easing.");
        assertTrue(server.output.stream().noneMatch(line -> line.startsWith("[to Bob]")));
    }

    // Config and start

    @Test
    void noMonitorWithoutPositiveInterval() throws Exception {
        start("check-interval-seconds: 5", "check-interval-seconds: 0");
        assertSaid("[sClearLagg] WARNING: Config 'check-interval-seconds' is 0. Task will not start. Please set a value greater than 0.");
        // With interval 0 nothing is eased, and status and forcerevert report the missing task
        // instead of acting.
        run("spawn zombie world 100 64 100", "tps 16", "tick 200", "sclagg status", "sclagg forcerevert");
        assertEquals(32.0, followRange(0));
        assertSaid("[sClearLagg] Currently Affected Mobs: Task not running");
        assertSaid("[sClearLagg] Task not running, cannot force revert.");
    }

    @Test
    void disabledInConfigWarnsAndEasesNothing() throws Exception {
        start("enabled: true", "enabled: false");
        assertSaid("[sClearLagg] WARNING: sClearLagg is configured to be disabled by default. No actions will be taken until enabled via command/GUI or config.");
        // Two checks' worth of ticks at TPS 16 still leave the range at 32.
        run("spawn zombie world 100 64 100", "tps 16", "tick 200");
        assertEquals(32.0, followRange(0));
    }

    @Test
    void debugModeLogsWhatIsDone() throws Exception {
        start("debug-mode: false", "debug-mode: true");
        assertSaid("[sClearLagg] INFO: Debug mode enabled.");
        run("spawn zombie world 100 64 100", "tps 16", "tick 100");
        // The debug line names the stage and the change, here 32.00 to 24.00 under light.
        assertTrue(server.output.stream().anyMatch(line -> line.matches("\\[sClearLagg\\] INFO: Reduced follow range for ZOMBIE .* from 32.00 to 24.00 \\(Stage: light\\)")));
    }
}
