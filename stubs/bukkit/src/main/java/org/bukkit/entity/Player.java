// Stand-in for the Bukkit server API: a player on the server, who keeps every message told to him.
package org.bukkit.entity;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.ItemStack;

public class Player implements CommandSender
{
	public final List<String> messages = new CopyOnWriteArrayList<String>();
	private final Server server;
	private final String name;
	private final boolean op;
	private ItemStack itemInHand;

	public Player(Server server, String name, boolean op)
	{
		this.server = server;
		this.name = name;
		this.op = op;
	}

	@Override
	public String getName()
	{
		return name;
	}

	/** Every permission defaults to operators, as the plugin declares none. */
	@Override
	public boolean hasPermission(String permission)
	{
		return op;
	}

	@Override
	public void sendMessage(String message)
	{
		messages.add(message);
	}

	public void chat(String message)
	{
		server.chat(this, message);
	}

	public ItemStack getItemInHand()
	{
		return itemInHand;
	}

	public void setItemInHand(ItemStack item)
	{
		itemInHand = item;
	}
}
