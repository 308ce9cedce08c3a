// Stand-in for the Bukkit server's console: one operator player to play by typing.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;

public class Console
{
	public static void main(String[] args) throws Exception
	{
		final Server server = new Server(new File("plugins"));
		final JavaPlugin plugin = server.loadPlugin();
		final Player player = new Player(server, "Steve", true)
		{
			@Override
			public void sendMessage(String message)
			{
				// colour codes are left out on the console
				System.out.println("[to Steve] " + message.replaceAll("\u00A7.", ""));
			}
		};
		server.join(player);
		System.out.println("Steve, an operator, joined. Type /StartWatch 0 and the like, right WATCH or left PAPER"
				+ " to click with that item in hand, stop to end.");
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String read = in.readLine(); read != null; read = in.readLine())
		{
			final String line = read.trim();
			if (line.equals("stop"))
			{
				break;
			}
			// each line runs on the server's main thread, as the plugin's tasks for it do
			server.getScheduler().runTask(plugin, new Runnable()
			{
				public void run()
				{
					play(server, player, line);
				}
			});
		}
		server.getScheduler().runTask(plugin, new Runnable()
		{
			public void run()
			{
				server.disable();
				// the main thread and the plugin's countdown timers are not daemon threads, so they would keep the program alive
				System.exit(0);
			}
		});
	}

	/** Clicks with the item that "right WATCH" and the like names, or says any other line as Steve's chat. */
	static void play(Server server, Player player, String line)
	{
		String[] words = line.split("\\s+");
		if (words.length == 2 && (words[0].equals("right") || words[0].equals("left")))
		{
			try
			{
				player.setItemInHand(new ItemStack(Material.valueOf(words[1].toUpperCase())));
			}
			catch (IllegalArgumentException e)
			{
				System.out.println("No such item: " + words[1] + " (WATCH or PAPER)");
				return;
			}
			Action action = words[0].equals("right") ? Action.RIGHT_CLICK_AIR : Action.LEFT_CLICK_AIR;
			server.getPluginManager().callEvent(new PlayerInteractEvent(player, action));
		}
		else if (!line.isEmpty())
		{
			player.chat(line);
		}
	}
}
