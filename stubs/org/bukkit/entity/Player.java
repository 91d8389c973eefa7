// Stand-in of the server API member(s) that sClearLagg calls; not the real API (see README).
package org.bukkit.entity;

import org.bukkit.command.CommandSender;

public interface Player extends HumanEntity, CommandSender {
}
