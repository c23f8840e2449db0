// Stand-in for the Paper 1.21 server: only what V3D calls.
package org.bukkit;

import org.bukkit.block.data.BlockData;

public enum Material
{
	AIR, STONE, LADDER, SMALL_AMETHYST_BUD, LARGE_AMETHYST_BUD;

	public boolean isAir()
	{
		return this == AIR;
	}

	public BlockData createBlockData()
	{
		return new BlockData()
		{
		};
	}
}
