// Stand-in of the server API member(s) that sClearLagg calls; not the real API (see README).
package org.bukkit.scheduler;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;

import standin.StandInServer;

public abstract class BukkitRunnable implements Runnable {
    private BukkitTask task;

    /** Runs after delay ticks, then every period ticks until the task is cancelled. */
    public synchronized BukkitTask runTaskTimer(Plugin plugin, long delay, long period) {
        if (task != null) throw new IllegalStateException("Already scheduled");
        task = ((StandInServer) Bukkit.getServer()).schedule(this, delay, period);
        return task;
    }
}
