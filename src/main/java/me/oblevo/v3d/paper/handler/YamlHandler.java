package me.oblevo.v3d.paper.handler;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;

import dev.dejvokep.boostedyaml.YamlDocument;

import org.bukkit.plugin.java.JavaPlugin;

/**
 * Holds config.yml from the plug-in's data folder; on the first start it is written from the
 * config.yml bundled in the jar, which also supplies the defaults for missing keys.
 */
public class YamlHandler
{
	private final YamlDocument config;

	public YamlHandler(JavaPlugin plugin)
	{
		try
		{
			config = YamlDocument.create(new File(plugin.getDataFolder(), "config.yml"), plugin.getResource("config.yml"));
		} catch(IOException e)
		{
			// Unchecked because the constructor runs from onEnable, which cannot declare
			// IOException.
			throw new UncheckedIOException("config.yml could not be read or written", e);
		}
	}

	public YamlDocument getConfig()
	{
		return config;
	}
}
