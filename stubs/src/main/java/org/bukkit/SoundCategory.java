// Stand-in for the Paper 1.21 server: only what V3D calls. Particles and sounds are dropped.
package org.bukkit;

public enum SoundCategory
{
	NEUTRAL, BLOCKS
}
