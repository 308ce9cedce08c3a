// Stand-in for the Bukkit server API: the static door to the one running server.
package org.bukkit;

import java.util.logging.Logger;

import org.bukkit.command.CommandSender;
import org.bukkit.scheduler.BukkitScheduler;

public final class Bukkit
{
	private static Server server;

	public static Server getServer()
	{
		return server;
	}

	public static void setServer(Server running)
	{
		// Overwrites any earlier server, unlike Bukkit, which refuses to redefine it once set.
		server = running;
	}

	public static Logger getLogger()
	{
		return server.getLogger();
	}

	public static void broadcastMessage(String message)
	{
		server.broadcastMessage(message);
	}

	public static BukkitScheduler getScheduler()
	{
		return server.getScheduler();
	}

	public static void dispatchCommand(CommandSender sender, String commandLine)
	{
		server.dispatchCommand(sender, commandLine);
	}
}
