// Stand-in for the Paper 1.21 server: loads the plug-in that plugin.yml names, joins, quits and
// teleports players, fires events and runs scheduled tasks one tick at a time. No physics, no commands.
package org.bukkit;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.craftbukkit.v1_21_R5.entity.CraftPlayer;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;

public class Server
{
	private static class Task
	{
		final BukkitRunnable runnable;
		final long period;
		long nextTick;

		Task(BukkitRunnable runnable, long nextTick, long period)
		{
			this.runnable = runnable;
			this.nextTick = nextTick;
			this.period = period;
		}
	}

	private final File pluginsFolder;
	private final PluginManager pluginManager = new PluginManager();
	private final List<Task> tasks = new ArrayList<>();
	private long currentTick = 0;

	public Server(File pluginsFolder)
	{
		this.pluginsFolder = pluginsFolder;
	}

	/**
	 * Creates the class that plugin.yml names as main, gives it the data folder named after the
	 * plug-in and enables it.
	 */
	public JavaPlugin enablePlugin() throws IOException, ReflectiveOperationException
	{
		String yml;
		try(InputStream in = Thread.currentThread().getContextClassLoader().getResourceAsStream("plugin.yml"))
		{
			yml = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		JavaPlugin plugin = (JavaPlugin) Class.forName(value(yml, "main")).getDeclaredConstructor().newInstance();
		plugin.init(this, new File(pluginsFolder, value(yml, "name")));
		plugin.onEnable();
		return plugin;
	}

	private static String value(String yml, String key)
	{
		Matcher matcher = Pattern.compile("(?m)^" + key + ":\\s*(\\S+)").matcher(yml);
		if(!matcher.find())
		{
			throw new IllegalStateException("plugin.yml has no " + key);
		}
		return matcher.group(1);
	}

	public PluginManager getPluginManager()
	{
		return pluginManager;
	}

	public void join(CraftPlayer player)
	{
		player.setOnline(true);
		pluginManager.callEvent(new PlayerJoinEvent(player));
	}

	public void quit(CraftPlayer player)
	{
		// Fires no PlayerQuitEvent, unlike the real server.
		player.setOnline(false);
	}

	public void teleport(CraftPlayer player, Location to)
	{
		pluginManager.callEvent(new PlayerTeleportEvent(player, player.getLocation(), to));
		player.setLocation(to);
	}

	public void schedule(BukkitRunnable runnable, long delay, long period)
	{
		tasks.add(new Task(runnable, currentTick + delay, period));
	}

	/** Runs the given number of ticks, each task that is due in each. */
	public void tick(int ticks)
	{
		for(int i = 0; i < ticks; i++)
		{
			currentTick++;
			tasks.removeIf(task -> task.runnable.isCancelled());
			for(Task task : new ArrayList<>(tasks))
			{
				if(currentTick >= task.nextTick)
				{
					task.nextTick += task.period;
					task.runnable.run();
				}
			}
		}
	}
}
