// Stand-in for the Paper 1.21 server: only what V3D calls. A world is air but for the blocks the caller places.
package org.bukkit;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.block.Block;

public class World
{
	private final String name;
	private final Map<List<Integer>, Material> blocks = new HashMap<>();

	public World(String name)
	{
		this.name = name;
	}

	public String getName()
	{
		return name;
	}

	public Block getBlockAt(int x, int y, int z)
	{
		return new Block(blocks.getOrDefault(List.of(x, y, z), Material.AIR));
	}

	public void setType(int x, int y, int z, Material type)
	{
		blocks.put(List.of(x, y, z), type);
	}

	public void spawnParticle(Particle particle, Location location, int count, double offsetX, double offsetY,
			double offsetZ)
	{
	}
}
