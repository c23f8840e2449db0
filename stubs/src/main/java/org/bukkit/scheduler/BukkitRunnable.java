// Stand-in for the Paper 1.21 server: only what V3D calls. The server runs it on its ticks.
package org.bukkit.scheduler;

import org.bukkit.plugin.java.JavaPlugin;

public abstract class BukkitRunnable implements Runnable
{
	private boolean cancelled = false;

	public void runTaskTimer(JavaPlugin plugin, long delay, long period)
	{
		plugin.getServer().schedule(this, delay, period);
	}

	public void cancel()
	{
		// Paper throws if unscheduled.
		cancelled = true;
	}

	public boolean isCancelled()
	{
		return cancelled;
	}
}
