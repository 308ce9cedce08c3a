// Stand-in for the Bukkit server API: hands tasks to the server's main thread.
package org.bukkit.scheduler;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.bukkit.plugin.java.JavaPlugin;

public class BukkitScheduler
{
	/** The server's main thread: the console's lines and the tasks handed to it run there, one at a time. */
	private final ExecutorService mainThread = Executors.newSingleThreadExecutor();

	/** Runs the task on the main thread once what it was handed before has run. */
	public void runTask(JavaPlugin plugin, Runnable task)
	{
		mainThread.execute(task);
	}
}
