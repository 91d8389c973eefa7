package com.torreria.sClearLagg;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.bukkit.attribute.Attribute;
import org.bukkit.entity.LivingEntity;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInServer;

/** Loads the plug-in in the stand-in server, in a fresh plugins folder for each test. */
abstract class StandInTest {
    /**
     * JUnit gives each test a new empty folder, so no config carries over between tests.
     */
    @TempDir
    Path plugins;
    StandInServer server;
    SClearLagg plugin;

    /** Starts the server; each pair of strings replaces text in the bundled config.yml first. */
    StandInServer start(String... replacements) throws Exception {
        // Replacements come as search and replacement pairs, so an odd count fails at i + 1. With
        // no replacements, no file is written before load.
        if (replacements.length > 0) {
            String config;
            try (InputStream in = getClass().getClassLoader().getResourceAsStream("config.yml")) {
                config = new String(in.readAllBytes());
            }
            for (int i = 0; i < replacements.length; i += 2) config = config.replace(replacements[i], replacements[i + 1]);
            writeConfig(config);
        }
        server = new StandInServer(plugins.toFile());
        plugin = (SClearLagg) server.load();
        return server;
    }

    void writeConfig(String config) throws Exception {
        Files.createDirectories(plugins.resolve("sClearLagg"));
        Files.writeString(plugins.resolve("sClearLagg/config.yml"), config);
    }

    void run(String... lines) {
        for (String line : lines) server.handle(line);
    }

    LivingEntity mob(int index) {
        return server.world("world").getLivingEntities().get(index);
    }

    double followRange(int index) {
        return mob(index).getAttribute(Attribute.GENERIC_FOLLOW_RANGE).getBaseValue();
    }

    double speed(int index) {
        return mob(index).getAttribute(Attribute.GENERIC_MOVEMENT_SPEED).getBaseValue();
    }

    void assertSaid(String line) {
        assertTrue(server.output.contains(line), () -> "expected '" + line + "' in " + server.output);
    }

    long count(String line) {
        return server.output.stream().filter(line::equals).count();
    }
}
