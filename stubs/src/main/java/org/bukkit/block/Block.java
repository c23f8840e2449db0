// Stand-in for the Paper 1.21 server: only what V3D calls. Air is passable, every other block is solid.
package org.bukkit.block;

import org.bukkit.Material;

public class Block
{
	private final Material type;

	public Block(Material type)
	{
		this.type = type;
	}

	public Material getType()
	{
		return type;
	}

	public boolean isPassable()
	{
		return type.isAir();
	}
}
