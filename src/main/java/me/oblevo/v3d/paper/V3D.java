package me.oblevo.v3d.paper;

import me.oblevo.v3d.paper.handler.YamlHandler;
import me.oblevo.v3d.paper.listener.JoinLeaveListener;
import me.oblevo.v3d.paper.listener.PlayerInteractListener;
import me.oblevo.v3d.paper.listener.PlayerJumpListener;

import org.bukkit.plugin.java.JavaPlugin;

/**
 * The plug-in's main class, named in plugin.yml: loads config.yml and registers the listeners that
 * start and drive each player's movement handling.
 */
public class V3D extends JavaPlugin
{
	private static V3D plugin;
	private YamlHandler yamlHandler;

	public static V3D getPlugin()
	{
		return plugin;
	}

	public YamlHandler getYamlHandler()
	{
		return yamlHandler;
	}

	@Override
	public void onEnable()
	{
		// getPlugin() returns null until this line has run.
		plugin = this;
		// Loaded before any listener is registered, so a config.yml failure ends onEnable with no
		// listener registered.
		yamlHandler = new YamlHandler(this);
		getServer().getPluginManager().registerEvents(new JoinLeaveListener(), this);
		getServer().getPluginManager().registerEvents(new PlayerInteractListener(), this);
		getServer().getPluginManager().registerEvents(new PlayerJumpListener(), this);
	}
}
