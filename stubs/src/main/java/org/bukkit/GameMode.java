// Stand-in for the Paper 1.21 server: only what V3D calls.
package org.bukkit;

public enum GameMode
{
	SURVIVAL, CREATIVE, ADVENTURE, SPECTATOR
}
