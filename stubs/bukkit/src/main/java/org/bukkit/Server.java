// Stand-in for the Bukkit server: loads the plugin that plugin.yml names, keeps the players, runs their
// commands and delivers broadcasts. It is no game server: there is no world, network or other plugin.
package org.bukkit;

import java.io.File;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

public class Server
{
	private final Logger logger = Logger.getLogger("Server");
	private final PluginManager pluginManager = new PluginManager();
	private final BukkitScheduler scheduler = new BukkitScheduler();
	private final List<Player> players = new CopyOnWriteArrayList<Player>();
	private final Map<String, Command> commands = new HashMap<String, Command>();
	private final File pluginsFolder;
	private JavaPlugin plugin;

	/** The server is set before any plugin class is created, since a plugin's fields may ask for it. */
	public Server(File pluginsFolder)
	{
		this.pluginsFolder = pluginsFolder;
		Bukkit.setServer(this);
	}

	/** Reads plugin.yml from the classpath, creates the main class it names, gives it its data folder and enables it. */
	@SuppressWarnings("unchecked")
	public JavaPlugin loadPlugin() throws Exception
	{
		ClassLoader loader = Server.class.getClassLoader();
		Map<String, Object> description;
		try (InputStream in = loader.getResourceAsStream("plugin.yml"))
		{
			description = new Yaml().load(in);
		}
		for (String name : ((Map<String, Object>) description.get("commands")).keySet())
		{
			commands.put(name.toLowerCase(), new Command(name));
		}
		plugin = (JavaPlugin) Class.forName((String) description.get("main"), true, loader).newInstance();
		plugin.init(this, new File(pluginsFolder, (String) description.get("name")));
		plugin.onEnable();
		return plugin;
	}

	public void disable()
	{
		plugin.onDisable();
	}

	public void join(Player player)
	{
		players.add(player);
	}

	/** Runs "/Name a b" as one of the plugin's commands; any other text is said to every player. */
	public void chat(Player player, String message)
	{
		if (!message.startsWith("/"))
		{
			broadcastMessage("<" + player.getName() + "> " + message);
			return;
		}
		dispatchCommand(player, message.substring(1));
	}

	/** Runs "Name a b" as one of the plugin's commands, sent by the sender. */
	public void dispatchCommand(CommandSender sender, String commandLine)
	{
		String[] words = commandLine.trim().split("\\s+");
		Command command = commands.get(words[0].toLowerCase());
		if (command == null)
		{
			sender.sendMessage("Unknown command: " + words[0]);
			return;
		}
		try
		{
			plugin.onCommand(sender, command, words[0], Arrays.copyOfRange(words, 1, words.length));
		}
		catch (RuntimeException e)
		{
			logger.log(Level.SEVERE, "Command /" + commandLine + " of " + sender.getName() + " failed", e);
			sender.sendMessage("An internal error occurred while running /" + commandLine);
		}
	}

	public void broadcastMessage(String message)
	{
		for (Player player : players)
		{
			player.sendMessage(message);
		}
	}

	public PluginManager getPluginManager()
	{
		return pluginManager;
	}

	public BukkitScheduler getScheduler()
	{
		return scheduler;
	}

	public Logger getLogger()
	{
		return logger;
	}
}
