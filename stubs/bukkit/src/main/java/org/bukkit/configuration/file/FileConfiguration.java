// Stand-in for the Bukkit server API: a plugin's config.yml, with the plugin's bundled config.yml as its defaults.
// Top-level keys only.
package org.bukkit.configuration.file;

import java.util.Map;

public class FileConfiguration
{
	private final Map<String, Object> values;
	private final Map<String, Object> defaults;

	public FileConfiguration(Map<String, Object> values, Map<String, Object> defaults)
	{
		this.values = values;
		this.defaults = defaults;
	}

	/** The key's whole number, or 0 where the key is missing or holds no number. */
	public int getInt(String path)
	{
		Object value = values.get(path);
		return value instanceof Number ? ((Number) value).intValue() : 0;
	}

	public Options options()
	{
		return new Options();
	}

	public class Options
	{
		/** With true, each key of the defaults that the configuration lacks is copied into it. */
		public Options copyDefaults(boolean copy)
		{
			if (copy)
			{
				for (Map.Entry<String, Object> entry : defaults.entrySet())
				{
					if (!values.containsKey(entry.getKey()))
					{
						values.put(entry.getKey(), entry.getValue());
					}
				}
			}
			return this;
		}
	}
}
