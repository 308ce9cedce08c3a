// Stand-in for the Bukkit server API: the items that StopWatch reacts to.
package org.bukkit;

public enum Material
{
	PAPER, WATCH
}
