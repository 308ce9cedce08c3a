// Stand-in for the Bukkit server API: the base of a plugin's main class. The server hands it its data folder.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.yaml.snakeyaml.Yaml;

public abstract class JavaPlugin
{
	private Server server;
	private File dataFolder;
	private FileConfiguration config;

	/** Called by the server once, before onEnable. */
	public final void init(Server running, File folder)
	{
		server = running;
		dataFolder = folder;
	}

	public void onEnable()
	{
	}

	public void onDisable()
	{
	}

	public boolean onCommand(CommandSender sender, Command command, String label, String[] args)
	{
		return false;
	}

	public Server getServer()
	{
		return server;
	}

	/** Copies the plugin's bundled config.yml into its data folder, unless a config.yml is there already. */
	public void saveDefaultConfig()
	{
		File file = new File(dataFolder, "config.yml");
		if (!file.exists())
		{
			dataFolder.mkdirs();
			try (InputStream bundled = bundledConfig())
			{
				Files.copy(bundled, file.toPath());
			}
			catch (IOException e)
			{
				throw new UncheckedIOException(e);
			}
		}
	}

	/** The data folder's config.yml, read once, with the bundled config.yml as its defaults. */
	public FileConfiguration getConfig()
	{
		if (config == null)
		{
			try (InputStream saved = new FileInputStream(new File(dataFolder, "config.yml"));
					InputStream bundled = bundledConfig())
			{
				config = new FileConfiguration(read(saved), read(bundled));
			}
			catch (IOException e)
			{
				throw new UncheckedIOException(e);
			}
		}
		return config;
	}

	private InputStream bundledConfig()
	{
		return getClass().getClassLoader().getResourceAsStream("config.yml");
	}

	private static Map<String, Object> read(InputStream in)
	{
		Map<String, Object> values = new Yaml().load(in);
		return values == null ? new LinkedHashMap<String, Object>() : values;
	}
}
