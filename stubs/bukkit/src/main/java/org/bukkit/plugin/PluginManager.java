// Stand-in for the Bukkit server API: keeps the registered event handlers and calls them with each event.
package org.bukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

public class PluginManager
{
	private final Map<Method, Listener> handlers = new LinkedHashMap<Method, Listener>();

	/** Each public @EventHandler method of the listener that takes one event is called from now on. */
	public void registerEvents(Listener listener, JavaPlugin plugin)
	{
		for (Method method : listener.getClass().getMethods())
		{
			if (method.isAnnotationPresent(EventHandler.class) && method.getParameterTypes().length == 1)
			{
				handlers.put(method, listener);
			}
		}
	}

	/** Calls every handler whose parameter takes this event. */
	public void callEvent(Object event)
	{
		for (Map.Entry<Method, Listener> handler : handlers.entrySet())
		{
			if (handler.getKey().getParameterTypes()[0].isInstance(event))
			{
				try
				{
					handler.getKey().invoke(handler.getValue(), event);
				}
				catch (IllegalAccessException e)
				{
					throw new IllegalStateException(e);
				}
				catch (InvocationTargetException e)
				{
					throw new IllegalStateException(e.getCause());
				}
			}
		}
	}
}
